/*
 * A polyphonic synthesizer source. Parameter writes arrive by index through setParameter
 * (continuous values 0..61) and setStaticParameter (switches and modes 0..65); they are stored as
 * raw bytes, passed through applyModulation and pushed to every SynthVoice, and getLow and getHigh
 * read them back. noteOn and noteOff go to the NoteSequencer arpeggiator while sequencing is true.
 * Otherwise they go to playNote and releaseNote, which take SynthStream objects from streamPool
 * and handle chords, mono legato and glide through streamOffsets, heldNotes and recentStreams.
 * process renders one block: it frees finished streams, performs a pending switch between
 * arpeggiated and direct play, steps the arpeggiator clock, mixes the active streams and runs the
 * effects, stereo processor, channel mixer and analyzer. init must run before notes, process or
 * setters, because it builds the pool, voices, mixer and sequencer; it also starts a background
 * thread that renders warm-up blocks.
 */
package unnamed;

import com.jalvilix.audio.api.SynthStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Builds on AudioModule, from which this class takes the init it extends, processEvents, the
 * providers list and the effectChain used in several places; the voices, note handling and
 * parameter tables are added here.
 */
public class AudioSource extends AudioModule {
    /**
     * The smallest double strictly greater than Math.PI.
     */
    public static final double PI_NEXT_UP = Math.nextUp(Math.PI);

    /**
     * logApprox multiplies subnormal inputs by this to move them into the normal range.
     * INV_LN_SCALE and EXP_BIAS_SCALE are built from it, and pow doubles it to get the magnitude
     * past which every exponent counts as an even integer.
     */
    public static final double TWO_POW_52 = Double.longBitsToDouble(4841369599423283200L); // 2^52

    /**
     * expApprox multiplies its table result by this factor only when the whole part of a negative
     * argument is below -705.
     */
    public static final double EXP_SCALE_DOWN = Double.longBitsToDouble(4363988038922010624L);

    /**
     * Positive inputs below this threshold make logApprox scale them by TWO_POW_52 first and
     * subtract 52·ln 2 from the result.
     */
    public static final double MIN_NORMAL = Double.longBitsToDouble(4503599627370496L);

    /**
     * Computed with StrictMath, so the value is the same on every JVM; logApprox uses it to turn a
     * binary exponent into a natural log.
     */
    public static final double LN_2 = StrictMath.log(2.0);

    /**
     * expApprox returns positive infinity for any argument above this limit, before it reads its
     * tables.
     */
    public static final double OVERFLOW_LIMIT = Double.longBitsToDouble(4649454530587146735L);

    /**
     * expApprox returns 0.0 for any argument below this limit; a NaN argument fails both
     * comparisons and comes back as NaN.
     */
    public static final double UNDERFLOW_LIMIT = Double.longBitsToDouble(-4573606559926636463L);

    /**
     * Indexed by the whole part of a non-negative expApprox argument.
     */
    public static final double[] EXP_HI_TABLE = MathTables.expPosTable;

    /**
     * Indexed by the negated whole part of a negative expApprox argument, so index 3 serves
     * arguments from just above -4 up to -3.
     */
    public static final double[] EXP_NEG_TABLE = MathTables.expNegTable;

    /**
     * Both branches of expApprox read this table at fraction + 1024, where fraction counts 1/1024
     * steps: 0..1023 for positive arguments and -1023..0 for negative ones. Indices 1..2047 are
     * therefore read.
     */
    public static final double[] EXP_FRAC_TABLE = MathTables.expFineTable;

    /**
     * 2^52 divided by ln 2; LOG_TABLE_COUNT is derived from it.
     */
    public static final double INV_LN_SCALE = TWO_POW_52 / LN_2;

    public static final double EXP_BIAS_SCALE = TWO_POW_52 * 1023.0;

    public static final double LOG_TABLE_COUNT = Math.ceil((StrictMath.log(0.7357588823428847 + LN_2) - LN_2
            - StrictMath.log(LN_2)) * INV_LN_SCALE);

    /**
     * logApprox adds the entry at the top 12 mantissa bits of its argument to exponent·ln 2.
     */
    public static final double[] LOG_TABLE = MathTables.logTable;

    /**
     * logApprox multiplies the scaled argument by the entry at the same 12-bit mantissa index; the
     * product minus 1 is the remainder fed to its series.
     */
    public static final double[] LOG_INV_TABLE = MathTables.logInvValues;

    /**
     * logApprox reads this table at 1074 minus the unbiased exponent to rescale the argument
     * before the remainder is formed.
     */
    public static final double[] LOG_SCALE_TABLE = MathTables.pow2Table;

    // parameter indices left out of the modulation index map
    public static final int[] BASE_SHIFT_IDS = {1, 2, 3, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51};

    /**
     * Static parameter indices left out of SHIFT_MAP_EXT, in the same way as BASE_SHIFT_IDS for
     * SHIFT_MAP; index 51 is in both lists.
     */
    public static final int[] EXTRA_SHIFT_IDS = {0, 51, 52, 53, 54, 55, 65};

    /**
     * Sized 62 - 13 = 49. That is the count of setParameter indices 0..61 not listed in
     * BASE_SHIFT_IDS. The static block fills it.
     */
    public static final int[] SHIFT_MAP = new int[62 - BASE_SHIFT_IDS.length];

    /**
     * The static block sizes this as 66 - 7 = 59, the count of setStaticParameter indices 0..65
     * not in EXTRA_SHIFT_IDS.
     */
    public static final int[] SHIFT_MAP_EXT;

    /**
     * Labels shown for tempo-synced LFO and arpeggiator rates. They share indices with
     * DIVISION_RATIOS and stepTable, and all three hold 18 entries.
     */
    public static final String[] DIVISION_NAMES = new String[]{
            "1/64", "1/32", "1/24", "1/16", "1/12", "1/8", "1/6", "3/16", "1/4", "1/3", "3/8", "1/2", "3/4", "1/1", "2/1", "4/1", "8/1", "16/1"
    };

    /**
     * Length of each DIVISION_NAMES entry as a fraction of a bar. setTempo divides the bar rate by
     * these values to fill stepTable.
     */
    public static final float[] DIVISION_RATIOS = new float[]{
            0.015625f, 0.03125f, 0.041666668f, 0.0625f, 0.083333336f, 0.125f, 0.16666667f, 0.1875f, 0.25f, 0.33333334f, 0.375f, 0.5f, 0.75f, 1.0f, 2.0f, 4.0f, 8.0f, 16.0f
    };

    /**
     * Synchronized list of background threads. init adds its warm-up thread before starting it,
     * and the thread removes itself when it finishes.
     */
    public static List<Thread> activeThreads = Collections.synchronizedList(new ArrayList<Thread>());

    /**
     * Chord offsets used until a capture replaces them: the played note and the note number 7
     * above it. Every instance starts with a reference to this same array.
     */
    public static final int[] DEFAULT_OFFSETS = new int[]{0, 7};

    /**
     * Ascending played note (layer); collectOffsets relies on the lowest note coming first.
     */
    public static final Comparator<SynthStream> STREAM_ORDER = new Comparator<SynthStream>() {
        @Override
        public int compare(SynthStream first, SynthStream second) {
            int firstNote = first.layer;
            int secondNote = second.layer;
            if (firstNote < secondNote) return -1;
            if (firstNote > secondNote) return 1;
            return 0;
        }
    };

    /**
     * -1 means not yet set. The first init of any instance stores 25 ms worth of samples at its
     * rate (1200 at 48000 Hz); because the field is static, later instances keep that value.
     * process and StreamQueue.swap measure note gaps against it.
     */
    public static int maxLatency = -1;

    /**
     * Velocity response in percent. velocityScale reads it only through masterScale.
     */
    public static int masterPercent = 85;

    /**
     * Derived from masterPercent. setMasterPercent is the only code here that updates both, so
     * change the percentage through it.
     */
    public static float masterScale = masterPercent / 100.0f;

    /**
     * setGlideRate and formatGlideRate raise this base to glideExponent to get a glide rate.
     */
    public static final double SEMITONE_BASE = ((double) PitchUtil.semitoneRatio) * ((double) PitchUtil.semitoneRatio);

    /**
     * setPitchBend multiplies positive bend values by this; at 1, a bend of 100 gives 1.0.
     */
    public static int shiftUpRange = 1;

    /**
     * setPitchBend multiplies negative bend values by this, so -100 gives -1.0 at the default of
     * 1.
     */
    public static int shiftDownRange = 1;

    /**
     * Shared by all instances; the random arpeggiator pattern (NoteSequencer.advance case 3) draws
     * from it.
     */
    public static final Random RANDOM = new Random();

    /**
     * Like most byte fields of this class, holds the value last passed to its setter, before
     * modulation. getLow or getHigh returns that value, and applyParameter runs it through
     * applyModulation again.
     */
    public byte fineTune;

    /**
     * Records the notes typed during a chord capture as offsets from the first note. init creates
     * it, and collectOffsets(true) reads it.
     */
    public PitchTracker chordRecorder;

    public boolean phaseReset;

    public byte waveformC;

    public byte detune;

    /**
     * Mono-mode state: the stream now sounding, the sorted list of keys still held, and the
     * modulator values saved when the last key is released.
     */
    public HeldNotes heldNotes;

    public byte pitchOffset;

    public byte voiceMode;

    /**
     * Square of the output gain factor that setOutputGain computes; updateMixGain hands it to the
     * mixer.
     */
    public float mixGain;

    public byte oscAShape;

    public byte outputGain;

    public byte oscAVariant;

    public boolean keyTracking;

    public byte waveformD;

    public byte oscBShape;

    public byte oscBVariant;

    public boolean velocityToFilter;

    public boolean velocityToAmp;

    public boolean antiAlias;

    public byte vibratoRate;

    public byte vibratoDepth;

    public byte pulseWidth;

    public byte volume;

    public byte noiseColor;

    public boolean monoMode;

    public byte ampEnvCurve;

    public byte glideMode;

    public byte ampAttack;

    public byte glideRate;

    public byte ampDecay;

    public byte pitchBend;

    public byte ampSustain;

    public boolean arpSync;

    public byte ampRelease;

    public byte arpRate;

    public byte filterEnvCurve;

    /**
     * Arpeggiator step rate in Hz as last computed by setArpRate; updateArpTiming turns it into
     * timeNanos.
     */
    public float arpFrequency;

    public boolean filterEnvEnabled;

    /**
     * Length of one arpeggiator step in nanoseconds, rounded from 1e9 / arpFrequency.
     */
    public long timeNanos;

    public byte filterEnvAttack;

    /**
     * Nanoseconds gathered toward the next step. process fires a step when this reaches timeNanos,
     * then subtracts one step length.
     */
    public long timeAccum;

    public byte filterEnvDecay;

    /**
     * Arpeggiator that holds the notes pressed while sequencing; init creates it with room for
     * four events per voice.
     */
    public NoteSequencer sequencer;

    public byte filterEnvSustain;

    public byte filterEnvRelease;

    public byte filterEnvAmount;

    public boolean arpEnabled;

    public byte auxEnvCurve;

    public boolean arpSuspended;

    /**
     * Last tempo passed to setTempo. It starts at 0.0, and the step table is rebuilt only when a
     * different value arrives.
     */
    public float tempo;

    public boolean auxEnvEnabled;

    /**
     * Input sample rate of the source given to init; maxLatency and the warm-up block length are
     * computed from it.
     */
    public int sampleRate;

    public byte auxEnvAttack;

    /**
     * process uses this mixer for each block: begin, one accumulate after each stream renders,
     * then finish. It carries mixGain.
     */
    public VoiceMixer mixer;

    public byte auxEnvDecay;

    public StereoProcessor stereoProcessor;
    /**
     * setParameter index 3 stores this and getLow returns it. applyParameter does nothing for that
     * index.
     */
    public byte masterLevel;
    /**
     * Static parameter 0; it is true only for the value 1, and getHigh reports it back.
     */
    public boolean muted;

    public byte auxEnvSustain;

    public ChannelMixer channelMixer;

    public byte auxEnvRelease;

    public SpectrumAnalyzer analyzer;
    // Spectrum of this source for the meter strips (null until a screen that shows it sets it)
    public FFTAnalyzer spectrum;

    public byte auxEnvAmount;

    /**
     * Global percentage applied to the per-parameter amounts in paramModulation. At 0,
     * applyModulation adds no modulation.
     */
    public byte modulationDepth;

    /**
     * The single vibrato oscillator created in init and passed to every voice. process advances it
     * once per rendered block.
     */
    public Oscillator vibratoLfo;

    public boolean ringMod;

    /**
     * Percentage by which applyModulation pulls decay and release values toward 90; at 0 they are
     * unchanged.
     */
    public byte envelopeStretch;

    /**
     * Pool of SynthStream objects created with maxVoices. init binds each stream to its own
     * SynthVoice, and the note methods walk its active streams.
     */
    public ObjectPool streamPool;

    public byte filterType;

    /**
     * One voice per pool stream, in the order the pool's free iterator returned them. Every setter
     * sends its value to all of them, and getters read voices[0] as representative.
     */
    public SynthVoice[] voices;

    public boolean filterKeyTrack;

    /**
     * Number of voices built in init; playNote uses at most this many chord offsets.
     */
    public int voiceCount;

    public byte drive;

    /**
     * Extra voice outside the pool that is never attached to a stream. The format methods
     * configure it to build display strings, and some mode setters update it as well.
     */
    public SynthVoice sharedVoice;

    public byte filterSlope;

    /**
     * The source's scratch array, copied into each channel when nothing renders.
     */
    public float[] silence;

    public boolean fmEnabled;

    /**
     * Sorted map sized at twice maxVoices. The stop and kill methods clear it when asked.
     */
    public SortedIntMap noteTimer;

    public byte waveformA;

    /**
     * Two lists of EnvelopeSettings, each created with capacity 50. init hands them to every voice
     * and to sharedVoice; addEnvelope and removeEnvelope edit them.
     */
    public ObjectArrayList[] outputQueues;

    public boolean semitoneMode;

    /**
     * Extra stream that process renders alongside the voices while it plays; init leaves it muted.
     */
    public AudioStreamHolder previewStream;

    public byte crush;

    /**
     * When true, playNote starts one stream per streamOffsets entry. Static parameter 37 and
     * finishChordCapture set it.
     */
    public boolean chordMode;

    public byte noiseType;

    public byte waveformB;

    public byte coarseTune;

    /**
     * Note offsets used in chord mode. setStreamOffsets accepts only arrays with more than one
     * entry.
     */
    public int[] streamOffsets = DEFAULT_OFFSETS;

    /**
     * True between startChordCapture and finishChordCapture. In that time playNote starts single
     * notes without glide.
     */
    public boolean capturingChord = false;

    /**
     * During a capture, chooses whether typed notes are collected in chordRecorder or the offsets
     * are read from the streams playing at the end.
     */
    public boolean recordChord = false;

    /**
     * Samples since a stream was last added to recentStreams. process stops counting once it
     * passes maxLatency, which is the only limit StreamQueue.swap compares against.
     */
    public int samplesSinceNote = 0;

    /**
     * Glide history that groups streams started close together. playNote reads it, and playNote
     * and retuneStream add to it.
     */
    public StreamQueue recentStreams = new StreamQueue();

    /**
     * True while effect tails may still sound after the voices stop. process sets it on a rendered
     * block with effects present, and clears it once the channel mixer reads zero on both sides.
     */
    public boolean tailActive = false;

    /**
     * Tempo-synced rates in Hz, one per DIVISION_RATIOS entry; setTempo fills it.
     */
    public final float[] stepTable = new float[18];

    /**
     * Raw rate values of modulators 0..2, the LFOs; indices match modeFloats and modeFlags.
     */
    public byte[] modeBytes = new byte[3];

    /**
     * Rate in Hz that setLfoRate last sent to each LFO; getLfoRate returns it.
     */
    public float[] modeFloats = new float[3];

    /**
     * For each LFO, whether its rate comes from stepTable (tempo sync) instead of lfoRateHz.
     */
    public boolean[] modeFlags = new boolean[3];

