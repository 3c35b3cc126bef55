/*
 * Base class for sound modules: subclasses implement process and reset, and may override the
 * tempo, note and killAll hooks, which do nothing here. Volume and sample rate are only stored for
 * subclasses to read. releaseResources resets the effect chain's channels and the countdowns of
 * each provider's active effect. The two hasActiveVoice checks scan the same providers array.
 * getState turns channelState and dualChannel into -1, 1 or 2.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect;

public abstract class AudioModule extends SequencerParamHolder
{
    public static boolean debugEnabled;
    // The reduced-parameter mode: only the remapped parameter ids are sent and restored
    public static boolean globalFlag;
    public byte channelState;
    public int channelId = -1;
    public Object context;
    public float volume = 1.0f;
    public float sampleRate;
    public boolean dualChannel;
    public EffectChain effectChain;
    public EfxProvider[] providers;
    // The bank of stored values in use (a section's or voice's, ControlPanel2.getBank)
    public ValueBank currentBank;
    
    public AudioModule() {
        super();
        this.channelState = -1;
        this.providers = null;
    }
    
    public static void error(String message) {
        android.util.Log.e("AudioModule", message);
    }

    public abstract boolean process(final float[][] p0, final int p1, final long p2);
    
    public abstract void reset();
    
    /**
     * Returns -1 while channelState is still the -1 set by the constructor. Any other value, such
     * as 0 or 5, gives 2 for a dual-channel module and 1 otherwise.
     */
    public int getState() {
        int n;
        if (this.channelState != -1) {
            if (this.dualChannel) {
                n = 2;
            }
            else {
                n = 1;
            }
        }
        else {
            n = -1;
        }
        return n;
    }
    
    public void setTempo(final float n) {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSampleRate(float rate) {
        this.sampleRate = rate;
    }

    // Notes from the sequencer; modules that play notes override these
    public void noteOn(int note, int velocity, int channel) {
    }

    public void noteOff(int note, int velocity) {
    }

    public void killAll() {
    }

    /**
     * Delegates to the inherited getLow; getStaticParameter below uses getHigh with the same
     * index.
     */
    public byte getParameter(int index) {
        return getLow(index);
    }

    public byte getStaticParameter(int index) {
        return getHigh(index);
    }
    
    public void releaseResources() {
        // Either part may be absent: a null effectChain or providers array is skipped, and so is a
        // provider with no active effect.
        if (this.effectChain != null) {
            this.effectChain.resetChannels();
        }
        if (this.providers != null) {
            final EfxProvider[] providers = this.providers;
            for (int length = providers.length, i = 0; i < length; ++i) {
                final Effect activeEffect = providers[i].getActiveEffect();
                if (activeEffect != null) {
                    activeEffect.resetCountdowns();
                }
            }
        }
    }
    
    // Writes every index in [0, n) that is not listed in array2 into array
    public static void fillExcludedIndices(final int[] array, final int[] array2, final int n) {
        // n2 counts the written slots, so array needs room for that many. Example: n = 5 and
        // array2 = {1, 3} write 0, 2 and 4 into array[0..2] and leave later slots as they were.
        // Duplicate or out-of-range entries in array2 change nothing.
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            int n3 = 0;
            for (int length = array2.length, j = 0; j < length; ++j) {
                if (i == array2[j]) {
                    n3 = 1;
                    break;
                }
            }
            if (n3 == 0) {
                array[n2] = i;
                ++n2;
            }
        }
    }
    
    /**
     * Only settingId reaches the inherited init; id and resampledAudioSource are not used at this
     * level.
     */
    public void init(final int id, final int settingId, final ResampledAudioSource resampledAudioSource) {
        super.init(settingId);
    }
    
    /**
     * Reads providers without the null check that releaseResources makes, so the array must be
     * set. Returns true at the first provider that has an effect.
     */
    public boolean hasActiveVoice() {
        final EfxProvider[] providers;
        final EfxProvider[] array = providers = this.providers;
        for (int length = providers.length, i = 0; i < length; ++i) {
            if (array[i].hasEffect()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasActiveVoiceUnmuted() {
        for (final EfxProvider efxProvider : this.providers) {
            // A provider with holdEnabled set does not count here, even when it has an effect.
            if (efxProvider.hasEffect() && !efxProvider.holdEnabled) {
                return true;
            }
        }
        return false;
    }
}
