/*
 * Approximates exp, natural log and pow with table lookups plus short polynomials, and builds
 * WaveTables from KernelFactory segment, harmonic or partial arrays. fastPow reduces positive
 * bases to fastExp(fastLog(base) * exponent) and settles the sign for non-positive bases by the
 * exponent's parity; the cosine and square-wave builders call fastPow for their signs and powers.
 * All lookup tables come from MathTables and are static state that is read but never written here.
 * The segment builders clamp theta into [0, 1] and split size into counts that add up to size, and
 * several pass their table to WaveTable.rotate by a fraction of size.
 */
package unnamed;

/**
 * A collection of fast but approximate math functions.
 * <p>
 * Includes {@link #fastExp(double)}, {@link #fastLog(double)}, and
 * {@link #fastPow(double, double)} implemented via range reduction with
 * table lookups and polynomial refinement.  The constants are precomputed
 * once during class initialization.
 */
public abstract class FastMath {
    /**
     * Smallest double greater than Math.PI.
     */
    public static final double piNextUp = Math.nextUp(Math.PI);
    public static final double expScale = Double.longBitsToDouble(4841369599423283200l);
    public static final double expUnderflowScale = Double.longBitsToDouble(4363988038922010624l);
    public static final double twoPow52 = Double.longBitsToDouble(4503599627370496l);
    public static final double ln2 = StrictMath.log(2.0);
    public static final double expMaxInput = Double.longBitsToDouble(4649454530587146735l);
    public static final double expMinInput = Double.longBitsToDouble(-4573606559926636463l);
    /**
     * Indexed by the integer part of a non-negative fastExp input; expTableLow is indexed by the
     * negated integer part of a negative one.
     */
    public static final double[] expTableHigh = MathTables.expPosTable;
    public static final double[] expTableLow = MathTables.expNegTable;
    /**
     * Indexed by the count of 1/1024 steps plus 1024; steps run from -1023 to 1023, so the table
     * must hold at least 2048 entries.
     */
    public static final double[] expTableMid = MathTables.expFineTable;
    /**
     * Derived once at class initialisation from expScale and ln2, as are expScaleLimit and
     * logBound.
     */
    public static final double logDivisor = expScale / ln2;
    public static final double expScaleLimit = expScale * 1023.0;
    public static final double logBound = (Math.ceil(((StrictMath.log(0.7357588823428847 + ln2) - ln2) - StrictMath
            .log(ln2)) * logDivisor));
    /**
     * fastLog indexes logTableHigh and logTableLow by the top 12 mantissa bits (0 to 4095) and
     * logTableMid by 1074 minus the unbiased exponent.
     */
    public static final double[] logTableHigh = MathTables.logValues;
    public static final double[] logTableLow = MathTables.logInvValues;
    public static final double[] logTableMid = MathTables.pow2Table;

