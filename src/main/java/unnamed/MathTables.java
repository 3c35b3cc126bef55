/*
 * Precomputes lookup tables once, at class load, for fast trigonometric, exponential, logarithm,
 * power-of-two and square-root approximations. Field initializers allocate zeroed arrays first,
 * then the static block fills them. The function values come from StrictMath, whose results are
 * reproducible across JVMs. The alias fields refer to the very same array objects as the primary
 * tables, so a value read or written through one name is seen through every other.
 */
package unnamed;

public abstract class MathTables {
    /**
     * Four float tables share one index: entry step holds the function of step / 1303.7972 for
     * steps 0 to 8192.
     */
    public static final float[] sinTable = new float[8193];
    public static final float[] sinhTable = new float[8193];
    public static final float[] cosTable = new float[8193];
    public static final float[] tanTable = new float[8193];
    public static final double PI_NEXT_UP = Math.nextUp(3.141592653589793d);
    public static final double EXP_MAX = Double.longBitsToDouble(4841369599423283200L);
    public static final double TWO_POW_52 = Double.longBitsToDouble(4503599627370496L);
    public static final double LN_2 = StrictMath.log(2.0d);
    public static final double EXP_LIMIT = Double.longBitsToDouble(4609753056924401664L);
    public static final double TWO_POW_N = Double.longBitsToDouble(4454258360616903473L);
    public static final double EXP_STEP_HI = EXP_LIMIT * 4.0d;
    public static final double EXP_STEP_LO = 4.0d * TWO_POW_N;
    public static final double EXP_BIN_HI = EXP_STEP_HI / 2048.0d;
    public static final double EXP_BIN_LO = EXP_STEP_LO / 2048.0d;
    /**
     * Reciprocal of the combined step used for the phase tables, so multiplying an angle by it
     * gives that angle's table position.
     */
    public static final double INV_BIN_RANGE = 1.0d / (EXP_BIN_HI + EXP_BIN_LO);
    public static final double[] sinPhaseTable = new double[2049];
    public static final double[] cosPhaseTable = new double[2049];
    public static final double TAN_LIMIT = 4194303.0d / INV_BIN_RANGE * 0.99d;
    public static final double MAX_ANGLE_RAD = Math.toRadians(77.0d);
    /**
     * Covers angles up to 77 degrees: 77/90 of 4096 is 3504.36, truncated to 3504, plus one slot
     * for the end point gives 3505 entries.
     */
    public static final int TAN_TABLE_SIZE = ((int) ((MAX_ANGLE_RAD / 1.5707963267948966d) * 4096.0d)) + 1;
    public static final double TAN_STEP = EXP_LIMIT / 4096.0d;
    public static final double TAN_STEP_LO = TWO_POW_N / 4096.0d;
    public static final double[] tanValues = new double[TAN_TABLE_SIZE];
    public static final double[] secSqValues = new double[TAN_TABLE_SIZE];
    public static final double[] secTanTerm = new double[TAN_TABLE_SIZE];
    public static final double[] secCubicTerm = new double[TAN_TABLE_SIZE];
    public static final double[] secQuarticTerm = new double[TAN_TABLE_SIZE];
    /**
     * atan tables span x from 0 to tan(74°) in 4096 equal steps, so 4097 entries include both
     * ends.
     */
    public static final double ATAN_LIMIT = StrictMath.tan(Math.toRadians(74.0d));
    public static final double ATAN_STEP = ATAN_LIMIT / 4096.0d;
    public static final double[] atanValues = new double[4097];
    public static final double[] atanInvDen = new double[4097];
    public static final double[] atanDerivTerm = new double[4097];
    public static final double[] atanCubicTerm = new double[4097];
    public static final double[] atanQuarticTerm = new double[4097];
    public static final double EXP_POS_LIMIT = Double.longBitsToDouble(4649454530587146735L);
    public static final double EXP_NEG_LIMIT = Double.longBitsToDouble(-4573606559926636463L);
    /**
     * One entry per integer from 0 up to the truncated positive limit, inclusive.
     */
    public static final double[] expPosTable = new double[((int) EXP_POS_LIMIT) + 1];
    /**
     * EXP_NEG_LIMIT is negative, so 1 minus its truncated value gives room for indices 0 through
     * its magnitude.
     */
    public static final double[] expNegTable = new double[1 - ((int) EXP_NEG_LIMIT)];
    public static final double[] expFineTable = new double[2049];
    public static final double[] expm1FineTable = new double[2049];
    public static final double LOG_SCALE = EXP_MAX / LN_2;
    public static final double LOG_MAX = EXP_MAX * 1023.0d;
    public static final double LOG_LIMIT = Math.ceil((StrictMath.log(0.7357588823428847d + LN_2) - LN_2 - StrictMath.log(LN_2)) * LOG_SCALE);
    public static final double[] logValues = new double[4096];
    public static final double[] logOnePlus = new double[4096];
    public static final double[] logInvValues = new double[4096];
    /**
     * Holds every exponent from -1074 to 1023, which is 1023 + 1074 + 1 = 2098 slots, indexed by
     * exponent + 1074.
     */
    public static final double[] pow2Table = new double[2098];
    public static final double[] pow2HalfTable = new double[2098];
    public static final double[] sqrtValues = new double[4096];
    public static final double[] pow2InvHalfTable = new double[2098];
    public static final double[] sqrtInvValues = new double[4096];
    // Other names callers use for the tables above.
    public static final double[] EXP_INT_POS = expPosTable;
    public static final double[] EXP_INT_NEG = expNegTable;
    public static final double[] EXP_FRAC = expFineTable;
    public static final double[] EXP_POSITIVE = expPosTable;
    public static final double[] EXP_NEGATIVE = expNegTable;
    public static final double[] EXP_FRACTION = expFineTable;
    public static final double[] LOG_MANTISSA = logValues;
    public static final double[] INV_MANTISSA = logInvValues;
    public static final double[] POW2_SCALE = pow2Table;
    public static final double[] logTable = logValues;
    public static final double[] logTableA = logValues;
    public static final double[] logHeadTable = logValues;
    public static final double[] freqTable = logValues;
    public static final double[] SQRT_EXP_SEED = pow2HalfTable;
    public static final double[] SQRT_MANTISSA_SEED = sqrtValues;
    public static final double[] SQRT_EXP_STEP = pow2InvHalfTable;
    public static final double[] SQRT_MANTISSA_STEP = sqrtInvValues;
    public static final double[] ATAN_VALUES = atanValues;
    public static final double[] ATAN_COEF_1 = atanInvDen;
    public static final double[] ATAN_COEF_2 = atanDerivTerm;
    public static final double[] ATAN_COEF_3 = atanCubicTerm;
    public static final double[] ATAN_COEF_4 = atanQuarticTerm;