    /**
     * Amount values of modulators 0..5. They map to parameter indices 5, 7, 9, 12, 15 and 40.
     */
    public byte[] levelBytes = new byte[6];

    /**
     * Shape values of the three LFOs.
     */
    public byte[] keyBytes = new byte[3];

    /**
     * Flags for modulators 0..5, passed to each modulator's setInverted and reported by getHigh.
     */
    public boolean[] enabledFlags = new boolean[6];

    /**
     * Phase modes of the three LFOs. resetLfoPhase and resetLfoPhases reset an LFO only when its
     * entry is 0.
     */
    public byte[] lockStates = new byte[3];

    /**
     * Modulation targets of modulators 0..5, as setModTarget stored them.
     */
    public byte[] gains = new byte[6];

    /**
     * Curve values of modulators 3..5, the envelope generators; nothing here writes entries 0..2.
     */
    public byte[] ranges = new byte[6];

    /**
     * Attack values of envelope modulators 3..5; entries 0..2 stay 0.
     */
    public byte[] coarseValues = new byte[6];

    /**
     * Decay values of envelope modulators 3..5.
     */
    public byte[] fineValues = new byte[6];

    /**
     * Loop-mode values of envelope modulators 3..5.
     */
    public byte[] rangeBytes = new byte[6];

    /**
     * True while notes go to the arpeggiator. After setArpEnabled or setArpSuspended runs, it
     * equals arpEnabled && !arpSuspended.
     */
    public boolean sequencing = false;

    /**
     * Set when sequencing flips. process performs the switch at the start of its next block and
     * then clears the flag.
     */
    public boolean pendingChange = false;

    /**
     * Arpeggiator pattern as NoteSequencer.advance reads it: 0 up, 1 down, 2 up and down, 3
     * random. nextArpStep cycles through these.
     */
    public byte arpStep = 0;

    /**
     * Number of octaves the arpeggiator covers; nextArpRange cycles 1..4.
     */
    public byte arpRange = 1;

    /**
     * Octave shift from -2 to 2 as set; octaveFactor holds the matching frequency multiplier.
     */
    public byte octaveShift = 0;

    /**
     * Multiplier that noteFrequency applies to every note: 0.25, 0.5, 1, 2 or 4.
     */
    public float octaveFactor = 1.0f;

    /**
     * Modulation amount per parameter index, created with size 62 to match setParameter indices
     * 0..61. applyModulation reads it and setModulationDepth walks its keys.
     */
    public SparseIntArray2 paramModulation = createTable();

    static {
        // Runs once per class load. AudioModule.fillExcludedIndices fills each map from the range
        // 0..61, and then from 0..65, minus that map's exclusion list, which is why the sizes are
        // 62 and 66 minus the list lengths.
        AudioModule.fillExcludedIndices(SHIFT_MAP, BASE_SHIFT_IDS, 62);
        SHIFT_MAP_EXT = new int[66 - EXTRA_SHIFT_IDS.length];
        AudioModule.fillExcludedIndices(SHIFT_MAP_EXT, EXTRA_SHIFT_IDS, 66);
    }

    /**
     * Approximates Math.pow. Positive bases go through expApprox(logApprox(base) * exponent).
     * Zero, negative and infinite bases are handled by hand: an integer exponent takes its sign
     * from its parity (odd keeps the base's sign), and a non-integer exponent gives NaN. Example:
     * pow(-2, 3) has parity -1 and returns -expApprox(3·ln 2), about -8, while pow(-2, 0.5) is
     * NaN.
     */
    public static double pow(double base, double exponent) {
        // Any base, NaN included, to the power 0 gives 1.0.
        if (exponent == 0.0) {
            return 1.0;
        }
        // An exponent of exactly 1 skips the rest and returns the base unchanged, even when it is
        // zero, negative or NaN.
        if (exponent != 1.0) {
            // Positive bases, and NaN because it fails base <= 0, go straight to the log/exp
            // route; a NaN base comes back as NaN.
            if (!(base <= 0.0)) {
                return expApprox(logApprox(base) * exponent);
            }
            double absExponent = exponent <= 0.0 ? -exponent : exponent;
            // Every double of magnitude 2^53 or more is an even integer, and infinity is treated
            // the same way, so parity stays 1 for them.
            double integerLimit = TWO_POW_52 * 2.0;
            // 1: even integer exponent, -1: odd integer exponent, 0: no integer
            int parity = 1;
            if (!(absExponent >= integerLimit)) {
                // Exponents that fit an int are tested with an int cast: 3.0 casts back equal and
                // is odd, while 2.5 does not cast back equal and sets parity 0.
                if ((exponent <= 0.0 ? -exponent : exponent) <= 2.147483647E09) {
                    int intExponent = (int) exponent;
                    if (exponent == intExponent) {
                        if ((intExponent & 1) != 0) {
                            parity = -1;
                        }
                    } else {
                        parity = 0;
                    }
                } else {
                    // Larger magnitudes use a long cast in the same way. NaN ends up here, because
                    // it fails every comparison above and never equals its own cast.
                    long longExponent = (long) exponent;
                    if (exponent == longExponent) {
                        if ((longExponent & 1L) != 0L) {
                            parity = -1;
                        }
                    } else {
                        if (exponent != exponent) {
                            return Double.NaN;
                        }
                        parity = 0;
                    }
                }
            }
            double infinity = Double.POSITIVE_INFINITY;
            // A non-zero base here is negative, finite or infinite; zero bases are handled after
            // this block.
            if (base != 0.0) {
                // For negative infinity, odd parity gives the result a negative sign. The
                // magnitude is infinity for a positive exponent and zero for a negative one.
                if (base == Double.NEGATIVE_INFINITY) {
                    if (parity < 0) {
                        if (exponent < 0.0) {
                            return -0.0;
                        }
                        return Double.NEGATIVE_INFINITY;
                    }
                    if (exponent < 0.0) {
                        return 0.0;
                    }
                    return Double.POSITIVE_INFINITY;
                }
                // A finite negative base with an integer exponent is computed on its magnitude,
                // then the sign is restored: pow(-3, 2) gives +expApprox(2·ln 3).
                if (parity != 0) {
                    return parity * expApprox(logApprox(-base) * exponent);
                }
                // A negative base raised to a non-integer power has no real result.
                return Double.NaN;
            }
            // Zero base of either sign with a negative exponent: an odd exponent returns 1/base,
            // which keeps the zero's sign as plus or minus infinity; any other exponent gives
            // +infinity.
            if (exponent < 0.0) {
                return parity < 0 ? 1.0 / base : infinity;
            }
            // Zero base with a positive exponent gives +0.0, except for odd exponents. Those fall
            // through and return the base, so -0.0 stays negative.
            if (parity >= 0) {
                return 0.0;
            }
        }
        return base;
    }

    /**
     * Parameter 20. The modulated value divided by 100 becomes each voice's master volume, and its
     * square becomes mixGain: 50 gives 0.5 per voice and 0.25 in the mixer.
     */
    private void setOutputGain(byte value) {
        outputGain = value;
        float gain = applyModulation(20, value, modulationDepth, envelopeStretch) / 100.0f;
        mixGain = gain * gain;
        for (SynthVoice voice : this.voices) {
            voice.setMasterVolume(gain);
        }
        // mixGain only reaches the mixer through updateMixGain, so this call must follow the
        // change.
        updateMixGain();
    }

    /**
     * Sets the velocity response percentage and recomputes masterScale from it.
     */
    public static void setMasterPercent(int pct) {
        masterPercent = pct;
        masterScale = pct / 100.0f;
    }

    /**
     * Inverse of paramToAttackMs. It clamps the time to 0..20000 ms, normalizes it to 0..1, takes
     * the fifth root with pow(x, 0.2) and scales to 0..100. For 625 ms the ratio is 0.03125, whose
     * fifth root is 0.5, giving 50.
     */
    public static byte attackMsToParam(float ms) {
        float normalized = 0.0f;
        if (ms < 0.0f) {
            ms = 0.0f;
        } else if (ms > 20000.0f) {
            ms = 20000.0f;
        }
        float ratio = (ms - 0.0f) / 20000.0f;
        if (!(ratio < 0.0f)) {
            normalized = 1.0f;
            if (!(ratio > 1.0f)) {
                normalized = ratio;
            }
        }
        // Adding 0.5 before the byte cast rounds to the nearest whole number, because the value is
        // never negative.
        return (byte) ((float) pow(normalized, 0.2f) * 100.0f + 0.5f);
    }

    /**
     * Maps a parameter 0..100 to an attack time in ms on a fifth-power curve: 0 gives 0 ms, 50
     * gives 0.5^5 · 20000 = 625 ms, and 100 gives 20000 ms.
     */
    public static float paramToAttackMs(int param) {
        return (float) (pow(param / 100.0f, 5.0) * 20000.0) + 0.0f;
    }

    /**
     * Precision depends on size: seconds with one decimal from 10 s, seconds with two decimals
     * from 1 s, whole milliseconds from 100 ms, and one or two decimals below that. Param 50 gives
     * 625 ms and takes the whole-millisecond branch.
     */
    public static String formatAttack(int param) {
        float ms = paramToAttackMs(param);
        if (ms >= 10000.0f) {
            return MathUtil.round(ms / 1000.0f, 1) + "s";
        }
        if (ms >= 1000.0f) {
            return MathUtil.round(ms / 1000.0f, 2) + "s";
        }
        if (ms >= 100.0f) {
            return (int) MathUtil.round(ms, 0) + "ms";
        }
        if (ms >= 10.0f) {
            return MathUtil.round(ms, 1) + "ms";
        }
        return MathUtil.round(ms, 2) + "ms";
    }

    /**
     * Works like attackMsToParam, but the curve runs from 0.5 ms to 20000 ms. Inputs are clamped
     * into that range first, so anything under 0.5 ms maps to 0.
     */
    public static byte decayMsToParam(float ms) {
        if (ms < 0.5f) {
            ms = 0.5f;
        } else if (ms > 20000.0f) {
            ms = 20000.0f;
        }
        float ratio = (ms - 0.5f) / 19999.5f;
        float limit = 0.0f;
        if (!(ratio < 0.0f)) {
            limit = 1.0f;
            if (ratio > 1.0f) {
                ratio = limit;
            }
        } else {
            ratio = limit;
        }
        return (byte) ((float) pow(ratio, 0.2f) * 100.0f + 0.5f);
    }

    public static int getMasterPercent() {
        return masterPercent;
    }

    /**
     * Fifth-power curve from 0.5 ms at param 0 to 20000 ms at 100; param 50 gives 0.03125 ·
     * 19999.5 + 0.5 ≈ 625.48 ms.
     */
    public static float paramToDecayMs(int param) {
        return (float) (pow(param / 100.0f, 5.0) * 19999.5) + 0.5f;
    }

    /**
     * Blends velocity into a gain of at least 1 - masterScale. With the default 0.85, velocity 0
     * gives 0.15, 64 gives about 0.58 and 127 gives 1.0.
     */
    private static float velocityScale(int velocity) {
        float scale = masterScale;
        return 1.0f - scale + velocity / 127.0f * scale;
    }

    /**
     * Uses the same precision steps as formatAttack, applied to the decay curve.
     */
    public static String formatDecay(int param) {
        float ms = paramToDecayMs(param);
        if (ms >= 10000.0f) {
            return MathUtil.round(ms / 1000.0f, 1) + "s";
        }
        if (ms >= 1000.0f) {
            return MathUtil.round(ms / 1000.0f, 2) + "s";
        }
        if (ms >= 100.0f) {
            return (int) MathUtil.round(ms, 0) + "ms";
        }
        if (ms >= 10.0f) {
            return MathUtil.round(ms, 1) + "ms";
        }
        return MathUtil.round(ms, 2) + "ms";
    }

