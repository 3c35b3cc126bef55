/*
 * Plays sample notes through a fixed pool of streams and can repeat each note as a roll: a given
 * number of extra steps, spaced a fixed number of samples apart, with the level changing at each
 * step. Each buffer goes through process in a fixed order: finished streams are freed, due roll
 * steps are fired, every active stream is mixed at a shared roll level, and the mix then runs
 * through the filter, providers, panner, effect chain and meters, while an open/closed gate tracks
 * the tail. Indexed parameter calls drive dozens of fields on the shared outputCtrl voice, the
 * oscillator (LFO) and the filter, and the gain curves use table-based exp, log and pow
 * approximations. init must run before any other instance method, because it creates every helper
 * object these methods use.
 */
package unnamed;

import com.jalvilix.audio.api.FloatBufferStream;
import com.jalvilix.audio.efx.resonantfilter.StereoFilterA;

import java.util.Iterator;

public class RollAudioSource extends AudioModule
{
    public static final double PI_NEXT = Math.nextUp(Math.PI);
    /**
     * These scale factors, the denormal bound and the exp input limits are raw IEEE-754 bit
     * patterns; log2Approx multiplies very small inputs by SCALE_HI, and exp2Approx applies
     * SCALE_LO to its smallest results.
     */
    public static final double SCALE_HI = Double.longBitsToDouble(4841369599423283200L);
    public static final double SCALE_LO = Double.longBitsToDouble(4363988038922010624L);
    public static final double MANTISSA_LIMIT = Double.longBitsToDouble(4503599627370496L);
    public static final double LN_2 = StrictMath.log(2.0);
    public static final double EXP_MAX = Double.longBitsToDouble(4649454530587146735L);
    public static final double EXP_MIN = Double.longBitsToDouble(-4573606559926636463L);
    /**
     * exp2Approx indexes EXP_TABLE_POS or EXP_TABLE_NEG by the integer part of its input, and
     * EXP_FRACTION_TABLE by the 1/1024 fraction step plus an offset of 1024, so that negative
     * fraction steps land in the lower half.
     */
    public static final double[] EXP_TABLE_POS = MathTables.expPosTable;
    public static final double[] EXP_TABLE_NEG = MathTables.expNegTable;
    public static final double[] EXP_FRACTION_TABLE = MathTables.expFineTable;
    public static final double SCALE_PER_LN2 = SCALE_HI / LN_2;
    public static final double SCALE_1023 = SCALE_HI * 1023.0;
    public static final double SCALED_LOG_OFFSET = Math.ceil((StrictMath.log(0.7357588823428847 + LN_2) - LN_2
            - StrictMath.log(LN_2)) * SCALE_PER_LN2);
    /**
     * log2Approx reads these three tables: C is indexed by minus the binary exponent plus 1074,
     * while B and A are indexed by the top 12 mantissa bits; the input times C times B must land
     * near 1.0, and A supplies the log term for that mantissa bucket.
     */
    public static final double[] LOG_TABLE_A = MathTables.logTable;
    public static final double[] LOG_TABLE_B = MathTables.logInvValues;
    public static final double[] LOG_TABLE_C = MathTables.pow2Table;

    /**
     * The static block passes these id lists, with the totals 33 and 14, to fillExcludedIndices;
     * the remap arrays are sized to those totals minus the list lengths, giving 20 and 7 entries.
     */
    public static final int[] PARAM_IDS_A = {27, 2, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26};

    public static final int[] PARAM_IDS_B = {1, 2, 3, 4, 5, 6, 13};

    public static final int[] PARAM_REMAP_A = new int[33 - PARAM_IDS_A.length];
    public static final int[] PARAM_REMAP_B = new int[14 - PARAM_IDS_B.length];

    /**
     * Labels and values are parallel arrays of 18 entries, the same length as stepTable;
     * rateToIndex picks an entry by position, so the three arrays must keep one order.
     */
    public final static String[] DIVISION_LABELS = new String[]{
        "1/64", "1/32", "1/24", "1/16", "1/12", "1/8", "1/6", "3/16", "1/4", "1/3", "3/8",
        "1/2", "3/4", "1/1", "2/1", "4/1", "8/1", "16/1"
    };

    public final static float[] DIVISION_VALUES = new float[]{
        1f / 64f, 1f / 32f, 1f / 24f, 1f / 16f, 1f / 12f, 1f / 8f, 1f / 6f, 3f / 16f,
        1f / 4f, 1f / 3f, 3f / 8f, 1f / 2f, 3f / 4f, 1f, 2f, 4f, 8f, 16f
    };

    /**
     * Velocity sensitivity for every instance: gain is derived from percent once at class load, so
     * change both through setPercent or velocityGain will keep the old gain.
     */
    public static int percent = 85;
    public static float gain = percent / 100.0f;

    /**
     * Reference gain that byteToRatio divides by, so a table entry equal to it gives a ratio of
     * 1.0.
     */
    public static final float unitGain;
    static
    {
        AudioModule.fillExcludedIndices(PARAM_REMAP_A, PARAM_IDS_A, 33);
        AudioModule.fillExcludedIndices(PARAM_REMAP_B, PARAM_IDS_B, 14);
        unitGain = GainTables.gainAt(5, 0);
    }

    public byte tempoMode;
    public StereoFilterA stereoFilter;
    public PitchShiftEngine envelope;
    public Smoother modulator;
    public Oscillator oscillator;
    public boolean syncEnabled;
    public byte rollDivision;
    public float depthSquared;
    public byte gateMode;
    public byte filterMode;
    public byte rateIndex;
    public float rateValue;
    public boolean tempoSynced;
    public byte velocityMode;
    public boolean reverseFlag;
    public byte swingAmount;
    public float tempo;
    public StereoProcessor lfo;
    public byte gateLength;
    public SpectrumAccumulator levelStage;
    public StereoProcessor panner;
    public ChannelMixer lfoSection;
    public SpectrumAnalyzer tremoloStage;
    // Spectrum of this source for the meter strips (null until a screen that shows it sets it)
    public FFTAnalyzer spectrum;
    public ObjectPool streams;
    public WavetableVoice outputCtrl;
    public WavetableVoice inputCtrl;
    public float[] silence;

