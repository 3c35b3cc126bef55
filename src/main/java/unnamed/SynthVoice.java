/*
 * Holds one voice built from two PolySynth layers, a third single-voice PolySynth run at half
 * pitch, per-voice filter engines for each layer and six modulation sources, and mixes them into a
 * stereo block. Setters store raw values and recompute derived gains or depths, and set dirty so
 * renderBlock refreshes its cached copies at the next block. init must run once before any
 * rendering or routing call: it sizes the buffers from the source, builds the oscillators and
 * envelope generators in modulators, and wires them into the controllers and filter engines.
 * renderBlock advances the modulators, renders layer B then layer A, then crossfades, shapes and
 * filters each unison voice. It then spreads the voices over two channels, applies the amp
 * envelope and advances any glide, using the table-driven fastPow built on fastExp and fastLog.
 */
package unnamed;

public class SynthVoice {

    /**
     * Math.nextUp gives the next representable double above the literal, so this sits just over
     * the double nearest pi.
     */
    public static final double PI_UP;
    /**
     * Multiplier fastLog applies to inputs below MIN_NORMAL; the -52 * LN2 offset there must match
     * it, and INV_LN_STEP and MAX_DB_SCALE are derived from it.
     */
    public static final double SCALE_UP;
    /**
     * Extra factor fastExp applies when the whole part of a negative argument is below -705.
     */
    public static final double DENORM_SCALE;
    /**
     * Inputs below this are multiplied by SCALE_UP in fastLog before the exponent bits are read,
     * and the result is corrected by the offset -52 * LN2.
     */
    public static final double MIN_NORMAL;
    /**
     * StrictMath gives the same ln 2 on every platform; fastLog uses it to turn the binary
     * exponent into a natural log.
     */
    public static final double LN2;
    /**
     * fastExp returns positive infinity for any argument above this, so EXP_HI is only read for
     * arguments up to it.
     */
    public static final double EXP_MAX;
    /**
     * fastExp returns 0.0 below this; NaN fails both comparisons against it and comes back as NaN.
     */
    public static final double EXP_MIN;
    /**
     * Indexed by hi, the whole part of a non-negative fastExp argument.
     */
    public static final double[] EXP_HI;
    /**
     * Indexed by -hi, the magnitude of the toward-zero whole part of a negative fastExp argument.
     */
    public static final double[] EXP_LO;
    /**
     * Indexed by mid + 1024: non-negative arguments use 1024 to 2047 and negative ones 1 to 1024,
     * so one table serves both signs.
     */
    public static final double[] EXP_FRAC;
    public static final double INV_LN_STEP;
    public static final double MAX_DB_SCALE;
    public static final double LOG_TABLE_COUNT;
    /**
     * fastLog adds LOG_TABLE_A[k] to its series term, where k is the top 12 bits of the mantissa
     * field, so indices run from 0 to 4095.
     */
    public static final double[] LOG_TABLE_A;
    /**
     * fastLog multiplies the argument by LOG_TABLE_B[k], with the same k as LOG_TABLE_A, to form
     * the residual f.
     */
    public static final double[] LOG_TABLE_B;
    /**
     * Indexed by 1074 - e with e the unbiased exponent; for normal doubles e lies in -1022..1023,
     * so the index runs from 51 to 2096.
     */
    public static final double[] LOG_TABLE_C;
    /**
     * renderBlock raises this to glideStep * glideIncrement to get the pitch ratio during a glide.
     */
    public static final double PORTAMENTO_BASE;
    /**
     * glideTo divides the log of the pitch ratio by this to count glide steps; the pitch just
     * before the final snap approaches the target only when this equals the natural log of
     * PORTAMENTO_BASE.
     */
    public static final double LOG_RATIO;

    static {
        PI_UP = Math.nextUp(3.141592653589793);
        SCALE_UP = Double.longBitsToDouble(4841369599423283200L);
        DENORM_SCALE = Double.longBitsToDouble(4363988038922010624L);
        MIN_NORMAL = Double.longBitsToDouble(4503599627370496L);
        LN2 = StrictMath.log(2.0);
        EXP_MAX = Double.longBitsToDouble(4649454530587146735L);
        EXP_MIN = Double.longBitsToDouble(-4573606559926636463L);
        EXP_HI =   MathTables.EXP_POSITIVE;
        EXP_LO =   MathTables.EXP_NEGATIVE;
        EXP_FRAC = MathTables.EXP_FRACTION;
        INV_LN_STEP = SCALE_UP / LN2;
        MAX_DB_SCALE = SCALE_UP * 1023.0;
        LOG_TABLE_COUNT = Math.ceil((StrictMath.log(0.7357588823428847 + LN2) - LN2
                - StrictMath.log(LN2)) * INV_LN_STEP);
        LOG_TABLE_A = MathTables.LOG_MANTISSA;
        LOG_TABLE_B = MathTables.INV_MANTISSA;
        LOG_TABLE_C = MathTables.POW2_SCALE;
        PORTAMENTO_BASE = Defaults.GLIDE_BASE;
        LOG_RATIO = Defaults.GLIDE_BASE_LOG;
    }

    /**
     * renderBlock reruns filter and envelope modulation only at samples whose index has none of
     * these bits set; index 0 always qualifies, and with a mask of 15 the checks would fall at 0,
     * 16, 32 and so on.
     */
    public static final int CHECK_MASK = SynthVoice2.MAX_INDEX;
    /**
     * Static and mutable, so one assignment affects every instance: while true,
     * applyEnvelopeModulation ignores route 4 and the mix is rebuilt from detuneAmount alone.
     */
    public static boolean fastModeDisabled = false;

    /**
     * Passed to every FilterEngine that init creates.
     */
    public static final float DEFAULT_SHAPE = Defaults.shapeValue(3, 0);

    /**
     * Output gains applied last in renderBlock; after construction only updateStereoGains writes
     * them, from layerBLevelSquared, noteGain and mixAmount.
     */
    public float leftGain, rightGain;
    /**
     * Crossfade weights written by setPanning: left weighs layer A, right weighs layer B or, when
     * noise is on, the noise buffer.
     */
    public float leftCompensation, rightCompensation;
    /**
     * getModulatedValues refills and returns this same array on every call.
     */
    public final float[] modValues;
    /**
     * init stores source.getSampleRate() here; setAttackRate divides by it, so it only gives a
     * usable rate after init.
     */
    public int voiceCount;
    /**
     * The three EnvelopeGenerator objects, also held at modulators[3] to modulators[5]; released
     * and reset together with the three Envelope objects.
     */
    public EnvelopeGenerator[] envelopes;
    /**
     * Six modulation sources: entries 0 to 2 are Oscillator objects and 3 to 5 EnvelopeGenerator
     * objects. Slot numbers in setModulationRoute and routeIndices index this array, and several
     * methods cast entries 0 to 2 to Oscillator.
     */
    public SynthVoice2[] modulators;
    public EnvelopeGenerator envelopeMaster;
    public int activeRoute;
    /**
     * The Oscillator handed to init, passed on to all three PolySynth controllers.
     */
    public Oscillator controller;
    /**
     * ampEnvelope's values scale the output and its active flag is renderBlock's result;
     * filterEnvelope is the modulator of layersA and auxEnvelope of layersB.
     */
    public Envelope ampEnvelope, filterEnvelope, auxEnvelope;
    /**
     * One row of buffer-size floats that pitchController fills in routing mode 3 and renderBlock
     * reads as a per-sample gain curve.
     */
    public float[][] lfoTable;
    /**
     * Filled by smoother each block while retriggerEnabled is set; it takes layer B's place in the
     * crossfade.
     */
    public float[] noiseBuffer;
    /**
     * Each shaped [voiceLimit][channel count][buffer size] by init: A and B hold the rendered
     * layers, C the per-voice mix that the filters process and the output reads, D a copy used
     * when both filter layers run in parallel.
     */
    public float[][][] bufferA, bufferB, bufferC, bufferD;
    /**
     * The two active flags record whether applyModeToLayer accepted a mode, so renderBlock runs
     * that filter layer; layerMerge picks parallel instead of series filtering when both are
     * active.
     */
    public boolean layerAActive, layerBActive, layerMerge;
    public FilterEngine[] layersA, layersB;
    /**
     * masterLevel is the unmodulated base for layerBLevel, whose square feeds updateStereoGains.
     */
    public float masterLevel, layerBLevel, layerBLevelSquared;
    /**
     * detuneAmount is the unmodulated base for mixAmount, which sets the left-right gain balance;
     * noteGain is the square of the value given to setResonance.
     */
    public float detuneAmount, mixAmount, noteGain;
    public PolySynth layerAController, layerBController, pitchController;
    public RandomFiller smoother;
    /**
     * Fixed at construction; sizes the per-voice buffers and filter arrays and caps activeVoices.
     */
    public final int voiceLimit;
    public float pitchHz;
    /**
     * A glideTarget of -1 marks that no glide is running; both values are in the units applyPitch
     * takes.
     */
    public float glideTarget, glideStart;
    /**
     * glideStep counts samples rendered since the glide began; glideSteps is the count at which
     * renderBlock snaps to glideTarget.
     */
    public int glideStep, glideSteps;
    public float glideIncrement;
    /**
     * Selects how renderBlock combines the layers: 0 and 1 let layer B modulate layer A's render,
     * 2 blends in a product of the two, 3 applies the lfoTable gain and soft clipping, 4 soft
     * clipping only, 5 and 6 pass layer B to layersA's processing.
     */
    public int routingMode;
    /**
     * Unmodulated base for pan; applyFilterModulation adds route-2 modulation to it.
     */
    public float brightness;
    public float pan;
    /**
     * Drive and output scale for the soft clipper: renderBlock multiplies by depthA + 1 before
     * clipping and by depthB after.
     */
    public float depthA, depthB;
    /**
     * amount is the unmodulated base; amountCurve holds the possibly modulated value renderBlock
     * reads.
     */
    public float amount, amountSquared;
    public float amountCurve, amountCurveSquared;
    /**
     * When set, applyPitch also pushes the pitch to that layer's filter engines.
     */
    public boolean layerAEnabled, layerBEnabled;
    public boolean layerAHold;
    public boolean layerBHold;
    /**
     * When false, renderBlock renders only voice 0 and skips the unison spread.
     */
    public boolean holdActive;
    /**
     * Unison weighting set by setLevelLimit: 1 gives the widest left-right split in renderBlock,
     * and 0 gives every voice equal weight on both sides.
     */
    public float speed;
    public float volume;
    /**
     * Per-sample glide increment: setAttackRate's rate divided by the sample rate held in
     * voiceCount.
     */
    public float volumeRate;
    /**
     * When set, renderBlock fills noiseBuffer and uses it in place of layer B.
     */
    public boolean retriggerEnabled;
    /**
     * One of -1, 0, 1 or 2 when set through setOscMode; nextModeIndex steps through them in that
     * order.
     */
    public int oscMode;
    /**
     * Number of unison voices renderBlock loops over; after construction only setVoiceCountActive
     * writes it.
     */
    public int activeVoices;
    /**
     * Set by setters whose results renderBlock caches in locals, so that renderBlock refreshes
     * those copies at the start of its next block.
     */
    public boolean dirty;
    /**
     * Destination per modulator slot, -1 for none; the per-sample modulation passes read routes 1
     * to 4 from it.
     */
    public int[] routeIndices;