    /* Compute fast exponential of the input. */
    public static double fastExp(double exponent) {
        double exponentDouble = exponent;
        double pow2Value;
        int exponentInt;

        if (exponentDouble >= 0.0) {
            // Inputs above expMaxInput return positive infinity before any table lookup.
            if (exponentDouble > expMaxInput) {
                return Double.POSITIVE_INFINITY;
            }

            // Counts 1/1024 steps (9.765625E-4 is 1/1024): the bits above the low 10 give the
            // integer part and the low 10 bits the fraction step. Example 2.5: 2560 steps,
            // higherRootIndex 2, middleRootIndex 512, residual 0.
            exponentInt = (int) (exponentDouble * 1024.0);
            int higherRootIndex = exponentInt >> 10;
            int middleRootIndex = exponentInt - (higherRootIndex << 10);
            pow2Value = exponentDouble - higherRootIndex;
            pow2Value -= middleRootIndex * 9.765625E-4;
            // Degree-4 Taylor polynomial 1 + r + r²/2 + r³/6 + r⁴/24 for e^r on the residual r,
            // which lies in [0, 1/1024).
            pow2Value = pow2Value * (((pow2Value * 0.041666666666666664 + 0.16666666666666666) * pow2Value + 0.5)
                    * pow2Value + 1.0) + 1.0;
            // Multiplies the integer-part factor, the fraction-step factor and the polynomial; the
            // mid table is offset by 1024 so negative step counts can share it.
            return (expTableHigh[higherRootIndex] * (expTableMid[middleRootIndex + 1024] * pow2Value));
        } else if (exponentDouble >= expMinInput) {
            // The negations around the cast truncate toward zero, so the step count and both parts
            // of its split stay non-positive. Example -2.5: -2560 steps, lowerRootBounds -2,
            // lowerRootIndex -512, residual 0, so the lookups are expTableLow[2] and
            // expTableMid[512].
            exponentInt = -(int) (-(exponentDouble * 1024.0));
            int lowerRootBounds = -(-exponentInt >> 10);
            int lowerRootIndex = exponentInt - (lowerRootBounds << 10);
            pow2Value = exponentDouble - lowerRootBounds;
            pow2Value -= lowerRootIndex * 9.765625E-4;
            pow2Value = pow2Value * (((pow2Value * 0.041666666666666664 + 0.16666666666666666) * pow2Value + 0.5)
                    * pow2Value + 1.0) + 1.0;

            pow2Value = expTableLow[-lowerRootBounds] * (pow2Value * expTableMid[lowerRootIndex + 1024]);

            // Inputs whose integer part is below -705 take an extra factor of expUnderflowScale
            // after the table product.
            if (lowerRootBounds < -705.0) {
                pow2Value *= expUnderflowScale;
            }

            return (pow2Value);
        } else if (exponentDouble < expMinInput) {
            // Below expMinInput the result is 0.0.
            return 0.0;
        }

        // Reached only for NaN, because every comparison above is false for it.
        return Double.NaN;
    }

    /* Compute Natural Log for positive values. */
    public static double fastLog(double input) {
        double inputValue = input;
        double output = 0.0;
        int inputInt;

        if (inputValue > 0.0) {
            if (inputValue == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }

            // Inputs strictly between 0.95 and 1.14 take the series path below; all others use the
            // exponent and mantissa tables.
            if (inputValue <= 0.95 || inputValue >= 1.14) {
                // Inputs below twoPow52 are multiplied by expScale, and 52·ln2 is subtracted from
                // the result in advance.
                if (inputValue < twoPow52) {
                    inputValue *= expScale;
                    output -= (52.0 * ln2);
                }

                // Reads the high 32 bits of the IEEE-754 pattern: the bits above 20 give the
                // biased exponent (0x3FF is the bias) and the next 12 bits pick one of 4096 table
                // rows. Example 4.0: high word 0x40100000, exponent 2, row 0.
                inputInt = (int) (Double.doubleToRawLongBits(inputValue) >> 0x20);
                int exponentIndex = (inputInt >> 0x14) - 0x3FF;
                int logTableIndex = (inputInt << 0xC) >>> 0x14;
                // outputDiff is the small remainder d left after the table factors are applied; d
                // - d²/2 + d³/3 approximates ln(1 + d) and is added to exponent·ln2 plus the row's
                // table value.
                double outputDiff = logTableMid[-exponentIndex + 0x432] * inputValue * logTableLow[logTableIndex] - 1.0;
                output = output + exponentIndex * ln2
                        + (logTableHigh[logTableIndex]
                        + outputDiff
                        * (1.0
                        - ((0.5 - (0.3333333333333333 * outputDiff)) * outputDiff)));
            } else {
                // With s = (x - 1)/(x + 1), ln x = 2(s + s³/3 + s⁵/5 + …); the coefficients 2,
                // 2/3, 2/5, 2/7, 2/9 and 2/11 take that series up to s¹¹. Example: x = 1 gives s =
                // 0 and a result of 0.
                double outputRaw = (inputValue - 1.0) / (inputValue + 1.0);
                double outputSquared = outputRaw * outputRaw;
                output += outputRaw
                        * (2.0
                        + (outputSquared
                        * (.6666666666666666
                        + (outputSquared
                        * (.4
                        + (outputSquared
                        * (.2857142857142857
                        + (outputSquared
                        * (.2222222222222222
                        + (outputSquared * 0.18181818181818182))))))))));
            }
        } else if (inputValue == 0.0) {
            // Zero of either sign gives negative infinity; negative inputs and NaN fall to the
            // else and give NaN.
            return Double.NEGATIVE_INFINITY;
        } else {
            return Double.NaN;
        }

        return output;
    }