    public byte attackCurve;
    public byte releaseCurve;
    public byte depthA;
    public byte depthB;
    public byte depthC;

    public boolean lockFlag;
    public boolean reverseLock;
    public byte rollMode;
    public boolean retriggerFlag;

    public boolean hasPending = false;
    public boolean rejectStop = false;
    public boolean deferFinish = false;
    public boolean latched = false;
    public boolean holdFlag = false;
    public boolean bypassFlag = false;

    /**
     * Roll level that process applies to all active streams at mix time; each note resets it to
     * 1.0, and each fired step multiplies it by moveDownRate when syncEnabled is set.
     */
    public float unprocessedLevel = 1.0f;
    public byte velocity;
    public boolean enabled;
    /**
     * Roll steps still to fire; -1 or 0 means no roll is scheduled, and process skips the
     * scheduling loop.
     */
    public int remainingSteps = -1;
    public float moveDownRate = 1.0f;
    public int pendingSwingSamples = -1; // samples left until the next roll step
    /**
     * Samples between roll steps, added to pendingSwingSamples after each fired step.
     */
    public int stepInterval = -1;
    public boolean stepRetrigger = false;
    /**
     * Velocity factor stored at note start and reused for every later step of the same roll.
     */
    public float swungNoteVelocityAmount = 1.0f;
    /**
     * True while the output chain is live: it opens when streams play and closes only after the
     * mixer's levels reach exactly zero.
     */
    public boolean gateOpen = false;
    /**
     * Level factor from the roll division byte, set by setDisplayValue through byteToDepth.
     */
    public float divisionGain = 1.0f;
    public boolean finishedFlag = false;

    /**
     * Tempo-synced LFO rates, one per division. Java fills the array with zeros, and setTempo only
     * rebuilds it when bpm differs from tempo, which starts at 0; until then a synced rate reads
     * 0.
     */
    public final float[] stepTable = new float[18];

    @Override
    public void init(int maxPendingReferences, int channelCount, ResampledAudioSource clip)
    {
        super.init(maxPendingReferences, channelCount, clip);

        // The scratch array is used as a silence source and copied into every output channel when
        // no stream is active, so it must hold zeros and be at least nFrames long.
        silence = clip.scratch;

        // Both voices and the filter share this one oscillator as their envelope or modulation
        // source, so its rate, shape and phase settings affect all of them.
        oscillator = new Oscillator();
        oscillator.attachSubOscillators(clip, null);
        lfo = new StereoProcessor();
        levelStage = new SpectrumAccumulator(clip);
        panner = new StereoProcessor();
        lfoSection = new ChannelMixer(clip);
        tremoloStage = new SpectrumAnalyzer(clip, false);

        // create a pool for note streaming objects
        streams = new ObjectPool(maxPendingReferences, FloatBufferStream.class);

        outputCtrl = new WavetableVoice();
        outputCtrl.amplitudeEnvelope = oscillator;
        inputCtrl = new WavetableVoice();
        inputCtrl.amplitudeEnvelope = oscillator;

        stereoFilter = new StereoFilterA();
        stereoFilter.init(clip, oscillator);
        stereoFilter.setFilterType(2);
        stereoFilter.setCutoff(60);
        stereoFilter.setResonance(0);
        // This must come after the filter exists, because other roll modes set its filter type.
        // Mode 0 only clears retriggerFlag, so the type 2 set above stays in place.
        setRollMode((byte) 0);

        envelope = new PitchShiftEngine();
        envelope.init(clip.getSampleRate());

        modulator = new Smoother();

        effectChain = new EffectChain();
        effectChain.initChannels(clip);

        tremoloStage.resetState();
    }

    /**
     * Starts a note and, when a step count is given, schedules the roll steps that follow it.
     */
    @Override
    public void onNoteEvent(boolean retrigger, int velocity, int n, byte quantizeThreshold, int head)
    {
        // Example with gain 0.85: velocity 127 gives 1.0, velocity 0 gives 0.15, and velocity 64
        // gives about 0.578.
        float velocityFactor = velocityGain(velocity);

        unprocessedLevel = 1.0f;

        // A positive step count schedules a roll. The first extra step falls one interval after
        // the note's own offset: with n = 1000, head = 200 and a count of 4, steps fire at frames
        // 1200, 2200, 3200 and 4200, counted from the start of the current buffer.
        if (quantizeThreshold > 0)
        {
            stepInterval = n;
            pendingSwingSamples = n + head;
            remainingSteps = quantizeThreshold;
            stepRetrigger = retrigger;
            swungNoteVelocityAmount = velocityFactor;

            if (syncEnabled)
            {
                // The per-step factor is the count-th root of divisionGain, so count
                // multiplications reach divisionGain. With divisionGain 0.5 and a count of 4, the
                // factor is about 0.841, and 0.841^4 = 0.5.
                float stepGain = moveDownRate = (float) powApprox(divisionGain, 1.0f / quantizeThreshold);
                // With a negative division the roll rises instead: the level starts at
                // divisionGain and each step divides by the root. For example, 0.5 × 1.189^4 gives
                // 1.0.
                if (rollDivision < 0)
                {
                    unprocessedLevel *= divisionGain;
                    moveDownRate = 1.0f / stepGain;
                }
            }
        }

        // The note itself is started here at its own offset; the scheduled steps are fired later
        // from process.
        renderStep(retrigger, velocityFactor, head);
    }

    public final void renderStep(boolean retrigger, float velocityFactor, int offset)
    {
        FloatBufferStream stream = (FloatBufferStream) streams.tryObtain();
        // With the pool exhausted the step is dropped, but the callers still count it, so a roll
        // can end with fewer audible steps.
        if (stream == null) return;

        stream.startWithDelay(outputCtrl, retrigger, velocityFactor, offset);
        // The modulator restarts from the voice's loop end for each new stream whenever the pitch
        // or resonance modulation from gate mode is on.
        if (latched || (retriggerFlag && stereoFilter.resOverride))
            modulator.trigger(outputCtrl.loopEnd());
        if (velocityMode != 0) oscillator.release();
        // The detune is cleared for the new stream; process recomputes it on the next buffer when
        // latched is set.
        outputCtrl.detuneFactor = 0f;
    }