    static {
        // The break check comes after f is taken from step, so the loop fills exactly indices 0
        // through 8192.
        int step = 0;
        while (true) {
            float f = step;
            if (step >= 8193) {
                break;
            }
            float angle = f / 1303.7972f;
            sinTable[step] = (float) StrictMath.sin(angle);
            sinhTable[step] = (float) StrictMath.sinh(angle);
            cosTable[step] = (float) StrictMath.cos(angle);
            tanTable[step] = (float) StrictMath.tan(angle);
            step++;
        }
        for (int i = 0; i < 2049; i++) {
            double index = i;
            // Each angle is index times two separate step constants added together; INV_BIN_RANGE
            // is the reciprocal of their sum.
            double angle = (EXP_BIN_HI * index) + (index * EXP_BIN_LO);
            double sin = StrictMath.sin(angle);
            double cos = StrictMath.cos(angle);
            // These four indices get an exact zero in one of the two tables, whatever StrictMath
            // returned for them.
            if (i == 1024 || i == 2048) {
                sin = 0.0d;
            } else if (i == 512 || i == 1536) {
                cos = 0.0d;
            }
            sinPhaseTable[i] = sin;
            cosPhaseTable[i] = cos;
        }
        // tan and its Taylor coefficients at each table point
        for (int i = 0; i < TAN_TABLE_SIZE; i++) {
            double index = i;
            double angle = (TAN_STEP * index) + (index * TAN_STEP_LO);
            tanValues[i] = StrictMath.tan(angle);
            double cos = StrictMath.cos(angle);
            double sin = StrictMath.sin(angle);
            double sec = 1.0d / cos;
            double secSq = sec * sec;
            double secCube = sec * secSq;
            secSqValues[i] = secSq;
            double twoSin = sin * 2.0d;
            // Each coefficient is the k-th derivative of tan at that angle divided by k!. A caller
            // can therefore extend from the nearest point a as tan(a) + secSq·h + secTanTerm·h² +
            // secCubicTerm·h³ + secQuarticTerm·h⁴.
            secTanTerm[i] = secCube * twoSin * 0.5d;
            secCubicTerm[i] = (twoSin * sin + 1.0d) * 2.0d * (secSq * secSq) * 0.16666666666666666d;
            secQuarticTerm[i] = 8.0d * sin * (sin * sin + 2.0d) * (secCube * secSq) * 0.041666666666666664d;
        }
        // atan and its Taylor coefficients at each table point
        for (int i = 0; i < 4097; i++) {
            double x = i * ATAN_STEP;
            double xSq = x * x;
            // 1/(1+x²) is the first derivative of atan. The three terms after it are the second,
            // third and fourth derivatives divided by 2!, 3! and 4!, in the same pattern as the
            // tan table.
            double inv = 1.0d / (xSq + 1.0d);
            double invSq = inv * inv;
            atanValues[i] = StrictMath.atan(x);
            atanInvDen[i] = inv;
            atanDerivTerm[i] = x * -2.0d * invSq * 0.5d;
            atanCubicTerm[i] = (6.0d * x * x + -2.0d) * (invSq * inv) * 0.16666666666666666d;
            atanQuarticTerm[i] = x * 24.0d * (1.0d - xSq) * (invSq * invSq) * 0.041666666666666664d;
        }
        for (int i = 0; i < 2049; i++) {
            // Index i maps to x = i/1024 - 1, so the 2049 entries cover -1 to 1 and entry 1024
            // holds exp(0) = 1.
            double x = (i / 1024.0d) - 1.0d;
            expFineTable[i] = StrictMath.exp(x);
            // Stores 1 - e^-x, computed through expm1 so the result stays precise when x is near
            // zero.
            expm1FineTable[i] = -StrictMath.expm1(-x);
        }
        for (int i = 0; i <= ((int) EXP_POS_LIMIT); i++) {
            expPosTable[i] = StrictMath.exp(i);
        }
        for (int i = 0; i <= (-((int) EXP_NEG_LIMIT)); i++) {
            double negative = -i;
            // Beyond -705 each entry is exp(54·ln2 - i), that is 2^54 times e^-i, rather than e^-i
            // itself.
            if (negative >= -705.0d) {
                expNegTable[i] = StrictMath.exp(negative);
            } else {
                expNegTable[i] = StrictMath.exp((LN_2 * 54.0d) - i);
            }
        }
        for (int i = 0; i < 4096; i++) {
            double x = (i / 4096.0d) + 1.0d;
            logValues[i] = StrictMath.log(x);
            logOnePlus[i] = x;
            logInvValues[i] = 1.0d / x;
        }
        int exponent = -1074;
        // A separate loop variable is used here so that exponent still starts at -1074 for the
        // half-power loop below.
        for (int e = exponent; e <= 1023; e++) {
            pow2Table[e + 1074] = StrictMath.pow(2.0d, e);
        }
        while (exponent <= 1023) {
            // Fills the half-power tables for the same exponent range: entry e + 1074 holds
            // 2^(e/2)/2 and its companion holds 1/2^(e/2).
            double pow = StrictMath.pow(2.0d, exponent * 0.5d);
            pow2HalfTable[exponent + 1074] = pow * 0.5d;
            pow2InvHalfTable[exponent + 1074] = 1.0d / pow;
            exponent++;
        }
        sqrtValues[0] = 1.0d;
        sqrtInvValues[0] = 1.0d;
        // square roots across the mantissa range [1, 2)
        for (int i = 1; i < 4096; i++) {
            // The bit pattern keeps the exponent of 1.0, puts i - 1 in the top 12 mantissa bits
            // and sets all 40 lower bits. Each value is thus the largest double just below 1 +
            // i/4096; for i = 1 that is just under 1 + 1/4096.
            double sqrt = StrictMath.sqrt(Double.longBitsToDouble(((long) (i - 1) << 40) | 0x3ff000ffffffffffL));
            sqrtValues[i] = sqrt;
            sqrtInvValues[i] = 1.0d / sqrt;
        }
    }
}
