/*
 * Drives audio buffers in place through an arctangent waveshaper whose hardness comes from a power
 * curve, then applies level and a cubic soft limiter. The three setters store their integer
 * controls and derive driveAmount, outputLevel and gainShape, which process reads once per call.
 * Each sample's magnitude goes through pow(atan(pow(|x|, 1/shape)), shape), built on the class's
 * own table-driven atan, exp, log and pow, and the sign is put back afterwards. pow depends on exp
 * and log, and all of these helpers read shared MathTables arrays. The reset methods clear only
 * the stored control values.
 */
package com.jalvilix.audio.efx.distortion;

import com.jalvilix.audio.efx.Effect;

import unnamed.ResampledAudioSource;
import unnamed.MathTables;
import unnamed.Oscillator;

public class Overdrive2 extends Effect {

    public static final double piNext = Math.nextUp(Math.PI);

    public static final double expScale        = Double.longBitsToDouble(0x4330000000000000L);
    public static final double underflowScale  = Double.longBitsToDouble(0x3C90000000000000L);

    public static final double atanLargeLimit  = Double.longBitsToDouble(0x4410000000000000L);
    public static final double mantissaLimit   = Double.longBitsToDouble(0x0010000000000000L);

    public static final double ln2             = StrictMath.log(2.0);

    /**
     * atan's table covers [0, tan 74°] in 4096 equal steps; atanInvStep turns the index
     * computation into a multiply.
     */
    public static final double atanTableLimit  = StrictMath.tan(Math.toRadians(74.0));
    public static final double atanStep        = atanTableLimit / 4096.0;
    public static final double atanInvStep     = 1.0 / atanStep;

    public static final double[] atanTableP    = MathTables.ATAN_VALUES;
    public static final double[] atanTableQ    = MathTables.ATAN_COEF_1;
    public static final double[] atanTableS    = MathTables.ATAN_COEF_2;
    public static final double[] atanTableT    = MathTables.ATAN_COEF_3;
    public static final double[] atanTableT2   = MathTables.ATAN_COEF_4;

    public static final double atanBase        = Double.longBitsToDouble(0x3FF921FB54442D18L);
    public static final double atanCorr        = Double.longBitsToDouble(0x3C91A62633145C07L);

    public static final double atanCoefW       = Double.longBitsToDouble(4599676419421066509L);
    public static final double atanCoefX       = Double.longBitsToDouble(-4626998257160492092L);
    public static final double atanCoefY       = Double.longBitsToDouble(4594314991288484863L);
    public static final double atanCoefZ       = Double.longBitsToDouble(-4630701217362536847L);
    public static final double atanCoefA0      = Double.longBitsToDouble(4591215095208222830L);
    public static final double atanCoefB0      = Double.longBitsToDouble(-4633165035261879699L);
    public static final double atanCoefC0      = Double.longBitsToDouble(4589464229703073105L);
    public static final double atanCoefD0      = Double.longBitsToDouble(-4634804155249132134L);
    public static final double atanCoefE0      = Double.longBitsToDouble(4587333258118041067L);
    public static final double atanCoefF0      = Double.longBitsToDouble(-4637946461342241745L);
    public static final double atanCoefG0      = Double.longBitsToDouble(4580351289466214929L);

    public static final double expMax          = Double.longBitsToDouble(0x40862E42FEFA39EFL);
    public static final double expMin          = Double.longBitsToDouble(0xC0874910D52D3051L);

    public static final double[] expPosTable   = MathTables.EXP_INT_POS;
    public static final double[] expNegTable   = MathTables.EXP_INT_NEG;
    public static final double[] expFracTable  = MathTables.EXP_FRAC;

    public static final double tableStepScale  = expScale / ln2;
    public static final double maxLogScale     = expScale * 1023.0;

    public static final double logTableSize    = Math.ceil((StrictMath.log(0.7357588823428847 + ln2) - ln2 - StrictMath.log(ln2)) * tableStepScale);
    public static final double[] logTableA     = MathTables.LOG_MANTISSA;
    public static final double[] logTableB     = MathTables.INV_MANTISSA;
    public static final double[] logTableC     = MathTables.POW2_SCALE;

    public float driveAmount = 0f;
    public float outputLevel = 1f;
    /**
     * Exponent used by process; at 1 both pow calls return their base unchanged, so the default
     * gives plain atan shaping.
     */
    public float gainShape   = 1f;