    @Override
    public boolean process(float[][] buffers, int nFrames, long head)
    {
        // The gate state is captured before this buffer, so a gate that opens below still sends
        // this buffer through the full chain and a tail closing below uses the old state.
        boolean previousGate = gateOpen;
        streams.releaseFinished();

        processEvents();

        boolean hasStreams = true;

        // fire the roll steps that fall into this buffer
        if (remainingSteps > 0)
        {
            // This fires every step whose offset falls inside this buffer. If stepInterval is
            // shorter than nFrames, several steps fire in one buffer. The level update applies to
            // the whole buffer at mix time, not from the step's offset on.
            while (remainingSteps > 0 && pendingSwingSamples < nFrames)
            {
                renderStep(stepRetrigger, swungNoteVelocityAmount, pendingSwingSamples);
                if (syncEnabled)
                    unprocessedLevel *= moveDownRate;
                remainingSteps--;
                pendingSwingSamples += stepInterval;
            }

            // This rebases the offset onto the next buffer. Example with nFrames 512: 1200 becomes
            // 688, then 176; the step then fires at frame 176 of the third buffer, and the offset
            // becomes 1176 − 512 = 664.
            pendingSwingSamples = (pendingSwingSamples - nFrames);
        }

        // The LFO advances only in these modes; otherwise its phase stays where it is between
        // buffers.
        if (bypassFlag || holdFlag || (retriggerFlag && stereoFilter.linked))
        {
            oscillator.advance(nFrames);
            if (holdFlag)
            {
                // 0.5x + 0.5 maps an LFO sample in −1..1 onto 0..1, so the pitch offset ranges
                // from 0 up to 16 × oscillator gain × pitchRatio.
                float newStereoSignal = oscillator.buffer[0] * 0.5f + 0.5f;
                outputCtrl.pitchOffset = newStereoSignal * oscillator.gain * 16.0f * outputCtrl.pitchRatio;
            }
        }

        Iterator iterator = streams.activeIterator();
        // With no active stream the output is silence. A stop that arrived while the envelope was
        // active (rejectStop) resets the envelope here and clears any deferred finish.
        if (!iterator.hasNext())
        {
            for (float[] channel : buffers)
            {
                System.arraycopy(silence, 0, channel, 0, nFrames);
            }
            if (rejectStop)
            {
                rejectStop = false;
                deferFinish = false;
                envelope.reset();
            }
            hasStreams = false;
        }
        else
        {
            // open the gate if not open
            if ((!previousGate) && (retriggerFlag || hasActiveVoiceUnmuted()))
            {
                // Setting previousGate as well makes this same buffer take the full-chain branch
                // below.
                gateOpen = true;
                previousGate = true;
            }

            // Each stream renders into buffers, which serve as scratch; levelStage sums the scaled
            // copies and copyTo writes the total back after the loop.
            levelStage.markReset();

            byte quantizeA = rollDivision;
            while (iterator.hasNext())
            {
                FloatBufferStream stream = (FloatBufferStream) iterator.next();
                stream.render(buffers, nFrames);

                float level;
                float streamGain;
                // The sign of rollDivision chooses which streams get divisionGain: with a value of
                // 0 or above, non-looping streams are scaled by it; with a negative value, looping
                // streams are. The other group gets only the roll level, and both groups use the
                // stream's fadeSquared.
                if (((quantizeA >= 0) && stream.looping) || ((quantizeA < 0) && !stream.looping))
                {
                    level = unprocessedLevel;
                    streamGain = stream.fadeSquared;
                }
                else
                {
                    level = divisionGain * unprocessedLevel;
                    streamGain = stream.fadeSquared;
                }

                float usedVolume = level * streamGain;
                levelStage.accumulateScaled(buffers, nFrames, usedVolume);
            }

            levelStage.copyTo(buffers, nFrames);
        }

        // With no streams and a closed gate, the envelope, the modulator and the filter are
        // skipped, but providers, the panner and the effects still run, so their own state keeps
        // advancing.
        if (!hasStreams && !previousGate)
        {
            for (EfxProvider ch : providers)
            {
                ch.processAudio(buffers, nFrames);
            }
            panner.process(buffers, nFrames);
            if (effectChain.active)
            {
                effectChain.applyEffects(buffers, nFrames);
            }
        }
        else
        {
            // hasPending follows finishedFlag through updateGains; while it is set, the envelope
            // processes the mix in place.
            if (hasPending)
            {
                envelope.process(buffers, buffers, nFrames);
            }
            else if (deferFinish)
            {
                // After reverse is switched off, the envelope is reset once here and both flags
                // are cleared.
                rejectStop = false;
                deferFinish = false;
                envelope.reset();
            }

            if (latched || (retriggerFlag && stereoFilter.resOverride))
            {
                // The modulator advances by playback speed rather than by the raw frame count.
                // Example: 512 frames with pitchRatio 1.0 and detuneFactor 0.2 advance it by 614.
                float sampleLevel = modulator.advance((int) (nFrames *
                                                           (outputCtrl.pitchRatio + outputCtrl.detuneFactor)));

                // The detune written here is used on the next buffer, both in this advance and in
                // the streams, until renderStep clears it.
                if (latched)
                    outputCtrl.detuneFactor = depthSquared * sampleLevel * 16.0f * outputCtrl.pitchRatio;
                if (stereoFilter.resOverride)
                    stereoFilter.modulationAmount = sampleLevel * depthSquared;
            }

            // The stereo filter runs only in roll modes 1 to 8, which set retriggerFlag.
            if (retriggerFlag) stereoFilter.process(buffers, null, nFrames);

            for (EfxProvider ch : providers)
            {
                ch.processAudio(buffers, nFrames);
            }

            panner.process(buffers, nFrames);

            if (effectChain.active)
                effectChain.applyEffects(buffers, nFrames);
        }

        // Both stages run on every buffer, silent or not, so the meters and the gate check below
        // always see current levels.
        this.lfoSection.process(buffers, nFrames);
        this.tremoloStage.writeSamples(buffers, nFrames);

        // close the gate once the tail has died out
        if (!hasStreams && previousGate)
        {
            // The gate closes only when both measured levels are exactly zero, so a faint tail
            // keeps the full chain running.
            if (lfoSection.leftLevel == 0.0f && lfoSection.rightLevel == 0.0f)
                gateOpen = false;
        }

        return hasStreams;
    }

