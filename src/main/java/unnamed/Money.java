package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Calculation helpers. Utility functions for calculations with {@link BigDecimal}, including scaling, normalization,
 * and rounding to decimal steps (powers of ten or custom decimals).
 */

public abstract class Money {
    /**
     * HALF_UP is used by divide and roundToStepHalfUp.
     */
    public static final RoundingMode roundingMode = RoundingMode.HALF_UP;
    public static final BigDecimal fiveCentStep = new BigDecimal("0.05");
    public static final BigDecimal penny = new BigDecimal("0.01");
    public static final BigDecimal hundred = new BigDecimal("100");

    /**
     * Normalizes a BigDecimal by removing trailing zeros (keeps other BigDecimals unchanged).
     *
     * @param value the value to normalize.
     * @return the normalized value.
     */
    public static BigDecimal normalize(BigDecimal value) {
        return normalizeWithScale(value, false);
    }

    /**
     * Normalizes a BigDecimal by removing trailing zeros and optionally limiting the scale.
     *
     * @param value                the value to normalize.
     * @param limitScaleToWholeNum true to set the scale to zero when the value has a negative scale.
     * @return the normalized value (or null if input is null).
     */
    public static BigDecimal normalizeWithScale(BigDecimal value, boolean limitScaleToWholeNum) {
        BigDecimal result;

        if (value == null) {
            result = null;
        } else {
            if (value.scale() > 0) {
                // Trailing zeros are stripped from the string form: 2.50 becomes 2.5, and 3.00
                // becomes "3.", which parses as 3.
                String digits = value.toPlainString();

                while (digits.endsWith("0")) {
                    digits = digits.substring(0, digits.length() - 1);
                }

                return new BigDecimal(digits);
            } else if ((value.scale() < 0) && limitScaleToWholeNum) {
                // A negative scale, as in 1E+3, becomes 1000 with scale 0 only when requested.
                return value.setScale(0);
            } else {
                result = value;
            }
        }
        return result;
    }

    /**
     * Returns the decimal value 10^(-exponent) as a BigDecimal.
     *
     * @param exponent the exponent value.
     * @return the decimal value.
     */
    public static BigDecimal powerOfTen(int exponent) {
        StringBuffer buffer = new StringBuffer("1");

        // Exponent 2 gives 1/100 = 0.01, exponent -2 gives 100, and 0 gives 1.
        if (exponent > 0) {
            for (int i = 0; i < exponent; ++i) {
                buffer.append("0");
            }
            // This goes through divide, so the result is rounded to 20 decimal places and
            // normalized.
            return divide(new BigDecimal("1"), new BigDecimal(buffer.toString()));
        } else if (exponent < 0) {
            for (int i = 0; i < -exponent; ++i) {
                buffer.append("0");
            }
            return new BigDecimal(buffer.toString());
        } else if (exponent == 0) {
            return new BigDecimal(buffer.toString());
        } else {
            return null;
        }
    }

    /**
     * Rounds a value half up to a multiple of 10^(-powerOfScale).
     *
     * @param value        the value to round.
     * @param powerOfScale the power value to use.
     * @return the rounded value.
     */
    public static BigDecimal roundToPowerOfTen(BigDecimal value, int powerOfScale) {
        if (value == null) {
            return null;
        } else {
            BigDecimal rounded = roundToStepHalfUp(value, powerOfTen(powerOfScale));
            return rounded;
        }
    }

    /**
     * Rounds a value half up to a multiple of the given step.
     *
     * @param value        the value to round.
     * @param powerOfScale the step to round to.
     * @return the rounded value.
     */
    public static BigDecimal roundToStepHalfUp(BigDecimal value, BigDecimal powerOfScale) {
        return roundToStep(value, powerOfScale, roundingMode);
    }

    /**
     * Rounds a value to a multiple of the given step using the given rounding mode.
     *
     * @param value        the value to round.
     * @param powerOfScale the step to round to.
     * @param roundingMode the rounding mode to use.
     * @return the rounded value, or null if the step is null.
     */
    public static BigDecimal roundToStep(BigDecimal value, BigDecimal powerOfScale, RoundingMode roundingMode) {
        if (powerOfScale != null) {
            // Divide to a whole number of steps, then multiply back. 1.234 with step 0.05 is
            // 24.68, rounded to 25, giving 1.25.
            BigDecimal quotient = value.divide(powerOfScale, 0, roundingMode);
            return normalize(quotient.multiply(powerOfScale));
        } else {
            // A null step is reported through ErrorUtil.fail. null is returned only if that call
            // returns.
            ErrorUtil.fail("ERROR: Rundungsbetrag is null");
            return null;
        }
    }

    /**
     * Returns the quotient of two BigDecimal values, rounded to 20 decimal places using half-up rounding.
     * Returns null for a null dividend and throws for a null divisor.
     *
     * @param dividend the dividend.
     * @param divisor  the divisor.
     * @return the quotient of two BigDecimal values, rounded to 20 decimal places.
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        if (dividend == null) {
            return null;
        } else if (divisor == null) {
            throw new NumberFormatException("ERROR: Divisor is null");
        } else {
            // Result has at most 20 decimal places, then trailing zeros are removed, so 1 / 4
            // gives 0.25.
            BigDecimal result = dividend.divide(divisor, 20, roundingMode);
            return normalize(result);
        }
    }
}
