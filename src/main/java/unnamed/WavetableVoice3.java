/*
 * Abstract voice that turns a base frequency, targetGain, into a per-sample increment for
 * 4096-step tables, modulated by up to two tables and by the buffers of flagged SynthVoice2 slots.
 * Three static sets of tables, one per note, are built on the first reset and then shared by every
 * instance. reset must run before computeGain, because blockFloat, which the increment divides by,
 * stays 0 until then. The modulation mode is voiceIndex, and subclasses render audio in
 * renderBlock.
 */
package unnamed;

public abstract class WavetableVoice3 extends ProcessingMath
{
    public final static int numTables = Defaults.noteCount;
    public final static int maxTableIndex = numTables - 1;

    /**
     * Static and set before building, so the tables are built once per process using the sample
     * rate of the first voice reset; voices reset later at another rate reuse them.
     */
    public static boolean tablesBuilt = false;

    /**
     * Indexed by note from 0 to maxTableIndex and filled together in reset.
     */
    public final static float[][] tablesLow  = new float[ numTables ][];
    public final static float[][] tablesMid  = new float[ numTables ][];
    public final static float[][] tablesHigh = new float[ numTables ][];

    public final static float[] firstWindow  = WindowTables.baseWindow.getSamples();
    public final static float[] secondWindow = WindowTables.scaledWindow.getSamples();

    public static float referenceSize = 32.0f;

    public int sampleCount = 0;
    public float blockFloat = 0.0f;

    public float attackScale = (1<<0);
    /**
     * computeGain updates this to the plain increment even when feedback changes the value it
     * returns.
     */
    public float lastRatio = attackScale;

    public float cachedEnvA = 0.0f;
    public float cachedEnvB = 0.0f;
    /**
     * Holds the last setBend smoothing times 4096, e.g. 0.5 gives 2048.
     */
    public float scaledRate = (1<<0)*0.0f;

    public boolean feedbackEnabled;
    public float cutoffAmount;
    public float resonance;
    public boolean dirty;

    public WavetableVoice3( boolean stereo )
    {
        super( stereo );
    }

    @Override
    public void reset( ResampledAudioSource source, SynthVoice2[] voices, Slot[] slots, Oscillator oscillator )
    {
        super.reset( source, voices, slots, oscillator );
        int sampleRate = source.getSampleRateIn();
        sampleCount = sampleRate;
        // The rate is kept as both int and float; computeGain divides by the float copy.
        blockFloat = (float) sampleRate;

        // band-limited tables are built once for all voices
        if ( !tablesBuilt )
        {
            tablesBuilt = true;
            // Integer half of the rate, e.g. 44100 gives 22050.
            float half = (float) (sampleRate / (1<<1));
            for ( int tableIdx = 0;
                  tableIdx < numTables;
                  ++tableIdx
                )
            {
                // How many times the note's Defaults.noteFrequency value fits under that half,
                // e.g. 22050 over 110 gives 200.
                int limit = (int) ( half / Defaults.noteFrequency( tableIdx, 0 ) );
                // Low notes with a limit above 1000 share the three fixed tables instead of
                // getting their own.
                if ( limit > 1000 )
                {
                    tablesLow[tableIdx] = WindowTables.halfWindowA.getSamples();
                    tablesMid[tableIdx] = WindowTables.halfWindowB.getSamples();
                    tablesHigh[tableIdx] = WindowTables.halfWindowC.getSamples();
                }
                else
                {
                    WaveTable filterAlt = WindowTables.buildIndexed( limit );
                    // Each per-note table is normalized before its samples are taken.
                    filterAlt.normalize();
                    tablesLow[tableIdx] = filterAlt.getSamples();
                    WaveTable mid = WindowTables.buildIndexedAlt( limit );
                    mid.normalize();
                    tablesMid[tableIdx] = mid.getSamples();
                    WaveTable high = WindowTables.buildTable( limit );
                    high.normalize();
                    tablesHigh[tableIdx] = high.getSamples();
                }
            }
        }

        // Each reset turns feedback off again.
        feedbackEnabled = false;
        dirty = true;
    }

    public void setFeedbackEnabled( boolean enabled )
    {
        feedbackEnabled = enabled;
        // Sets the inherited updated flag, not dirty.
        updated = true;
    }

    public void markDirty()
    {
        dirty = true;
    }

    /** Last frequency given to setPitch. */
    public float pitch = 330.0f;
    /** Detune reach of the hard-sync (feedback) path, 0 keeps both phases at one rate. */
    public float detune;