    @Override
    public void reset()
    {
        // Active streams are executed from the newest back; the level stage's reset mark is set
        // first.
        Iterator iterator = streams.activeReverseIterator();
        levelStage.markReset();

        while (iterator.hasNext())
            ((FloatBufferStream) iterator.next()).execute();
    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();

        // Besides the base cleanup, the filter and envelope state is cleared so no tail carries
        // over.
        stereoFilter.reset();
        envelope.reset();
    }

    @Override
    public void setTempo(float bpm)
    {
        // Tables are rebuilt only when the tempo really changes; updateRate then reapplies the
        // current rateIndex to the oscillator. As in AudioSource.setTempo, each entry is bars per
        // second divided by the note value.
        if (bpm != tempo)
        {
            tempo = bpm;
            // quarterNote = tempo / 240. Example: 120 gives 0.5, so the 1/4 entry becomes 2 Hz.
            float quarterNote = bpm * 0.016666668f / 4.0f;

            for (int i = 0; i < stepTable.length; i++)
            {
                // Longer note values give slower rates: at 120 bpm the 1/1 entry is 0.5 Hz and the
                // 1/64 entry is 32 Hz.
                stepTable[i] = quarterNote / DIVISION_VALUES[i];
            }

            updateRate(rateIndex);
        }
    }

    public static float velocityGain(int i)
    {
        float j = (float) i;

        return 1.0f - gain + ((j / 127f) * gain);
    }

    /**
     * A byte of exactly 60 skips the table and returns 1.0; any other byte is its table gain
     * relative to unitGain.
     */
    public static float byteToRatio(byte b)
    {
        return (b != 60) ? GainTables.gainForByte(b) / unitGain : 1.0f;
    }

    /**
     * Negative bytes scale by 1/240 and positive bytes by 1/120. Examples: −60 gives 0.75, 60
     * gives 1.5, 120 gives 2.0 and −128 gives about 0.467.
     */
    public static float byteToFactor(byte b)
    {
        return (b < 0) ? (1.0f - ((float) b * -0.004166667f)) : (b > 0) ? 1.0f + ((float) b * 0.008333334f) : 1.0f;
    }

    /**
     * The magnitude over 100, raised to 0.4 and divided by 1.25, is taken from 1. Examples: 0
     * gives 1.0, 50 gives about 0.394 and 100 gives 0.2.
     */
    public float byteToDepth(byte b)
    {
        return 1.0f - (float) powApprox((b < 0 ? (byte) (b * -1) : b) / 100.0f, 0.4000000059604645) / 1.25f;
    }

    // accessors
    // --------------------------------------------------------------------

    public void setHoldLatch(boolean dhold)
    {
        outputCtrl.useEnvelope = dhold;
    }

    public void setStereoMute(boolean dhold)
    {
        // Turning the mute off clears the detune so no pitch modulation is left on the voice.
        latched = dhold;
        if (!latched)
            outputCtrl.detuneFactor = 0.0f;
    }

    public void setHold(boolean dhold)
    {
        outputCtrl.loopBidirectional = dhold;
    }

    public void setStereoLock(boolean lock)
    {
        // bypassFlag also keeps the oscillator advancing in process.
        bypassFlag = lock;
        outputCtrl.loopReverse = lock;
    }

    /**
     * The rate is re-applied only on a real change, because the lookup source switches between
     * stepTable and the free-rate curve.
     */
    public final void setTempoSyncFlag(boolean sync)
    {
        if (sync != tempoSynced)
        {
            tempoSynced = sync;
            updateRate(rateIndex);
        }
    }

    public void setStereoSwap(boolean swap)
    {
        reverseLock = swap;
        outputCtrl.reverse = swap;
        modulator.swapped = swap;
    }

    public void setStereoLink(boolean link)
    {
          lockFlag = link;
          outputCtrl.hasLoop = link;
          modulator.linked = link;
    }

    public void setStereoBypass(boolean de)
    {
          // Clearing the bypass zeroes the pitch offset, since process only writes it while
          // holdFlag is set.
          holdFlag = de;
          if (!holdFlag) outputCtrl.pitchOffset = 0.0f;
    }

    public float getRate()
    {
          return rateValue;
    }

    public void updateRate(byte r)
    {
          rateIndex = r;
          // Tempo sync picks a division from stepTable; otherwise the byte goes through the
          // free-rate curve. The result feeds both getRate and the oscillator.
          float rate = tempoSynced ? stepTable[rateToIndex(r)] : indexToRate(r);
          rateValue = rate;
          oscillator.setFrequency(rate);
    }

    public final void setVelocityMode(byte mode)
    {
        velocityMode = mode;
        oscillator.setMode(mode);
    }

    public final void setTempoSync(boolean tempoSync)
    {
        reverseFlag = tempoSync;
        oscillator.setMuted(tempoSync);
    }

    /**
     * The curve value is scaled by 0.4999 and offset by 0.01: a curve value of 0 gives 0.01 Hz and
     * 100 gives 50.0 Hz.
     */
    public float indexToRate(int ratePx)
    {
          return ((MathTables2.curve(ratePx) * 49.99f) / 100.0f) + 0.01f;
    }

    public int rateToIndex(int px)
    {
        int half = stepTable.length;
        float div = (100.0f / (float) half);

        // The 0..100 range is cut into 18 bands of about 5.56 each, and the value at 100 is
        // clamped into the last band.
        int tableIndex = (int) ((float) px / div);
        if (tableIndex >= half) tableIndex = (half - 1);

        // The order is reversed, so larger values pick faster divisions: 0 gives entry 17 (16/1),
        // 50 gives entry 8 (1/4) and 100 gives entry 0 (1/64).
        return (half - 1) - tableIndex;
    }

