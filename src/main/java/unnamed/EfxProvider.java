/*
 * Builds a set of audio effects, keeps at most one of them selected, and runs audio blocks through
 * that effect, metering the level before and after. init creates the shared parameter oscillator,
 * the three level meters and, in dual-channel mode, two accumulators, then creates each effect
 * class into effectList and stamps every effect with its list position and this provider's tag.
 * selectEffect sets the active effect. processAudio then passes each block through it unless hold
 * is on, and the host reads and writes state through the numbered slots of setParameter,
 * setStaticParameter, getLow and getHigh. The tempo kept in gain is pushed into the active effect
 * whenever that effect is tempo-synced and its tempo differs. init must run before any other
 * method, because the list, the mixers and the oscillator are created there.
 */
package unnamed;

import com.jalvilix.audio.efx.AutoPanner;
import com.jalvilix.audio.efx.ChorusFlanger;
import com.jalvilix.audio.efx.Effect;
import com.jalvilix.audio.efx.Equalizer1BandA;
import com.jalvilix.audio.efx.Equalizer2BandA;
import com.jalvilix.audio.efx.Gate;
import com.jalvilix.audio.efx.PanVol;
import com.jalvilix.audio.efx.Phaser;
import com.jalvilix.audio.efx.PhaserStatic;
import com.jalvilix.audio.efx.StereoTool;
import com.jalvilix.audio.efx.TransientShaper;
import com.jalvilix.audio.efx.Tremolo;
import com.jalvilix.audio.efx.compressor.CompressorLimiter;
import com.jalvilix.audio.efx.compressor.CompressorLimiter2;
import com.jalvilix.audio.efx.compressor.CompressorSimple;
import com.jalvilix.audio.efx.compressor.LimiterSimple;
import com.jalvilix.audio.efx.delay.DualXDelay;
import com.jalvilix.audio.efx.delay.LfoXDelay;
import com.jalvilix.audio.efx.delay.ShortDelay;
import com.jalvilix.audio.efx.delay.SingleXDelay;
import com.jalvilix.audio.efx.delay.StereoDelay;
import com.jalvilix.audio.efx.distortion.BenderDistortion;
import com.jalvilix.audio.efx.distortion.BitCrusher;
import com.jalvilix.audio.efx.distortion.HarmonicDistortion;
import com.jalvilix.audio.efx.distortion.Overdrive;
import com.jalvilix.audio.efx.distortion.Overdrive2;
import com.jalvilix.audio.efx.distortion.Saturation;
import com.jalvilix.audio.efx.distortion.WaveShaper;
import com.jalvilix.audio.efx.enhancer.BottomBooster;
import com.jalvilix.audio.efx.enhancer.Exciter;
import com.jalvilix.audio.efx.enhancer.StereoEnhancer;
import com.jalvilix.audio.efx.pitchshifter.DualPitchShifter;
import com.jalvilix.audio.efx.pitchshifter.Granulator;
import com.jalvilix.audio.efx.pitchshifter.SinglePitchShifter;
import com.jalvilix.audio.efx.resonantfilter.FilterBp12;
import com.jalvilix.audio.efx.resonantfilter.FilterHp12;
import com.jalvilix.audio.efx.resonantfilter.FilterHp24;
import com.jalvilix.audio.efx.resonantfilter.FilterLp12;
import com.jalvilix.audio.efx.resonantfilter.FilterLp24;
import com.jalvilix.audio.efx.resonantfilter.FilterNp12;
import com.jalvilix.audio.efx.resonantfilter.MoogFilterHp24A;
import com.jalvilix.audio.efx.resonantfilter.MoogFilterLp24A;
import com.jalvilix.audio.efx.reverb.SchroederReverb;
import com.jalvilix.audio.efx.reverb.SchroederReverbLarge;
import com.jalvilix.audio.efx.vocoder.Vocoder1;
import com.jalvilix.audio.efx.vocoder.Vocoder2;
import com.jalvilix.audio.efx.vocoder.Vocoder3;
import com.jalvilix.audio.efx.vocoder.Vocoder4;

