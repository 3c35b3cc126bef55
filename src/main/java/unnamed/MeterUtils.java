package unnamed;

/**
 * Utility class for calculating meter information and formatting measure-related labels.
 */
public abstract class MeterUtils {

  /**
   * Metrical information for a measure: beats, beat unit, main label and detail label.
   */
  public static class MeterResult {
    /** The number of beats for display purposes */
    public int beats;
    
    /** The unit of the beat for display purposes */
    public int beatUnit;
    
    /** The symbol label for the measure value, or null */
    public String label;
    
    /** Additional detail such as "^" or a parenthesized ratio, or null */
    public String detail;

    /**
     * Constructs a MeterResult object.
     * 
     * @param beats number of beats
     * @param beatUnit unit of the beat
     * @param label symbol label
     * @param detail additional detail text
     */
    public MeterResult(int beats, int beatUnit, String label, String detail) {
      this.beats = beats;
      this.beatUnit = beatUnit;
      this.label = label;
      this.detail = detail;
    }
  }

  /**
   * Calculates grouping information for a time signature.
   * 
   * @param rhythmCount the time signature numerator
   * @param division the time signature denominator
   * @param isTiedBeats whether the grouping values are doubled
   * @return TimeSignatureInfo object, or null if the time signature is unsupported
   */
  public static TimeSignatureInfo createTimeSignature(int rhythmCount, int division, boolean isTiedBeats) {
    // Defaults for values a case leaves unset: numerator 12, denominator 1, subdivision 3. For
    // example, 6/4 sets only denominator 2 and subdivision 4, giving 12, 2, 4.
    int numerator = 12;
    int denominator = 1;
    int subdivision = 3;

    // Only denominators 2, 4 and 8 are accepted. Any other denominator, or a numerator without a
    // case, is reported and returns null.
    switch (division) {
      case 2 -> {
        subdivision = 4;
        switch (rhythmCount) {
          case 1 -> numerator = 4;
          case 2 -> numerator = 8;
          case 3 -> numerator = 12;
          default -> {
            TimeSignatureChecks.failUnsupportedSignature(rhythmCount, division);
            return null;
          }
        }
      }

      case 4 -> {
        subdivision = 4;
        switch (rhythmCount) {
          case 1 -> numerator = 4;
          case 2 -> numerator = 8;
          case 3 -> numerator = 12;
          case 4 -> numerator = 16;
          case 5 -> {
            numerator = 4;
            denominator = 5;
          }
          case 6 -> denominator = 2;
          case 7 -> {
            numerator = 4;
            denominator = 7;
          }
          case 9 -> {
            numerator = 9;
            denominator = 4;
          }
          default -> {
            TimeSignatureChecks.failUnsupportedSignature(rhythmCount, division);
            return null;
          }
        }
      }

      case 8 -> {
        // 18/8 is handled before the switch and keeps subdivision 3, giving 6, 3, 3.
        if (rhythmCount == 18) {
          numerator = 6;
          denominator = 3;
        } else {
          switch (rhythmCount) {
            case 2 -> {
              numerator = 4;
              subdivision = 4;
            }
            case 3 -> numerator = 3;
            case 4 -> {
              numerator = 8;
              subdivision = 4;
            }
            case 5 -> {
              numerator = 10;
              subdivision = 4;
            }
            case 6 -> numerator = 6;
            case 7 -> {
              numerator = 14;
              subdivision = 4;
            }
            case 8 -> {
              numerator = 16;
              subdivision = 4;
            }
            case 9 -> numerator = 9;
            case 10 -> {
              numerator = 10;
              subdivision = 4;
              denominator = 2;
            }
            case 11 -> {
              numerator = 11;
              subdivision = 4;
              denominator = 2;
            }
            case 12 -> numerator = 12;
            case 13 -> {
              numerator = 13;
              subdivision = 4;
              denominator = 2;
            }
            case 14 -> {
              numerator = 14;
              subdivision = 4;
              denominator = 2;
            }
            case 15 -> numerator = 15;
            default -> {
              TimeSignatureChecks.failUnsupportedSignature(rhythmCount, division);
              return null;
            }
          }
        }
      }
      default -> {
        ErrorLog.log("ERROR: Unsupported Time Signature denominator - ", division);
        return null;
      }
    }

    // With tied beats, the subdivision doubles together with the numerator when the numerator is
    // at most 8. Otherwise it doubles with the denominator when that is at most 4, and otherwise
    // nothing changes. For example, 2/4 becomes 16, 1, 8 and 12/8 becomes 12, 2, 6.
    if (isTiedBeats) {
      if (numerator <= 8) {
        subdivision *= 2;
        numerator *= 2;
      } else if (denominator <= 4) {
        subdivision *= 2;
        denominator *= 2;
      }
    }

    return new TimeSignatureInfo(numerator, denominator, subdivision);
  }

  public static class TimeSignatureInfo {
    public int numerator;
    public int denominator;
    public int subdivision;

    public TimeSignatureInfo(int numerator, int denominator, int subdivision) {
      this.numerator = numerator;
      this.denominator = denominator;
      this.subdivision = subdivision;
    }
  }