    /**
     * -128 marks a control as unset, so the first setter call with any other value recomputes its
     * derived field.
     */
    public int driveValue = -128;
    public int levelValue = -128;
    public int modeValue  = -128;

    public Overdrive2() {
        displayName      = "Overdrive II";
        firstLabel       = "Gain";
        firstShortLabel  = "Gain";
        secondLabel      = "Level";
        secondShortLabel = "Level";
        thirdLabel       = "Hardness";
        thirdShortLabel  = "Hardn";
    }

    /**
     * Returns the arc tangent of a value.
     *
     * @param d the value whose arc tangent is to be returned
     * @return the arc tangent of the value argument
     */
    public static double atan(double d) {

      boolean negative = false;

      if (d < 0) {
          d = -d;
          negative = true;
      }

      // Shortcut: ±1 returns ±pi/4 without touching the tables.
      if ( d == 1 ) {
        double r = Math.PI / 4;
        return negative ? -r : r;
      }

      // table lookup with a polynomial around the nearest entry
      if (d <= atanTableLimit) {
        // Rounds d/atanStep to the nearest entry, e.g. d = 2.5 * atanStep gives index 3 and hi =
        // -0.5 * atanStep, so hi stays within half a step of zero.
        int index = (int) (atanInvStep * d + 0.5);
        // reduced argument
        double hi = d - index * atanStep;

        // Fourth-degree polynomial in hi with per-entry coefficients from the four tables.
        double r = atanTableP[index] + hi * (atanTableQ[index]
                + (atanTableS[index] + (atanTableT[index] + atanTableT2[index] * hi) * hi) * hi);
        return negative ? -r : r;
      }

      // large arguments: series in 1/d subtracted from pi/2
      if (d < atanLargeLimit) {
        double y = -1.0 / d;

        // g and z are y² and y⁴, so even and odd are two separate Horner chains in z that together
        // give the higher series terms.
        final double g = y * y;
        final double z = g * g;

        final double even = g * (atanCoefW  +
                z * (atanCoefY  +
                z * (atanCoefA0 +
                z * (atanCoefC0 +
                z * (atanCoefE0 +
                z * (atanCoefG0      ))))));
        final double odd  = z * (atanCoefX  +
                z * (atanCoefZ  +
                z * (atanCoefB0 +
                z * (atanCoefD0 +
                z * (atanCoefF0      )))));

        // Expands to atanBase + atanCorr + y - (even + odd) * y, so y = -1/d is the leading term
        // and the polynomial only adds higher-order corrections.
        y = atanBase - ((even + odd) * y - atanCorr - y);
        return negative ? -y : y;
      }

      // Reached for |d| at or above atanLargeLimit, infinity included, and for NaN, which fails
      // every comparison above.
      if (Double.isNaN(d)) {
          return Double.NaN;
      } else {
          return negative ? -Math.PI/2 : Math.PI / 2;
      }
    }

    /**
     * Table-driven e^val: integer part and 1/1024 steps from tables,
     * the remainder by a short polynomial.
     */
    public static double exp(double val) {
        if (val >= 0.0) {
            if (val > expMax) {
                return Double.POSITIVE_INFINITY;
            }

            // val 2.5 gives shift 2560, r 2, index 512 and x 0, so the result is expPosTable[2] *
            // expFracTable[1536].
            final int shift = (int) (val * 1024.0);
            final int r     = shift >> 10;
            final int index = shift - (r << 10);

            final double x  = val - r - index * (1.0 / 1024.0);
            final double z  = 1.0 + (1.0 + (0.5 + (1.0/6.0 + (1.0/24.0) * x) * x) * x) * x;

            // index + 1024 maps this branch's 0..1023 and the negative branch's -1023..0 into one
            // fraction table.
            return expPosTable[r] * (expFracTable[index + 1024] * z);
        }

        if (val >= expMin) {
            // Truncating the magnitude keeps index in -1023..0 and x in (-1/1024, 0]; val -2.5
            // gives r -2 and index -512.
            final int shift = -(int) (-val * 1024.0);
            final int r     = -((-shift) >> 10);
            final int index = shift - (r << 10);

            final double x  = val - r - index * (1.0 / 1024.0);
            final double z  = 1.0 + (1.0 + (0.5 + (1.0/6.0 + (1.0/24.0) * x) * x) * x) * x;

            final double result = expNegTable[-r] * (expFracTable[index + 1024] * z);

            if (r >= -705) {
                return result;
            }

            return result * underflowScale;
        }

        // infinity/nan
        if (val < expMin) {
            // negative
            return 0.0;
        }

        // not a number
        return Double.NaN;
    }