    @Override
    public byte getLow(int index)
    {
        // Each index reads back the state its setParameter case writes (for example 3 reads
        // depthA, which setTempoModeByte sets). Int-valued getters are cast to byte, so values
        // outside −128..127 wrap.
        switch (index)
        {
            case 0:
                return rollDivision;
            case 1:
                return this.lfo.primary;
            case 2:
                return panner.secondary;
            case 3:
                return this.depthA;
            case 4:
                return this.depthB;
            case 5:
                return attackCurve;
            case 6:
                return (byte) (isHoldEnabled() ? 1 : 0);
            case 7:
                return this.gateMode;
            case 8:
                return (byte) (isHeld() ? 1 : 0);
            case 9:
                return velocity;
            case 10:
                return this.rollMode;
            case 11:
                return (byte) stereoFilter.getCutoff();
            case 12:
                return (byte) stereoFilter.getResonance();
            case 13:
                return (byte) (isReversed() ? 1 : 0);
            case 14:
                return this.tempoMode;
            case 15:
                // Index 15 is handed to ErrorUtil.fail; if that returns, the break falls through
                // to return 0.
                ErrorUtil.fail("ERROR: The parameter: 'Roll Mode' is not supported for this audioSource!");
                break;
            case 16:
                return this.depthC;
            case 17:
                return (byte) effectChain.getFirstLevel();
            case 18:
                return (byte) effectChain.getFirstTone();
            case 19:
                return (byte) effectChain.getFirstDriveSetting();
            case 20:
                return (byte) effectChain.getSecondLevel();
            case 21:
                return (byte) effectChain.getSecondTone();
            case 22:
                return (byte) effectChain.getSecondDriveSetting();
            case 23:
                return (byte) effectChain.getThirdLevel();
            case 24:
                return (byte) effectChain.getThirdTone();
            case 25:
                return (byte) effectChain.getThirdDriveSetting();
            case 26:
                return (byte) effectChain.getVolumeSetting();
            case 27:
                return panner.primary;
            case 28:
                return filterMode;
            case 29:
                return rateIndex;
            case 30:
                return swingAmount;
            case 31:
                return this.lfo.secondary;
            case 32:
                return this.releaseCurve;
            // Unknown indices are logged, and 0 is returned below.
            default:
                Logger.log("ERROR: The parameter: ", index, " is not supported for this audioSource!");
        }

        return 0;
    }

    @Override
    public void setParameter(int index, byte value)
    {
        // Boolean parameters count as true only when the value is exactly 1; any other byte turns
        // them off.
        switch (index)
        {
            case 0:
                setDisplayValue(value);
                break;
            case 1:
                setLfoRate(value);
                break;
            case 2:
                panner.setSecondary(value);
                break;
            case 3:
                setTempoModeByte(value);
                break;
            case 4:
                setDepthA(value);
                break;
            case 5:
                setRollFilter(value);
                break;
            case 6:
                setHold((value == 1));
                break;
            case 7:
                setGateMode(value);
                break;
            case 8:
                setStereoLink((value == 1));
                break;
            case 9:
                velocity = value;
                break;
            case 10:
                setRollMode(value);
                break;
            case 11:
                stereoFilter.setCutoff(value);
                break;
            case 12:
                stereoFilter.setResonance(value);
                break;
            case 13:
                setStereoSwap((value == 1));
                break;
            case 14:
                setTempoMode(value);
                break;
            case 15:
                ErrorUtil.fail("ERROR: The parameter: 'Roll Mode' is not supported for this audioSource!");
                break;
            case 16:
                setDepthB(value);
                break;
            case 17:
                effectChain.setFirstLevel(value);
                break;
            case 18:
                effectChain.setFirstTone(value);
                break;
            case 19:
                effectChain.setFirstDrive(value);
                break;
            case 20:
                effectChain.setSecondLevel(value);
                break;
            case 21:
                effectChain.setSecondTone(value);
                break;
            case 22:
                effectChain.setSecondDrive(value);
                break;
            case 23:
                effectChain.setThirdLevel(value);
                break;
            case 24:
                effectChain.setThirdTone(value);
                break;
            case 25:
                effectChain.setThirdDrive(value);
                break;
            case 26:
                effectChain.setVolume(value);
                break;
            case 27:
                panner.setPrimary(value);
                break;
            case 28:
                setFilterMode(value);
                break;
            case 29:
                updateRate(value);
                break;
            case 30:
                setSwingDepth(value);
                break;
            case 31: // LFO Phase
                setLfoPhase(value);
                break;

            case 32:
                setSwing2(value);
                break;
            default:
                Logger.log("ERROR: The parameter: ", index, " is not supported for this audioSource!");
        }
    }

    /**
     * The stored byte becomes the fadeGain in updateGains, so the gains are recomputed at once.
     */
    public void setSwing2(byte value)
    {
        this.releaseCurve = value;
        updateGains();
    }

    @Override
    public void setStaticParameter(int index, byte value)
    {
        // These are the static parameters, read back by getHigh with the same indices; case 0
        // writes outputCtrl.scaleEnabled, and getHigh reports it through isTempoSynced.
        switch (index)
        {
            case 0:
                setLockFlag((value == 1));
                break;
            case 1: //Enable/disable
                enabled = (value == 1);
                break;
            case 2: //First Power On/off
                effectChain.setFirstEnabled((value == 1));
                break;
            case 3: //Second Power On/off
                effectChain.setSecondEnabled((value == 1));
                break;
            case 4: //Third Power On/off
                effectChain.setThirdEnabled((value == 1));
                break;

            case 5: //First Filter Mode
                effectChain.setFirstMode(value);
                break;

            case 6: //Third Filter Mode
                effectChain.setThirdMode(value);
                break;

            case 7: // Sync
                syncEnabled = (value == 1);
                break;

            case 8: // Tempo Sync Flag
                setTempoSyncFlag((value == 1));
                break;

            case 9:
                setGateLength(value);
                break;

            case 10: // velocity Mode
                setVelocityMode(value);
                break;

            case 11:
                setTempoSync((value == 1));
                break;

            case 12: // reverse
                setReverse((value == 1));
                break;

            case 13:
                effectChain.setBypassed((value == 1));
                break;

            default:
                Logger.log("ERROR: The static parameter: ", index, " is not supported for this audiSource!");
        }
    }