public class EfxProvider extends SequencerParamHolder {

    /**
     * Returns the number of effects registered for the given slot type,
     * or -1 if no provider of that slot type has been initialized yet.
     */
    public static int getSlotIndex(int pos) {
        // No bounds check here: pos must be 0, 1 or 2, the length of slotIndexes, or the array
        // access throws.
        return slotIndexes[pos];
    }

    /**
     * Static, so it is shared by every provider. One entry exists per slot type, and init fills an
     * entry only while it still holds -1. The first provider initialized for a slot fixes the
     * count, and later providers of that slot leave it unchanged.
     */
    public static int[] slotIndexes = {-1, -1, -1};

    @Override
    public void setParameter(int slot, byte param) {
        // With no effect selected, every slot is ignored, including invalid ones, so no error is
        // logged in that case.
        if (effect == null) return;
        switch (slot) {
            case 0:
                effect.setFirstValue(param); break;
            case 1:
                effect.setSecondValue(param); break;
            case 2:
                // Slot 2 controls this provider's hold state rather than an effect value. Only a
                // byte of exactly 1 means true, and any other value, for example 2, switches hold
                // off.
                setHold(param == 1); break;
            case 3:
                effect.setThirdValue(param); break;
            case 4:
                effect.setFourthValue(param); break;
            default:
                Logger.log("ERROR: The parameter: ", slot, " is not supported for this efxProvider!"); break;
        }
    }

    @Override
    public void setStaticParameter(int slot, byte param) {
        // These slots work even when no effect is selected. Slots 0 to 2 go through helpers that
        // check for a null effect themselves, and slots 3 and 4 go straight to paramSet. getHigh
        // reads back the same five slots.
        switch (slot) {
            case 0:
                // setEnabled switches the effect's tempoSync, and setFlagParam switches the
                // effect's bypass.
                setEnabled(param == 1); break;
            case 1:
                setFlagParam(param == 1); break;
            case 2:
                setModeParam(param == 1); break;
            case 3:
                paramSet.setMode(param); break;
            case 4:
                paramSet.setFlag(param == 1); break;
            default:
                Logger.log("ERROR: The static parameter: ", slot, " is not supported for this efxProvider!"); break;
        }
    }

    /**
     * The currently active effect, or null. It is always one of the entries of effectList, because
     * selectEffect takes it from there.
     */
    public Effect effect;
    public int selectedIndex = -1; // -1 when no effect is selected

    public void selectEffect(int index) {

        // The previous effect is kept so that its countdowns can be reset when the selection moves
        // away from it. Reselecting the same index leaves them running.
        Effect old = effect;

        if (index != selectedIndex && old != null) {
            old.resetCountdowns();
        }

        selectedIndex = index;

        if (index == -1) {
            effect = null;
            return;
        }

        // There is no range check: index must lie between 0 and the number of effects added by
        // init, minus one, or the array access fails.
        effect = ((Effect[]) effectList.items)[selectedIndex];

        // A tempo-synced effect is brought to the stored tempo at selection time, because setGain
        // pushes the tempo only to the effect that was active when it was called.
        if (effect.tempoSync) {
            if (this.gain != effect.tempo) {
                effect.setTempo(this.gain);
                effect.onTempoChanged();
            }
        }
    }