    /**
     * Natural-log approximation. It returns +infinity for +infinity, -infinity for 0, and NaN for
     * negative or NaN input; other positive values take one of the two routes below.
     */
    public static double logApprox(double value) {
        double offset = 0.0;
        if (value > 0.0) {
            if (value == Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }
            // Arguments between 0.95 and 1.14 use the series 2(s + s³/3 + … + s¹¹/11) in s = (x -
            // 1)/(x + 1) instead of the tables.
            if (value > 0.95) {
                if (value < 1.14) {
                    double ratio = (value - 1.0) / (value + 1.0);
                    double ratioSquared = ratio * ratio;
                    return ratio * (ratioSquared * ((((0.18181818181818182 * ratioSquared + 0.2222222222222222) * ratioSquared
                            + 0.2857142857142857) * ratioSquared + 0.4) * ratioSquared + 0.6666666666666666) + 2.0);
                }
            } else if (value < MIN_NORMAL) {
                // scale subnormal values into the normal range
                value *= TWO_POW_52;
                // Undoes the 2^52 scaling: log(x·2^52) - 52·ln 2 = log(x).
                offset = -52.0 * LN_2;
            }
            // The top 32 bits of the IEEE-754 bit pattern: sign, 11 exponent bits and the top 20
            // mantissa bits.
            int highBits = (int) (Double.doubleToRawLongBits(value) >> 32);
            // Unbiased binary exponent. For 1.5 the high word is 0x3FF80000, which gives 0.
            int exponent = (highBits >> 20) - 1023;
            // The top 12 mantissa bits (0..4095) index the tables; for 1.5 this is 2048.
            int mantissaIndex = highBits << 12 >>> 20;
            // Rescales the argument with the exponent table and the mantissa table; the difference
            // from 1 is the remainder r.
            double remainder = value * LOG_SCALE_TABLE[-exponent + 1074] * LOG_INV_TABLE[mantissaIndex] - 1.0;
            // The result is offset + exponent·ln 2 + the LOG_TABLE entry + r - r²/2 + r³/3, where
            // the last three terms are a series for ln(1 + r).
            return offset + exponent * LN_2 + (LOG_TABLE[mantissaIndex] + remainder * (1.0 - (0.5 - 0.3333333333333333 * remainder) * remainder));
        }
        if (value == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.NaN;
    }

    /**
     * A new sparse table created with size 62, matching setParameter indices 0..61.
     */
    public static SparseIntArray2 createTable() {
        return new SparseIntArray2(62);
    }

    /**
     * Static parameter 35. It goes to every pool voice and also to sharedVoice, which the format
     * methods read.
     */
    private void setVoiceMode(byte value) {
        voiceMode = value;
        for (SynthVoice voice : this.voices) {
            voice.setLayerAMode(value);
        }
        this.sharedVoice.setLayerAMode(value);
    }

    /**
     * Returns a new table, not a copy of paramModulation; it only calls createTable.
     */
    public static SparseIntArray2 createTableCopy() {
        return createTable();
    }

    /**
     * Exp approximation. The argument is split into a whole part n, a fraction f in 1/1024 steps
     * and a small rest r, and the result is table(n) · EXP_FRAC_TABLE[f + 1024] · (1 + r + r²/2 +
     * r³/6 + r⁴/24).
     */
    public static double expApprox(double value) {
        if (value >= 0.0) {
            if (value > OVERFLOW_LIMIT) {
                return Double.POSITIVE_INFINITY;
            }
            // Example: 2.7 gives scaled 2764, whole 2, fraction 716 and rest 2.7 - 2 - 716/1024 ≈
            // 0.00078.
            int scaled = (int) (1024.0 * value);
            int whole = scaled >> 10;
            int fraction = scaled - (whole << 10);
            double rest = value - whole - fraction * 0.0009765625;
            return EXP_HI_TABLE[whole] * (EXP_FRAC_TABLE[fraction + 1024]
                    * (rest * (((rest * 0.041666666666666664 + 0.16666666666666666) * rest + 0.5) * rest + 1.0) + 1.0));
        }
        double limit = UNDERFLOW_LIMIT;
        if (!(value >= limit)) {
            if (value < limit) {
                return 0.0;
            }
            return Double.NaN;
        }
        // Negative arguments truncate toward zero instead of flooring: -1.5 gives scaled -1536,
        // whole -1 and fraction -512, so the fraction index stays within 1..1024.
        int scaled = -(int) -(1024.0 * value);
        int whole = -(-scaled >> 10);
        int fraction = scaled - (whole << 10);
        double wholeValue = whole;
        double rest = value - wholeValue - fraction * 0.0009765625;
        double result = EXP_NEG_TABLE[-whole] * (EXP_FRAC_TABLE[fraction + 1024]
                * (rest * (((rest * 0.041666666666666664 + 0.16666666666666666) * rest + 0.5) * rest + 1.0) + 1.0));
        // For whole parts of -705 and above the table product is returned as is; below that it is
        // multiplied by EXP_SCALE_DOWN.
        if (wholeValue >= -705.0) {
            return result;
        }
        return result * EXP_SCALE_DOWN;
    }

    @Override
    public void noteOff(int note, int velocity) {
        if (this.sequencing) {
            this.sequencer.removeNote(note);
            return;
        }
        releaseNote(note, velocity);
    }

    public String formatEnvAttack(int index, int param) {
        return formatAttack(param);
    }

    /**
     * Vibrato rate rises linearly from 4 Hz at 0 to 8 Hz at 100.
     */
    public float paramToVibratoRate(int value) {
        return value * 4.0f / 100.0f + 4.0f;
    }

    /**
     * Stores the raw rate of LFO 0..2 and converts its modulated value (parameter 4, 6 or 8) to
     * Hz. A synced LFO takes a stepTable entry and a free one uses lfoRateHz. The rate is then set
     * on modulator index of every voice.
     */
    public final void setLfoRate(int index, byte value) {
        this.modeBytes[index] = value;
        int paramIndex = -1;
        if (index == 0) paramIndex = 4;
        else if (index == 1) paramIndex = 6;
        else if (index == 2) paramIndex = 8;
        float rate;
        if (this.modeFlags[index]) {
            rate = this.stepTable[syncedLfoIndex(applyModulation(paramIndex, value, modulationDepth, envelopeStretch))];
        } else {
            rate = lfoRateHz(applyModulation(paramIndex, value, modulationDepth, envelopeStretch));
        }
        this.modeFloats[index] = rate;
        for (SynthVoice voice : this.voices) {
            ((Oscillator) voice.modulators[index]).setFrequency(rate);
        }
    }

    @Override
    public void noteOn(int note, int velocity, int channel) {
        if (this.sequencing) {
            this.sequencer.addNoteSorted(note, velocity);
            return;
        }
        Iterator streams = this.streamPool.activeIterator();
        while (streams.hasNext()) {
            SynthStream stream = (SynthStream) streams.next();
            if (stream.noteId == note && stream.isPlaying()) {
                return;
            }
        }
        playNote(note, velocity, channel);
    }

    public String formatEnvDecay(int index, int param) {
        return formatDecay(param);
    }

    /**
     * process calls this when sequencing has just turned on. It copies notes from playing streams
     * into the sequencer, stops every active stream with stopAfter(0), then sorts, because addNote
     * appends without sorting.
     */
    public final void rebuildSequencer() {
        this.sequencer.clear();
        Iterator streams = this.streamPool.activeIterator();
        while (streams.hasNext()) {
            SynthStream stream = (SynthStream) streams.next();
            // Only streams whose velocity field is 0 are copied, and they are added with that 0 as
            // their velocity.
            if (stream.isPlaying() && stream.velocity == 0) {
                this.sequencer.addNote(stream.noteId, stream.velocity);
            }
        }
        Iterator streams2 = this.streamPool.activeIterator();
        while (streams2.hasNext()) {
            ((SynthStream) streams2.next()).stopAfter(0);
        }
        this.sequencer.sort();
    }

    /**
     * Only an actual change re-runs setLfoRate for all three LFOs, so the LFO whose flag flipped
     * switches between stepTable and lfoRateHz.
     */
    public final void setLfoSync(int index, boolean value) {
        boolean[] flags = this.modeFlags;
        if (value != flags[index]) {
            flags[index] = value;
            for (int lfo = 0; lfo < 3; lfo++) {
                setLfoRate(lfo, this.modeBytes[lfo]);
            }
        }
    }

    public String formatAmpAttack(int param) {
        return formatAttack(param);
    }

    /**
     * The shape goes to modulator index of each voice, cast to Oscillator, so only indices 0..2
     * fit here.
     */
    public final void setLfoShape(int index, byte value) {
        this.keyBytes[index] = value;
        for (SynthVoice voice : this.voices) {
            ((Oscillator) voice.modulators[index]).setShape(value);
        }
    }

    public String formatAmpDecay(int param) {
        return formatDecay(param);
    }

    /**
     * Runs the stored raw value of parameter index through its setter again, so applyModulation
     * sees the current depth and stretch; setModulationDepth calls this for each modulated index.
     * Index 3 does nothing here, and 41..51, 60, 61 and any higher index reach the default branch
     * and are logged.
     */
    public void applyParameter(int index) {
        switch (index) {
            case 0:
                setVolume(this.volume);
                return;
            case 1: {
                StereoProcessor stereo = this.stereoProcessor;
                stereo.setLevel(stereo.level);
                return;
            }
            case 2: {
                StereoProcessor stereo = this.stereoProcessor;
                stereo.setPan(stereo.pan);
                return;
            }
            case 3:
                break;
            case 4:
                setLfoRate(0, this.modeBytes[0]);
                break;
            case 5:
                setModAmount(0, this.levelBytes[0]);
                return;
            case 6:
                setLfoRate(1, this.modeBytes[1]);
                return;
            case 7:
                setModAmount(1, this.levelBytes[1]);
                return;
            case 8:
                setLfoRate(2, this.modeBytes[2]);
                return;
            case 9:
                setModAmount(2, this.levelBytes[2]);
                return;
            case 10:
                setEnvAttack(3, this.coarseValues[3]);
                return;
            case 11:
                setEnvDecay(3, this.fineValues[3]);
                return;
            case 12:
                setModAmount(3, this.levelBytes[3]);
                return;
            case 13:
                setEnvAttack(4, this.coarseValues[4]);
                return;
            case 14:
                setEnvDecay(4, this.fineValues[4]);
                return;
            case 15:
                setModAmount(4, this.levelBytes[4]);
                return;
            case 16:
                setAmpAttack(this.ampAttack);
                return;
            case 17:
                setAmpDecay(this.ampDecay);
                return;
            case 18:
                setAmpSustain(this.ampSustain);
                return;
            case 19:
                setAmpRelease(this.ampRelease);
                return;
            case 20:
                setOutputGain(this.outputGain);
                return;
            case 21:
                setFilterEnvAttack(this.filterEnvAttack);
                return;
            case 22:
                setFilterEnvDecay(this.filterEnvDecay);
                return;
            case 23:
                setFilterEnvSustain(this.filterEnvSustain);
                return;
            case 24:
                setFilterEnvRelease(this.filterEnvRelease);
                return;
            case 25:
                setFilterEnvAmount(this.filterEnvAmount);
                return;
            case 26:
                setDrive(this.drive);
                return;
            case 27:
                setCrush(this.crush);
                return;
            case 28:
                setCoarseTune(this.coarseTune);
                return;
            case 29:
                setFineTune(this.fineTune);
                return;
            case 30:
                setPitchOffset(this.pitchOffset);
                return;
            case 31:
                setDetune(this.detune);
                return;
            case 32:
                setOscAShape(this.oscAShape);
                return;
            case 33:
                setOscAVariant(this.oscAVariant);
                return;
            case 34:
                setVibratoRate(this.vibratoRate);
                return;
            case 35:
                setVibratoDepth(this.vibratoDepth);
                return;
            case 36:
                setGlideRate(this.glideRate);
                return;
            case 37:
                setArpRate(this.arpRate);
                return;
            case 38:
                setEnvAttack(5, this.coarseValues[5]);
                return;
            case 39:
                setEnvDecay(5, this.fineValues[5]);
                return;
            case 40:
                setModAmount(5, this.levelBytes[5]);
                return;
            case 52:
                setPulseWidth(this.pulseWidth);
                return;
            case 53:
                setAuxEnvAttack(this.auxEnvAttack);
                return;
            case 54:
                setAuxEnvDecay(this.auxEnvDecay);
                return;
            case 55:
                setAuxEnvSustain(this.auxEnvSustain);
                return;
            case 56:
                setAuxEnvRelease(this.auxEnvRelease);
                return;
            case 57:
                setAuxEnvAmount(this.auxEnvAmount);
                return;
            case 58:
                setOscBShape(this.oscBShape);
                return;
            case 59:
                setOscBVariant(this.oscBVariant);
                return;
            default:
                Logger.log("ERROR: The parameter: ", index, " is not supported for this audiSource!");
                return;
        }
    }

    /**
     * Parameter 31. modulationDepth is passed as both depth and stretch, but 31 is not a stretched
     * index, so the stretch argument has no effect.
     */
    public final void setDetune(byte value) {
        this.detune = value;
        byte depth = this.modulationDepth;
        float amount = applyModulation(31, value, depth, depth) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.setAmount(amount);
        }
    }

    public String formatAmpRelease(int param) {
        return formatDecay(param);
    }

    /** Same job as killAll: every sounding stream stops at once. */
    @Override
    public void reset() {
        killAll();
    }

    /** True while an insert effect is loaded or the effect chain is on, so their tails render. */
    public boolean hasEffects() {
        if (providers != null) {
            for (EfxProvider effect : providers) {
                if (effect.hasEffect()) {
                    return true;
                }
            }
        }
        return effectChain != null && effectChain.active;
    }