    @Override
    public byte getHigh(int index)
    {
        switch (index)
        {
            case 0:
                return (byte) (isTempoSynced() ? 1 : 0);
            case 1:
                return (byte) (enabled ? 1 : 0);
            case 2:
                return (byte) (effectChain.firstEnabled ? 1 : 0);
            case 3:
                return (byte) (effectChain.secondEnabled ? 1 : 0);
            case 4:
                return (byte) (effectChain.thirdEnabled ? 1 : 0);
            case 5:
                return (byte) effectChain.firstMode;
            case 6:
                return (byte) effectChain.thirdMode;
            case 7:
                return (byte) (syncEnabled ? 1 : 0);
            case 8:
                return (byte) (tempoSynced ? 1 : 0);
            case 9:
                return gateLength;
            case 10:
                return velocityMode;
            case 11:
                return (byte) (reverseFlag ? 1 : 0);
            case 12:
                return (byte) (finishedFlag ? 1 : 0);
            case 13:
                return (byte) (effectChain.bypassed ? 1 : 0);
            default:
                Logger.log("ERROR: The static parameter: ", index, " is not supported for this audiSource!");
        }
        return 0;
    }

    // Static parameter 9 picks the LFO shape; nothing else selects one
    public final void setGateLength(byte value)
    {
        gateLength = value;
        oscillator.setShape(value);
    }

    public void setRollMode(byte dholt)
    {
        rollMode = dholt;

        // Modes 1 to 8 set the matching filter type and turn on retriggerFlag; mode 0 only clears
        // the flag, and other values are stored without changing either.
        switch (rollMode)
        {
            case 0:
                retriggerFlag = false;
                break;
            case 1:
                stereoFilter.setFilterType(1);
                retriggerFlag = true;
                break;
            case 2:
                stereoFilter.setFilterType(2);
                retriggerFlag = true;
                break;
            case 3:
                stereoFilter.setFilterType(3);
                retriggerFlag = true;
                break;
            case 4:
                stereoFilter.setFilterType(4);
                retriggerFlag = true;
                break;
            case 5:
                stereoFilter.setFilterType(5);
                retriggerFlag = true;
                break;
            case 6:
                stereoFilter.setFilterType(6);
                retriggerFlag = true;
                break;
            case 7:
                stereoFilter.setFilterType(7);
                retriggerFlag = true;
                break;
            case 8:
                stereoFilter.setFilterType(8);
                retriggerFlag = true;
                break;
        }
    }

    public final void updateGains()
    {
        float newDG = byteToFactor(attackCurve);
        float fadeGain = byteToFactor(releaseCurve);

        // Both branches keep outputCtrl.pitchRatio · envelope.ratio equal to byteToRatio(tempoMode) ·
        // byteToFactor(attackCurve). With finishedFlag set, part of that factor moves into the
        // envelope. fadeGain is never below about 0.467, so the division is defined.
        if (finishedFlag)
        {
            // Example with attackCurve 60 and releaseCurve −60: the voice gets
            // byteToRatio(tempoMode) × 0.75 and the envelope 1.5 / 0.75 = 2.0, so the product is
            // still the ratio × 1.5.
            outputCtrl.pitchRatio = byteToRatio(tempoMode) * fadeGain;
            envelope.ratio = newDG * (1.0f / fadeGain);
            hasPending = true;
        }
        else
        {
            outputCtrl.pitchRatio = newDG * byteToRatio(tempoMode);
            envelope.ratio = 1.0f;
            hasPending = false;
        }
    }

    public void stopStreams()
    {
        try
        {
            // Streams are cancelled from the newest back, and any exception from a cancel ends the
            // loop.
            Iterator iterator = streams.activeReverseIterator();
            while (iterator.hasNext())
                ((FloatBufferStream) iterator.next()).cancel();
        }
        catch (RuntimeException exp)
        {
            // failures while cancelling are ignored
        }

        // When the envelope is active, the next silent buffer resets it through rejectStop.
        if (hasPending)
            rejectStop = true;
    }

    public void flushGate()
    {
        // The LFO phase restarts only when tempo sync is on and the velocity mode is 0.
        if (tempoSynced && velocityMode == 0)
        {
            oscillator.resetPhase();
        }
    }

    public void setLockFlag(boolean lock)
    {
        outputCtrl.scaleEnabled = lock;
    }

    public void setTempoMode(byte value)
    {
        tempoMode = value;
        updateGains();
    }

    public void setTempoModeByte(byte value)
    {
        depthA = value;
        // Percent of the sample: 50 gives a loop start ratio of 0.5.
        outputCtrl.loopStartRatio = ((float) this.depthA) / 100.0f;
    }

    public void swapOutput(SampleLoader sample)
    {
        // The two voices swap roles, and the new sample goes to the voice that was inputCtrl.
        // Values the setters wrote to the old outputCtrl stay on that object, so the new output
        // voice keeps whatever it held before.
        WavetableVoice push = inputCtrl;
        inputCtrl = outputCtrl;
        outputCtrl = push;

        outputCtrl.sample = sample;
    }

    public void setOutput(SampleLoader sample)
    {
        // A new sample also cancels every active stream, so nothing keeps playing from the
        // previous output state.
        outputCtrl.sample = sample;

        // cancel any voices using the out
        try
        {
            Iterator iterator = streams.activeReverseIterator();
            while (iterator.hasNext())
                ((FloatBufferStream) iterator.next()).cancel();
        }
        catch (RuntimeException exp)
        {
            // failures while cancelling are ignored
        }
    }

    public void setGateMode(byte value)
    {
        gateMode = value;

        // The modes combine three bits: 1 turns on the hold latch, 2 the resonance override and 4
        // the stereo mute. Values outside 0..7 are stored but change nothing.
        switch (value)
        {
            case 0: //nothing
                setHoldLatch(false);
                stereoFilter.setResOverride(false);
                setStereoMute(false);
                break;
            case 1: //hold
                setHoldLatch(true);
                stereoFilter.setResOverride(false);
                setStereoMute(false);
                break;
            case 2: //res
                setHoldLatch(false);
                stereoFilter.setResOverride(true);
                setStereoMute(false);
                break;
            case 3: //hold+res
                setHoldLatch(true);
                stereoFilter.setResOverride(true);
                setStereoMute(false);
                break;
            case 4: //mute
                setHoldLatch(false);
                stereoFilter.setResOverride(false);
                setStereoMute(true);
                break;
            case 5: //HOLD+MUTE
                setHoldLatch(true);
                stereoFilter.setResOverride(false);
                setStereoMute(true);
                break;
            case 6: //MUTE+RES
                setHoldLatch(false);
                stereoFilter.setResOverride(true);
                setStereoMute(true);
                break;
            case 7: //HOLD+MUTE+RES
                setHoldLatch(true);
                stereoFilter.setResOverride(true);
                setStereoMute(true);
                break;
        }
    }