    /**
     * theta is clamped to [0, 1] and scales size into the first segment count, so the three counts
     * always add up to size. Example size 256, theta 0.25: counts {64, 0, 192} over the points {0,
     * -1, 1, 0}, then a rotation by 128.
     */
    public static WaveTable createSplitFilter(int size, float theta) {
        int coeffCount = (int) (size * Math.max(0, Math.min(theta, 1)));
        int[] coeffCountArray = new int[]{coeffCount, 0, size - coeffCount};
        float[] kernelData = new float[]{0, -1, 1, 0};

        return WaveTable.rotate(KernelFactory.fromSegments(size, kernelData, coeffCountArray), size / 2);
    }

    /** The split saw of createSplitFilter, as the scaled table of a note range. */
    public static WaveTable createScaledFilter(int size, float theta) {
        return createSplitFilter(size, theta);
    }

    /**
     * A single harmonic of amplitude 1 rotated by a quarter of size; createPassThrough builds the
     * same table without the rotation.
     */
    public static WaveTable createImpulse(int size) {
        float[] kernelData = new float[1];
        kernelData[0] = 1f;

        return WaveTable.rotate(KernelFactory.fromHarmonics(size, kernelData), size / 4);
    }

    /**
     * Same counts as createSplitFilter, but over the points {1, 1, -1, -1} and with no rotation;
     * createSplitBandAlt repeats this exactly.
     */
    public static WaveTable createBandSplit(int size, float theta) {
        float[] kernelData = new float[]{1, 1, -1, -1};
        int coeffCount = (int) (size * Math.max(0, Math.min(theta, 1)));
        int[] coeffCountArray = new int[]{coeffCount, 0, size - coeffCount};

        return KernelFactory.fromSegments(size, kernelData, coeffCountArray);
    }

    public static WaveTable createQuadFilter(int size, float theta) {
        // The cast binds before the division, so the clamped count is truncated and then halved.
        // The four counts sum to size for any theta: size 256 with theta 0.5 gives {64, 64, 64,
        // 64}, and size 255 with theta 1 gives {127, 127, 0, 1}.
        int coeffCount = (int) (size * Math.max(0, Math.min(theta, 1))) / 2;
        int leftCoeffCount = (size / 2);
        int rightCoeffCount = size - leftCoeffCount;
        int[] coeffCountArray = new int[]{coeffCount, coeffCount, leftCoeffCount - coeffCount, rightCoeffCount - coeffCount};
        float[] kernelData = new float[]{0, 1, 0, -1, 0};

        return WaveTable.rotate(KernelFactory.fromSegments(size, kernelData, coeffCountArray), size / 4);
    }