    /**
     * Five voices is also the largest unison count setOscMode requests.
     */
    public SynthVoice() {
        this(5);
    }

    /**
     * Only plain fields are set here, so construction needs no source; init must still run before
     * any call that reaches the controllers, filters or envelopes.
     */
    public SynthVoice(int voiceLimit) {
        this.leftGain       = 1.0f;
        this.rightGain      = 1.0f;
        this.leftCompensation  = 1.0f;
        this.rightCompensation = 1.0f;
        this.modValues      = new float[3];
        this.masterLevel    = 1.0f;
        this.layerBLevel    = 1.0f;
        this.layerBLevelSquared = 1.0f;
        this.detuneAmount   = 0.0f;
        this.mixAmount      = 0.0f;
        this.noteGain       = 1.0f;
        this.pitchHz        = 440.0f;
        this.glideTarget    = -1.0f;
        this.glideStart     = -1.0f;
        this.glideStep      = 0;
        this.glideIncrement = 0.0f;
        this.glideSteps     = 0;
        this.routingMode    = 0;
        this.brightness     = 0.0f;
        this.pan            = 0.0f;
        this.depthA         = 0.0f;
        this.depthB         = 1.0f;
        this.amount         = 0.0f;
        this.amountSquared  = 0.0f;
        this.amountCurve    = 0.0f;
        this.amountCurveSquared = 0.0f;
        this.layerAEnabled  = false;
        this.layerBEnabled  = false;
        this.layerAActive   = false;
        this.layerBActive   = false;
        this.layerAHold     = false;
        this.layerBHold     = false;
        this.holdActive     = false;
        this.speed          = 1.0f;
        this.activeVoices   = 1;
        this.voiceLimit     = voiceLimit;
        // resetDefaults recomputes leftGain and rightGain from the levels assigned above, so it
        // has to come after them.
        this.resetDefaults();
    }

    // Table-based exp: integer part from lookup tables, fraction in 1/1024 steps plus a polynomial remainder.
    public static double fastExp(double x) {
        // Non-negative path: k is 1024x truncated, split into the whole part hi and a step mid in
        // 0..1023; x = 2.5 gives k = 2560, hi = 2, mid = 512 and r = 0.
        if (x >= 0.0) {
            if (x > EXP_MAX) {
                return Double.POSITIVE_INFINITY;
            }
            int k = (int)(1024.0 * x);
            int hi = k >> 10;
            int mid = k - (hi << 10);
            // r is what the two table steps leave over, in [0, 1/1024); the polynomial below is
            // the Taylor series of e^r through r^4.
            double r = x - hi - mid * 0.0009765625;
            return EXP_HI[hi] * (EXP_FRAC[mid + 1024]
                    * (r * (((r * 0.041666666666666664 + 0.16666666666666666) * r + 0.5) * r + 1.0) + 1.0));
        }

        // NaN fails x >= EXP_MIN and then x < EXP_MIN, so it falls through to the NaN return,
        // while real underflow returns 0.0.
        if (!(x >= EXP_MIN)) {
            if (x < EXP_MIN) {
                return 0.0;
            }
            return Double.NaN;
        }

        // For negative x the cast runs on a positive value and rounds toward zero, and -((-k) >>
        // 10) also rounds k/1024 toward zero, so mid lands in -1023..0; x = -1.25 gives k = -1280,
        // hi = -1, mid = -256 and r = 0.
        int k = -(int)(-(1024.0 * x));
        int hi = -(-k >> 10);
        int mid = k - (hi << 10);
        double whole = hi;
        // Here r lies in (-1/1024, 0], the mirror of the positive case.
        double r = x - whole - mid * 0.0009765625;
        double v = EXP_LO[-hi] * (EXP_FRAC[mid + 1024]
                * (r * (((r * 0.041666666666666664 + 0.16666666666666666) * r + 0.5) * r + 1.0) + 1.0));
        // Whole parts below -705 take one extra multiplication by DENORM_SCALE.
        if (whole >= -705.0) {
            return v;
        }
        return v * DENORM_SCALE;
    }