    public void setDepthA(byte value)
    {
        // This stores depthB, not depthA; getLow index 4 reads it back.
        depthB = value;
        outputCtrl.loopEndRatio = (float) depthB / 100.0f;
    }

    public void setDepthB(byte value)
    {
        depthC = value;
        // Squared depth: 50 gives 0.25 for the modulation scale, while loopGain stays linear at 2
        // × 0.5 = 1.0.
        depthSquared = ((float) depthC / 100.0f);
        depthSquared *= depthSquared;
        outputCtrl.loopGain = 2.0f * ((float) depthC / 100.0f);
    }

    public void setFilterMode(byte value)
    {
        filterMode = value;
        // The bits match those of setGateMode: 1 turns on the stereo lock, 2 the filter link and 4
        // the stereo bypass. Values outside 0..7 are stored only.
        switch (value)
        {
            case 0:
                setStereoLock(false);
                stereoFilter.setLinked(false);
                setStereoBypass(false);
                break;
            case 1:
                setStereoLock(true);
                stereoFilter.setLinked(false);
                setStereoBypass(false);
                break;
            case 2:
                setStereoLock(false);
                stereoFilter.setLinked(true);
                setStereoBypass(false);
                break;
            case 3:
                setStereoLock(true);
                stereoFilter.setLinked(true);
                setStereoBypass(false);
                break;
            case 4:
                setStereoLock(false);
                stereoFilter.setLinked(false);
                setStereoBypass(true);
                break;
            case 5:
                setStereoLock(true);
                stereoFilter.setLinked(false);
                setStereoBypass(true);
                break;
            case 6:
                setStereoLock(false);
                stereoFilter.setLinked(true);
                setStereoBypass(true);
                break;
            case 7:
                setStereoLock(true);
                stereoFilter.setLinked(true);
                setStereoBypass(true);
                break;
        }
    }

    public void setLfoPhase(byte value)
    {
        this.lfo.setSecondary(value);
        // The processor recomputes its left and right gains from the new value, and they are
        // copied onto the current output voice at once.
        outputCtrl.gainA = this.lfo.left;
        outputCtrl.gainB = this.lfo.right;
    }

    public final void setSwingDepth(byte value)
    {
        this.swingAmount = value;
        // The byte is a percent: 100 gives a depth of 1.0.
        oscillator.setDepth(((float) swingAmount / 100.0f));
    }

    public void setRollFilter(byte value)
    {
        attackCurve = value;
        updateGains();
    }

    public void setReverse(boolean reverse)
    {
        boolean wasReversed = finishedFlag;
        this.finishedFlag = reverse;
        updateGains();
        // Only a change from on to off defers the envelope reset to the next buffer, which the
        // envelope needs because hasPending is already cleared.
        if (wasReversed && !reverse)
        {
            this.deferFinish = true;
        }
    }

    public boolean isHeld()
    {
        return lockFlag;
    }

    public boolean isReversed()
    {
        return reverseLock;
    }

    public boolean isTempoSynced()
    {
        return outputCtrl.scaleEnabled;
    }

    public boolean isHoldEnabled()
    {
        return outputCtrl.loopBidirectional;
    }

    public void setDisplayValue(byte v)
    {
        rollDivision = v;
        // The byte's sign is kept in rollDivision; it steers which streams get divisionGain and
        // which way a synced roll moves.
        divisionGain = byteToDepth(v);
    }

    public void setLfoRate(byte nextValue)
    {
        this.lfo.setPrimary(nextValue);
        outputCtrl.gainA = this.lfo.left;
        outputCtrl.gainB = this.lfo.right;
    }

    public static void setPercent(int percent)
    {
        // This is static, so the change reaches every instance's velocityGain.
        RollAudioSource.percent = percent;
        RollAudioSource.gain = percent / 100.0f;
    }

    public static int getPercent()
    {
        return percent;
    }

    /**
     * Table-based approximation of the natural exponential function.
     */
    public static double exp2Approx(double la_a)
    {
        // Inputs above EXP_MAX give infinity and inputs below EXP_MIN give 0. NaN fails all three
        // comparisons and falls to the final NaN.
        if (la_a >= 0.0)
        {
            if (la_a > EXP_MAX)
                return (Double.POSITIVE_INFINITY);

            // Splits 1024·x into whole part e and fraction step m in 0..1023. For x = 2.5: 2560, e
            // = 2, m = 512.
            int lm256 = (int) (1024.0 * la_a);
            int l3_e = lm256 >> 10;
            int l3_m = lm256 - (l3_e << 10);

            // The remainder lies in [0, 1/1024), so the fourth-order Taylor series of e^r that
            // follows is close enough.
            double la_r = la_a - l3_e - l3_m * 0.0009765625;

            // e^x = e^e · e^(m/1024) · e^r, so the tables must hold those powers; for x = 2.5 the
            // remainder is 0 and the result is the product of the two table entries.
            return (EXP_TABLE_POS[l3_e] * (EXP_FRACTION_TABLE[l3_m + 1024]
                    * (la_r * (((la_r * 0.041666666666666664 + 0.16666666666666666) * la_r + 0.5) * la_r + 1.0)
                       + 1.0)));
        }
        else if (la_a >= EXP_MIN)
        {
            // Negative inputs are truncated toward zero on both sides, giving m in −1023..0. For x
            // = −2.5: e = −2, m = −512, which reads fraction entry 512, and r = 0; for x = −0.3: e
            // = 0, m = −307, r ≈ −0.0002.
            int lm256 = -(int) -(1024.0 * la_a);
            int l3_e = -(-lm256 >> 10);
            int l3_m = lm256 - (l3_e << 10);

            double la_r = la_a - l3_e - l3_m * 0.0009765625;

            double la_res = EXP_TABLE_NEG[-l3_e] * (EXP_FRACTION_TABLE[l3_m + 1024]
                    * (la_r * (((la_r * 0.041666666666666664 + 0.16666666666666666) * la_r + 0.5) * la_r + 1.0)
                       + 1.0));

            // very small results get an extra scale factor
            if (l3_e < -705)
            {
                la_res *= SCALE_LO;
            }

            return (la_res);
        }
        else if (la_a < EXP_MIN)
            return (0.0);
        else return (Double.NaN);
    }