    /**
     * Natural logarithm: a series close to 1, otherwise exponent and
     * mantissa tables plus a short polynomial.
     */
    public static double log(double val) {
        double off    = 0.0;

        if (val > 0.0) {
            if (val == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }

            // Between 0.95 and 1.14 it uses ln v = 2 atanh((v-1)/(v+1)) as an odd series up to
            // x^11, so val 1 gives exactly 0. Values from 1.14 up fall through to the table path,
            // and the subnormal check runs only for val up to 0.95.
            if (val > 0.95) {
                if (val < 1.14) {
                    final double x  = (val - 1) / (val + 1);
                    final double x2 = x * x;

                    return x * (2 + x2 * (2/3.0 + x2 * (2/5.0 + x2 * (2/7.0 + x2 * (2/9.0 + x2 * (2/11.0))))));
                }
            }
            else if (val < mantissaLimit) {
                // subnormal: scale up first, compensate in the offset
                val        *= expScale;
                off         = -52.0 * ln2;
            }

            // High word of the bits: biased exponent in bits 30..20, top mantissa bits below.
            final int    exponent = (int) (Double.doubleToRawLongBits(val) >> 32);

            // h is the unbiased binary exponent; s is the top 12 mantissa bits (0..4095) that
            // select the table entries.
            final int h = (exponent >> 20) - 1023;
            final int s = (exponent << 12) >>> 20;

            // u is val scaled by the two table factors minus 1; the return adds h*ln2 and
            // logTableA[s] to u - u²/2 + u³/3, the first terms of ln(1+u).
            final double u = val * logTableC[-h + 1074] * logTableB[s] - 1.0;

            return off + h * ln2 + (logTableA[s] + u * (1.0 - (0.5 - (1.0/3.0) * u) * u));
        }

        // zero
        if (val == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }

        // negative or NaN
        return Double.NaN;
    }

    /**
     * Returns the value of the first argument raised to the power of the
     * second argument.
     *
     * @param val the base.
     * @param y   the exponent.
     * @return the value {@code val}<sup>{@code y}</sup>.
     */
    public static double pow(double val, double y) {
        // y 0 gives 1 for every val, NaN included; y 1 returns val itself.
        if (y == 0.0) {
            return 1.0;
        }

        if (y == 1.0) {
            return val;
        }

        // Non-positive bases need the parity of y to decide the sign or NaN; a NaN base fails this
        // test and reaches the last line, where log and exp yield NaN.
        if (val <= 0.0) {
            final double ya = y <= 0.0 ? -y : y;

            // 1: even integer, -1: odd integer, 0: not an integer
            int parity = 1;

            if (ya >= 2 * expScale) {
                // |y| >= 2^53 is always an even integer
            }
            else if ((y <= 0.0 ? -y : y) <= Integer.MAX_VALUE) {
                // Within int range the cast is exact for integral y: y 3 gives parity -1, y 2
                // parity 1, y 0.5 parity 0.
                int yi = (int) y;

                if (y == yi) {
                    if ((yi & 0x1) != 0) {
                        parity = -1;
                    }
                }
                else {
                    parity = 0;
                }
            }
            else {
                // Beyond int range the long cast tests integrality; a NaN y also lands here,
                // because its magnitude test above failed, and y != y catches it.
                long yl = (long) y;

                if (y == yl) {
                    if ((yl & 0x1L) != 0) {
                        parity = -1;
                    }
                }
                else if (y != y) {
                    return Double.NaN;
                }
                else {
                    parity = 0;
                }
            }

            // The default +Infinity covers (±0)^y for negative y that is even or not an integer,
            // e.g. pow(0.0, -2).
            double res = Double.POSITIVE_INFINITY;

            if (val == 0.0) {
                // +- 0
                if (y < 0.0) {
                    // pow(-0.0, -1) gives 1/-0.0 = -Infinity, keeping the zero's sign.
                    if (parity < 0) {
                        // (-0)^y, y < 0 odd
                        res = 1.0 / val;
                    }
                }
                else if (parity < 0) {
                    // (-0)^y, y > 0 odd
                    res = val;
                }
                else {
                    res = 0.0;
                }
            }
            else if (val == Double.NEGATIVE_INFINITY) {
                // -Infinity keeps its sign only for odd integer y; otherwise the result is 0 for
                // negative y and +Infinity for positive y.
                if (parity < 0) {
                    if (y < 0.0) {
                        // (-Inf)^y, y < 0 odd
                        res = -0.0;
                    }
                    else {
                        // (-Inf)^y, y > 0 odd
                        res = Double.NEGATIVE_INFINITY;
                    }
                }
                else if (y < 0.0) {
                    res = 0.0;
                }
                else {
                    res = Double.POSITIVE_INFINITY;
                }
            }
            else if (parity == 0) {
                // A negative finite base with a non-integer exponent has no real result.
                return Double.NaN;
            }
            else {
                // Raises |val| to y and applies parity as the sign, e.g. pow(-8, 3) is -exp(log(8)
                // * 3), about -512.
                res = parity * exp(log(-val) * y);
            }

            return res;
        }
        // Positive bases, +Infinity and NaN go through e^(y ln val) with the class's own exp and
        // log.
        return exp(log(val) * y);
    }