    public static WaveTable createCombFilter(int size) {
        float fractionalDelay = 0.33F, amplitude = 0.67F;

        // Sums two single-partial tables: partial 1 at 0.67, rotated by size/4 and then shaped by
        // applyCurve, and partial 3 at 0.33, rotated by -(size/4).
        WaveTable table = WaveTable.rotate(KernelFactory.fromPartials(size,
                new float[]{1.0F},
                new float[]{amplitude},
                new float[]{0.0F}),  size / 4);

        table.applyCurve(0.5F, 0.15F);

        WaveTable table1 = WaveTable.rotate(KernelFactory.fromPartials(size,
                new float[]{3},
                new float[]{fractionalDelay},
                new float[]{0.0F}),
                -(size / 4));

        float[] data1 = table.getSamples();
        float[] data2 = table1.getSamples();

        // Adds the second table's samples into the array taken from the first and returns the
        // first; both arrays must hold at least size samples.
        for (int i = 0; i < size; i++) {
            data1[i] += data2[i];
        }

        return table;
    }

    public static WaveTable createSplitBandAlt(int size, float theta) {
        float[] kernelData = new float[]{1, 1, -1, -1};
        int coeffCount = (int) (size * Math.max(0, Math.min(theta, 1)));
        int[] coeffCountArray = new int[]{coeffCount, 0, size - coeffCount};

        return KernelFactory.fromSegments(size, kernelData, coeffCountArray);
    }

    /**
     * Builds the same table as createSplitFilter.
     */
    public static WaveTable createSplitFilterAlt(int size, float theta) {
        int coeffCount = (int) (size * Math.max(0, Math.min(theta, 1)));
        int[] coeffCountArray = new int[]{coeffCount, 0, size - coeffCount};

        return WaveTable.rotate(
                KernelFactory.fromSegments(size, new float[]{0, -1, 1, 0}, coeffCountArray)
                , size / 2);
    }

    public static WaveTable createCosineFilter(int size, int coeffCount) {
        float[] kernelData = new float[coeffCount];

        for (int i = 0; i < coeffCount; i++) {
            // Harmonic i + 1 gets magnitude 2/(π(i + 1)), with its sign alternating through
            // fastPow(-1, i): -2/π, then 1/π, then -2/(3π).
            kernelData[i] = (float) (-2 / (Math.PI * (i + 1)) * fastPow(-1, i));
        }

        return WaveTable.rotate(KernelFactory.fromHarmonics(size, kernelData), size / 2);
    }

    public static WaveTable createPassThrough(int size) {
        float[] kernelData = new float[1];
        kernelData[0] = 1f;

        return KernelFactory.fromHarmonics(size, kernelData);
    }

    public static WaveTable createDefaultSplit(int size, float theta) {
        return createSplitBandAlt(size, theta);
    }

    public static WaveTable createHarmonicFilter(int size, int coeffCount) {
        float[] kernelData = new float[coeffCount + 1];

        // Only even slots get a value, 1/(i + 1), and each odd neighbour is zeroed; the array has
        // coeffCount + 1 slots, so i + 1 stays in range. Example coeffCount 4: {1, 0, 1/3, 0, 0}.
        for (int i = 0; i < coeffCount; i += 2) {
            kernelData[i] = (1 / (1.0F + i));
            kernelData[i + 1] = 0;
        }

        return KernelFactory.fromHarmonics(size, kernelData);
    }

    /**
     * Same counts and points as createQuadFilter, without the rotation.
     */
    public static WaveTable createQuadFilterAlt(int size, float theta) {
        int coeffCount = (int) (size * Math.max(0, Math.min(theta, 1))) / 2;
        int leftCoeffCount = (size / 2);
        int rightCoeffCount = size - leftCoeffCount;
        int[] coeffCountArray = new int[]{coeffCount, coeffCount, leftCoeffCount - coeffCount, rightCoeffCount - coeffCount};
        float[] kernelData = new float[]{0, 1, 0, -1, 0};

        return KernelFactory.fromSegments(size, kernelData, coeffCountArray);
    }