  /**
   * Computes meter information and display labels for the given values.
   * 
   * @param beatUnit first factor of the division count
   * @param divCount second factor of the division count
   * @param measureValue the value the product is divided by
   * @param tiedBeats whether the value's own factor may be used when halving steps do not give a whole count
   * @return MeterResult containing calculated metric information, or null if no whole count was found
   */
  public static MeterResult createMeter(int beatUnit, int divCount, int measureValue, boolean tiedBeats) {
    // The product is formed in int before the floating division. For example, 4 × 3 / 8 gives 1.5,
    // which the loop turns into 3 with unit 8.
    double inDivCount = (double) (beatUnit * divCount) / measureValue;
    double outDivCount = inDivCount;
    // The unit can double at most four times, from 4 to 64. A count that is still fractional at 64
    // stays fractional.
    int outBeatUnit = 4;
    // Double the count and unit until the count is whole (to two decimals) or the unit reaches 64
    while ((FloatFormat.round(outDivCount, 2) > (int) outDivCount) && (outBeatUnit < 64)) {
      outDivCount *= 2;
      outBeatUnit *= 2;
    }
    int power;
    // This retry runs only with tied beats and a value that is not regular. It restarts from the
    // original count and multiplies by the value's factor once, then by 2, until the count is
    // whole or the unit reaches 48. With factor 3 the unit goes 4, 12, 24, 48. Factors below 3
    // skip the loop and leave the raw count.
    if (tiedBeats && (FloatFormat.round(outDivCount, 2) > (int) outDivCount) && (!AppLimits.isRegular(measureValue))) {
      outDivCount = inDivCount;
      power = AppLimits.factorOf(measureValue);
      outBeatUnit = 4;
      if (power >= 3) {
        while ((FloatFormat.round(outDivCount, 2) > (int) outDivCount) && (outBeatUnit < 48)) {
          outDivCount *= power;
          outBeatUnit *= power;
          power = 2;
        }
      }
    }
    if (FloatFormat.round(outDivCount, 2) == (int) outDivCount) {
      int wholeDivCount = (int) outDivCount;
      String lab = null;
      String det;
      boolean simple;
      int resultBeatUnit = 8;
      int resultDivCount;
      // A compound value on unit 4 triples the count into unit 8 with no label. Only this branch
      // sets simple.
      if (AppLimits.isCompound(measureValue) && (outBeatUnit == 4)) {
        simple = true;
        det = null;
        resultDivCount = wholeDivCount * 3;
      } else {
        lab = AppLimits.symbolOf(measureValue);
        det = "^";
        simple = false;
        // A non-compound count divisible by 3 on unit 8 is scaled by the value's factor with its
        // twos stripped.
        if (!AppLimits.isCompound(measureValue) && (wholeDivCount % 3 == 0) && (outBeatUnit == 8)) {
          int power2 = AppLimits.factorOf(measureValue);
          // Strip factors of two, but never below 2
          while (true) {
            // For example, factor 12 becomes 3 and factor 8 becomes 2, while an odd factor is
            // kept. So count 6 with factor 12 gives unit 24 and count 18.
            int powCheck = power2 / 2;
            if ((powCheck < 2) || (power2 % 2 != 0)) {
              break;
            }
            power2 = power2 / 2;
          }
          resultBeatUnit = outBeatUnit * power2;
          resultDivCount = wholeDivCount * power2;
        } else if (AppLimits.isCompound(measureValue) && (outBeatUnit == 8)) {
          resultBeatUnit = outBeatUnit * 3;
          resultDivCount = wholeDivCount * 3;
        } else {
          // Any other case keeps the count and unit and drops the "^" detail, but keeps the symbol
          // label.
          det = null;
          resultBeatUnit = outBeatUnit;
          resultDivCount = wholeDivCount;
        }
      }
      // Reduce the counts to their largest fitting divisor
      if (simple) {
        // This takes the smallest quotient that is a multiple of 3 and either at least 12, or
        // above 6 when the count is 25 to 35. For example, 36 becomes 12 and 30 becomes 15. With
        // no match the count stays as it is.
        for (int beatNum = resultDivCount - 1; beatNum > 1; beatNum--) {
          if (resultDivCount % beatNum == 0) {
            int checkBeat = resultDivCount / beatNum;
            if (((resultDivCount > 24) && (resultDivCount < 36) && (checkBeat % 3 == 0) && (checkBeat > 6)) || ((checkBeat % 3 == 0) && (checkBeat >= 12))) {
              resultDivCount = checkBeat;
              break;
            }
          }
        }
        // This runs the same search on the whole count against the unit. A quotient qualifies if
        // it is at least the unit, or above half the unit when the count lies strictly between
        // twice and three times the unit. For example, 12 on unit 4 becomes 4.
        for (int n = wholeDivCount - 1; n > 1; n--) {
          if (wholeDivCount % n == 0) {
            int checkBeat2 = wholeDivCount / n;
            if (((wholeDivCount > 2 * outBeatUnit) && (wholeDivCount < 3 * outBeatUnit) && (checkBeat2 > outBeatUnit / 2)) || (checkBeat2 >= outBeatUnit)) {
              wholeDivCount = checkBeat2;
              break;
            }
          }
        }
      } else {
        for (int b = resultDivCount - 1; b > 1; b--) {
          if (resultDivCount % b == 0) {
            int checkBeat3 = resultDivCount / b;
            if (((resultDivCount > 2 * resultBeatUnit) && (resultDivCount < 3 * resultBeatUnit) && (checkBeat3 > resultBeatUnit / 2)) || (checkBeat3 >= resultBeatUnit)) {
              resultDivCount = checkBeat3;
              break;
            }
          }
        }
      }
      if (simple && (lab == null)) {
        // The ratio uses the reduced whole count, so the reduction above must run first. Thin
        // spaces (U+2009) separate the parts, so count 3 on unit 4 reads "(3/4", a thin space, the
        // symbol, then ")".
        String ratio = "(" + wholeDivCount + "/" + outBeatUnit + "\u2009" + AppLimits.symbolOf(measureValue) + ")";
        if (det == null) {
          det = ratio;
        } else {
          det = det + "\u2009" + ratio;
        }
      }
      return new MeterResult(resultDivCount, resultBeatUnit, lab, det);
    }
    // Reached when neither scaling gave a whole count.
    return null;
  }
}