    // Table-based natural log; values close to 1 use a series expansion instead.
    public static double fastLog(double a) {
        // offset stays 0 except for inputs rescaled below MIN_NORMAL, where it cancels the
        // SCALE_UP factor.
        double offset = 0.0;
        if (a > 0.0) {
            if (a == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }
            // Inputs strictly between 0.95 and 1.14 skip the tables: with s = (a - 1)/(a + 1), ln
            // a = 2 atanh s, and the polynomial is that series through s^11; a = 1 gives s = 0 and
            // returns exactly 0.
            if (a > 0.95) {
                if (a < 1.14) {
                    double s = (a - 1.0) / (a + 1.0);
                    double f = s * s;
                    return s * (f * ((((0.18181818181818182 * f + 0.2222222222222222) * f + 0.2857142857142857) * f
                            + 0.4) * f + 0.6666666666666666) + 2.0);
                }
            }
            else if (a < MIN_NORMAL) {
                a *= SCALE_UP;
                offset = -52.0 * LN2;
            }
            // h is the high word of the bits: the biased exponent sits in bits 20 to 30, and k
            // keeps the top 12 mantissa bits as the table index.
            int h = (int)(Double.doubleToRawLongBits(a) >> 32);
            int e = (h >> 20) - 1023;
            int k = h << 12 >>> 20;
            // The returned sum is e * LN2 plus LOG_TABLE_A[k] plus f - f^2/2 + f^3/3, the start of
            // the ln(1 + f) series.
            double f = a * LOG_TABLE_C[-e + 1074] * LOG_TABLE_B[k] - 1.0;
            return offset + e * LN2 + (LOG_TABLE_A[k] + f * (1.0 - (0.5 - 0.3333333333333333 * f) * f));
        }
        // Zero of either sign gives negative infinity; negatives and NaN fail both tests and
        // return NaN.
        if (a == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.NaN;
    }

    /**
     * Special cases come before the generic exp(e * ln b): e = 0 gives 1 even for a NaN base, e =
     * 1 returns b unchanged, and a positive or NaN base goes straight to fastExp(fastLog(b) * e),
     * which yields NaN for NaN.
     */
    public static double fastPow(double b, double e) {
        if (e == 0.0) {
            return 1.0;
        }
        if (e != 1.0) {
            if (!(b <= 0.0)) {
                return fastExp(fastLog(b) * e);
            }
            // Only zero, negative and negative-infinity bases reach here; sign records whether e
            // is an even integer (1), an odd integer (-1) or not an integer (0).
            double absE = e <= 0.0 ? -e : e;
            // 1: even integer exponent, -1: odd integer exponent, 0: not an integer
            int sign = 1;
            // Magnitudes of at least SCALE_UP * 2 keep sign 1 and count as even; the int path
            // covers values up to Integer.MAX_VALUE and the long path the rest. A NaN exponent
            // fails every comparison, reaches the long path and returns NaN there.
            if (!(absE >= SCALE_UP * 2.0)) {
                if (absE <= 2.147483647E09) {
                    int y = (int)e;
                    if (e == y) {
                        if ((y & 1) != 0) {
                            sign = -1;
                        }
                    }
                    else {
                        sign = 0;
                    }
                }
                else {
                    long y = (long)e;
                    if (e == y) {
                        if ((y & 1L) != 0L) {
                            sign = -1;
                        }
                    }
                    else {
                        if (e != e) {
                            return Double.NaN;
                        }
                        sign = 0;
                    }
                }
            }
            // For a negative finite base the magnitude comes from the positive-base path and sign
            // restores the parity: fastPow(-2, 3) gives -1 * fastExp(3 ln 2), about -8, while a
            // non-integer exponent gives NaN.
            if (b != 0.0) {
                // Negative infinity: odd integer exponents keep the sign (-0.0 or negative
                // infinity); all others give 0.0 or positive infinity by the sign of e.
                if (b == Double.NEGATIVE_INFINITY) {
                    if (sign < 0) {
                        if (e < 0.0) {
                            return -0.0;
                        }
                        return Double.NEGATIVE_INFINITY;
                    }
                    if (e < 0.0) {
                        return 0.0;
                    }
                    return Double.POSITIVE_INFINITY;
                }
                if (sign != 0) {
                    return sign * fastExp(fastLog(-b) * e);
                }
                return Double.NaN;
            }
            // Zero base of either sign: a negative odd exponent returns 1/b, so -0.0 yields
            // negative infinity; other negative exponents give positive infinity.
            if (e < 0.0) {
                return sign < 0 ? 1.0 / b : Double.POSITIVE_INFINITY;
            }
            // Positive exponents give 0.0 except odd integers, which fall through and return b
            // itself, so fastPow(-0.0, 3) keeps -0.0.
            if (sign >= 0) {
                return 0.0;
            }
        }
        return b;
    }

    /**
     * Hands the value to setResonance on every layersA engine; setLayerBHold does the same for
     * layersB.
     */
    public void updateModulation(int updateMask) {
        for (FilterEngine engine : layersA) {
            engine.setResonance(updateMask);
        }
    }

    /**
     * Modes outside 1..8 make layerAActive false, which leaves the engines' previous mode in place
     * but stops renderBlock from running them.
     */
    public void setLayerAMode(int mode) {
        this.layerAActive = applyModeToLayer(mode, this.layersA);
    }

    /**
     * volumeRate is the per-sample glide step: rate 24 at a 48000 sample rate gives 0.0005. A
     * glide already running keeps the increment glideTo computed from the old rate.
     */
    public void setAttackRate(float rate) {
        this.volume = rate;
        this.volumeRate = rate / (float)this.voiceCount;
    }

    /**
     * updateDepth receives amount itself, so a modulated amountCurve is replaced until the next
     * applyFilterModulation pass; dirty makes renderBlock pick up the new depth at its next block.
     */
    public void setAmount(float amount) {
        this.amount = amount;
        this.amountSquared = amount * amount;
        this.updateDepth(amount);
        this.dirty = true;
    }

    /**
     * Needs init first, because it re-applies each routeIndices slot and destination 1 behaves
     * differently per routing mode. Mode 3 fixes depthA at 5.2 and depthB at 0.6, since
     * updateDepth sets only the pitchController pan in that mode, while in mode 4 updateDepth
     * overwrites both depths.
     */
    public void setRoutingMode(int mode) {
        this.routingMode = mode;
        if (mode == 3) {
            this.depthA = 5.2f;
            this.depthB = 0.6f;
        }
        int[] routes = this.routeIndices;
        for (int slot = 0; slot < routes.length; slot++) {
            this.setModulationRoute(slot, routes[slot]);
        }
        this.updateDepth(this.amountCurve);
        this.dirty = true;
    }

    /**
     * Squaring steepens the gain: level 0.5 gives 0.25 before noteGain and the mix balance apply.
     */
    public final void setLayerBLevel(float level) {
        this.layerBLevel = level;
        this.layerBLevelSquared = level * level;
        this.updateStereoGains();
    }

    /**
     * In mode 3 the pitchController pan is rounded from amount, not curve, over -63..63: amount
     * 0.75 gives round(0.5 * 63) = 32. In mode 4 curve 0.5 gives squared 0.25, depthA 4 and depthB
     * 0.95. Other modes change nothing beyond amountCurve and its square.
     */
    public final void updateDepth(float curve) {
        this.amountCurve = curve;
        float squared = this.amountCurveSquared = curve * curve;
        switch (this.routingMode) {
            case 3: {
                int octaves = StrictMath.round((this.amount * 2.0f - 1.0f) * 63.0f);
                this.pitchController.setPan(octaves);
                break;
            }
            case 4: {
                this.depthA = 0.4f * squared * 40.0f;
                this.depthB = 1.0f - squared * 0.2f;
                break;
            }
        }

    }

    /**
     * This drives the layer crossfade in renderBlock: positive values lower the layer A weight and
     * negative values the layer B weight, so 0.25 gives left 0.75 and right 1.0. renderBlock
     * divides by left + right, which stays at least 1 for values in -1..1.
     */
    public final void setPanning(float pan) {
        float left;
        float right;
        this.pan = pan;
        if (pan <= 0.0f) {
            left = 1.0f;
        }
        else {
            left = 1.0f - pan;
        }
        this.leftCompensation = left;
        if (pan >= 0.0f) {
            right = 1.0f;
        }
        else {
            right = 1.0f + pan;
        }
        this.rightCompensation = right;
    }

    /**
     * applyEnvelopeModulation also calls this with modulated values, leaving detuneAmount as the
     * base.
     */
    public final void updateMix(float mix) {
        this.mixAmount = mix;
        this.updateStereoGains();
    }

    public void setLayerAOctave(int octave) {
        this.layerAController.setGlide(octave);
    }

    public void setLayerAGate(boolean gate) {
        // The check reads the previous hold flag, so it must come before the assignment. Dropping
        // the gate while ampEnvelope and the layer are still sounding releases all envelopes.
        if (this.layerAHold && !gate && this.ampEnvelope.active && this.layerAController.isPlaying()) {
            this.resetModulators();
        }
        this.layerAHold = gate;
        this.layerAController.setGate(gate);
    }

    public void setLayerATune(float tune) {
        this.layerAController.setVolume(tune);
    }

    public void setLayerADamper(boolean damper) {
        this.layerAController.setGrouped(damper);
    }

    /**
     * ampEnvelope.sustained is recomputed from both controllers after the filter mode changes.
     */
    public void setLayerAPolyphony(int polyphony) {
        this.layerAController.setFilterMode(polyphony);
        this.refreshActiveState();
    }

    public void setLayerBOctave(int octave) {
        this.layerBController.setGlide(octave);
    }

    /**
     * Mirrors setLayerAGate for layer B, with the same read-before-assign order.
     */
    public void setLayerBGate(boolean gate) {
        if (this.layerBHold && !gate && this.ampEnvelope.active && this.layerBController.isPlaying()) {
            this.resetModulators();
        }
        this.layerBHold = gate;
        this.layerBController.setGate(gate);
    }

    public void setLayerBTune(float tune) {
        this.layerBController.setVolume(tune);
    }

    public void setLayerBDamper(boolean damper) {
        this.layerBController.setGrouped(damper);
    }

    public void setLayerBSemitone(int semitone) {
        this.layerBController.setPan(semitone);
    }

    public void setLayerBFine(int fine) {
        this.layerBController.setCutoff(fine);
    }

    public void setLayerBWaveform(int waveform) {
        this.layerBController.setEngineIndex(waveform);
    }

    public void setLayerBPolyphony(int polyphony) {
        this.layerBController.setFilterMode(polyphony);
        this.refreshActiveState();
    }

    /**
     * Only switches the noise path: while set, renderBlock fills noiseBuffer and uses it in place
     * of layer B.
     */
    public void setSyncEnabled(boolean enabled) {
        this.retriggerEnabled = enabled;
    }

    /**
     * brightness becomes both the crossfade value passed to setPanning and the base that
     * applyFilterModulation adds route-2 modulation to.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        this.setPanning(brightness);
        this.dirty = true;
    }

    /**
     * detuneAmount is the base that applyEnvelopeModulation adds route-4 modulation to before
     * clamping to -1..1.
     */
    public void setDetune(float detune) {
        this.detuneAmount = detune;
        this.updateMix(detune);
        this.dirty = true;
    }

    public void setVolumeScale(float scale) {
        this.layerAController.setSpread(scale);
        this.layerBController.setSpread(scale);
        this.pitchController.setSpread(scale);
    }

    /**
     * Enabling brings the engines up to the current pitchHz, which applyPitch skips for disabled
     * layers; disabling resets their levels.
     */
    public final void applyGateToLayer(boolean on, FilterEngine[] layers) {
        if (on) {
            for (FilterEngine engine : layers) {
                engine.setGain(this.pitchHz);
            }
        }
        else {
            for (FilterEngine engine : layers) {
                engine.resetLevels();
            }
        }
    }

    /**
     * Equal pitches cancel any running glide and set the pitch at once. Otherwise steps is the log
     * of the ratio over LOG_RATIO and glideSteps the sample count at volumeRate per sample: 12
     * steps at 0.0005 gives 24000 samples. Either way the start pitch is applied now and
     * renderBlock moves it after each block.
     */
    public void glideTo(float fromPitch, float toPitch) {
        if (toPitch == fromPitch) {
            this.glideTarget = -1.0f;
            fromPitch = toPitch;
        }

        else {
            float steps = (float)(StrictMath.log(toPitch / fromPitch) / LOG_RATIO);
            float norm = steps < 0.0f?-steps:steps;
            float rate = this.volumeRate;
            this.glideSteps = (int)(norm / rate);
            this.glideStart = fromPitch;
            this.glideTarget = toPitch;
            if (steps < 0.0f) {
                this.glideIncrement = -rate;
            }
            else {
                this.glideIncrement = rate;
            }
            this.glideStep = 0;
        }

        this.applyPitch(fromPitch);
    }

    /**
     * Maps modes 1..8 onto engine modes 1, 5, 2, 6, 3, 4, 7, 8 in that order; any other mode,
     * including 0, leaves the engines untouched and returns false, which callers store as the
     * layer's active flag.
     */
    public final boolean applyModeToLayer(int mode, FilterEngine[] layers) {
        switch (mode) {
            case 1: {
                for (FilterEngine engine : layers) {
                    engine.setMode(1);
                }
                return true;
            }
            case 2: {
                for (FilterEngine engine : layers) {
                    engine.setMode(5);
                }
                return true;
            }
            case 3: {
                for (FilterEngine engine : layers) {
                    engine.setMode(2);
                }
                return true;
            }
            case 4: {
                for (FilterEngine engine : layers) {
                    engine.setMode(6);
                }
                return true;
            }
            case 5: {
                for (FilterEngine engine : layers) {
                    engine.setMode(3);
                }
                return true;
            }
            case 6: {
                for (FilterEngine engine : layers) {
                    engine.setMode(4);
                }
                return true;
            }
            case 7: {
                for (FilterEngine engine : layers) {
                    engine.setMode(7);
                }
                return true;
            }
            case 8: {
                for (FilterEngine engine : layers) {
                    engine.setMode(8);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * pitchController gets half the value, so 440 gives 220; filter engines follow only for
     * enabled layers.
     */
    public final void applyPitch(float pitch) {
        this.pitchHz = pitch;
        this.layerAController.setPitch(pitch);
        this.layerBController.setPitch(pitch);
        this.pitchController.setPitch(pitch * 0.5f);
        if (this.layerAEnabled) {
            for (FilterEngine engine : this.layersA) {
                engine.setGain(this.pitchHz);
            }
        }

        if (this.layerBEnabled) {
            for (FilterEngine engine : this.layersB) {
                engine.setGain(this.pitchHz);
            }
        }

    }

    /**
     * slot indexes modulators and routeIndices (0..5) and destination picks what it drives.
     * Destinations 1 to 4 are also read by the per-sample modulation passes through routeIndices;
     * 5 to 10 set controller voice keys, 11 to 16 filter slot values, 17 to 22 tie a generator
     * slot to one oscillator, and anything else is stored as -1.
     */
    public void setModulationRoute(int slot, int destination) {
        SynthVoice2[] mods = this.modulators;
        // Stored before the switch, so the early returns in cases 17 to 22 still leave the new
        // value here; only the default case rewrites it.
        this.routeIndices[slot] = destination;
        switch (destination) {
            // Destination 1's setup depends on routingMode: modes 0 and 1 hold the voice on layer
            // A, mode 3 sets pitchController key 3, modes 5 and 6 enable the slot on layersA; the
            // loop after the switch then clears the slot on both filter layers.
            case 1: {
                int mode = this.routingMode;
                switch (mode) {
                    case 0:
                    case 1: {
                        for (FilterEngine engine : this.layersA) {
                            engine.disableSlot(slot);
                        }
                        this.layerAController.holdVoice(slot);
                        this.pitchController.resetVoiceState(slot);
                        break;
                    }
                    case 3: {
                        for (FilterEngine engine : this.layersA) {
                            engine.disableSlot(slot);
                        }
                        this.layerAController.releaseVoice(slot);
                        this.pitchController.setVoiceKey(slot, 3);
                        break;
                    }
                    case 5:
                    case 6: {
                        for (FilterEngine engine : this.layersA) {
                            engine.enableSlot(slot);
                        }
                        this.layerAController.releaseVoice(slot);
                        this.pitchController.resetVoiceState(slot);
                        break;
                    }
                    default: {
                        for (FilterEngine engine : this.layersA) {
                            engine.disableSlot(slot);
                        }
                        this.layerAController.releaseVoice(slot);
                        this.pitchController.resetVoiceState(slot);
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            // Cases 2 to 16 and the default share one pattern: each clears the slot's other
            // per-voice settings and sets at most one of them.
            case 2: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 3: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 4: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            // Cases 5 to 10 set the slot's voice key on a controller: 5 A=1, 6 B=1, 7 both 1, 8
            // A=2, 9 B=2, 10 both 2.
            case 5: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.setVoiceKey(slot, 1);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 6: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.setVoiceKey(slot, 1);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 7: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.setVoiceKey(slot, 1);
                this.layerBController.setVoiceKey(slot, 1);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 8: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.setVoiceKey(slot, 2);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 9: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.setVoiceKey(slot, 2);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 10: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.setVoiceKey(slot, 2);
                this.layerBController.setVoiceKey(slot, 2);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            // Cases 11 to 16 set filter slot values instead: 11 A=1, 12 A=2, 13 B=1, 14 B=2, 15
            // both 1, 16 both 2.
            case 11: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].setSlotValue(slot, 1);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 12: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].setSlotValue(slot, 2);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 13: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].setSlotValue(slot, 1);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 14: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].setSlotValue(slot, 2);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 15: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].setSlotValue(slot, 1);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].setSlotValue(slot, 1);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            case 16: {
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].setSlotValue(slot, 2);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].setSlotValue(slot, 2);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
                break;
            }
            // Cases 17 to 22 link generator slot 3, 4 or 5 to sub-state slot - 3 of one
            // oscillator: 17 to 19 pick oscillator 0 to 2 with value 0, and 20 to 22 the same
            // oscillators with value 1. applyVoiceRouting first clears that sub-state on all three
            // oscillators, so only the chosen one keeps it.
            case 17: {
                this.applyVoiceRouting(slot, mods);
                switch (slot) {
                    case 3: {
                        ((Oscillator)mods[0]).setSubState(0, 0);
                        break;
                    }
                    case 4: {
                        ((Oscillator)mods[0]).setSubState(1, 0);
                        break;
                    }
                    case 5: {
                        ((Oscillator)mods[0]).setSubState(2, 0);
                        break;
                    }
                    default: {
                        // Slots 0 to 2 are oscillators and get no link; the method returns after
                        // logging, before the clearing below runs.
                        ErrorLog.report("This destination is not allowed for this modulator: ", slot);
                        return;
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                break;
            }
            case 18: {
                this.applyVoiceRouting(slot,mods);
                switch (slot) {
                    case 3: {
                        ((Oscillator)mods[1]).setSubState(0, 0);
                        break;
                    }
                    case 4: {
                        ((Oscillator)mods[1]).setSubState(1, 0);
                        break;
                    }
                    case 5: {
                        ((Oscillator)mods[1]).setSubState(2, 0);
                        break;
                    }
                    default: {
                        ErrorLog.report("This destination is not allowed for this modulator: ", slot);
                        return;
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                break;
            }
            case 19: {
                this.applyVoiceRouting(slot, mods);
                switch (slot) {
                    case 3: {
                        ((Oscillator)mods[2]).setSubState(0, 0);
                        break;
                    }
                    case 4: {
                        ((Oscillator)mods[2]).setSubState(1, 0);
                        break;
                    }
                    case 5: {
                        ((Oscillator)mods[2]).setSubState(2, 0);
                        break;
                    }
                    default: {
                        ErrorLog.report("This destination is not allowed for this modulator: ", slot);
                        return;
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                break;
            }
            case 20: {
                this.applyVoiceRouting(slot, mods);
                switch (slot) {
                    case 3: {
                        ((Oscillator)mods[0]).setSubState(0, 1);
                        break;
                    }
                    case 4: {
                        ((Oscillator)mods[0]).setSubState(1, 1);
                        break;
                    }
                    case 5: {
                        ((Oscillator)mods[0]).setSubState(2, 1);
                        break;
                    }
                    default: {
                        ErrorLog.report("This destination is not allowed for this modulator: ", slot);
                        return;
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                break;
            }
            case 21: {
                this.applyVoiceRouting(slot, mods);
                switch (slot) {
                    case 3: {
                        ((Oscillator)mods[1]).setSubState(0, 1);
                        break;
                    }
                    case 4: {
                        ((Oscillator)mods[1]).setSubState(1, 1);
                        break;
                    }
                    case 5: {
                        ((Oscillator)mods[1]).setSubState(2, 1);
                        break;
                    }
                    default: {
                        ErrorLog.report("This destination is not allowed for this modulator: ", slot);
                        return;
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                break;
            }
            case 22: {
                this.applyVoiceRouting(slot, mods);
                switch (slot) {
                    case 3: {
                        ((Oscillator)mods[2]).setSubState(0, 1);
                        break;
                    }
                    case 4: {
                        ((Oscillator)mods[2]).setSubState(1, 1);
                        break;
                    }
                    case 5: {
                        ((Oscillator)mods[2]).setSubState(2, 1);
                        break;
                    }
                    default: {
                        ErrorLog.report("This destination is not allowed for this modulator: ", slot);
                        return;
                    }
                }
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                break;
            }
            // Any other destination, including -1, is stored as -1 and clears the slot everywhere.
            default: {
                this.routeIndices[slot] = -1;
                for (int voice = 0; voice < this.voiceLimit; voice++) {
                    this.layersA[voice].clearSlot(slot);
                    this.layersA[voice].disableSlot(slot);
                    this.layersB[voice].clearSlot(slot);
                }
                this.layerAController.resetVoiceState(slot);
                this.layerBController.resetVoiceState(slot);
                this.layerAController.releaseVoice(slot);
                this.pitchController.resetVoiceState(slot);
                this.applyVoiceRouting(slot, mods);
            }
        }

    }

    /**
     * holdActive also decides in renderBlock whether voices beyond voice 0 are rendered and
     * spread.
     */
    public final void setHoldState(boolean hold) {
        this.holdActive = hold;
        this.layerAController.setUnisonEnabled(hold);
        this.layerBController.setUnisonEnabled(hold);
    }

    /**
     * Rebuilds both values from their unmodulated bases on each call, so modulation never
     * accumulates across samples. Route 3 maps the source to -1..0 and lowers the level, floored
     * at 0: base 1, a non-stereo value of 0.5 and gain 1 give 0.5. Route 4 maps the source to
     * -1..1 and shifts the mix, clamped to -1..1. It returns true when either value changed, so
     * renderBlock rereads leftGain and rightGain.
     */
    public final boolean applyEnvelopeModulation(int index, SynthVoice2[] mods, int[] routes) {
        float newMix = this.detuneAmount;
        float baseLevel = this.masterLevel;
        float newLayerBLevel = baseLevel;
        for (int i = 0; i < mods.length; i++) {
            SynthVoice2 mod = mods[i];
            float amount = mod.gain;
            if (amount != 0.0f) {
                int route = routes[i];
                if (route == 3) {
                    float value = mod.stereo?(mod.buffer[index] * 0.5f - 0.5f):(mod.buffer[index] - 1.0f);
                    newLayerBLevel += value * amount * baseLevel;
                    if (newLayerBLevel < 0.0f) {
                        newLayerBLevel = 0.0f;
                    }
                }
                else if (route == 4 && !fastModeDisabled) {
                    float voicing = mod.stereo?mod.buffer[index]:(mod.buffer[index] * 2.0f - 1.0f);
                    newMix += voicing * amount;
                    if (newMix < -1.0f) {
                        newMix = -1.0f;
                    }
                    else if (newMix > 1.0f) {
                        newMix = 1.0f;
                    }
                }
            }
        }
        boolean changed = false;
        if (newMix != this.mixAmount) {
            this.updateMix(newMix);
            changed = true;
        }
        if (newLayerBLevel != this.layerBLevel) {
            this.setLayerBLevel(newLayerBLevel);
            return true;
        }
        return changed;
    }

    public void setAllDelay(float delay) {
        this.layerAController.setUnisonDetune(delay);
        this.layerBController.setUnisonDetune(delay);
    }

    /**
     * Like applyEnvelopeModulation it starts from the unmodulated amount and brightness. Route 1
     * scales the source by the headroom 1 - amount and clamps to 0..1: amount 0.4, value 0.5 and
     * gain 1 give 0.4 + 0.6 * 0.5 = 0.7. Route 2 adds twice the value to brightness, clamped to
     * -1..1. Changes go through updateDepth and setPanning.
     */
    public final boolean applyFilterModulation(int index, SynthVoice2[] mods, int[] routes) {
        float newDepth = this.amount;
        float brightness = this.brightness;
        for (int i = 0; i < mods.length; i++) {
            SynthVoice2 mod = mods[i];
            float amount = mod.gain;
            if (amount != 0.0f) {
                int route = routes[i];
                if (route == 1) {
                    float value = mod.stereo?(mod.buffer[index] * 0.5f + 0.5f):mod.buffer[index];
                    float range = 1.0f - this.amount;
                    newDepth += range * value * amount;
                    if (newDepth > 1.0f) {
                        newDepth = 1.0f;
                    }
                    else if (newDepth < 0.0f) {
                        newDepth = 0.0f;
                    }
                }
                else if (route == 2) {
                    float value = mod.stereo?(mod.buffer[index] * 0.5f + 0.5f):mod.buffer[index];
                    brightness += value * 2.0f * amount;
                    if (brightness < -1.0f) {
                        brightness = -1.0f;
                    }
                    else if (brightness > 1.0f) {
                        brightness = 1.0f;
                    }
                }
            }
        }
        boolean changed = false;
        if (newDepth != this.amountCurve) {
            this.updateDepth(newDepth);
            changed = true;
        }
        if (brightness != this.pan) {
            this.setPanning(brightness);
            return true;
        }
        return changed;
    }

    public void setLevelLimit(float limit) {
        this.speed = limit;
    }

    /**
     * Values other than -1..2 are stored but change nothing else; setVoiceCountActive caps the
     * requested count at voiceLimit.
     */
    public void setOscMode(byte mode) {
        this.oscMode = mode;
        switch (mode) {
            case -1: {
                this.setHoldState(false);
                this.setVoiceCountActive(1);
                break;
            }
            case 0: {
                this.setHoldState(true);
                this.setVoiceCountActive(2);
                break;
            }
            case 1: {
                this.setHoldState(true);
                this.setVoiceCountActive(3);
                break;
            }
            case 2: {
                this.setHoldState(true);
                this.setVoiceCountActive(5);
                break;
            }
        }
    }

    /**
     * Renders one block of length samples into outputBuffer[0] and [1] and returns ampEnvelope.active.
     * length must not exceed the buffer size given to init. Every buffer needs at least two
     * channels, because channel 1 is always read and written.
     */
    public boolean renderBlock(float[][] outputBuffer, int length) {
        // All six modulators and the three envelopes advance by length first, so the per-sample
        // modulation reads below see this block's values.
        SynthVoice2[] mods = this.modulators;
        for (SynthVoice2 mod : mods) {
            mod.process(length);
        }
        this.ampEnvelope.process(length);
        this.filterEnvelope.process(length);
        this.auxEnvelope.process(length);
        // filterEnv holds ampEnvelope.values, which scale the output samples.
        float[] filterEnv = this.ampEnvelope.values;
        int mode = this.routingMode;
        boolean ringMod = mode == 2;
        boolean normalMix = mode == 0;
        boolean routeToB = mode == 1;
        float[][] lfoData = null;
        boolean tanhDistortion = false;
        boolean warpFilter = false;
        // Mode 3 renders pitchController into lfoTable and turns on both the gain curve and the
        // soft clipper; mode 4 turns on only the clipper.
        if (mode == 3) {
            lfoData = this.lfoTable;
            this.pitchController.renderVoices(lfoData, length);
            tanhDistortion = true;
            warpFilter = true;
        }
        else if (mode == 4) {
            tanhDistortion = true;
        }
        boolean hasNoise = this.retriggerEnabled;
        float[] noise = null;
        if (hasNoise) {
            noise = this.noiseBuffer;
            this.smoother.fillRandom(noise, length);
        }
        float newDepth = this.amountCurve;
        float depthB = this.depthB;
        // depthA is cached with 1 added, the drive applied before clipping.
        float depthA = this.depthA + 1.0f;
        float[][][] mainBufferA = this.bufferA;
        float[][][] mainBufferB = this.bufferB;
        // Layer B renders first because modes 0 and 1 pass bufferB and amount into layer A's
        // render as a modulation input. Mode 0 divides a fixed constant by layer A's frequency to
        // get the ratio; mode 1 uses layer B's frequency over layer A's.
        boolean gateBOn = this.layerBController.renderModulated(mainBufferB, null, 0.0f, 4.0f, null, 0.0f, 1.0f, length);
        boolean gateAOn;
        if (normalMix) {
            float ratio = 2093.0046f / this.layerAController.getFrequency();
            // gateAOn is the negation of layer A's render result; it and gateBOn decide at the end
            // whether the envelopes are released.
            gateAOn = !this.layerAController.renderModulated(mainBufferA, null, 0.0f, 4.0f, mainBufferB, this.amount, ratio, length);
        }
        else if (routeToB) {
            float ratio = this.layerBController.getFrequency() / this.layerAController.getFrequency();
            gateAOn = !this.layerAController.renderModulated(mainBufferA, null, 0.0f, 4.0f, mainBufferB, this.amount, ratio, length);
        }
        else {
            gateAOn = !this.layerAController.renderModulated(mainBufferA, null, 0.0f, 4.0f, null, 0.0f, 1.0f, length);
        }
        SynthVoice2[] localMods = this.modulators;
        int[] localRoutes = this.routeIndices;
        boolean tempDirty = this.dirty;
        float left = this.leftCompensation;
        float right = this.rightCompensation;
        float[][][] tempBuffer = this.bufferC;
        // levelUpdateMask sets how often the output loops resample the amp envelope; 0 & mask is
        // 0, so sample 0 always loads a level.
        int levelUpdateMask = this.ampEnvelope.updateMask;
        boolean active = this.holdActive;
        int voices = this.activeVoices;
        // leftNorm normalises the crossfade: at pan 0 both weights are 1 and the sum is halved.
        float leftNorm = 1.0f / (left + right);
        // With a hold flag off, that layer's second channel reads channel 0, so both sides carry
        // channel 0; with it on, each side reads its own channel.
        int layerAHoldIndex = this.layerAHold?1:0;
        int layerBHoldIndex = this.layerBHold?1:0;
        boolean layerAOn = this.layerAActive;
        boolean layerBOn = this.layerBActive;
        // createMix needs both filter layers active and layerMerge set; layersB then filters a
        // copy in parallel instead of layersA's output.
        boolean createMix = layerAOn && layerBOn && this.layerMerge;
        float[][][] mergeBuffer = this.bufferD;

        // When holdActive is false the loop breaks after voice 0.
        for (int voice = 0; voice < voices; voice++) {
            float[][] curA = mainBufferA[voice];
            float[] a1 = curA[0];
            float[] a2 = curA[layerAHoldIndex];
            float[][] curB = mainBufferB[voice];
            float[] b1 = curB[0];
            float[] b2 = curB[layerBHoldIndex];
            float[][] tempVoice = tempBuffer[voice];
            float[] t1 = tempVoice[0];
            float[] t2 = tempVoice[1];
            for (int i = 0; i < length; i++) {
                // applyFilterModulation runs only on samples passing the mask test; tempDirty
                // forces one refresh of the cached depth and crossfade values at the first sample
                // even when nothing changed, and the refreshed locals carry over to later voices.
                if (((i & CHECK_MASK) == 0 && this.applyFilterModulation(i, localMods, localRoutes)) || tempDirty) {
                    newDepth = this.amountCurve;
                    depthB = this.depthB;
                    depthA = this.depthA + 1.0f;
                    left = this.leftCompensation;
                    right = this.rightCompensation;
                    leftNorm = 1.0f / (left + right);
                    tempDirty = false;
                }
                float outA;
                float outB;
                // Mode 3 multiplies the crossfade by an lfoTable gain whose swing shrinks as depth
                // grows: depth 0 gives gain = lfo, depth 1 gives 0.5 * lfo + 0.5.
                if (warpFilter) {
                    float mixA = hasNoise ? (a1[i] * left) : ((a1[i] * left + b1[i] * right) * leftNorm);
                    float mixB = hasNoise ? (a2[i] * left) : ((a2[i] * left + b2[i] * right) * leftNorm);
                    float offset = (1.0f - newDepth) * 0.5f;
                    float gain = lfoData[0][i] * (offset + 0.5f) + (0.5f - offset);
                    outA = mixA * gain;
                    outB = mixB * gain;
                }
                else if (ringMod) {
                    float gradient = newDepth * 0.5f;
                    float modA = b1[i];
                    float wet = gradient + 0.5f;
                    float dryOffset = 0.5f - gradient;
                    float modB = b2[i];
                    float carrierA = a1[i];
                    float carrierB = a2[i];
                    float dry = 1.0f - newDepth;
                    float norm = newDepth * dry + 1.0f;
                    float ringB = ((wet * modB + dryOffset) * carrierB * newDepth + carrierB * dry) / norm;
                    outA = ((modA * wet + dryOffset) * carrierA * newDepth + carrierA * dry) / norm * left;
                    if (!hasNoise) {
                        outA = (outA + modA * right) * leftNorm;
                    }
                    outB = ringB * left;
                    if (!hasNoise) {
                        outB = (outB + modB * right) * leftNorm;
                    }
                }
                else {
                    outA = hasNoise ? (a1[i] * left) : ((a1[i] * left + b1[i] * right) * leftNorm);
                    outB = hasNoise ? (a2[i] * left) : ((a2[i] * left + b2[i] * right) * leftNorm);
                }
                // The cubic 1.1x - 0.2x^3 reaches exactly 0.984375 at x = 1.25, so the clamp joins
                // it without a jump; the drive is depthA + 1 and depthB scales the result.
                if (tanhDistortion) {
                    // cubic soft clipping
                    float amount = outA;
                    float distortion = depthA;
                    amount *= distortion;
                    if (amount <= -1.25f) {
                        amount = -0.984375f;
                    }
                    else if (amount >= 1.25f) {
                        amount = 0.984375f;
                    }
                    else {
                        amount = amount * 1.1f - amount * 0.2f * amount * amount;
                    }
                    outA = amount * depthB;
                    amount = outB;
                    distortion = depthA;
                    amount *= distortion;
                    if (amount <= -1.25f) {
                        amount = -0.984375f;
                    }
                    else if (amount >= 1.25f) {
                        amount = 0.984375f;
                    }
                    else {
                        amount = 1.1f * amount - 0.2f * amount * amount * amount;
                    }
                    outB = amount * depthB;
                }
                // With noise, outA and outB hold only the unnormalised layer A share, so noise
                // takes layer B's place before leftNorm is applied; both paths scale by 0.6.
                if (hasNoise) {
                    t1[i] = (outA + noise[i] * right) * leftNorm * 0.6f;
                    t2[i] = (outB + noise[i] * right) * leftNorm * 0.6f;
                }
                else {
                    t1[i] = outA * 0.6f;
                    t2[i] = outB * 0.6f;
                }
            }
            // The copy lets layersB work on the mix as it stood before layersA's processBlock
            // call.
            if (createMix) {
                System.arraycopy(t1, 0, mergeBuffer[voice][0], 0, length);
                System.arraycopy(t2, 0, mergeBuffer[voice][1], 0, length);
            }
            // Modes 5 and 6 also hand layer B's channel 0 and amount to layersA, as the second or
            // third argument respectively.
            if (layerAOn) {
                if (mode == 5) {
                    this.layersA[voice].processBlock(tempBuffer[voice], b1, null, this.amount, length);
                }
                else if (mode != 6) {
                    this.layersA[voice].processBlock(tempBuffer[voice], null, null, 0.0f, length);
                }
                else {
                    this.layersA[voice].processBlock(tempBuffer[voice], null, b1, this.amount, length);
                }
            }

            // Without createMix, layersB processes bufferC after layersA, in series; with it, the
            // two results are summed and scaled by 0.75 back into t1 and t2.
            if (layerBOn) {
                float[][][] futureBuffer = createMix ? mergeBuffer : tempBuffer;
                this.layersB[voice].processBlock(futureBuffer[voice], null, null, 0.0f, length);
                if (createMix) {
                    float[][] mixBuffer = mergeBuffer[voice];
                    float[] m1 = mixBuffer[0];
                    float[] m2 = mixBuffer[1];
                    for (int i = 0; i < length; i++) {
                        t1[i] = (t1[i] + m1[i]) * 0.75F;
                        t2[i] = (t2[i] + m2[i]) * 0.75F;
                    }
                }
            }
            if (!active) {
                break;
            }
        }
        // The local holdActive is a copy of dirty, not the field of that name; it forces one gain
        // refresh at the first output sample and is written back to dirty afterwards, so a
        // zero-length block keeps the flag set.
        float left2 = this.leftGain;
        float right2 = this.rightGain;
        boolean holdActive = this.dirty;
        // Voice 0's mix in bufferC is the main signal; the unison branches add voices 1 and up
        // from the same buffer.
        float[][] finalBuffer = tempBuffer[0];
        float[] finalLeft = finalBuffer[0];
        float[] finalRight = finalBuffer[1];
        float[] outLeft = outputBuffer[0];
        float[] outRight = outputBuffer[1];
        float lastLevel = 0.0f;

        // Single-voice output: lastLevel is reloaded from the envelope only on samples passing
        // levelUpdateMask and held in between.
        if (!active) {
            for (int i = 0; i < length; i++) {
                boolean needsVolumeUpdate = (i & CHECK_MASK) == 0;
                if ((i & levelUpdateMask) == 0) {
                    lastLevel = filterEnv[i];
                }
                if ((needsVolumeUpdate && this.applyEnvelopeModulation(i, localMods, localRoutes)) || holdActive) {
                    left2 = this.leftGain;
                    right2 = this.rightGain;
                    holdActive = false;
                }
                outLeft[i] = finalLeft[i] * lastLevel * left2;
                outRight[i] = finalRight[i] * lastLevel * right2;
            }
        }

        else {
            // unison: the extra voices are spread across the stereo field
            float speed = this.speed;
            // Two voices: at speed 1 voice 0 leads the left side and voice 1 the right, each with
            // 0.3 of the other; lower speeds move toward equal weights, reaching 0.7 each at speed
            // 0. The general weights at speed 1 are 1.0 and 0.3, the same as the speed-1 branch.
            if (voices == 2) {
                float[][] voice2 = tempBuffer[1];
                float[] v1 = voice2[0];
                float[] v2 = voice2[1];
                float originalWeight = speed * 0.3f + 0.7f;
                float secondWeight = 0.7f - 0.4f * speed;
                for (int i = 0; i < length; i++) {
                    boolean needsVolumeUpdate = (i & CHECK_MASK) == 0;
                    if ((i & levelUpdateMask) == 0) {
                        lastLevel = filterEnv[i] * 0.8846f;
                    }
                    if ((needsVolumeUpdate && this.applyEnvelopeModulation(i, localMods, localRoutes)) || holdActive) {
                        left2 = this.leftGain;
                        right2 = this.rightGain;
                        holdActive = false;
                    }
                    if (speed == 1.0f) {
                        outLeft[i] = (finalLeft[i] + v1[i] * 0.3f) * lastLevel * left2;
                        outRight[i] = (finalRight[i] * 0.3f + v2[i]) * lastLevel * right2;
                    }

                    else if (speed < 1.0f) {
                        outLeft[i] = (finalLeft[i] * originalWeight + v1[i] * secondWeight) * lastLevel * left2;
                        outRight[i] = (finalRight[i] * secondWeight + v2[i] * originalWeight) * lastLevel * right2;
                    }
                }
            }
            else if (voices == 3) {
                float[][] voice2 = tempBuffer[1];
                float[] overtone1L = voice2[0];
                float[] overtone1R = voice2[1];
                float[][] voice3 = tempBuffer[2];
                float[] overtone2L = voice3[0];
                float[] overtone2R = voice3[1];
                float originalWeight = 0.28F * speed + 0.72F;
                float secondWeight = 0.72F - speed * 0.72F;

                for (int i = 0; i < length; i++) {
                    boolean needsVolumeUpdate = (i & CHECK_MASK) == 0;
                    if ((i & levelUpdateMask) == 0) {
                        lastLevel = filterEnv[i] * 0.67F;
                    }
                    if ((needsVolumeUpdate && this.applyEnvelopeModulation(i, localMods, localRoutes)) || holdActive) {
                        left2 = this.leftGain;
                        right2 = this.rightGain;
                        holdActive = false;
                    }
                    if (speed == 1.0f) {
                        outLeft[i] = (finalLeft[i] + overtone1L[i]) * lastLevel * left2;
                        outRight[i] = (finalRight[i] + overtone2R[i]) * lastLevel * right2;
                    }

                    else {
                        outLeft[i] = (finalLeft[i] * originalWeight + overtone1L[i] * originalWeight + overtone2L[i] * secondWeight) * lastLevel * left2;
                        outRight[i] = (finalRight[i] * originalWeight + overtone1R[i] * secondWeight + overtone2R[i] * originalWeight) * lastLevel * right2;
                    }
                }
            }
            else if (voices == 5) {
                float[][] voice2 = tempBuffer[1];
                float[] v1 = voice2[0];
                float[] v2 = voice2[1];
                float[][] voice3 = tempBuffer[2];
                float[] v3 = voice3[0];
                float[] v4 = voice3[1];
                float[][] voice4 = tempBuffer[3];
                float[] v5 = voice4[0];
                float[] v6 = voice4[1];
                float[][] voice5 = tempBuffer[4];
                float[] v7 = voice5[0];
                float[] v8 = voice5[1];
                float originalWeight = 0.33F * speed + 0.67F;
                float secondWeight = 0.67F - speed * 0.67F;
                for (int i = 0; i < length; i++) {
                    boolean needsVolumeUpdate = (i & CHECK_MASK) == 0;
                    if ((i & levelUpdateMask) == 0) {
                        lastLevel = filterEnv[i] * 0.6F;
                    }
                    if ((needsVolumeUpdate && this.applyEnvelopeModulation(i, localMods, localRoutes)) || holdActive) {
                        left2 = this.leftGain;
                        right2 = this.rightGain;
                        holdActive = false;
                    }
                    if (speed == 1.0f) {
                        outLeft[i] = (finalLeft[i] + v1[i] + v3[i]) * lastLevel * left2;
                        outRight[i] = (finalRight[i] + v6[i] + v8[i]) * lastLevel * right2;
                    }

                    else {
                        outLeft[i] = (finalLeft[i] * originalWeight + (v1[i] + v3[i]) * originalWeight + (v5[i] + v7[i]) * secondWeight) * lastLevel * left2;
                        outRight[i] = (finalRight[i] * originalWeight + (v2[i] + v4[i]) * secondWeight + (v6[i] + v8[i]) * originalWeight) * lastLevel * right2;
                    }
                }
            }
        }
        // The glide advances once per block by length samples, so pitch moves in block-sized
        // steps; once glideStep reaches glideSteps the target is applied exactly and -1 ends the
        // glide. With glideSteps 24000 and 512-sample blocks it snaps on the 47th block.
        float glideTarget = this.glideTarget;
        if (glideTarget != -1.0f) {
            int step = this.glideStep + length;
            this.glideStep = step;
            if (step >= this.glideSteps) {
                this.applyPitch(glideTarget);
                this.glideTarget = -1.0f;
            }

            else {
                // The ratio is PORTAMENTO_BASE raised to the signed step total covered so far,
                // computed with fastPow.
                this.applyPitch(this.glideStart * (float)fastPow(PORTAMENTO_BASE, step * this.glideIncrement));
            }
        }
        this.dirty = holdActive;
        // The envelopes are released when either render call returned false while a controller
        // still plays.
        if ((gateAOn || !gateBOn) && this.isActive()) {
            this.resetModulators();
        }
        return this.ampEnvelope.active;
    }

    /**
     * Capped at voiceLimit because the per-voice buffers and filter arrays have only that many
     * entries.
     */
    public final void setVoiceCountActive(int count) {
        if (count > this.voiceLimit) {
            count = this.voiceLimit;
        }
        this.activeVoices = count;
        this.layerAController.setUnisonVoices(count);
        this.layerBController.setUnisonVoices(count);
    }

    /**
     * Casts modulators 0 to 2 to Oscillator, as init builds them; the returned array is the shared
     * modValues, overwritten by the next call.
     */
    public float[] getModulatedValues() {
        for (int i = 0; i < 3; i++) {
            this.modValues[i] = ((Oscillator)modulators[i]).getLevel();
        }
        return this.modValues;
    }

    /**
     * noteGain is the square of res, so 0.5 gives 0.25; updateStereoGains multiplies it by
     * layerBLevelSquared.
     */
    public void setResonance(float res) {
        this.noteGain = res * res;
        this.updateStereoGains();
    }

    /**
     * Outside mode 3 amount shows as a rounded percentage: 0.125 gives (int)(13.0) = 13.
     */
    public String getDisplayValue() {
        if (this.routingMode == 3) {
            return this.pitchController.getPrimaryLabel();
        }
        int percentage = (int)(this.amount * 100.0f + 0.5f);
        return String.valueOf(percentage);
    }

    public void setSync(boolean sync) {
        this.layerAController.setHardSync(sync);
        this.layerBController.setHardSync(sync);
        this.pitchController.setHardSync(sync);
    }

    /**
     * Cycles -1, 0, 1, 2 and back to -1; any oscMode above 2 also gives -1.
     */
    public int nextModeIndex() {
        int next = this.oscMode + 1;
        if (next > 2) {
            return -1;
        }
        return next;
    }

    /**
     * Releases the three Envelope objects and the three EnvelopeGenerator modulators; the
     * Oscillator modulators are not touched.
     */
    public void resetModulators() {
        this.ampEnvelope.release();
        this.filterEnvelope.release();
        this.auxEnvelope.release();
        for (EnvelopeGenerator env : this.envelopes) {
            env.release();
        }
    }

    /**
     * Builds, in dependency order, the buffers sized from the source, the generators and
     * oscillators, the envelopes, the three controllers and one FilterEngine per voice for each
     * layer, then applies default settings through the normal setters.
     */
    public void init(ResampledAudioSource source, ObjectArrayList layerASource, ObjectArrayList layerBSource, Oscillator controllerOsc) {
        // voiceCount receives the sample rate, which setAttackRate below divides by.
        this.voiceCount = source.getSampleRate();
        int cCount = source.getChannelCount();
        int totalLength = source.getBufferSize();
        this.lfoTable = new float[1][totalLength];
        this.noiseBuffer = new float[totalLength];
        this.bufferA = new float[this.voiceLimit][cCount][totalLength];
        this.bufferB = new float[this.voiceLimit][cCount][totalLength];
        this.bufferC = new float[this.voiceLimit][cCount][totalLength];
        this.bufferD = new float[this.voiceLimit][cCount][totalLength];
        SynthVoice2[] newModulators = new SynthVoice2[6];
        EnvelopeGenerator[] newEnvelopes = new EnvelopeGenerator[3];
        EnvelopeGenerator[] temp = new EnvelopeGenerator[3];
        // i fills temp and envelopes from 0 while j fills modulators from 3, so the same three
        // generators appear in all three arrays.
        for (int i = 0, j = 3; j < 6; i++, j++) {
            EnvelopeGenerator env = new EnvelopeGenerator();
            env.init(source);
            newModulators[j] = env;
            temp[i] = env;
            newEnvelopes[i] = env;
        }
        // Oscillators are built after the generators because attachSubOscillators receives them
        // through temp.
        for (int i = 0; i < 3; i++) {
            Oscillator osc = new Oscillator();
            osc.attachSubOscillators(source, temp);
            newModulators[i] = osc;
        }
        this.modulators = newModulators;
        this.envelopes = newEnvelopes;
        this.routeIndices = new int[6];
        // -1 marks each slot as unrouted, so setRoutingMode below sends each through the default
        // clearing case.
        for (int i = 0; i < 6; i++) {
            this.routeIndices[i] = -1;
        }
        this.envelopeMaster = new EnvelopeGenerator();
        this.envelopeMaster.init(source);
        this.activeRoute = -1;
        this.controller = controllerOsc;
        this.ampEnvelope = new Envelope(false);
        this.ampEnvelope.init(source);
        this.filterEnvelope = new Envelope();
        this.filterEnvelope.init(source);
        this.auxEnvelope = new Envelope();
        this.auxEnvelope.init(source);
        this.layerAController = new PolySynth(false, this.voiceLimit);
        this.layerAController.initialize(source, layerASource, newModulators, controllerOsc);
        this.layerBController = new PolySynth(true, this.voiceLimit);
        this.layerBController.initialize(source, layerBSource, newModulators, controllerOsc);
        // A single-voice controller that renders lfoTable in mode 3 and that applyPitch runs at
        // half pitch.
        this.pitchController = new PolySynth(false, 1);
        this.pitchController.initialize(source, null, newModulators, controllerOsc);
        this.pitchController.setEngineIndex(0);
        this.pitchController.setFilterMode(2);
        this.smoother = new RandomFiller();
        this.smoother.onUpdate(source);
        this.layersA = new FilterEngine[this.voiceLimit];
        for (int i = 0; i < this.voiceLimit; i++) {
            this.layersA[i] = new FilterEngine();
            this.layersA[i].initialize(source, newModulators, DEFAULT_SHAPE);
            this.layersA[i].modulator = this.filterEnvelope;
            this.layersA[i].setFrequency(50);
            this.layersA[i].setResonance(0);
        }
        this.layersB = new FilterEngine[this.voiceLimit];
        for (int i = 0; i < this.voiceLimit; i++) {
            this.layersB[i] = new FilterEngine();
            this.layersB[i].initialize(source, newModulators, DEFAULT_SHAPE);
            this.layersB[i].modulator = this.auxEnvelope;
            this.layersB[i].setFrequency(50);
            this.layersB[i].setResonance(0);
        }
        // Equal pitches set 330 at once without a glide, so the zero volumeRate before
        // setAttackRate is never used.
        this.glideTo(330.0f, 330.0f);
        this.setBrightness(0.0f);
        this.setAmount(0.0f);
        // setRoutingMode needs routeIndices, all three controllers and both filter arrays, so it
        // comes after them.
        this.setRoutingMode(0);
        this.setAttackRate(24.0f);
        // Mode 0 is outside 1..8, so layerAActive starts false and layer A's filters are skipped
        // until a mode is set.
        this.setLayerAMode(0);
    }

    /**
     * Only route values 3, 4 and 5, the generator slots, have an effect: each clears sub-state
     * route - 3 on all three oscillators.
     */
    public final void applyVoiceRouting(int route, SynthVoice2[] mods) {
        switch (route) {
            case 3: {
                ((Oscillator)mods[0]).clearSubState(0);
                ((Oscillator)mods[1]).clearSubState(0);
                ((Oscillator)mods[2]).clearSubState(0);
                break;
            }
            case 4: {
                ((Oscillator)mods[0]).clearSubState(1);
                ((Oscillator)mods[1]).clearSubState(1);
                ((Oscillator)mods[2]).clearSubState(1);
                break;
            }
            case 5: {
                ((Oscillator)mods[0]).clearSubState(2);
                ((Oscillator)mods[1]).clearSubState(2);
                ((Oscillator)mods[2]).clearSubState(2);
            }
        }

    }

    /**
     * Playing on either controller counts; renderBlock uses this to guard the envelope release and
     * silenceIfIdle to guard its reset.
     */
    public boolean isActive() {
        if (this.layerAController.isPlaying()) {
            return true;
        }
        else return this.layerBController.isPlaying();
    }

    /**
     * Mix trims one side only: level 0.5, noteGain 1 and mix 0.5 give gain 0.25, left 0.125 and
     * right 0.25; a negative mix trims the right side the same way.
     */
    public final void updateStereoGains() {
        float gain = this.layerBLevelSquared * this.noteGain;
        float mix = this.mixAmount;
        this.leftGain = mix <= 0.0f ? gain : gain - gain * mix;
        this.rightGain = mix >= 0.0f ? gain : gain + mix * gain;
    }

    /**
     * The null checks let this run before init creates the envelopes and controllers, leaving
     * sustained unchanged then.
     */
    public void refreshActiveState() {
        if (this.ampEnvelope != null && this.layerAController != null && this.layerBController != null) {
            this.ampEnvelope.sustained = this.layerAController.isSustaining() || this.layerBController.isSustaining();
        }
    }

    /**
     * Acts only when neither controller is playing; it then restarts both layers' voices and
     * resets all six envelopes, where resetModulators only releases them.
     */
    public void silenceIfIdle() {
        if (!this.isActive()) {
            this.layerAController.restartVoices();
            this.layerBController.restartVoices();
            this.ampEnvelope.reset();
            this.filterEnvelope.reset();
            this.auxEnvelope.reset();
            EnvelopeGenerator[] envs = this.envelopes;
            for (EnvelopeGenerator env : envs) {
                env.reset();
            }
        }
    }

    /**
     * Also run by the constructor; both setters touch only plain fields and updateStereoGains.
     */
    public void resetDefaults() {
        this.setMasterVolume(1.0f);
        this.setDetune(0.0f);
    }

    /**
     * Glides from relativePitch to absolutePitch; a resonance of -1 keeps noteGain. Controllers,
     * the three envelopes and the filter engines restart. With gainOverride, oscillators in mode 0
     * take noise[i] as offset and others 0, so noise needs three entries; a null noise retriggers
     * them, and without gainOverride they keep running. Generators 3 to 5 are always triggered.
     */
    public void noteOn(float relativePitch, float absolutePitch, int glideSteps, float resonance, float[] noise, boolean gainOverride) {
        this.glideTo(relativePitch, absolutePitch);
        if (resonance != -1.0f) {
            this.setResonance(resonance);
        }
        this.layerAController.resetVoices(glideSteps);
        this.layerBController.resetVoices(glideSteps);
        this.pitchController.resetVoices(glideSteps);
        this.ampEnvelope.trigger();
        this.filterEnvelope.trigger();
        this.auxEnvelope.trigger();
        FilterEngine[] layers = this.layersA;
        for (FilterEngine layer : layers) {
            layer.reset();
        }
        layers = this.layersB;
        for (FilterEngine layer : layers) {
            layer.reset();
        }
        SynthVoice2[] mods = this.modulators;
        if (gainOverride) {
            if (noise != null) {
                for (int i = 0; i < 3; i++) {
                    Oscillator osc = (Oscillator)mods[i];
                    osc.setOffset(osc.mode == 0?noise[i]:0.0f);
                }
            }

            else {
                for (int i = 0; i < 3; i++) {
                    mods[i].trigger();
                }
            }
        }

        for (int i = 3; i < 6; i++) {
            mods[i].trigger();
        }
    }

    /**
     * masterLevel is the base that route-3 modulation lowers; dirty makes renderBlock reread the
     * gains at its next block.
     */
    public void setMasterVolume(float volume) {
        this.masterLevel = volume;
        this.setLayerBLevel(volume);
        this.dirty = true;
    }

    public void setLayerBEnabled(boolean on) {
        this.layerBEnabled = on;
        this.applyGateToLayer(on, this.layersB);
    }

    public void setLayerAEnabled(boolean on) {
        this.layerAEnabled = on;
        this.applyGateToLayer(on, this.layersA);
    }

    public void setLayerBDecay(int decayTime) {
        for (FilterEngine engine : this.layersB) {
            engine.setFrequency(decayTime);
        }
    }

    /**
     * Sets layerMerge: with both filter layers active, renderBlock then filters them in parallel
     * and sums the results.
     */
    public void setRetrigger(boolean retrigger) {
        this.layerMerge = retrigger;
    }

    public void setLayerBHold(int state) {
        for (FilterEngine engine : this.layersB) {
            engine.setResonance(state);
        }
    }

    /**
     * As with setLayerAMode, modes outside 1..8 mark layer B inactive.
     */
    public void setLayerBFilterMode(int mode) {
        this.layerBActive = this.applyModeToLayer(mode, this.layersB);
    }

    public void setLayerADecay(int decayTime) {
        for (FilterEngine engine : this.layersA) {
            engine.setFrequency(decayTime);
        }
    }

    // The names the engine's parameter setters use for the members above.

    /** Glide speed in semitones per second. */
    public void setGlideRate(float rate) {
        // Goes through setAttackRate, so the divisor is the sample rate init stored.
        setAttackRate(rate);
    }

    /** Routes modulator index to a destination (-1 none). */
    public void setModTarget(int index, byte target) {
        // The byte widens to int; any value without a case, including -1, ends in the default case
        // and stores -1.
        setModulationRoute(index, target);
    }

    /** Pitch wheel: the same offset on both layers and the pitch controller, as setLayerATune gives one layer. */
    public void setPitchBend(float bend) {
        this.layerAController.setVolume(bend);
        this.layerBController.setVolume(bend);
        this.pitchController.setVolume(bend);
    }

    /** Vibrato on or off: the shared vibrato oscillator (controller) then bends every layer's pitch. */
    public void setVibratoEnabled(boolean on) {
        this.layerAController.setVibratoEnabled(on);
        this.layerBController.setVibratoEnabled(on);
        this.pitchController.setVibratoEnabled(on);
    }
}