    /** True while a voice stream is still waiting to start or sounding (SynthStream.isPlaying). */
    public boolean isSounding() {
        Iterator streams = this.streamPool.activeIterator();
        while (streams.hasNext()) {
            if (((SynthStream) streams.next()).isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the envelope from one of the two lists that init handed to every voice.
     */
    public void removeEnvelope(EnvelopeSettings envelope, int index) {
        this.outputQueues[index].remove(envelope);
    }

    /**
     * Static parameter 33; sharedVoice gets the value too, so display strings match.
     */
    public final void setWaveformC(byte value) {
        this.waveformC = value;
        for (SynthVoice voice : this.voices) {
            voice.setRoutingMode(value);
        }
        this.sharedVoice.setRoutingMode(value);
    }

    /**
     * When synced, shows the division label chosen by syncedArpIndex; when free, the Hz value from
     * arpRateHz. Both use the raw param, without modulation.
     */
    public String formatArpRate(int param) {
        if (this.arpSync) {
            return DIVISION_NAMES[syncedArpIndex(param)];
        }
        return FormatUtils.format(arpRateHz(param));
    }

    /**
     * Resets the pattern position for the current pattern and range. With resetClock, timeAccum is
     * set to one full step, so the next process call fires a step at once.
     */
    public void restartArp(boolean resetClock) {
        if (resetClock) {
            this.timeAccum = this.timeNanos;
        }
        this.sequencer.resetPosition(this.arpStep, this.arpRange);
    }

    /**
     * Static parameters 2, 7, 12, 18, 22 and 48 arrive here, with value == 1 as the flag.
     */
    public final void setModEnabled(int index, boolean value) {
        this.enabledFlags[index] = value;
        for (SynthVoice voice : this.voices) {
            voice.modulators[index].setInverted(value);
        }
    }

    @Override
    public void setParameter(int index, byte value) {
        switch (index) {
            case 0:
                setVolume(value);
                return;
            case 1:
                this.stereoProcessor.setLevel(value);
                return;
            case 2:
                this.stereoProcessor.setPan(value);
                return;
            case 3:
                masterLevel = value;
                return;
            case 4:
                setLfoRate(0, value);
                return;
            case 5:
                setModAmount(0, value);
                return;
            case 6:
                setLfoRate(1, value);
                return;
            case 7:
                setModAmount(1, value);
                return;
            case 8:
                setLfoRate(2, value);
                return;
            case 9:
                setModAmount(2, value);
                return;
            case 10:
                setEnvAttack(3, value);
                return;
            case 11:
                setEnvDecay(3, value);
                return;
            case 12:
                setModAmount(3, value);
                return;
            case 13:
                setEnvAttack(4, value);
                return;
            case 14:
                setEnvDecay(4, value);
                return;
            case 15:
                setModAmount(4, value);
                return;
            case 16:
                setAmpAttack(value);
                return;
            case 17:
                setAmpDecay(value);
                return;
            case 18:
                setAmpSustain(value);
                return;
            case 19:
                setAmpRelease(value);
                return;
            case 20:
                setOutputGain(value);
                return;
            case 21:
                setFilterEnvAttack(value);
                return;
            case 22:
                setFilterEnvDecay(value);
                return;
            case 23:
                setFilterEnvSustain(value);
                return;
            case 24:
                setFilterEnvRelease(value);
                return;
            case 25:
                setFilterEnvAmount(value);
                return;
            case 26:
                setDrive(value);
                return;
            case 27:
                setCrush(value);
                return;
            case 28:
                setCoarseTune(value);
                return;
            case 29:
                setFineTune(value);
                return;
            case 30:
                setPitchOffset(value);
                return;
            case 31:
                setDetune(value);
                return;
            case 32:
                setOscAShape(value);
                return;
            case 33:
                setOscAVariant(value);
                return;
            case 34:
                setVibratoRate(value);
                return;
            case 35:
                setVibratoDepth(value);
                return;
            case 36:
                setGlideRate(value);
                return;
            case 37:
                setArpRate(value);
                return;
            case 38:
                setEnvAttack(5, value);
                return;
            case 39:
                setEnvDecay(5, value);
                return;
            case 40:
                setModAmount(5, value);
                return;
            case 41:
                setPitchBend(value);
                return;
            // Indices 42..51 are effect-chain settings and do not pass through applyModulation.
            case 42:
                effectChain.setFirstLevel(value);
                return;
            case 43:
                effectChain.setFirstTone(value);
                return;
            case 44:
                effectChain.setFirstDrive(value);
                return;
            case 45:
                effectChain.setSecondLevel(value);
                return;
            case 46:
                effectChain.setSecondTone(value);
                return;
            case 47:
                effectChain.setSecondDrive(value);
                return;
            case 48:
                effectChain.setThirdLevel(value);
                return;
            case 49:
                effectChain.setThirdTone(value);
                return;
            case 50:
                effectChain.setThirdDrive(value);
                return;
            case 51:
                effectChain.setVolume(value);
                return;
            case 52:
                setPulseWidth(value);
                return;
            case 53:
                setAuxEnvAttack(value);
                return;
            case 54:
                setAuxEnvDecay(value);
                return;
            case 55:
                setAuxEnvSustain(value);
                return;
            case 56:
                setAuxEnvRelease(value);
                return;
            case 57:
                setAuxEnvAmount(value);
                return;
            case 58:
                setOscBShape(value);
                return;
            case 59:
                setOscBVariant(value);
                return;
            case 60:
                setModulationDepth(value);
                return;
            case 61:
                setEnvelopeStretch(value);
                return;
            default:
                Logger.log("ERROR: The parameter: ", index, " is not supported for this audiSource!");
                return;
        }
    }

    public float getArpFrequency() {
        return this.arpFrequency;
    }

    /**
     * Ends a capture. It takes offsets from the recorder or from the playing streams, turns chord
     * mode on only if that produced a new array, clears the capture state and lets the arpeggiator
     * resume.
     */
    public void finishChordCapture() {
        int[] previousOffsets = this.streamOffsets;
        setStreamOffsets(collectOffsets(this.recordChord));
        // collectOffsets returns the current array when nothing was captured, and setStreamOffsets
        // ignores one-entry arrays; in both cases the reference is unchanged and chord mode stays
        // as it was.
        if (this.streamOffsets != previousOffsets) {
            this.chordMode = true;
        }
        this.capturingChord = false;
        this.recordChord = false;
        this.chordRecorder.reset();
        setArpSuspended(false);
    }

    public final void setModAmount(int index, byte value) {
        this.levelBytes[index] = value;
        int paramIndex = -1;
        switch (index) {
            case 0:
                paramIndex = 5;
                break;
            case 1:
                paramIndex = 7;
                break;
            case 2:
                paramIndex = 9;
                break;
            case 3:
                paramIndex = 12;
                break;
            case 4:
                paramIndex = 15;
                break;
            case 5:
                paramIndex = 40;
                break;
        }
        float amount = applyModulation(paramIndex, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.modulators[index].setAmount(amount);
        }
    }

    @Override
    public void setStaticParameter(int index, byte value) {
        switch (index) {
            case 0:
                muted = value == 1;
                return;
            case 1:
                setLfoShape(0, value);
                return;
            case 2:
                setModEnabled(0, value == 1);
                return;
            case 3:
                setLfoPhaseMode(0, value);
                return;
            case 4:
                setModTarget(0, value);
                return;
            case 5:
                setLfoSync(0, value == 1);
                return;
            case 6:
                setLfoShape(1, value);
                return;
            case 7:
                setModEnabled(1, value == 1);
                return;
            case 8:
                setLfoPhaseMode(1, value);
                return;
            case 9:
                setModTarget(1, value);
                return;
            case 10:
                setLfoSync(1, value == 1);
                return;
            case 11:
                setLfoShape(2, value);
                return;
            case 12:
                setModEnabled(2, value == 1);
                return;
            case 13:
                setLfoPhaseMode(2, value);
                return;
            case 14:
                setModTarget(2, value);
                return;
            case 15:
                setLfoSync(2, value == 1);
                return;
            case 16:
                setEnvCurve(3, value);
                return;
            case 17:
                setEnvLoopMode(3, value);
                return;
            case 18:
                setModEnabled(3, value == 1);
                return;
            case 19:
                setModTarget(3, value);
                return;
            case 20:
                setEnvCurve(4, value);
                return;
            case 21:
                setEnvLoopMode(4, value);
                return;
            case 22:
                setModEnabled(4, value == 1);
                return;
            case 23:
                setModTarget(4, value);
                return;
            case 24:
                setAmpEnvCurve(value);
                return;
            case 25:
                setFilterEnvCurve(value);
                return;
            case 26:
                setFilterType(value);
                return;
            case 27:
                setFilterKeyTrack(value == 1);
                return;
            case 28:
                setFilterSlope(value);
                return;
            case 29:
                setWaveformA(value);
                return;
            case 30:
                setSemitoneMode(value == 1);
                return;
            case 31:
                setNoiseType(value);
                return;
            case 32:
                setWaveformB(value);
                return;
            case 33:
                setWaveformC(value);
                return;
            case 34:
                setPhaseReset(value == 1);
                return;
            case 35:
                setVoiceMode(value);
                return;
            case 36:
                setAntiAlias(value == 1);
                return;
            // Only the flag is set; streams already sounding are not touched.
            case 37:
                this.chordMode = value == 1;
                return;
            case 38:
                setGlideMode(value);
                return;
            case 39:
                setArpEnabled(value == 1);
                return;
            case 40:
                setArpStep(value);
                return;
            case 41:
                setArpRange(value);
                return;
            case 42:
                setArpSync(value == 1);
                return;
            case 43:
                setOctaveShift(value);
                return;
            case 44:
                setKeyTracking(value == 1);
                return;
            case 45:
                setFilterEnvEnabled(value == 1);
                return;
            case 46:
                setEnvCurve(5, value);
                return;
            case 47:
                setEnvLoopMode(5, value);
                return;
            case 48:
                setModEnabled(5, value == 1);
                return;
            case 49:
                setModTarget(5, value);
                return;
            case 50:
                setMonoMode(value == 1);
                return;
            case 51:
                effectChain.setFirstEnabled(value == 1);
                return;
            case 52:
                effectChain.setSecondEnabled(value == 1);
                return;
            case 53:
                effectChain.setThirdEnabled(value == 1);
                return;
            case 54:
                effectChain.setFirstMode(value);
                return;
            case 55:
                effectChain.setThirdMode(value);
                return;
            // Index 56 is accepted and ignored; getHigh reports 0 for it.
            case 56:
                break;
            case 57:
                setNoiseColor(value);
                break;
            case 58:
                setWaveformD(value);
                return;
            case 59:
                setVelocityToFilter(value == 1);
                return;
            case 60:
                setVelocityToAmp(value == 1);
                return;
            case 61:
                setAuxEnvCurve(value);
                return;
            case 62:
                setAuxEnvEnabled(value == 1);
                return;
            case 63:
                setRingMod(value == 1);
                return;
            case 64:
                setFm(value == 1);
                return;
            case 65:
                effectChain.setBypassed(value == 1);
                return;
            default:
                Logger.log("ERROR: The static parameter: ", index, " is not supported for this audiSource!");
                return;
        }
    }

    /**
     * During a capture, shows the offsets the capture would produce right now; otherwise shows the
     * stored ones.
     */
    public String formatChordOffsets() {
        if (this.capturingChord) {
            return formatOffsets(collectOffsets(this.recordChord));
        }
        return formatOffsets(this.streamOffsets);
    }

    /**
     * Curve of envelope modulator index; the modulator is cast to EnvelopeGenerator, so the index
     * must be 3..5.
     */
    public final void setEnvCurve(int index, byte value) {
        this.ranges[index] = value;
        for (SynthVoice voice : this.voices) {
            ((EnvelopeGenerator) voice.modulators[index]).setCurve(value);
        }
    }

    /**
     * Acts only on a change. The held-note state is dropped, and switching mono on outside a chord
     * capture and with the arpeggiator off finishes every sounding stream.
     */
    public final void setMonoMode(boolean enabled) {
        if (enabled != this.monoMode) {
            this.monoMode = enabled;
            this.heldNotes.clear();
            if (enabled && !this.capturingChord && !this.arpEnabled) {
                stopAll(false);
            }
        }
    }

    public String formatFilterEnvAttack(int param) {
        return formatAttack(param);
    }

    /**
     * Envelope modulator 3, 4 or 5 gets its attack from parameter 10, 13 or 38 through
     * paramToAttackMs.
     */
    public final void setEnvAttack(int index, byte value) {
        this.coarseValues[index] = value;
        int paramIndex = -1;
        switch (index) {
            case 3:
                paramIndex = 10;
                break;
            case 4:
                paramIndex = 13;
                break;
            case 5:
                paramIndex = 38;
                break;
        }
        float attack = paramToAttackMs(applyModulation(paramIndex, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            ((EnvelopeGenerator) voice.modulators[index]).setAttack(attack);
        }
    }

    /**
     * Maps a shift of -2..2 to a factor of 0.25..4, doubling at each step. Any other value is
     * logged, octaveShift keeps it, and octaveFactor is left unchanged.
     */
    public final void setOctaveShift(byte shift) {
        this.octaveShift = shift;
        if (shift != -2) {
            if (shift == -1) {
                this.octaveFactor = 0.5f;
                return;
            }
            if (shift == 0) {
                this.octaveFactor = 1.0f;
                return;
            }
            if (shift == 1) {
                this.octaveFactor = 2.0f;
                return;
            }
            if (shift == 2) {
                this.octaveFactor = 4.0f;
                return;
            }
            if (shift != 254) {
                if (shift != 255) {
                    ErrorLog.log("Unsupported octaveShift: ", shift);
                    return;
                }
                this.octaveFactor = 0.5f;
                return;
            }
        }
        this.octaveFactor = 0.25f;
    }

    @Override
    public boolean process(float[][] buffers, int frames, long blockNanos) {
        boolean wasTailActive = this.tailActive;
        int samples = this.samplesSinceNote;
        // Counting stops once the value passes maxLatency, which keeps it bounded;
        // StreamQueue.swap only needs to know it is above that limit.
        if (samples <= maxLatency) {
            this.samplesSinceNote = samples + frames;
        }

        // Finished streams return to the pool first, before anything else in the block.
        this.streamPool.releaseFinished();

        // The switch between arpeggiated and direct play happens here. Turning it on moves notes
        // into the sequencer; turning it off plays every arpeggiator note directly.
        if (this.pendingChange) {
            if (this.sequencing) {
                rebuildSequencer();
            } else {
                flushSequencedNotes();
            }
            this.pendingChange = false;
        }

        processEvents();

        // Arpeggiator clock: at most one step per block, fired when the gathered time reaches one
        // step length. At 8 Hz a step is 125,000,000 ns and 512-frame blocks at 48000 Hz add about
        // 10,666,666 ns each, so a step fires every 11 or 12 blocks.
        if (this.sequencing) {
            long accum = this.timeAccum;
            long step = this.timeNanos;
            if (accum >= step) {
                this.timeAccum = accum - step;
                this.sequencer.advance(this.arpStep, this.arpRange);
            }
            this.timeAccum += blockNanos;
        }

        Iterator active = this.streamPool.activeIterator();
        boolean previewPlaying = this.previewStream.isPlaying();
        boolean rendered;
        // With nothing to render, each channel is overwritten with frames samples from the silence
        // buffer.
        if (!active.hasNext() && !previewPlaying) {
            for (float[] channel : buffers) {
                System.arraycopy(this.silence, 0, channel, 0, frames);
            }
            rendered = false;
        } else {
            rendered = true;
            // The first rendered block with effects present starts tail tracking.
            if (!wasTailActive && hasEffects()) {
                this.tailActive = true;
                wasTailActive = true;
            }
            // The shared vibrato LFO advances once per block, before any voice renders.
            this.vibratoLfo.advance(frames);
            this.mixer.begin();
            // Every stream renders into the same buffers and the mixer accumulates them right
            // after, so render and accumulate must stay paired in this order.
            while (active.hasNext()) {
                ((SynthStream) active.next()).render(buffers, frames);
                this.mixer.accumulate(buffers, frames);
            }
            if (previewPlaying) {
                this.previewStream.process(buffers, frames);
                this.mixer.accumulate(buffers, frames);
            }
            this.mixer.finish(buffers, frames);
        }

        // Both branches run the insert effects, the stereo processor and, when active, the effect
        // chain, whether or not anything rendered.
        if (!rendered && !wasTailActive) {
            for (EfxProvider effect : providers) {
                effect.processAudio(buffers, frames);
            }
            this.stereoProcessor.process(buffers, frames);
            EffectChain chain = effectChain;
            if (chain.active) {
                chain.applyEffects(buffers, frames);
            }
        } else {
            for (EfxProvider effect : providers) {
                effect.processAudio(buffers, frames);
            }
            this.stereoProcessor.process(buffers, frames);
            EffectChain chain = effectChain;
            if (chain.active) {
                chain.applyEffects(buffers, frames);
            }
        }

        // The channel mixer and then the analyzer see every block, silent ones included.
        this.channelMixer.process(buffers, frames);
        this.analyzer.writeSamples(buffers, frames);

        // Tail tracking ends on a silent block once the channel mixer's left and right levels are
        // both exactly 0.
        if (!rendered && wasTailActive) {
            ChannelMixer outputMixer = this.channelMixer;
            if (outputMixer.leftLevel == 0.0f && outputMixer.rightLevel == 0.0f) {
                this.tailActive = false;
            }
        }

        return rendered;
    }

    public String formatFilterEnvDecay(int param) {
        return formatDecay(param);
    }

    /**
     * Envelope modulator 3, 4 or 5 gets its decay from parameter 11, 14 or 39 through
     * paramToDecayMs. These indices are not in the set that envelopeStretch stretches.
     */
    public final void setEnvDecay(int index, byte value) {
        this.fineValues[index] = value;
        int paramIndex = -1;
        switch (index) {
            case 3:
                paramIndex = 11;
                break;
            case 4:
                paramIndex = 14;
                break;
            case 5:
                paramIndex = 39;
                break;
        }
        float decay = paramToDecayMs(applyModulation(paramIndex, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            ((EnvelopeGenerator) voice.modulators[index]).setDecay(decay);
        }
    }

    public final void setFilterSlope(byte value) {
        this.filterSlope = value;
        for (SynthVoice voice : this.voices) {
            voice.setLayerAPolyphony(value);
        }
    }

    public String formatFilterEnvRelease(int param) {
        return formatDecay(param);
    }

    /**
     * Loop mode of envelope modulator 3..5.
     */
    public final void setEnvLoopMode(int index, byte value) {
        this.rangeBytes[index] = value;
        for (SynthVoice voice : this.voices) {
            ((EnvelopeGenerator) voice.modulators[index]).setLoopMode(value);
        }
    }

    public final void setRingMod(boolean enabled) {
        this.ringMod = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setLayerADamper(enabled);
        }
    }

    public String formatAuxEnvAttack(int param) {
        return formatAttack(param);
    }

    public final void setAmpEnvCurve(byte value) {
        this.ampEnvCurve = value;
        for (SynthVoice voice : this.voices) {
            voice.ampEnvelope.setCurve(value);
        }
    }

    public final void setDrive(byte value) {
        this.drive = value;
        float amount = applyModulation(26, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.layerAController.setSpread(amount);
        }
    }

    @Override
    public void init(final int maxVoices, int channels, final ResampledAudioSource source) {
        super.init(maxVoices, channels, source);
        this.sampleRate = source.getSampleRateIn();
        effectChain = new EffectChain();
        effectChain.initChannels(source);
        // Only the first init of any instance sets the static maxLatency: 25 ms of samples, 1200
        // at 48000 Hz.
        if (maxLatency == -1) {
            maxLatency = (int) (this.sampleRate * 25.0f / 1000.0f);
        }
        this.silence = source.scratch;
        this.mixer = new VoiceMixer(maxVoices, source);
        this.stereoProcessor = new StereoProcessor();
        this.channelMixer = new ChannelMixer(source);
        this.analyzer = new SpectrumAnalyzer(source, false);
        // One vibrato oscillator shared by all voices. It starts at shape 0 and 4 Hz, the rate
        // paramToVibratoRate gives for 0.
        final Oscillator vibrato = new Oscillator();
        vibrato.attach(source, null);
        this.vibratoLfo = vibrato;
        vibrato.setShape(0);
        vibrato.setFrequency(4.0f);
        this.streamPool = new ObjectPool(maxVoices, 1, true, SynthStream.class);
        int timerSize = maxVoices * 2;
        this.noteTimer = new SortedIntMap(timerSize);
        this.chordRecorder = new PitchTracker(maxVoices);
        this.heldNotes = new HeldNotes(timerSize);
        this.outputQueues = new ObjectArrayList[2];
        this.outputQueues[0] = new ObjectArrayList(EnvelopeSettings.class, 50);
        this.outputQueues[1] = new ObjectArrayList(EnvelopeSettings.class, 50);
        // Each free stream gets its own SynthVoice, so voices holds one entry per pool stream and
        // voiceCount records that number.
        ArrayList<SynthVoice> voiceList = new ArrayList<>();
        Iterator freeIter = this.streamPool.freeIterator();
        while (freeIter.hasNext()) {
            SynthStream stream = (SynthStream) freeIter.next();
            SynthVoice voice = new SynthVoice();
            voice.init(source, this.outputQueues[0], this.outputQueues[1], vibrato);
            stream.synth = voice;
            voiceList.add(voice);
        }
        int size = voiceList.size();
        SynthVoice[] voiceArray = new SynthVoice[size];
        voiceList.toArray(voiceArray);
        this.voices = voiceArray;
        this.voiceCount = size;
        SynthVoice shared = new SynthVoice(1);
        shared.init(source, this.outputQueues[0], this.outputQueues[1], vibrato);
        this.sharedVoice = shared;
        this.glideMode = 0;
        // The sequencer is sized from the voice count, which gives it 4 × size note events.
        this.sequencer = new NoteSequencer(size);
        this.arpStep = 0;
        // Resets the arpeggiator clock from the current arpFrequency.
        updateArpTiming(true);
        this.previewStream = new AudioStreamHolder();
        this.previewStream.init();
        // The preview stream starts muted.
        this.previewStream.muted = true;
        // renders a few silent blocks in the background so the voice code is warmed up
        Thread worker = ThreadUtils.createThread(new Runnable() {
            @Override
            public void run() {
                // Block length in ns from the buffer size: 512 frames at 48000 Hz gives 10,666,666
                // ns.
                int frames = source.getBufferFrames();
                long blockNanos = frames * 1000000000L / AudioSource.this.sampleRate;
                int channelCount = source.getChannelCount();
                float[][] buffers = new float[channelCount][frames];
                // First pass: a set of modes is switched on, then one note more than maxVoices is
                // played from 60 upward at velocity 127.
                AudioSource.this.setTempo(128.0f);
                AudioSource.this.setAntiAlias(true);
                AudioSource.this.setVibratoRate((byte) 50);
                AudioSource.this.setRingMod(false);
                AudioSource.this.setFilterType((byte) 5);
                AudioSource.this.setFilterKeyTrack(true);
                AudioSource.this.setDrive((byte) 50);
                AudioSource.this.setFm(false);
                AudioSource.this.setWaveformA((byte) 5);
                AudioSource.this.setSemitoneMode(true);
                AudioSource.this.setCrush((byte) 50);
                AudioSource.this.setWaveformC((byte) 5);
                AudioSource.this.setDetune((byte) 50);
                AudioSource.this.setVoiceMode((byte) 7);
                int note = 0;
                try {
                    for (; note < maxVoices + 1; note++) {
                        AudioSource.this.noteOn(note + 60, 127, 0);
                    }
                } catch (RuntimeException e) {
                }
                // Each rendering loop runs up to 100 blocks and stops early at the first
                // RuntimeException.
                int block = 0;
                while (block < 100) {
                    try {
                        AudioSource.this.process(buffers, frames, blockNanos);
                        block++;
                        continue;
                    } catch (RuntimeException e) {
                    }
                    break;
                }
                // Second pass: the same modes get other values and all tempo-sync flags turn on.
                // Unless later overwritten, these values stay in place after warm-up.
                AudioSource.this.setRingMod(false);
                AudioSource.this.setFilterType((byte) 0);
                AudioSource.this.setFilterKeyTrack(false);
                AudioSource.this.setDrive((byte) 50);
                AudioSource.this.setFm(false);
                AudioSource.this.setWaveformA((byte) 0);
                AudioSource.this.setSemitoneMode(false);
                AudioSource.this.setCrush((byte) 50);
                AudioSource.this.setWaveformC((byte) 0);
                AudioSource.this.setDetune((byte) 50);
                AudioSource.this.setVoiceMode((byte) 2);
                AudioSource.this.setArpSync(true);
                AudioSource.this.setLfoSync(0, true);
                AudioSource.this.setLfoSync(1, true);
                AudioSource.this.setLfoSync(2, true);
                int secondBlock = 0;
                while (secondBlock < 100) {
                    try {
                        AudioSource.this.process(buffers, frames, blockNanos);
                        secondBlock++;
                        continue;
                    } catch (RuntimeException e) {
                    }
                    break;
                }
                // Third pass: 100 blocks rendered after every stream is finished.
                AudioSource.this.stopAll(true);
                int thirdBlock = 0;
                while (thirdBlock < 100) {
                    try {
                        AudioSource.this.process(buffers, frames, blockNanos);
                        thirdBlock++;
                        continue;
                    } catch (RuntimeException e) {
                    }
                    break;
                }
                // Cleanup: the glide history is cleared, killAllVoices resets every stream and the
                // timer, then the thread leaves activeThreads and the analyzer's state is reset.
                AudioSource.this.recentStreams.clear();
                AudioSource.this.killAllVoices();
                AudioSource.activeThreads.remove(Thread.currentThread());
                AudioSource.this.analyzer.resetState();
            }
        });
        // The thread is added to the list before start, so it is already there when it removes
        // itself.
        activeThreads.add(worker);
        worker.start();
    }

    public String formatAuxEnvDecay(int param) {
        return formatDecay(param);
    }

    public final void setAmpAttack(byte value) {
        this.ampAttack = value;
        float attack = paramToAttackMs(applyModulation(16, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.ampEnvelope.setAttack(attack);
        }
    }

    public final void setFilterKeyTrack(boolean enabled) {
        this.filterKeyTrack = enabled;
        for (SynthVoice voice : this.voices) {
            voice.layerAController.setHardSync(enabled);
        }
    }

    public String formatAuxEnvRelease(int param) {
        return formatDecay(param);
    }

    public final void setAmpDecay(byte value) {
        this.ampDecay = value;
        float decay = paramToDecayMs(applyModulation(17, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.ampEnvelope.setDecay(decay);
        }
    }

    public final void setFilterType(byte value) {
        this.filterType = value;
        for (SynthVoice voice : this.voices) {
            voice.layerAController.setEngineIndex(value);
        }
    }

    /**
     * Display only: sets the raw param on sharedVoice's layer B, then asks its first layer for the
     * frequency label.
     */
    public String formatOscBShape(int param) {
        this.sharedVoice.setLayerBDecay(param);
        return this.sharedVoice.layersB[0].formatFrequency(param);
    }

    public final void setAmpRelease(byte value) {
        this.ampRelease = value;
        float release = paramToDecayMs(applyModulation(19, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.ampEnvelope.setRelease(release);
        }
    }

    public final void setNoiseType(byte value) {
        this.noiseType = value;
        for (SynthVoice voice : this.voices) {
            voice.setLayerBPolyphony(value);
        }
    }

    @Override
    public void killAll() {
        Iterator active = this.streamPool.activeReverseIterator();
        this.mixer.begin();
        while (active.hasNext()) {
            ((SynthStream) active.next()).execute();
        }
    }

    public String formatOscBVariant(int param) {
        this.sharedVoice.setLayerBHold(param);
        return this.sharedVoice.layersB[0].formatSliderValue(param);
    }

    public final void setAmpSustain(byte value) {
        this.ampSustain = value;
        float sustain = applyModulation(18, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.ampEnvelope.setSustain(sustain);
        }
    }

    public final void setFm(boolean enabled) {
        this.fmEnabled = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setLayerBDamper(enabled);
        }
    }

    public String formatOscAShape(int param) {
        this.sharedVoice.setLayerADecay(param);
        return this.sharedVoice.layersA[0].formatFrequency(param);
    }

    public final void setCrush(byte value) {
        this.crush = value;
        float amount = applyModulation(27, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.layerBController.setSpread(amount);
        }
    }

    @Override
    public void setTempo(float bpm) {
        if (bpm != this.tempo) {
            this.tempo = bpm;
            // length of one bar in the tempo, divided by each note value
            float barRate = bpm * 0.016666668f / 4.0f;
            float[] ratios = DIVISION_RATIOS;
            float[] steps = this.stepTable;
            int length = steps.length;
            int lfo = 0;
            for (int step = 0; step < length; step++) {
                // At 120 bpm the bar rate is 0.5 Hz, so "1/4" gets 2 Hz and "16/1" gets 0.03125
                // Hz.
                steps[step] = barRate / ratios[step];
            }
            for (; lfo < 3; lfo++) {
                setLfoRate(lfo, this.modeBytes[lfo]);
            }
            setArpRate(this.arpRate);
        }
    }

    public String formatOscAVariant(int param) {
        this.sharedVoice.updateModulation(param);
        return this.sharedVoice.layersA[0].formatSliderValue(param);
    }

    /**
     * Turns the arpeggiator on or off. sequencing changes only when the result of enabled &&
     * !arpSuspended differs from before, and the actual switch waits for process through
     * pendingChange.
     */
    public final void setArpEnabled(boolean enabled) {
        this.arpEnabled = enabled;
        boolean active;
        if (enabled && !this.arpSuspended) {
            active = true;
        } else {
            active = false;
        }
        if (this.sequencing != active) {
            this.sequencing = active;
            this.pendingChange = true;
        }
    }

    public final void setSemitoneMode(boolean enabled) {
        this.semitoneMode = enabled;
        for (SynthVoice voice : this.voices) {
            voice.layerBController.setHardSync(enabled);
        }
    }

    /**
     * Shows the glide rate for the raw param in st/s, with 0, 1 or 2 decimals depending on size.
     */
    public String formatGlideRate(int param) {
        float exponent = glideExponent(param);
        float rate = (float) pow(SEMITONE_BASE, exponent);
        if (rate >= 100.0f) {
            return (int) MathUtil.round(rate, 0) + "st/s";
        }
        if (rate >= 10.0f) {
            return MathUtil.round(rate, 1) + "st/s";
        }
        return MathUtil.round(rate, 2) + "st/s";
    }

    /**
     * A different pattern resets the position; setting the same pattern leaves it.
     */
    public final void setArpStep(byte value) {
        if (value != this.arpStep) {
            this.arpStep = value;
            this.sequencer.resetPosition(value, this.arpRange);
        }
    }

    public final void setCoarseTune(byte value) {
        this.coarseTune = value;
        int amount = applyModulation(28, value, modulationDepth, envelopeStretch);
        for (SynthVoice voice : this.voices) {
            voice.setLayerBSemitone(amount);
        }
    }

    public String formatLfoRate(int index, int param) {
        if (this.modeFlags[index]) {
            return DIVISION_NAMES[syncedLfoIndex(param)];
        }
        return FormatUtils.format(lfoRateHz(param));
    }

    /**
     * The value is only stored; NoteSequencer.advance wraps octaves against the new range at its
     * next step.
     */
    public final void setArpRange(byte value) {
        this.arpRange = value;
    }

    public final void setFineTune(byte value) {
        this.fineTune = value;
        int amount = applyModulation(29, value, modulationDepth, envelopeStretch);
        for (SynthVoice voice : this.voices) {
            voice.setLayerBFine(amount);
        }
    }

    public float getLfoRate(int index) {
        return this.modeFloats[index];
    }

    /**
     * Chord capture suspends the arpeggiator. sequencing follows arpEnabled && !suspended, and a
     * change is deferred to process.
     */
    public final void setArpSuspended(boolean suspended) {
        this.arpSuspended = suspended;
        boolean active;
        if (this.arpEnabled && !suspended) {
            active = true;
        } else {
            active = false;
        }
        if (this.sequencing != active) {
            this.sequencing = active;
            this.pendingChange = true;
        }
    }

    public final void setWaveformB(byte value) {
        this.waveformB = value;
        for (SynthVoice voice : this.voices) {
            voice.setLayerBOctave(value);
        }
        this.sharedVoice.setLayerBOctave(value);
    }

    /**
     * Display only: sets the raw param / 100 on sharedVoice, without modulation, and reads its
     * display text.
     */
    public String formatDetune(int param) {
        this.sharedVoice.setAmount(param / 100.0f);
        return this.sharedVoice.getDisplayValue();
    }

    /**
     * Parameter 37. Synced rates come from stepTable at syncedArpIndex and free rates from
     * arpRateHz; timing is rescaled only when the frequency actually changed.
     */
    public final void setArpRate(byte value) {
        this.arpRate = value;
        boolean synced = this.arpSync;
        byte depth = this.modulationDepth;
        float frequency;
        if (synced) {
            int index = syncedArpIndex(applyModulation(37, value, depth, envelopeStretch));
            frequency = this.stepTable[index];
        } else {
            frequency = arpRateHz(applyModulation(37, value, depth, envelopeStretch));
        }
        float previous = this.arpFrequency;
        this.arpFrequency = frequency;
        if (frequency != previous) {
            updateArpTiming(false);
        }
    }

    public final void setWaveformA(byte value) {
        this.waveformA = value;
        for (SynthVoice voice : this.voices) {
            voice.setLayerBWaveform(value);
        }
        this.sharedVoice.setLayerBWaveform(value);
    }

    /**
     * Getters read voices[0], because every setter sends the same value to all voices.
     */
    public int getEnvCurve(int index) {
        return ((EnvelopeGenerator) this.voices[0].modulators[index]).getCurve();
    }

    /**
     * On a change, setArpRate runs again so the rate switches between the table and the curve.
     */
    public final void setArpSync(boolean enabled) {
        if (enabled != this.arpSync) {
            this.arpSync = enabled;
            setArpRate(this.arpRate);
        }
    }

    public final void setPhaseReset(boolean enabled) {
        this.phaseReset = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setSyncEnabled(enabled);
        }
    }

    public int getEnvLoopMode(int index) {
        return ((EnvelopeGenerator) this.voices[0].modulators[index]).getLoopMode();
    }

    /**
     * Null and one-entry arrays are ignored, and the previous offsets stay in place.
     */
    public void setStreamOffsets(int[] offsets) {
        if (offsets != null && offsets.length > 1) {
            this.streamOffsets = offsets;
        }
    }

    public final void setPitchOffset(byte value) {
        this.pitchOffset = value;
        float amount = applyModulation(30, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.setBrightness(amount);
        }
    }

    public int getAmpEnvCurve() {
        return this.voices[0].ampEnvelope.getCurve();
    }

    public final void setAuxEnvCurve(byte value) {
        this.auxEnvCurve = value;
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setCurve(value);
        }
    }

    /**
     * Parameter 41. Positive values are scaled by shiftUpRange and negative ones by
     * shiftDownRange, both divided by 100: 50 with a range of 2 gives 1.0, and -100 with a range
     * of 1 gives -1.0. The value is not modulated.
     */
    public void setPitchBend(byte value) {
        this.pitchBend = value;
        float bend;
        if (value > 0) {
            bend = value / 100.0f * shiftUpRange;
        } else if (value >= 0) {
            bend = 0.0f;
        } else {
            bend = value / 100.0f * shiftDownRange;
        }
        for (SynthVoice voice : this.voices) {
            voice.setPitchBend(bend);
        }
    }

    /**
     * Next pattern index, wrapping from 3 back to 0.
     */
    public int nextArpStep() {
        int next = this.arpStep + 1;
        return next > 3 ? 0 : next;
    }

    public final void setAuxEnvAttack(byte value) {
        this.auxEnvAttack = value;
        float attack = paramToAttackMs(applyModulation(53, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setAttack(attack);
        }
    }

    /**
     * Parameter 52, mapped from 0.02 at 0 to 1.0 at 100; 50 gives 0.51.
     */
    public final void setPulseWidth(byte value) {
        this.pulseWidth = value;
        float width = applyModulation(52, value, modulationDepth, envelopeStretch) / 100.0f * 0.98f + 0.02f;
        for (SynthVoice voice : this.voices) {
            voice.setAllDelay(width);
        }
    }

    /**
     * Next octave range, wrapping from 4 back to 1.
     */
    public int nextArpRange() {
        int next = this.arpRange + 1;
        if (next > 4) {
            return 1;
        }
        return next;
    }

    public final void setAuxEnvDecay(byte value) {
        this.auxEnvDecay = value;
        float decay = paramToDecayMs(applyModulation(54, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setDecay(decay);
        }
    }

    /**
     * Parameter 0: the modulated value divided by 100 becomes each voice's level limit.
     */
    public final void setVolume(byte value) {
        this.volume = value;
        float level = applyModulation(0, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.setLevelLimit(level);
        }
    }

    public int getAuxEnvCurve() {
        return this.voices[0].auxEnvelope.getCurve();
    }

    public final void setAuxEnvEnabled(boolean enabled) {
        this.auxEnvEnabled = enabled;
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setInverted(enabled);
        }
    }

    public final void setNoiseColor(byte value) {
        this.noiseColor = value;
        for (SynthVoice voice : this.voices) {
            voice.setOscMode(value);
        }
    }

    public int getFilterEnvCurve() {
        return this.voices[0].filterEnvelope.getCurve();
    }

    public final void setAuxEnvAmount(byte value) {
        this.auxEnvAmount = value;
        float amount = applyModulation(57, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setAmount(amount);
        }
    }

    /**
     * Next glide mode, wrapping from 2 back to 0.
     */
    public int nextGlideMode() {
        int next = this.glideMode + 1;
        return next > 2 ? 0 : next;
    }

    public final void setAuxEnvRelease(byte value) {
        this.auxEnvRelease = value;
        float release = paramToDecayMs(applyModulation(56, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setRelease(release);
        }
    }

    public final void setAntiAlias(boolean enabled) {
        this.antiAlias = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setVibratoEnabled(enabled);
        }
    }

    public int getLfoShape(int index) {
        return ((Oscillator) this.voices[0].modulators[index]).getShape();
    }

    public final void setAuxEnvSustain(byte value) {
        this.auxEnvSustain = value;
        float sustain = applyModulation(55, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.auxEnvelope.setSustain(sustain);
        }
    }

    /**
     * Parameter 35 goes to the single shared vibrato oscillator, not to the voices.
     */
    public final void setVibratoDepth(byte value) {
        this.vibratoDepth = value;
        float depth = applyModulation(35, value, modulationDepth, envelopeStretch) / 100.0f;
        this.vibratoLfo.setAmount(depth);
    }

    public int getVoiceFilterType() {
        return this.voices[0].layerAController.nextEngine();
    }

    public final void setVelocityToFilter(boolean enabled) {
        this.velocityToFilter = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setLayerBEnabled(enabled);
        }
    }

    /**
     * Parameter 34: 4 Hz at 0 up to 8 Hz at 100, set on the shared vibrato oscillator.
     */
    public final void setVibratoRate(byte value) {
        this.vibratoRate = value;
        float rate = paramToVibratoRate(applyModulation(34, value, modulationDepth, envelopeStretch));
        this.vibratoLfo.setFrequency(rate);
    }

    public int getVoiceFilterSlope() {
        return this.voices[0].layerAController.getStage();
    }

    public final void setFilterEnvCurve(byte value) {
        this.filterEnvCurve = value;
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setCurve(value);
        }
    }

    /**
     * Starts a capture. The arpeggiator stays suspended until finishChordCapture, and fromKeys
     * chooses typed notes (chordRecorder) over the streams still playing when the capture
     * finishes.
     */
    public void startChordCapture(boolean fromKeys) {
        setArpSuspended(true);
        this.capturingChord = true;
        this.recordChord = fromKeys;
        this.chordRecorder.reset();
    }

    @Override
    public byte getLow(int index) {
        switch (index) {
            case 0:
                return this.volume;
            case 1:
                return this.stereoProcessor.level;
            case 2:
                return this.stereoProcessor.pan;
            case 3:
                return masterLevel;
            case 4:
                return this.modeBytes[0];
            case 5:
                return this.levelBytes[0];
            case 6:
                return this.modeBytes[1];
            case 7:
                return this.levelBytes[1];
            case 8:
                return this.modeBytes[2];
            case 9:
                return this.levelBytes[2];
            case 10:
                return this.coarseValues[3];
            case 11:
                return this.fineValues[3];
            case 12:
                return this.levelBytes[3];
            case 13:
                return this.coarseValues[4];
            case 14:
                return this.fineValues[4];
            case 15:
                return this.levelBytes[4];
            case 16:
                return this.ampAttack;
            case 17:
                return this.ampDecay;
            case 18:
                return this.ampSustain;
            case 19:
                return this.ampRelease;
            case 20:
                return this.outputGain;
            case 21:
                return this.filterEnvAttack;
            case 22:
                return this.filterEnvDecay;
            case 23:
                return this.filterEnvSustain;
            case 24:
                return this.filterEnvRelease;
            case 25:
                return this.filterEnvAmount;
            case 26:
                return this.drive;
            case 27:
                return this.crush;
            case 28:
                return this.coarseTune;
            case 29:
                return this.fineTune;
            case 30:
                return this.pitchOffset;
            case 31:
                return this.detune;
            case 32:
                return this.oscAShape;
            case 33:
                return this.oscAVariant;
            case 34:
                return this.vibratoRate;
            case 35:
                return this.vibratoDepth;
            case 36:
                return this.glideRate;
            case 37:
                return this.arpRate;
            case 38:
                return this.coarseValues[5];
            case 39:
                return this.fineValues[5];
            case 40:
                return this.levelBytes[5];
            case 41:
                return this.pitchBend;
            case 42:
                return (byte) effectChain.getFirstLevel();
            case 43:
                return (byte) effectChain.getFirstTone();
            case 44:
                return (byte) effectChain.getFirstDriveSetting();
            case 45:
                return (byte) effectChain.getSecondLevel();
            case 46:
                return (byte) effectChain.getSecondTone();
            case 47:
                return (byte) effectChain.getSecondDriveSetting();
            case 48:
                return (byte) effectChain.getThirdLevel();
            case 49:
                return (byte) effectChain.getThirdTone();
            case 50:
                return (byte) effectChain.getThirdDriveSetting();
            case 51:
                return (byte) effectChain.getVolumeSetting();
            case 52:
                return this.pulseWidth;
            case 53:
                return this.auxEnvAttack;
            case 54:
                return this.auxEnvDecay;
            case 55:
                return this.auxEnvSustain;
            case 56:
                return this.auxEnvRelease;
            case 57:
                return this.auxEnvAmount;
            case 58:
                return this.oscBShape;
            case 59:
                return this.oscBVariant;
            case 60:
                return this.modulationDepth;
            case 61:
                return this.envelopeStretch;
            default:
                Logger.log("ERROR: The parameter: ", index, " is not supported for this audiSource!");
                return 0;
        }
    }

    public int getTuningCoarse() {
        return this.voices[0].layerBController.nextEngine();
    }

    public final void setFilterEnvAttack(byte value) {
        this.filterEnvAttack = value;
        float attack = paramToAttackMs(applyModulation(21, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setAttack(attack);
        }
    }

    /**
     * Streams are let go with stopAfter(0), whereas stopAll uses finish and killAllVoices resets
     * them (execute). A RuntimeException ends the loop early, but the timer is still cleared when
     * asked.
     */
    public void releaseAll(boolean clearTimer) {
        if (this.sequencing) {
            this.sequencer.clear();
        }
        this.heldNotes.clear();
        try {
            Iterator streams = this.streamPool.activeReverseIterator();
            while (streams.hasNext()) {
                ((SynthStream) streams.next()).stopAfter(0);
            }
        } catch (RuntimeException e) {
        }
        if (clearTimer) {
            this.noteTimer.clear();
        }
    }

    public int getTuningFine() {
        return this.voices[0].layerBController.getStage();
    }

    public final void setFilterEnvDecay(byte value) {
        this.filterEnvDecay = value;
        float decay = paramToDecayMs(applyModulation(22, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setDecay(decay);
        }
    }

    /**
     * Clears the arpeggiator and held notes, then finishes every active stream in reverse pool
     * order. A RuntimeException ends the loop early; the timer is cleared only when asked.
     */
    public void stopAll(boolean clearTimer) {
        if (this.sequencing) {
            this.sequencer.clear();
        }
        this.heldNotes.clear();
        try {
            Iterator streams = this.streamPool.activeReverseIterator();
            while (streams.hasNext()) {
                ((SynthStream) streams.next()).finish();
            }
        } catch (RuntimeException e) {
        }
        if (clearTimer) {
            this.noteTimer.clear();
        }
    }

    /**
     * Adds the envelope to one of the two lists that init handed to every voice.
     */
    public void addEnvelope(EnvelopeSettings envelope, int queueIndex) {
        this.outputQueues[queueIndex].add(envelope);
    }

    public int getTuningRange() {
        return this.voices[0].layerBController.getTuningMode();
    }

    public final void setFilterEnvEnabled(boolean enabled) {
        this.filterEnvEnabled = enabled;
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setInverted(enabled);
        }
    }

    /**
     * Turns a raw parameter value into the one sent to the voices. Decay and release indices are
     * first stretched toward 90, then paramModulation[index] × depth / 100 is added and the result
     * clamped. Example: amp decay 30 with stretch 50 becomes 30 + 60·50/100 = 60, and a modulation
     * entry of 50 at depth 40 then makes it 80.
     */
    public int applyModulation(int index, int baseValue, int depth, int stretch) {
        int value = baseValue;
        if (stretch != 0) {
            // decay and release times are stretched towards 90
            boolean stretchable = (index == 17
                    || index == 19
                    || index == 22
                    || index == 24
                    || index == 54
                    || index == 56);
            // Values at or above 90 are left alone, so stretching never lowers a value.
            if (stretchable && value < 90) {
                value = value + (90 - value) * stretch / 100;
            }
        }

        if (depth != 0 && this.paramModulation != null) {
            // A missing entry reads as 0, and the value is then returned unclamped.
            int modulation = this.paramModulation.get(index, 0);
            if (modulation != 0) {
                int minValue = 0;
                int maxValue = 100;
                // Clamping ranges: index 30 is -100..100, indices 28 and 29 are -63..63, all
                // others 0..100.
                if (index == 30) {
                    minValue = -100;
                } else if (index == 28 || index == 29) {
                    minValue = -63;
                    maxValue = 63;
                }
                // Integer division truncates toward zero: an entry of -30 at depth 50 subtracts
                // 15, and 95 + 50·40/100 = 115 is clamped to 100.
                value = value + modulation * depth / 100;
                if (value > maxValue) {
                    return maxValue;
                }
                if (value < minValue) {
                    return minValue;
                }
            }
        }

        return value;
    }

    public int getLayerCount() {
        return this.voices[0].nextModeIndex();
    }

    public final void setFilterEnvAmount(byte value) {
        this.filterEnvAmount = value;
        float amount = applyModulation(25, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setAmount(amount);
        }
    }

    /**
     * The pattern and clock restart only while the arpeggiator is tempo-synced.
     */
    public void restartArpIfSynced() {
        if (this.arpSync) {
            restartArp(true);
        }
    }

    /**
     * Display only: copies semitoneMode to sharedVoice and sets the raw param before reading the
     * label.
     */
    public String formatCoarseTune(int param) {
        this.sharedVoice.layerBController.setHardSync(this.semitoneMode);
        this.sharedVoice.setLayerBSemitone(param);
        return this.sharedVoice.layerBController.getPrimaryLabel();
    }

    public final void setFilterEnvRelease(byte value) {
        this.filterEnvRelease = value;
        float release = paramToDecayMs(applyModulation(24, value, modulationDepth, envelopeStretch));
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setRelease(release);
        }
    }

    /**
     * Resets only a tempo-synced LFO whose phase mode is 0, together with its saved mono phase.
     */
    public void resetLfoPhase(int index) {
        if (this.modeFlags[index] && this.lockStates[index] == 0) {
            float[] phases = this.heldNotes.lfoPhases;
            if (phases != null) {
                phases[index] = 0.0f;
            }
            for (SynthVoice voice : this.voices) {
                ((Oscillator) voice.modulators[index]).resetPhase();
            }
        }
    }

    public String formatFineTune(int param) {
        this.sharedVoice.layerBController.setHardSync(this.semitoneMode);
        this.sharedVoice.setLayerBFine(param);
        return this.sharedVoice.layerBController.getSecondaryLabel();
    }

    public final void setFilterEnvSustain(byte value) {
        this.filterEnvSustain = value;
        float sustain = applyModulation(23, value, modulationDepth, envelopeStretch) / 100.0f;
        for (SynthVoice voice : this.voices) {
            voice.filterEnvelope.setSustain(sustain);
        }
    }

    /**
     * Applies the same rule as resetLfoPhase to all three LFOs.
     */
    public void resetLfoPhases() {
        for (int lfo = 0; lfo < 3; lfo++) {
            if (this.modeFlags[lfo] && this.lockStates[lfo] == 0) {
                float[] phases = this.heldNotes.lfoPhases;
                if (phases != null) {
                    phases[lfo] = 0.0f;
                }
                for (SynthVoice voice : this.voices) {
                    ((Oscillator) voice.modulators[lfo]).resetPhase();
                }
            }
        }
    }

    public final void setKeyTracking(boolean enabled) {
        this.keyTracking = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setLayerAEnabled(enabled);
        }
    }

    public final void updateMixGain() {
        this.mixer.setGain(this.mixGain);
    }

    @Override
    public byte getHigh(int index) {
        switch (index) {
            case 0:
                return (byte) (muted ? 1 : 0);
            case 1:
                return this.keyBytes[0];
            case 2:
                return (byte) (this.enabledFlags[0] ? 1 : 0);
            case 3:
                return this.lockStates[0];
            case 4:
                return this.gains[0];
            case 5:
                return (byte) (this.modeFlags[0] ? 1 : 0);
            case 6:
                return this.keyBytes[1];
            case 7:
                return (byte) (this.enabledFlags[1] ? 1 : 0);
            case 8:
                return this.lockStates[1];
            case 9:
                return this.gains[1];
            case 10:
                return (byte) (this.modeFlags[1] ? 1 : 0);
            case 11:
                return this.keyBytes[2];
            case 12:
                return (byte) (this.enabledFlags[2] ? 1 : 0);
            case 13:
                return this.lockStates[2];
            case 14:
                return this.gains[2];
            case 15:
                return (byte) (this.modeFlags[2] ? 1 : 0);
            case 16:
                return this.ranges[3];
            case 17:
                return this.rangeBytes[3];
            case 18:
                return (byte) (this.enabledFlags[3] ? 1 : 0);
            case 19:
                return this.gains[3];
            case 20:
                return this.ranges[4];
            case 21:
                return this.rangeBytes[4];
            case 22:
                return (byte) (this.enabledFlags[4] ? 1 : 0);
            case 23:
                return this.gains[4];
            case 24:
                return this.ampEnvCurve;
            case 25:
                return this.filterEnvCurve;
            case 26:
                return this.filterType;
            case 27:
                return (byte) (this.filterKeyTrack ? 1 : 0);
            case 28:
                return this.filterSlope;
            case 29:
                return this.waveformA;
            case 30:
                return (byte) (this.semitoneMode ? 1 : 0);
            case 31:
                return this.noiseType;
            case 32:
                return this.waveformB;
            case 33:
                return this.waveformC;
            case 34:
                return (byte) (this.phaseReset ? 1 : 0);
            case 35:
                return this.voiceMode;
            case 36:
                return (byte) (this.antiAlias ? 1 : 0);
            case 37:
                return (byte) (this.chordMode ? 1 : 0);
            case 38:
                return this.glideMode;
            case 39:
                return (byte) (this.arpEnabled ? 1 : 0);
            case 40:
                return this.arpStep;
            case 41:
                return this.arpRange;
            case 42:
                return (byte) (this.arpSync ? 1 : 0);
            case 43:
                return this.octaveShift;
            case 44:
                return (byte) (this.keyTracking ? 1 : 0);
            case 45:
                return (byte) (this.filterEnvEnabled ? 1 : 0);
            case 46:
                return this.ranges[5];
            case 47:
                return this.rangeBytes[5];
            case 48:
                return (byte) (this.enabledFlags[5] ? 1 : 0);
            case 49:
                return this.gains[5];
            case 50:
                return (byte) (this.monoMode ? 1 : 0);
            case 51:
                return (byte) (effectChain.firstEnabled ? 1 : 0);
            case 52:
                return (byte) (effectChain.secondEnabled ? 1 : 0);
            case 53:
                return (byte) (effectChain.thirdEnabled ? 1 : 0);
            case 54:
                return (byte) effectChain.firstMode;
            case 55:
                return (byte) effectChain.thirdMode;
            case 56:
                return 0;
            case 57:
                return this.noiseColor;
            case 58:
                return this.waveformD;
            case 59:
                return (byte) (this.velocityToFilter ? 1 : 0);
            case 60:
                return (byte) (this.velocityToAmp ? 1 : 0);
            case 61:
                return this.auxEnvCurve;
            case 62:
                return (byte) (this.auxEnvEnabled ? 1 : 0);
            case 63:
                return (byte) (this.ringMod ? 1 : 0);
            case 64:
                return (byte) (this.fmEnabled ? 1 : 0);
            case 65:
                return (byte) (effectChain.bypassed ? 1 : 0);
            default:
                Logger.log("ERROR: The static parameter: ", index, " is not supported for this audiSource!");
                return 0;
        }
    }

    /**
     * 12 becomes "+/-12".
     */
    public String formatSignedValue(int amount) {
        return "+/-" + String.valueOf(amount);
    }

    /**
     * modulationDepth is passed as both depth and stretch, but index 58 is not stretched, so only
     * the depth use has an effect.
     */
    public final void setOscBShape(byte value) {
        this.oscBShape = value;
        byte depth = this.modulationDepth;
        int shape = applyModulation(58, value, depth, depth);
        for (SynthVoice voice : this.voices) {
            voice.setLayerBDecay(shape);
        }
    }

    public String formatVibratoRate(int param) {
        return FormatUtils.format(paramToVibratoRate(param));
    }

    public final void setVelocityToAmp(boolean enabled) {
        this.velocityToAmp = enabled;
        for (SynthVoice voice : this.voices) {
            voice.setRetrigger(enabled);
        }
    }

    /**
     * process calls this when sequencing has just turned off. It stops all streams, plays every
     * note still in the arpeggiator directly on channel 0, then empties it.
     */
    public final void flushSequencedNotes() {
        Iterator streams = this.streamPool.activeIterator();
        while (streams.hasNext()) {
            ((SynthStream) streams.next()).stopAfter(0);
        }
        NoteList notes = this.sequencer.notes;
        int count = notes.count;
        NoteEvent[] items = notes.items;
        for (int index = 0; index < count; index++) {
            NoteEvent event = items[index];
            playNote(event.note, event.velocity, 0);
        }
        this.sequencer.clear();
    }

    /**
     * Falls linearly from 72 at param 0 to 1 at param 100; pow(SEMITONE_BASE, exponent) turns it
     * into the glide rate.
     */
    public float glideExponent(int param) {
        return param * -71.0f / 100.0f + 72.0f;
    }

    public final void setOscBVariant(byte value) {
        this.oscBVariant = value;
        int variant = applyModulation(59, value, modulationDepth, envelopeStretch);
        for (SynthVoice voice : this.voices) {
            voice.setLayerBHold(variant);
        }
    }

    public final void setModTarget(int index, byte target) {
        this.gains[index] = target;
        for (SynthVoice voice : this.voices) {
            voice.setModTarget(index, target);
        }
    }

    /**
     * Resets the arpeggiator, the held notes, every stream through execute, and the timer; the
     * warm-up thread calls it at its end.
     */
    public void killAllVoices() {
        if (this.sequencing) {
            this.sequencer.clear();
        }
        this.heldNotes.clear();
        try {
            Iterator streams = this.streamPool.activeReverseIterator();
            while (streams.hasNext()) {
                ((SynthStream) streams.next()).execute();
            }
        } catch (RuntimeException e) {
        }
        this.noteTimer.clear();
    }

    public final void setWaveformD(byte value) {
        this.waveformD = value;
        for (SynthVoice voice : this.voices) {
            voice.setLayerBFilterMode(value);
        }
        this.sharedVoice.setLayerBFilterMode(value);
    }

    /**
     * Turns arpFrequency into a step length, rounding 1e9 / frequency to whole nanoseconds. With
     * reset, a full step is already gathered, so the next process call fires at once; otherwise
     * the progress into the current step keeps its fraction.
     */
    public final void updateArpTiming(boolean reset) {
        long previous = this.timeNanos;
        long step = (long) (1E09 / this.arpFrequency + 0.5);
        this.timeNanos = step;
        if (reset) {
            this.timeAccum = step;
            return;
        }
        if (step != previous) {
            // Keeps the same fraction of a step: 62,500,000 ns gathered out of a 125,000,000 ns
            // step becomes 31,250,000 ns when the step halves.
            this.timeAccum = this.timeAccum * step / previous;
        }
    }

    public boolean isCapturingChord() {
        return this.capturingChord;
    }

    public final void setOscAShape(byte value) {
        this.oscAShape = value;
        int shape = applyModulation(32, value, modulationDepth, envelopeStretch);
        for (SynthVoice voice : this.voices) {
            voice.setLayerADecay(shape);
        }
    }

    /**
     * Joins with commas and no spaces: {0, 4, 7} gives "0,4,7".
     */
    public final String formatOffsets(int[] offsets) {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < offsets.length; index++) {
            if (index != 0) {
                buffer.append(',');
            }
            buffer.append(offsets[index]);
        }
        return buffer.toString();
    }

    public final void setOscAVariant(byte value) {
        this.oscAVariant = value;
        int variant = applyModulation(33, value, modulationDepth, envelopeStretch);
        for (SynthVoice voice : this.voices) {
            voice.updateModulation(variant);
        }
    }

    /**
     * Moves an existing stream, or its whole chord, to newNote instead of starting a new one. With
     * glide on, the slide starts at the stream's current pitch: going from 220 Hz to a 440 Hz note
     * the ratio is 2, so the start is 440 / 2 = 220 Hz. With glide off, start and target are
     * equal.
     */
    public void retuneStream(SynthStream recentStream, int newNote, int channel) {
        float pitchRatio;
        boolean useRatio;
        if (this.glideMode != 0) {
            pitchRatio = noteFrequency(newNote) / recentStream.synth.pitchHz;
            useRatio = true;
        } else {
            pitchRatio = 1.0f;
            useRatio = false;
        }

        // In chord mode every active stream that shares the root's noteId is moved: noteId becomes
        // newNote and layer becomes stream.velocity + newNote.
        if (this.chordMode) {
            int rootNote = recentStream.noteId;
            Iterator streams = this.streamPool.activeIterator();
            while (streams.hasNext()) {
                SynthStream stream = (SynthStream) streams.next();
                if (stream.noteId == rootNote) {
                    stream.noteId = newNote;
                    float frequency = noteFrequency(stream.layer = stream.velocity + newNote);
                    boolean mono = this.monoMode;
                    if (useRatio) {
                        float startFrequency = frequency / pitchRatio;
                        // Mono mode ramps with rampPan, except in glide mode 2; the other cases
                        // use rampVolume. Both receive the start frequency, the target frequency
                        // and the channel.
                        if (mono && this.glideMode != 2) {
                            stream.rampPan(startFrequency, frequency, channel);
                            continue;
                        }
                        stream.rampVolume(startFrequency, frequency, channel);
                        continue;
                    }
                    if (mono) {
                        stream.rampPan(frequency, frequency, channel);
                        continue;
                    }
                    stream.rampVolume(frequency, frequency, channel);
                }
            }
        } else {
            recentStream.noteId = newNote;
            float frequency = noteFrequency(newNote);
            boolean mono = this.monoMode;
            if (useRatio) {
                float startFrequency = frequency / pitchRatio;
                if (mono && this.glideMode != 2) {
                    recentStream.rampPan(startFrequency, frequency, channel);
                } else {
                    recentStream.rampVolume(startFrequency, frequency, channel);
                }
            } else if (mono) {
                recentStream.rampPan(frequency, frequency, channel);
            } else {
                recentStream.rampVolume(frequency, frequency, channel);
            }
        }

        // Only polyphonic glide keeps the retuned stream as a glide source for the next group of
        // notes.
        if (useRatio && !this.monoMode) {
            this.recentStreams.add(recentStream);
        }
    }

    /**
     * Converts a note number to Hz through PitchUtil, then multiplies by the octave-shift factor;
     * a shift of 1 doubles it.
     */
    public final float noteFrequency(int note) {
        return PitchUtil.noteToFrequency(note) * this.octaveFactor;
    }

    /**
     * A new glide mode clears the glide history, so no stream from the old mode serves as a
     * source.
     */
    public final void setGlideMode(byte mode) {
        if (mode != this.glideMode) {
            this.glideMode = mode;
            this.recentStreams.clear();
        }
    }

    /**
     * Free-running LFO rate: MathTables2.rateCurve applied twice, scaled by 261.62/100, plus 0.01
     * Hz.
     */
    public float lfoRateHz(int param) {
        return MathTables2.rateCurve(MathTables2.rateCurve(param)) * 261.62f / 100.0f + 0.01f;
    }

    /**
     * Parameter 36 goes through glideExponent and pow(SEMITONE_BASE, ...) to every voice.
     */
    public final void setGlideRate(byte value) {
        this.glideRate = value;
        float exponent = glideExponent(applyModulation(36, value, modulationDepth, envelopeStretch));
        float rate = (float) pow(SEMITONE_BASE, exponent);
        for (SynthVoice voice : this.voices) {
            voice.setGlideRate(rate);
        }
    }

    /**
     * Releases a key. In mono mode outside a capture, the held list decides: releasing a key other
     * than the sounding one only updates the list, and releasing the sounding one retunes the
     * stream to the last held key if one remains. Otherwise every active stream with that noteId
     * is finished.
     */
    public void releaseNote(int note, int velocity) {
        Iterator streams = this.streamPool.activeIterator();
        if (this.monoMode && !this.capturingChord && this.heldNotes.isHolding()) {
            SynthStream current = this.heldNotes.getCurrent();
            this.heldNotes.release(note);
            // The sounding stream belongs to another key, so it keeps playing.
            if (current.noteId != note) {
                return;
            }
            if (current.isPlaying()) {
                // fall back to the most recent key that is still held
                int nextNote = this.heldNotes.getLatestNote();
                if (nextNote != -1) {
                    if (nextNote != current.noteId) {
                        retuneStream(current, nextNote, velocity);
                        return;
                    }
                    return;
                }
            }
        }
        while (streams.hasNext()) {
            SynthStream stream = (SynthStream) streams.next();
            if (stream.noteId == note) {
                // The note is let go: its envelopes release (stopAfter leaves a held envelope up)
                stream.finish();
            }
        }
    }

    /**
     * Maps 0..100 to a division index running from 13 down to 0: param 0 gives 13 ("1/1"), 50
     * gives 6 ("1/6") and 100 gives 0 ("1/64"), so higher values pick shorter divisions.
     */
    public int syncedArpIndex(int param) {
        int step = (int) (param * 14.0f / 100.0f);
        return 13 - (step >= 14 ? 13 : step);
    }

    /**
     * Stores the new depth and re-applies each parameter that has a paramModulation entry, so the
     * voices get values at the new depth.
     */
    public final void setModulationDepth(byte depth) {
        this.modulationDepth = depth;
        SparseIntArray2 modulation = this.paramModulation;
        int[] keys = modulation.keys;
        int size = modulation.size;
        for (int index = 0; index < size; index++) {
            applyParameter(keys[index]);
        }
    }

    /**
     * Starts a note directly, without the arpeggiator. It picks modulator start values, then
     * chooses a legato retune, a glide or a plain start, and starts one stream or one per chord
     * offset. It returns without starting a stream when the pool yields none or note is -1.
     */
    public void playNote(int note, int velocity, int channel) {
        // A gap longer than maxLatency since the last tracked stream turns the previous group into
        // the glide sources.
        this.recentStreams.swap(this.samplesSinceNote);
        Iterator streams = this.streamPool.activeIterator();
        float[] lfoPhases;
        // New streams take their modulator values from the first active stream; failing that, mono
        // mode uses the values saved at the last release, and otherwise null.
        if (streams.hasNext()) {
            lfoPhases = ((SynthStream) streams.next()).synth.getModulatedValues();
        } else if (this.monoMode) {
            lfoPhases = this.heldNotes.lfoPhases;
        } else {
            lfoPhases = null;
        }
        boolean capturing = this.capturingChord;
        int offsetIndex = 0;
        float pitchRatio;
        boolean useRatio;
        boolean trackStream;
        if (!capturing) {
            if (this.monoMode) {
                // Mono legato: while the held stream still plays, the new key retunes it and joins
                // the held list instead of starting a stream.
                if (this.heldNotes.isHolding()) {
                    SynthStream held = this.heldNotes.getCurrent();
                    if (held.isPlaying()) {
                        retuneStream(held, note, channel);
                        this.heldNotes.add(note);
                        return;
                    }
                    useRatio = false;
                    trackStream = false;
                    pitchRatio = 1.0f;
                } else if (this.glideMode != 1) {
                    useRatio = false;
                    trackStream = false;
                    pitchRatio = 1.0f;
                } else {
                    float frequency = noteFrequency(note);
                    float fromFrequency;
                    if (this.recentStreams.hasStreams()) {
                        fromFrequency = this.recentStreams.take().synth.pitchHz;
                    } else {
                        fromFrequency = frequency;
                    }
                    // pitchRatio = target / source, for example 440 / 220 = 2; the stream then
                    // starts at 440 / 2 = 220 Hz.
                    pitchRatio = frequency / fromFrequency;
                    useRatio = true;
                    trackStream = true;
                }
            } else {
                // Polyphonic glide mode 2 retunes the next stream of the previous group if it
                // still plays. A stopped one is removed anyway, and a new stream starts without
                // glide but is tracked.
                byte mode = this.glideMode;
                if (mode == 2) {
                    if (this.recentStreams.hasStreams()) {
                        SynthStream last = this.recentStreams.take();
                        if (last.isPlaying()) {
                            retuneStream(last, note, channel);
                            return;
                        }
                    }
                    useRatio = false;
                    pitchRatio = 1.0f;
                    trackStream = true;
                } else if (mode != 1) {
                    useRatio = false;
                    trackStream = false;
                    pitchRatio = 1.0f;
                } else {
                    float frequency = noteFrequency(note);
                    float fromFrequency;
                    if (this.recentStreams.hasStreams()) {
                        fromFrequency = this.recentStreams.take().synth.pitchHz;
                    } else {
                        fromFrequency = frequency;
                    }
                    pitchRatio = frequency / fromFrequency;
                    useRatio = true;
                    trackStream = true;
                }
            }
        } else {
            useRatio = false;
            trackStream = false;
            pitchRatio = 1.0f;
        }

        // Chord mode starts one stream per offset, up to voiceCount. For example, offsets {0, 4,
        // 7} on note 60 start streams at 60, 64 and 67, each started with 60 as its note.
        if (this.chordMode && !this.capturingChord) {
            int[] offsets = this.streamOffsets;
            int length = offsets.length;
            int count = this.voiceCount;
            int streamCount = length < count ? offsets.length : count;
            float gain = velocityScale(velocity);
            for (; offsetIndex < streamCount; offsetIndex++) {
                int offset = offsets[offsetIndex];
                // If the pool runs out partway, the remaining offsets are skipped and the method
                // returns.
                SynthStream stream = (SynthStream) this.streamPool.obtainRecycled();
                if (stream == null || note == -1) {
                    return;
                }
                int playedNote = note + offset;
                float frequency = noteFrequency(playedNote);
                if (useRatio) {
                    stream.start(note, frequency / pitchRatio, frequency, offset, playedNote, velocity, gain, lfoPhases, channel);
                } else {
                    stream.start(note, frequency, frequency, offset, playedNote, velocity, gain, lfoPhases, channel);
                }
                // Only the offset-0 stream is tracked for glide and held as the mono stream.
                if (offset == 0) {
                    if (trackStream) {
                        this.recentStreams.add(stream);
                    }
                    if (this.monoMode) {
                        this.heldNotes.hold(stream);
                    }
                }
            }
            return;
        }

        SynthStream stream = (SynthStream) this.streamPool.obtainRecycled();
        if (stream != null && note != -1) {
            // When capturing from keys, the note is recorded and also played. Once the recorder
            // holds as many distinct offsets as there are voices, the capture finishes by itself.
            if (this.capturingChord && this.recordChord) {
                this.chordRecorder.add(note);
                if (this.chordRecorder.size() == this.voices.length) {
                    finishChordCapture();
                }
            }
            float frequency = noteFrequency(note);
            float gain = velocityScale(velocity);
            if (useRatio) {
                stream.start(note, frequency / pitchRatio, frequency, 0, note, velocity, gain, lfoPhases, channel);
            } else {
                stream.start(note, frequency, frequency, 0, note, velocity, gain, lfoPhases, channel);
            }
            if (trackStream) {
                this.recentStreams.add(stream);
            }
            if (this.monoMode) {
                this.heldNotes.hold(stream);
            }
        }
    }

    /**
     * Free arpeggiator rate: 1 Hz plus 0.59 × MathTables2.rateCurve(param).
     */
    public float arpRateHz(int param) {
        return MathTables2.rateCurve(param) * 59.0f / 100.0f + 1.0f;
    }

    /**
     * Stores the stretch and re-runs the six setters whose parameters applyModulation stretches:
     * the amp, filter and aux decays and releases.
     */
    public final void setEnvelopeStretch(byte stretch) {
        this.envelopeStretch = stretch;
        setAmpDecay(this.ampDecay);
        setAmpRelease(this.ampRelease);
        setFilterEnvDecay(this.filterEnvDecay);
        setFilterEnvRelease(this.filterEnvRelease);
        setAuxEnvDecay(this.auxEnvDecay);
        setAuxEnvRelease(this.auxEnvRelease);
    }

    /**
     * Builds chord offsets either from the recorder, as sorted offsets from the first note typed,
     * or from the streams playing now, as layers minus the lowest. Layers 60, 64, 67 give {0, 4,
     * 7}, while typing 64, 60, 67 gives {-4, 0, 3}. An empty source returns the current
     * streamOffsets array itself.
     */
    public final int[] collectOffsets(boolean fromRecorder) {
        int index = 0;
        if (fromRecorder) {
            IntList recorded = this.chordRecorder.offsets;
            if (recorded.size == 0) {
                return this.streamOffsets;
            }
            recorded.sort();
            int size = recorded.size;
            int[] result = new int[size];
            for (; index < size; index++) {
                result[index] = recorded.values[index];
            }
            return result;
        }

        ArrayList<SynthStream> playing = new ArrayList<>();
        Iterator streams = this.streamPool.activeReverseIterator();
        while (streams.hasNext()) {
            SynthStream stream = (SynthStream) streams.next();
            if (stream.isPlaying()) {
                playing.add(stream);
            }
        }
        if (playing.isEmpty()) {
            return this.streamOffsets;
        }

        Collections.sort(playing, STREAM_ORDER);
        int size = playing.size();
        int[] result = new int[size];
        int lowestNote = playing.get(0).layer;
        for (; index < size; index++) {
            result[index] = playing.get(index).layer - lowestNote;
        }
        return result;
    }

    /**
     * Maps 0..100 to a stepTable index running from 17 down to 0: 0 gives 17 ("16/1"), 50 gives 8
     * ("1/4") and 100 gives 0 ("1/64").
     */
    public int syncedLfoIndex(int param) {
        int length = this.stepTable.length;
        int step = (int) ((float) param * length / 100.0f);
        int clamped = step >= length ? length - 1 : step;
        length--;
        return length - clamped;
    }

    /**
     * Static parameters 3, 8 and 13: the phase mode of LFO index, stored in lockStates, which
     * decides whether resetLfoPhase acts.
     */
    public final void setLfoPhaseMode(int index, byte value) {
        this.lockStates[index] = value;
        for (SynthVoice voice : this.voices) {
            ((Oscillator) voice.modulators[index]).setPhaseMode(value);
        }
    }

    /**
     * Two-stage glide history. Added streams go to pending, takes come from recent, and swap
     * promotes pending to recent after a gap longer than maxLatency. Notes played within that
     * window, such as a chord, form one group and glide from the group before.
     */
    public class StreamQueue {
        public ObjectRingDeque pending = new ObjectRingDeque(16);

        public ObjectRingDeque recent = new ObjectRingDeque(16);

        /**
         * Resetting samplesSinceNote restarts the grouping window.
         */
        public void add(SynthStream stream) {
            this.pending.addLast(stream);
            AudioSource.this.samplesSinceNote = 0;
        }

        /**
         * Removes and returns the first stream of the previous group, so the next note gets the
         * one after it.
         */
        public SynthStream take() {
            return (SynthStream) this.recent.removeFirst();
        }

        public boolean hasStreams() {
            return this.recent.size() > 0;
        }

        /**
         * Within the window nothing changes. Past it, recent is emptied and the two deques trade
         * places, so the old pending group becomes recent and pending starts empty.
         */
        public void swap(int samples) {
            if (samples > AudioSource.maxLatency) {
                ObjectRingDeque previousQueue = this.recent;
                previousQueue.clear();
                this.recent = this.pending;
                this.pending = previousQueue;
            }
        }

        public void clear() {
            this.recent.clear();
            this.pending.clear();
        }
    }

    /**
     * Records typed chord notes as distinct offsets from the first note added after a reset.
     */
    public static class PitchTracker {
        public int baseNote;

        public final IntList offsets;

        public PitchTracker(int size) {
            this.offsets = new IntList(size);
        }

        /**
         * The first note sets the base, so its offset is 0; addUnique drops repeated offsets.
         */
        public void add(int note) {
            IntList list = this.offsets;
            if (list.size == 0) {
                this.baseNote = note;
            }
            list.addUnique(note - this.baseNote);
        }

        /**
         * -128 marks that no base is set; the next add replaces it, since the list is then empty.
         */
        public void reset() {
            this.offsets.clear();
            this.baseNote = -128;
        }

        public int size() {
            return this.offsets.size;
        }
    }

    /**
     * Mono-mode bookkeeping for the one sounding stream and the keys held for it.
     */
    public static class HeldNotes {
        /**
         * Modulator values saved when the last key is released. playNote hands them to the next
         * mono note, and hold and clear drop them.
         */
        public float[] lfoPhases;

        public SynthStream current;

        public final IntList notes;

        public HeldNotes(int capacity) {
            this.notes = new IntList(capacity);
        }

        /**
         * Keeps the list sorted after each add.
         */
        public void add(int note) {
            this.notes.add(note);
            this.notes.sort();
        }

        public SynthStream getCurrent() {
            return this.current;
        }

        /**
         * -1 when no stream is held; otherwise the last entry of the sorted list.
         */
        public int getLatestNote() {
            if (this.current == null) {
                return -1;
            }
            return this.notes.last();
        }

        public boolean isHolding() {
            return this.current != null;
        }

        /**
         * When the last key goes, the current stream's modulator values are saved and current
         * becomes null, which ends legato.
         */
        public void release(int note) {
            this.notes.remove(note);
            if (this.notes.size == 0) {
                this.lfoPhases = this.current.synth.getModulatedValues();
                this.current = null;
            }
        }

        public void clear() {
            this.current = null;
            this.lfoPhases = null;
            this.notes.clear();
        }

        /**
         * A new stream becomes current, and the held list restarts with only its note.
         */
        public void hold(SynthStream stream) {
            this.current = stream;
            this.lfoPhases = null;
            this.notes.clear();
            this.notes.add(stream.noteId);
        }
    }

    /**
     * Arpeggiator. It keeps a sorted list of pooled NoteEvents, and on each advance from process
     * it releases the previous note and plays the next one through playNote according to the
     * pattern and octave count.
     */
    public class NoteSequencer {
        /**
         * -128 means the arpeggiator has no note sounding.
         */
        public int currentNote = -128;

        public int currentVelocity;

        public int position;

        public int octave;

        public int direction;

        public NoteList notes;

        public ObjectRingDeque eventPool;

        /**
         * Puts 4 × size NoteEvents into the event pool up front; the deque has two spare slots.
         */
        public NoteSequencer(int size) {
            int index = 0;
            currentVelocity = 0;
            position = 0;
            octave = 0;
            direction = 1;
            int capacity = size * 4;
            this.notes = new NoteList(capacity);
            this.eventPool = new ObjectRingDeque(capacity + 2);
            for (; index < capacity; index++) {
                this.eventPool.addLast(new NoteEvent());
            }
        }

        /**
         * Used by rebuildSequencer. It appends without sorting and without checking whether the
         * pool is empty; rebuildSequencer sorts afterward. The first note into an empty list
         * restarts the pattern position.
         */
        public void addNote(int note, int velocity) {
            if (this.notes.count == 0) {
                AudioSource.this.restartArp(false);
            }
            NoteEvent event = (NoteEvent) this.eventPool.removeFirst();
            event.note = note;
            event.velocity = velocity;
            if (this.notes.addUnique(event) == -1) {
                this.eventPool.addLast(event);
            }
        }

        /**
         * Used by noteOn. The first note into an empty list restarts the pattern, a press is
         * dropped when the event pool is empty, a duplicate goes back to the pool, and the list is
         * re-sorted by note.
         */
        public void addNoteSorted(int note, int velocity) {
            if (this.notes.count == 0) {
                AudioSource.this.restartArp(false);
            }
            // Below this check, an empty pool would leave no event to fill.
            if (this.eventPool.isEmpty()) {
                return;
            }
            NoteEvent event = (NoteEvent) this.eventPool.removeFirst();
            event.note = note;
            event.velocity = velocity;
            if (this.notes.addUnique(event) == -1) {
                this.eventPool.addLast(event);
                return;
            }
            this.notes.sort();
        }

        /**
         * Start positions: up and random start at the first note of octave 0, down at the last
         * note of the top octave, and up-down also resets the direction to upward. Other patterns
         * change nothing.
         */
        public void resetPosition(int pattern, int octaves) {
            switch (pattern) {
                case 0:
                    this.position = 0;
                    this.octave = 0;
                    return;
                case 1:
                    this.position = this.notes.count - 1;
                    this.octave = octaves - 1;
                    return;
                case 2:
                    this.position = 0;
                    this.octave = 0;
                    this.direction = 1;
                    return;
                case 3:
                    this.position = 0;
                    this.octave = 0;
                    return;
                default:
                    return;
            }
        }

        /**
         * One arpeggiator step. With notes 60, 64, 67 and two octaves, up plays 60, 64, 67, 72,
         * 76, 79, then 60 again, and down plays 79, 76, 72, 67, 64, 60. With one octave, up-down
         * plays 60, 64, 67, 64, 60, 64 without repeating the end notes.
         */
        public void advance(int pattern, int octaves) {
            int previousNote = this.currentNote;
            // The previous step's note is released through releaseNote even when the list is now
            // empty, so the last note stops at the first step after the last key is lifted.
            if (previousNote != -128) {
                AudioSource.this.releaseNote(previousNote, 0);
                this.currentNote = -128;
                this.currentVelocity = 0;
            }

            NoteList list = this.notes;
            int count = list.count;
            int lastIndex = count - 1;
            // An empty list plays nothing at this step.
            if (lastIndex >= 0) {
                int lastOctave = octaves - 1;
                try {
                    switch (pattern) {
                        // Past the last note, move up an octave (back to 0 after the top one) and
                        // restart at the first note.
                        case 0: {
                            if (this.position > lastIndex) {
                                if (++this.octave > lastOctave) {
                                    this.octave = 0;
                                }
                                this.position = 0;
                            }
                            NoteEvent event = list.items[this.position++];
                            this.currentNote = event.note + this.octave * 12;
                            this.currentVelocity = event.velocity;
                            break;
                        }
                        // Before the first note, move down an octave (wrapping to the top one) and
                        // restart at the last note.
                        case 1: {
                            if (this.position < 0) {
                                if (--this.octave < 0) {
                                    this.octave = lastOctave;
                                }
                                this.position = lastIndex;
                            }
                            NoteEvent event = list.items[this.position--];
                            this.currentNote = event.note + this.octave * 12;
                            this.currentVelocity = event.velocity;
                            break;
                        }
                        // Up-down turns at both ends. Turning at the top resumes at count - 2, one
                        // note below the last, and turning at the bottom resumes at index 1, so
                        // each end note plays once. With a single note, it bounces between octaves
                        // instead.
                        case 2: {
                            int currentPosition = this.position;
                            if (currentPosition > lastIndex) {
                                if ((this.octave += this.direction) > lastOctave) {
                                    if (lastIndex == 0) {
                                        this.octave = lastOctave == 0 ? 0 : octaves - 2;
                                        this.position = 0;
                                    } else {
                                        this.octave = lastOctave;
                                        this.position = count - 2;
                                    }
                                    this.direction = -1;
                                } else {
                                    this.position = 0;
                                }
                            } else if (currentPosition < 0) {
                                if ((this.octave += this.direction) < 0) {
                                    if (lastIndex == 0) {
                                        this.octave = lastOctave == 0 ? 0 : 1;
                                        this.position = 0;
                                    } else {
                                        this.octave = 0;
                                        this.position = 1;
                                    }
                                    this.direction = 1;
                                } else {
                                    this.position = lastIndex;
                                }
                            }
                            NoteEvent[] items = list.items;
                            int index = this.position;
                            NoteEvent event = items[index];
                            this.currentNote = event.note + this.octave * 12;
                            this.currentVelocity = event.velocity;
                            this.position = index + this.direction;
                            break;
                        }
                        // Picks a random octave below octaves and a random note from the list.
                        case 3: {
                            Random random = AudioSource.RANDOM;
                            this.octave = random.nextInt(octaves);
                            NoteEvent event = this.notes.items[random.nextInt(count)];
                            this.currentNote = event.note + this.octave * 12;
                            this.currentVelocity = event.velocity;
                            break;
                        }
                    }
                    // Plays through playNote directly, not noteOn, so the sequencing check is
                    // skipped. Any RuntimeException while picking or playing skips this step.
                    AudioSource.this.playNote(this.currentNote, this.currentVelocity, 0);
                } catch (RuntimeException e) {
                }
            }
        }

        /**
         * Returns the event to the pool; when the list becomes empty, the position is reset for
         * the current pattern.
         */
        public void removeNote(int note) {
            NoteEvent event = this.notes.removeKey(note);
            if (event != null) {
                this.eventPool.addLast(event);
            }
            if (this.notes.count == 0) {
                AudioSource source = AudioSource.this;
                resetPosition(source.arpStep, source.arpRange);
            }
        }

        /**
         * Every event goes back to the pool before the list is emptied, so the pool regains all of
         * them.
         */
        public void clear() {
            NoteList list = this.notes;
            NoteEvent[] items = list.items;
            int count = list.count;
            for (int index = 0; index < count; index++) {
                this.eventPool.addLast(items[index]);
            }
            this.notes.clear();
        }

        public void sort() {
            this.notes.sort();
        }
    }

    /**
     * Growable array of NoteEvents kept in insertion order until sort orders them by ascending
     * note. Note numbers act as keys.
     */
    public static class NoteList {
        public NoteEvent[] items = null;

        /**
         * The constructor sets this to 0.
         */
        public int count = -1;

        public Comparator<NoteEvent> byKey = new Comparator<NoteEvent>() {
            @Override
            public int compare(NoteEvent first, NoteEvent second) {
                int firstNote = first.note;
                int secondNote = second.note;
                if (firstNote < secondNote) return -1;
                if (firstNote > secondNote) return 1;
                return 0;
            }
        };

        public NoteList(int size) {
            this.count = 0;
            this.items = new NoteEvent[size];
        }

        /**
         * Appends, growing the array first when it is full, and returns the index used.
         */
        public int add(NoteEvent item) {
            if (this.count >= this.items.length) {
                grow();
            }
            NoteEvent[] current = this.items;
            int index = this.count;
            current[index] = item;
            this.count = index + 1;
            return index;
        }

        /**
         * Adds only when no event with the same note is present; returns -1 for a duplicate.
         */
        public int addUnique(NoteEvent candidate) {
            if (indexOfKey(candidate) == -1) {
                return add(candidate);
            }
            return -1;
        }

        public void clear() {
            for (int index = 0; index < this.count; index++) {
                this.items[index] = null;
            }
            this.count = 0;
        }

        public int indexOfKey(NoteEvent candidate) {
            for (int index = 0; index < this.count; index++) {
                if (this.items[index].note == candidate.note) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Grows by a factor of 1.8, so 8 becomes 14. When truncation would leave no room, as with
         * a length of 1 or 0, one slot is added instead.
         */
        public final void grow() {
            int capacity = (int) (this.items.length * 1.8f);
            NoteEvent[] resized = new NoteEvent[capacity == this.count ? capacity + 1 : capacity];
            for (int index = 0; index < this.count; index++) {
                resized[index] = this.items[index];
            }
            this.items = resized;
        }

        /**
         * Shifts later entries one place left, nulls the freed last slot and returns the removed
         * event.
         */
        public NoteEvent removeAt(int index) {
            NoteEvent removed = this.items[index];
            int size;
            NoteEvent[] current;
            while (true) {
                size = this.count;
                current = this.items;
                if (index >= size - 1) {
                    break;
                }
                int next = index + 1;
                current[index] = current[next];
                index = next;
            }
            current[size - 1] = null;
            size--;
            this.count = size;
            return removed;
        }

        public NoteEvent removeKey(int note) {
            for (int index = 0; index < this.count; index++) {
                if (this.items[index].note == note) {
                    return removeAt(index);
                }
            }
            return null;
        }

        /**
         * Sorts only the first count entries, by note.
         */
        public void sort() {
            Arrays.sort(this.items, 0, this.count, this.byKey);
        }
    }

    /**
     * Pooled note and velocity pair that NoteSequencer reuses.
     */
    public static class NoteEvent {
        public int note;

        public int velocity;
    }
}