    public Effect getActiveEffect() {
        return effect;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int findEffectIndex(String name) {

        if ("<none>".equals(name)) {
            return -1;
        }

        int i = 0;
        Effect efx;

        while (i < effectList.count) {
            efx = ((Effect[]) effectList.items)[i];
            if (efx.displayName.equals(name)) {
                // extraIndex equals the list position, because init assigns it that way, so the
                // result can be passed straight to selectEffect.
                return efx.extraIndex;
            }
            i++;
        }

        return -1;
    }

    public String getEffectName(int index) {

        if (index == -1) {
            return "<none>";
        }

        Effect[] effects = (Effect[]) effectList.items;
        if (effects[index] != null) {
            return effects[index].displayName;
        }

        return "<none>";
    }

    public boolean dualChannel;
    /**
     * Holds the tempo received through setGain, not an amplitude. It stays at 0 until setGain is
     * first called, while new effects take their starting tempo from ActionFlags.tempo instead.
     */
    public float gain;

    /**
     * inputBuffer collects the main signal and bypassBuffer collects a side signal. Both are
     * created only when init runs with dual true, and they stay null otherwise.
     */
    public SpectrumAccumulator inputBuffer;
    public SpectrumAccumulator bypassBuffer;
    public boolean bypassFlag;
    /**
     * While true, processAudio skips the effect and zeroes all three meters.
     */
    public boolean holdEnabled;

    public DeviceList effectList;
    public Oscillator paramSet;

    /**
     * Level meters: inputMixer measures the signal before processing, feedbackMixer measures the
     * side signal, and outputMixer measures the signal after processing. Each one is set to 0
     * whenever it has nothing to measure.
     */
    public ChannelMixer inputMixer;
    public ChannelMixer feedbackMixer;
    public ChannelMixer outputMixer;

    /**
     * A snapshot of display names taken at the end of init, in list order, so effectNames[i] names
     * the effect at index i.
     */
    public String[] effectNames;

    /**
     * True only when an effect is selected, its channelMode is 2 and its usesBuffer flag is set.
     * For channel modes 0 and 1 it reports false regardless of the buffer setting made by
     * setModeParam.
     */
    public boolean usesBufferMode() {

        if (this.effect == null) {
            return false;
        }

        if (this.effect.channelMode != 2) {
            return false;
        }

        return this.effect.usesBuffer;
    }

    public int getPresetCount() {
        // Before init creates paramSet, the count is 0 instead of a null dereference.
        if (paramSet == null) return 0;
        return paramSet.getPresetCount();
    }


    /**
     * Only valid after a dual-channel init, because both buffers are null otherwise.
     */
    public void resetBuffers() {
        this.inputBuffer.markReset();
        this.bypassBuffer.markReset();
    }

    public void init(ResampledAudioSource pepc, boolean dual, int slot) {
        // The parameter oscillator must exist before any effect is created, because
        // instantiateEffect passes this.paramSet to every effect's initialize.
        super.init(7);
        this.setBypassFlag(false);
        // vocoders are only available for slot type 0
        boolean delayCategory = (slot == 0);
        this.dualChannel = dual;
        if (dual) {
            this.inputBuffer = new SpectrumAccumulator(pepc);
            this.bypassBuffer = new SpectrumAccumulator(pepc);
        }
        this.inputMixer = new ChannelMixer(pepc);
        this.feedbackMixer = new ChannelMixer(pepc);
        this.outputMixer = new ChannelMixer(pepc);
        this.paramSet = new Oscillator();
        this.paramSet.attachSubOscillators(pepc, null);
        // Each add is followed by stamping the returned position, which is what findEffectIndex
        // later returns. 43 effects are always added, so slot 0 ends with 47 entries and slots 1
        // and 2 end with 43.
        this.effectList = new DeviceList(Effect.class, 44);
        // every effect gets its position in the list as its index
        String tag = createTag();
        int i = -1;
        i = this.effectList.add(instantiateEffect(CompressorLimiter.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(CompressorLimiter2.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(CompressorSimple.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(LimiterSimple.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(StereoTool.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(Gate.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(TransientShaper.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(Exciter.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(BottomBooster.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(StereoEnhancer.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(HarmonicDistortion.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(Overdrive.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(Overdrive2.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(Saturation.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(BitCrusher.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(WaveShaper.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(BenderDistortion.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(StereoDelay.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(SingleXDelay.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(DualXDelay.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(LfoXDelay.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(SchroederReverb.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(SchroederReverbLarge.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(ShortDelay.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(Tremolo.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(AutoPanner.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(ChorusFlanger.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(Phaser.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(PhaserStatic.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(FilterLp12.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(FilterHp12.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(FilterLp24.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(FilterHp24.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(FilterBp12.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(FilterNp12.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(MoogFilterLp24A.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(MoogFilterHp24A.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(Equalizer1BandA.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(Equalizer2BandA.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(SinglePitchShifter.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(DualPitchShifter.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;
        i = this.effectList.add(instantiateEffect(Granulator.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        i = this.effectList.add(instantiateEffect(PanVol.class, pepc, tag));
        ((Effect[]) this.effectList.items)[i].extraIndex = i;

        if (delayCategory) {
            i = this.effectList.add(instantiateEffect(Vocoder1.class, pepc, tag));
            ((Effect[]) this.effectList.items)[i].extraIndex = i;
            i = this.effectList.add(instantiateEffect(Vocoder2.class, pepc, tag));
            ((Effect[]) this.effectList.items)[i].extraIndex = i;
            i = this.effectList.add(instantiateEffect(Vocoder3.class, pepc, tag));
            ((Effect[]) this.effectList.items)[i].extraIndex = i;
            i = this.effectList.add(instantiateEffect(Vocoder4.class, pepc, tag));
            ((Effect[]) this.effectList.items)[i].extraIndex = i;
        }

        // The final count is what getSlotIndex later reports for this slot type.
        int size = effectList.count;
        effectNames = new String[size];
        for (i = 0; i < size; i++) {
            effectNames[i] = ((Effect[]) effectList.items)[i].displayName;
        }

        if (slotIndexes[slot] == -1) {
            slotIndexes[slot] = size;
        }
    }

    /**
     * Creates the effect through its public no-argument constructor, then binds it to the audio
     * source and the shared oscillator. It applies the global tempo from ActionFlags and
     * recomputes the rate. Any failure, including a missing constructor, is rethrown unchecked
     * with the class's simple name.
     */
    public final Effect instantiateEffect(Class<?> cl, ResampledAudioSource pepc, String tag) {
        try {
            Effect efx = (Effect) cl.getConstructor().newInstance();
            efx.uniqueInstanceId = tag;
            efx.initialize(pepc, this.paramSet);
            float telIncr = ActionFlags.tempo;
            efx.setTempo(telIncr);
            efx.onTempoChanged();
            efx.refreshRate();
            return efx;
        } catch (Exception e) {
            throw new RuntimeException("ERROR: Could not instantiate EfxProcessor " + cl.getSimpleName(), e);
        }
    }

    public boolean hasEffect() {
        return this.effect != null;
    }

    public void processInput(float[][] audio, int sampleCount) {
        // Adds a block of the main signal to the input accumulator, and processAudio drains it
        // later. This requires a dual-channel init.
        this.inputBuffer.accumulate(audio, sampleCount);
    }

    public void processFeedback(float[][] audio, int sampleCount) {
        // Adds a block to the side accumulator, which processAudio either passes to the effect as
        // a second input or mixes into the input. This also requires a dual-channel init.
        this.bypassBuffer.accumulate(audio, sampleCount);
    }

    public void processAudio(float[][] audio, int sampleCount) {

        boolean dual = this.dualChannel;

        // Pending events are handled before the effect is read, so a selection changed by an event
        // applies to this same block.
        this.processEvents();

        Effect fx = this.effect;

        if (fx != null) {
            // The parameter oscillator advances only while an effect is selected, so its state
            // stays frozen during an empty selection.
            this.paramSet.process(sampleCount);
        }


        if (dual) {

            // In dual mode, output is always rebuilt from the accumulators, even when bypassed, so
            // the caller's audio array is overwritten in every branch.
            if (fx == null || this.holdEnabled) {
                // pass the collected input (plus any side signal) through unprocessed
                float[][] prePostScratch = this.bypassBuffer.getBuffer();
                if (prePostScratch != null) {
                    this.inputBuffer.accumulate(prePostScratch, sampleCount);
                }
                this.inputBuffer.copyTo(audio, sampleCount);
                this.inputMixer.leftLevel = 0f;
                this.feedbackMixer.leftLevel = 0f;
                this.outputMixer.leftLevel = 0f;
                this.inputMixer.rightLevel = 0f;
                this.feedbackMixer.rightLevel = 0f;
                this.outputMixer.rightLevel = 0f;
                return;
            }

            // getBuffer may return null, and every use below checks for that before touching the
            // side signal.
            float[][] prePostScratch = this.bypassBuffer.getBuffer();

            // An effect with autoGain gets the main and side signals separately. The feedback
            // meter then reads the side signal itself, or 0 when there is none.
            if (fx.autoGain) {

                // the effect receives the side signal as a separate input
                this.inputBuffer.copyTo(audio, sampleCount);

                this.inputMixer.measure(audio, sampleCount);

                ChannelMixer mix = this.feedbackMixer;
                if (prePostScratch != null) {
                    mix.measure(prePostScratch, sampleCount);
                } else {
                    mix.leftLevel = 0f;
                    mix.rightLevel = 0f;
                }

                fx.process(audio, prePostScratch, sampleCount);

                mix = this.outputMixer;

                mix.measure(audio, sampleCount);

                return;
            }

            // otherwise the side signal is mixed into the input
            if (prePostScratch != null) {
                // The side signal is summed into the input before the copy, so the effect sees one
                // combined signal and the feedback meter is zeroed.
                this.inputBuffer.accumulate(prePostScratch, sampleCount);
            }

            this.inputBuffer.copyTo(audio, sampleCount);

            this.inputMixer.measure(audio, sampleCount);

            ChannelMixer mix = this.feedbackMixer;
            mix.leftLevel = 0f;
            mix.rightLevel = 0f;

            fx.process(audio, null, sampleCount);

            mix = this.outputMixer;

            mix.measure(audio, sampleCount);

            return;
        }

        // In single-channel mode the audio is processed in place, so with no effect or with hold
        // on, the block passes through unchanged and only the meters are cleared.
        if (fx == null || this.holdEnabled) {
            this.inputMixer.leftLevel = 0f;
            this.feedbackMixer.leftLevel = 0f;
            this.outputMixer.leftLevel = 0f;
            this.inputMixer.rightLevel = 0f;
            this.feedbackMixer.rightLevel = 0f;
            this.outputMixer.rightLevel = 0f;
            return;
        }

        // The input is measured before process and the output after it, because process overwrites
        // the same array.
        this.inputMixer.measure(audio, sampleCount);
        this.feedbackMixer.leftLevel = 0f;
        this.feedbackMixer.rightLevel = 0f;

        fx.process(audio, null, sampleCount);

        this.outputMixer.measure(audio, sampleCount);

    }

    public void resetEffect() {
        // Does nothing when no effect is selected.
        if(this.effect == null) return;
        this.effect.requestHostUpdate();
    }

    public void setGain(float tempo) {

        // The tempo is stored even without an effect, so a later selectEffect or setEnabled can
        // apply it.
        this.gain = tempo;

        Effect efx = this.effect;

        if (efx != null) {

            // Only a tempo-synced effect follows the new tempo, and onTempoChanged runs only when
            // the value actually changes, for example from 100 to 120 but not from 120 to 120.
            if (efx.tempoSync && tempo != efx.tempo) {
                float telIncr = tempo;
                efx.setTempo(telIncr);
                efx.onTempoChanged();
            }
        }
    }

    public void setHold(boolean hold) {

        Effect fx = this.effect;

        // the countdowns are reset only when the hold is switched on
        if (hold && !this.holdEnabled && fx != null) {
            // Turning hold off calls nothing on the effect, and processAudio simply resumes
            // processing with the next block.
            fx.resetCountdowns();
        }

        this.holdEnabled = hold;

    }

    public void setBypassFlag(boolean bypass) {
        this.bypassFlag = bypass;
    }

    /**
     * Returns false when there is no initialized effect. Otherwise it returns the requested bypass
     * value, so false can mean either rejected or bypass switched off.
     */
    public boolean setFlagParam(boolean hold) {
        if (effect == null) {
            return false;
        }
        if (!effect.initialized) {
            return false;
        }
        effect.setBypass(hold);
        return hold;
    }

    public void setModeParam(boolean usesBuffer) {
        if (effect == null) {
            return;
        }
        // Channel mode 0 forces the buffer off and mode 1 forces it on, whatever is passed in.
        // Only mode 2 follows the argument, and any other mode is left unchanged.
        switch (effect.channelMode) {
            case 0:
                effect.setUsesBuffer(false);
                break;
            case 1:
                effect.setUsesBuffer(true);
                break;
            case 2:
                effect.setUsesBuffer(usesBuffer);
                break;
        }
    }

    /**
     * Same slot layout as setParameter, but effect slots use the resetAndSet variants. Slot 2
     * again drives hold, and with no effect nothing is applied or logged.
     */
    public void setEffectParam(int slot, byte param) {
        if (effect == null) {
            return;
        }
        switch (slot) {
            case 0:
                effect.resetAndSetFirst(param); break;
            case 1:
                effect.resetAndSetSecond(param); break;
            case 2:
                setHold(param == 1); break;
            case 3:
                effect.resetAndSetThird(param); break;
            case 4:
                effect.resetAndSetFourth(param); break;
            default:
                Logger.log("ERROR: The parameter: ", slot, " is not supported for this efxProvider!"); break;
        }
    }

    public boolean setEnabled(boolean enable) {

        Effect efx = this.effect;

        if (efx == null) {
            return false;
        }

        // Effects without a rate cannot be tempo-synced. The call then returns false and the
        // effect is left untouched.
        if (!efx.hasRate) {
            return false;
        }

        final boolean oldTempoSync = efx.tempoSync;

        efx.setTempoSync(enable);

        // For example, with gain 120 and effect tempo 100, enabling calls setTempo(120) and
        // onTempoChanged, then returns true without calling refreshRate.
        if (enable) {
            if (this.gain != efx.tempo) {
                float telIncr = this.gain;
                efx.setTempo(telIncr);
                efx.onTempoChanged();
                return enable;
            }
        }

        // refreshRate runs only when the sync state actually flips and the early return above was
        // not taken. This covers turning sync off, or turning it on when the tempo already
        // matches.
        if (enable != oldTempoSync) {
            efx.refreshRate();
        }

        return enable;

    }

    public final String createTag() {
        // Builds "EFXP@" followed by the hash code in hexadecimal, so a hash code of 255 gives
        // "EFXP@ff".
        return "EFXP@" + Integer.toHexString(this.hashCode());
    }

    @Override
    public byte getLow(int slot) {
        int value;
        // Returns the effect's current value indexes for slots 0, 1, 3 and 4, and the hold state
        // for slot 2. It returns 0 when no effect is selected.
        Effect efx = this.effect;
        if (efx == null) {
            return 0x00;
        }
        switch (slot) {
            case 0:
                value = efx.getFirstIndex(); break;
            case 1:
                value = efx.getSecondIndex(); break;
            case 2:
                value = holdEnabled ? 1 : 0; break;
            case 3:
                value = efx.getThirdIndex(); break;
            case 4:
                value = efx.getFourthIndex(); break;
            default:
                Logger.log("ERROR: The parameter: ", slot, " is not supported for this efxProvider!");
                return 0x00;
        }
        // The narrowing cast wraps index values above 127, so an index of 200 comes back as -56.
        return (byte) value;
    }

    @Override
    public byte getHigh(int slot) {
        // Mirrors setStaticParameter. Slots 0 and 1 return 0 without an effect, slot 2 goes
        // through usesBufferMode, which handles a null effect itself, and slots 3 and 4 read
        // paramSet directly.
        int value;
        switch (slot) {
            case 0:
                Effect efx = this.effect;
                if (efx == null) {
                    return 0x00;
                }
                value = this.effect.tempoSync ? 1 : 0;
                break;
            case 1:
                if (this.effect == null) {
                    return 0x00;
                }
                value = this.effect.bypassed ? 1 : 0;
                break;
            case 2:
                value = usesBufferMode() ? 1 : 0; break;
            case 3:
                value = paramSet.mode; break;
            case 4:
                value = paramSet.flag ? 1 : 0; break;
            default:
                Logger.log("ERROR: The static parameter: ", slot, " is not supported for this efxProvider!");
                return 0x00;
        }
        return (byte) value;
    }

}