    @Override
    public void setThirdValue(int value) {
        if (value == modeValue) {
            return;
        }

        modeValue = value;
        // Linear in the control: 0 gives 1, plain atan; 100 gives 0.05, so process raises |x| to
        // the 20th power before atan and the result to 0.05.
        gainShape = modeValue * -0.95f / 100f + 1f;
    }

    @Override
    public void resetFirst() {
        // Clears only the stored value; driveAmount keeps its old value until the next
        // setFirstValue call, which then recomputes it for any value other than -128.
        driveValue = -128;
    }

    @Override
    public void resetSecond() {
        levelValue = -128;
    }

    @Override
    public void resetThird() {
        modeValue = -128;
    }

    @Override
    public int getFirstIndex() {
        return driveValue;
    }

    @Override
    public int getSecondIndex() {
        return levelValue;
    }

    @Override
    public int getThirdIndex() {
        return modeValue;
    }

    @Override
    public void initialize(ResampledAudioSource context, Oscillator host) {
        // process keeps no state between samples, so storing host is all the setup needed.
        this.host = host;
    }

    /**
     * Processes the samples of every track in place.
     */
    @Override
    public void process(float[][] src, float[][] dst, int len) {
        float out = outputLevel;
        float in = 1 + driveAmount;
        // Derived fields are read once per call; shapeInv is the inner exponent applied before
        // atan.
        float shape = gainShape;
        float shapeInv = 1.0f / shape;

        boolean negative;

        for (float[] track : src) {
            for (int i = 0; i < len; i++) {
                // Each track in src must hold at least len samples; results overwrite them.
                float x = track[i] * in;
                // Starts at 0 and stays there when shaped is NaN, because none of the three
                // limiter branches matches.
                float y = 0f;

                negative = false;

                if (x < 0f) {
                    x = -x;
                    negative = true;
                }

                // magnitude shaped by pow(atan(pow(x, 1 / shape)), shape)
                float shaped = (float) pow(atan(pow(x, shapeInv)), shape);

                // Shaping saw only the magnitude, so restoring the sign makes the curve
                // odd-symmetric.
                if (negative) {
                    shaped = -shaped;
                }

                // Level goes before the limiter: with outputLevel 1 and shape 1, large inputs
                // approach atan's limit of about 1.571, above 1.25, and are clamped to 0.984375.
                shaped *= out;

                // soft limiter, NaN becomes silence
                if (shaped <= -1.25f) {
                    y = -0.984375f;
                }
                else if (shaped >= 1.25f) {
                    y = 0.984375f;
                }
                else if (shaped == shaped) {
                    // 1.1x - 0.2x³ equals 0.984375 at x 1.25, matching the clamp values, so there
                    // is no jump; x 1.0 gives 0.9.
                    y = 1.1f * shaped - 0.2f * shaped * shaped * shaped;
                }

                track[i] = y;
            }
        }
    }

    @Override
    public void resetCountdowns() {
    }

    @Override
    public void setFirstValue(int value) {
        if (value == driveValue) {
            return;
        }

        driveValue  = value;
        // 0.4 per step, e.g. 50 gives 20, an input gain of 21.
        driveAmount = driveValue * 40f / 100f;
    }

    @Override
    public void setSecondValue(int value) {
        if (value == levelValue) {
            return;
        }

        levelValue  = value;
        // Percent scale: 100 gives unity level, 50 halves it.
        outputLevel = levelValue / 100f;
    }
}