    public static WaveTable createSquareWaveFilter(int size, int coeffCount) {
        float[] kernelData = new float[coeffCount + 1];

        for (int i = 0; i < coeffCount; i += 2) {
            // Even slots get 8/π² divided by (i + 1)², and the integer division i / 2 flips the
            // sign on every second even slot; odd slots stay zero. Example i = 2: -8/(9π²).
            double coefficient = fastPow(-1.0, i / 2) * 8.0 / Math.PI / Math.PI;
            kernelData[i] = (float) (coefficient / fastPow((i + 1), 2.0));
            kernelData[i + 1] = 0;
        }

        return KernelFactory.fromHarmonics(size, kernelData);
    }

    /* Compute power function for floating point values. */
    public static double fastPow(double base, double exponent) {
        double exponentHigh = exponent;
        int isHighOdd;
        double result;

        // Exponent 0 returns 1 and exponent 1 returns base before any other check, even for a NaN
        // base.
        if (exponentHigh == 0.0) {
            return 1.0;
        } else if (exponentHigh == 1.0) {
            return base;
        } else if (!(base <= 0.0)) {
            // Positive bases, and NaN because the negated test is true for it, go through
            // exp(log(base)·exponent).
            return fastExp(fastLog(base) * exponent);
        } else {
            // For zero or negative bases the parity of the exponent decides the sign: 1 for even
            // integers, -1 for odd integers, 0 for non-integers. Magnitudes of at least twice
            // expScale count as even.
            double absExpHigh = exponentHigh > 0.0 ? exponentHigh : -exponentHigh;

            if (absExpHigh >= expScale * 2.0) {
                isHighOdd = 1;
            } else {
                // Exponents within int range are tested through an int cast and larger ones
                // through a long cast; a NaN exponent fails both comparisons and returns NaN at
                // the inner test.
                if ((exponentHigh <= 0.0 ? -exponentHigh : exponentHigh) <= 2.147483647E9) {
                    int exponentInt = (int) exponentHigh;
                    if (exponentHigh == exponentInt) {
                        if ((exponentInt & 1) != 0) {
                            isHighOdd = -1;
                        } else {
                            isHighOdd = 1;
                        }
                    } else {
                        isHighOdd = 0;
                    }
                } else {
                    long exponentLong = (long) exponentHigh;
                    if (exponentHigh == exponentLong) {
                        if ((exponentLong & 1) != 0) {
                            isHighOdd = -1;
                        } else {
                            isHighOdd = 1;
                        }
                    } else {
                        if (exponentHigh != exponentHigh) {
                            return Double.NaN;
                        } else {
                            isHighOdd = 0;
                        }

                    }
                }
            }

            // Finite negative bases: an integer exponent gives its sign times the power of -base,
            // so fastPow(-2, 3) is about -8; non-integer exponents give NaN.
            if (base != 0.0) {
                if (!(base == (Double.NEGATIVE_INFINITY))) {
                    if (isHighOdd != 0) {
                        result = isHighOdd * fastExp(fastLog(-base) * exponent);
                    } else {
                        return Double.NaN;
                    }
                } else if (isHighOdd < 0) {
                    // Negative infinity: odd exponents keep the minus sign (-0.0 or negative
                    // infinity), and the others give 0.0 or positive infinity, depending on the
                    // sign of the exponent.
                    if (exponentHigh < 0.0) {
                        return -0.0;
                    } else {
                        return (Double.NEGATIVE_INFINITY);
                    }
                } else {
                    if (exponentHigh < 0.0) {
                        return 0.0;
                    } else {
                        return (Double.POSITIVE_INFINITY);
                    }
                }
            } else {
                // Zero base, including -0.0: a negative odd exponent gives 1/base, an infinity
                // carrying the zero's sign; other negative exponents give positive infinity;
                // positive odd exponents return base itself, and the rest give 0.0.
                if (exponentHigh < 0.0) {
                    return isHighOdd < 0 ? 1 / base : (Double.POSITIVE_INFINITY);
                }
                if (isHighOdd < 0) {
                    return base;
                }
                return 0.0;
            }
        }
        return result;
    }
}