    /** Plays at frequency Hz. */
    public void setPitch( float frequency )
    {
        pitch = frequency;
        setGainLevel( frequency );
    }

    /** A note on restarts the phase at the start phase given to setBend. */
    public void setGate( boolean on )
    {
        // A gate off changes nothing.
        if ( on )
        {
            dirty = true;
        }
    }

    /** The modulation mode set by setVoiceIndex. */
    public int getStage()
    {
        return voiceIndex;
    }

    @Override
    public void setBend( float target, float smoothing )
    {
        super.setBend( target, smoothing );
        scaledRate = smoothing * (1<<12);
    }

    // Returns the table increment for the base frequency, scaled by the modulation of the current mode
    public final float computeGain( int index, boolean none, SynthVoice2[] voices, Slot[] slots, boolean useA, float[] tableA, float freqA, float gainA, boolean useB, float[] tableB, float freqB, float gainB )
    {
        // Stays 1 when neither table is used, so the result is the plain increment.
        float gainFactor = 1.0f;
        float envelopeGain;
        if ( useA || useB )
        {
            int mode = this.voiceIndex;
            float envA;
            float voiceComponentA;
            float crossfadeA;
            float compensationA;
            if ( useA )
            {
                // index must be valid for tableA and for every voice buffer read below.
                float sample = tableA[index];
                // With none true, the slot sum is rebuilt and cached; otherwise the cache from the
                // last such call is reused, which is 0 if there was none.
                if ( none )
                {
                    // Loops over voices.length, so slots must be at least as long.
                    int slotCount = voices.length;
                    for (int slotIdx = 0;
                         slotIdx < slotCount;
                         ++slotIdx
                         )
                    {
                        if ( slots[slotIdx].flagA )
                        {
                            SynthVoice2 voiceSlot = voices[slotIdx];
                            // Stereo buffers are mapped from -1..1 to 0..1, e.g. -0.2 becomes 0.4,
                            // then scaled by the voice gain. The running sum is capped at 1 after
                            // each add but is not floored.
                            float slot = (voiceSlot.stereo ? ((voiceSlot.buffer[index] * 0.5F) + 0.5f) : (voiceSlot.buffer[index])) * voiceSlot.gain;
                            gainA += slot;
                            if ( gainA > 1.0f )
                            {
                                gainA = 1.0f;
                            }
                        }
                    }
                    // Squaring shapes the level, e.g. a sum of 0.5 gives 0.25.
                    envA = gainA * gainA;
                    cachedEnvA = envA;
                }
                else
                {
                    envA = cachedEnvA;
                }
                // voiceComponentA is the signed sample times the envelope; crossfadeA first maps
                // the sample to 0..1.
                voiceComponentA = sample * envA;
                crossfadeA = (((sample * 0.5f) + 0.5f) * envA);
                float rateA = freqA * 12.0f;
                // Modes 3 and 4 scale by 8000 over the frequency and the other modes by 12 times
                // it, e.g. 100 Hz gives 80 or 1200.
                if ( ( (mode == 3) || (mode == 4) ) )
                {
                    compensationA = 8000.0f / freqA;
                }
                else
                {
                    compensationA = rateA;
                }
            }
            else
            {
                // An unused side gets zero components, so it adds nothing below.
                compensationA = 1.0f;
                voiceComponentA = 0.0f;
                crossfadeA = 0.0f;
                envA = 0.0f;
            }
            float compensationB;
            float voiceComponentB;
            float crossfadeB;
            if ( useB )
            {
                float carrierFlagGain = tableB[index];
                if ( none )
                {
                    int flagCount = voices.length;
                    for (int flagIdx = 0;
                         flagIdx < flagCount;
                         ++flagIdx
                         )
                    {
                        if ( slots[flagIdx].flagB )
                        {
                            SynthVoice2 voiceSlot = voices[flagIdx];
                            float flagValue = (voiceSlot.stereo ? ((voiceSlot.buffer[index] * 0.5F) + 0.5f) : (voiceSlot.buffer[index])) * voiceSlot.gain;
                            gainB += flagValue;
                            if ( gainB > 1.0f )
                            {
                                gainB = 1.0f;
                            }
                        }
                    }
                    envelopeGain = gainB * gainB;
                    cachedEnvB = envelopeGain;
                }
                else
                {
                    envelopeGain = cachedEnvB;
                }
                voiceComponentB = carrierFlagGain * envelopeGain;
                crossfadeB = (((carrierFlagGain * 0.5f) + 0.5f) * envelopeGain);
                float rateB = freqB * 12.0f;
                if ( (mode == 3) || (mode == 4) )
                {
                    compensationB = 8000.0f / freqB;
                }
                else
                {
                    compensationB = rateB;
                }
            }
            else
            {
                envelopeGain = 0.0f;
                voiceComponentB = 0.0f;
                crossfadeB = 0.0f;
                compensationB = 1.0f;
            }

            float mono;
            float monoMixed;
            // Envelopes are squares, so a side is left out only when its envelope is 0.
            if ( envA > 0.0f )
            {
                if ( envelopeGain > 0.0f )
                {
                    mono = voiceComponentA * compensationA + voiceComponentB * compensationB;
                    monoMixed = crossfadeA * compensationA + crossfadeB * compensationB;
                }
                else
                {
                    mono = voiceComponentA * compensationA;
                    monoMixed = crossfadeA * compensationA;
                }
            }
            else if ( envelopeGain > 0.0f )
            {
                mono = voiceComponentB * compensationB;
                monoMixed = crossfadeB * compensationB;
            }
            else
            {
                mono = 0.0f;
                monoMixed = 0.0f;
            }

            float normalized;
            // With s as the mix, modes 1 and 2 give 1 + s for positive s and 1 / (1 - s) for
            // negative s, e.g. s = 1 gives 2 and s = -1 gives 0.5. Modes 3 and 4 give |s + base| /
            // base. Modes 1 and 3 use the 0..1 mix, and modes 2 and 4 use the signed one.
            switch ( mode )
            {
                case 0:
                {
                    // Mode 0 adds the signed mix to 1, e.g. 0.3 gives 1.3.
                    gainFactor = mono + 1.0F;
                    break;
                }
                case 1:
                {
                    float centered = targetGain;
                    float signedGain = monoMixed;
                    float scale = signedGain < 0.0f ? centered / (-signedGain + 1.0f) : (signedGain + 1.0f) * centered;
                    normalized = 1.0f / centered;
                    gainFactor = normalized * scale;
                    break;
                }
                case 2:
                {
                    float centered2 = targetGain;
                    float signedGain = mono;
                    float scale = signedGain < 0.0f ? centered2 / (-signedGain + 1.0f) : (signedGain + 1.0f) * centered2;
                    normalized = 1.0f / centered2;
                    gainFactor = normalized * scale;
                    break;
                }
                case 3:
                {
                    // For example, base 200 with s 300 gives 2.5, and with s -300 gives |-100| /
                    // 200 = 0.5.
                    float centered3 = this.targetGain;
                    float signedGain = monoMixed + centered3;
                    if ( signedGain < 0.0f )
                    {
                        signedGain = -signedGain;
                    }
                    normalized = 1.0f / centered3;
                    gainFactor = normalized * signedGain;
                    break;
                }
                case 4:
                {
                    float centered4 = this.targetGain;
                    float shapedGain = mono + centered4;
                    if ( shapedGain < 0.0f )
                    {
                        shapedGain = -shapedGain;
                    }
                    normalized = 1.0f / centered4;
                    gainFactor = normalized * shapedGain;
                    break;
                }
                default:
                {
                    // Unknown modes leave the increment unmodulated.
                    gainFactor = 1.0F;
                }
            }
        }
        else
        {
            envelopeGain = 0.0f;
        }
        float rate = blockFloat;
        float base = targetGain;
        // This is 4096 times base over rate, e.g. 441 Hz at 44100 gives 40.96 steps per sample.
        float ratio = lastRatio = 4096.0f / ( rate / base );
        if ( feedbackEnabled )
        {
            float baseIndex = referenceSize;
            if ( useB )
            {
                // A stronger B envelope narrows the detune reach, e.g. an envelope of 1 divides 32
                // by 20 to give 1.6.
                baseIndex /= (envelopeGain * 19.0f + 1.0f);
            }
            // The frequency is raised by detune times that reach, e.g. detune 0.5 with reach 32
            // multiplies it by 17; detune 0 gives the plain increment.
            return gainFactor * ( 4096.0f / ( rate / ( base * ( (this.detune * baseIndex) + 1.0f ) ) ) );
        }
        return gainFactor * ratio;
    }

    public abstract void renderBlock( float[] left, float[] right, float leftGain, float rightGain, float[] scratch, float carrier, float modulation, int sampleCount );
}