    /**
     * Table-based approximation of the natural logarithm.
     */
    public static double log2Approx(double la_a)
    {
        double la_e = 0.0;
        if (la_a > 0.0)
        {
            if (la_a == Double.POSITIVE_INFINITY)
                return (Double.POSITIVE_INFINITY);

            // Inputs in (0.95, 1.14) take the atanh series instead: ln a = 2(s + s³/3 + … +
            // s¹¹/11) with s = (a−1)/(a+1), so a = 1 gives exactly 0.
            if (la_a > 0.95)
            {
                // close to 1.0: series expansion
                if (la_a < 1.14)
                {
                    double la_s = (la_a - 1.0) / (la_a + 1.0);
                    double la_s2 = la_s * la_s;

                    return (la_s * (la_s2 * ((((0.18181818181818182 * la_s2 + 0.2222222222222222) * la_s2
                                               + 0.2857142857142857) * la_s2 + 0.4) * la_s2 + 0.6666666666666666)
                                    + 2.0));
                }
            }
            else if (la_a < MANTISSA_LIMIT) // denormal number
            {
                // Very small inputs are scaled up first so that their exponent bits can be read;
                // la_e adds the matching correction to the result.
                la_a *= SCALE_HI;
                la_e = -52.0 * LN_2;
            }

            // For positive doubles the sign bit is 0, so the top 32 bits shifted by 20 give the
            // biased exponent.
            int la1_m = (int) (Double.doubleToRawLongBits(la_a) >> 32);
            int la1_e = (la1_m >> 20) - 1023;
            // Shifting left by 12 drops the sign and exponent; the unsigned shift then keeps the
            // top 12 mantissa bits as a table index in 0..4095.
            int la_m = (la1_m << 12) >>> 20;

            // d is the small leftover after normalizing by the exponent and the mantissa bucket,
            // and ln(1+d) ≈ d − d²/2 + d³/3 is added below.
            double la_d = la_a * LOG_TABLE_C[-la1_e + 1074] * LOG_TABLE_B[la_m] - 1.0;

            return (la_e + la1_e * LN_2
                    + (LOG_TABLE_A[la_m]
                       + la_d * (1.0 - (0.5 - 0.3333333333333333 * la_d) * la_d)));
        }
        else if (la_a == 0.0)
            return (Double.NEGATIVE_INFINITY);
        else return (Double.NaN);
    }

    /**
     * Computes a to the power of b using the table-based exp and log approximations,
     * with special handling for b of 0.0 and 1.0 and for non-positive a.
     */
    public static double powApprox(double earl_a, double earl_b)
    {
        // An exponent of 0 returns 1.0 for any base, and an exponent of 1 returns the base
        // unchanged, including negatives and NaN.
        if (earl_b == 0.0)
            return (1.0);

        if (earl_b != 1.0)
        {
            // For a positive base the result is exp(ln a · b). Example: powApprox(0.5, 0.25) =
            // exp(−0.173) ≈ 0.841.
            if (!(earl_a <= 0.0))
                return (exp2Approx(log2Approx(earl_a) * earl_b));

            // 1: even integer exponent, -1: odd integer exponent, 0: not an integer
            int la_b_odd = 1;
            double la_b_scaled = ((earl_b <= 0.0) ? -earl_b : earl_b);
            if (!(la_b_scaled >= (SCALE_HI * 2.0)))
            {
                // Integer exponents are classed by parity, through int or long depending on their
                // size; a NaN exponent reaches the long branch, fails the equality test and
                // returns NaN.
                if (((earl_b <= 0.0) ? -earl_b : earl_b) <= 2.147483647E9)
                {
                    int la_bint = (int) earl_b;
                    if (earl_b == la_bint)
                    {
                        if ((la_bint & 1) != 0)
                            la_b_odd = -1;
                    }
                    else
                    {
                        la_b_odd = 0;
                    }
                }
                else
                {
                    long la_bint = (long) earl_b;
                    if (earl_b == la_bint)
                    {
                        if ((la_bint & 1L) != 0L)
                            la_b_odd = -1;
                    }
                    else
                    {
                        if (earl_b != earl_b)
                            return (Double.NaN);
                        la_b_odd = 0;
                    }
                }
            }

            if (earl_a != 0.0)
            {
                // At negative infinity, an odd exponent keeps the sign (−0.0 or −infinity);
                // otherwise the result is 0.0 or +infinity by the sign of the exponent.
                if (earl_a == Double.NEGATIVE_INFINITY)
                {
                    if (la_b_odd < 0)
                        return (earl_b < 0.0 ?
                                -0.0 :
                                Double.NEGATIVE_INFINITY);
                    return (earl_b < 0.0 ?
                            0.0 :
                            Double.POSITIVE_INFINITY);
                }
                // A negative finite base with an integer exponent gives the sign times |a|^b, so
                // powApprox(−2, 3) = −8; a non-integer exponent gives NaN.
                if (la_b_odd != 0)
                {
                    return (la_b_odd *
                            exp2Approx(log2Approx(-earl_a) * earl_b));
                }
                return (Double.NaN);
            }

            // A zero base with a negative exponent gives infinity; with an odd exponent, 1/a keeps
            // the sign of the zero.
            if (earl_b < 0.0)
            {
                return (la_b_odd < 0 ?
                        1.0 / earl_a :
                        Double.POSITIVE_INFINITY);
            }
            // A zero base with a positive even or non-integer exponent gives +0.0, while an odd
            // one falls through and returns the zero itself, keeping −0.0.
            if (la_b_odd >= 0)
                return (0.0);
        }

        return (earl_a);
    }
}
