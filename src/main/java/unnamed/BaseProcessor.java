package unnamed;

/**
 * Base of everything the engine drives per block: sequencers, audio modules and effect providers.
 * It holds the processor type and the last applied setting, and the parameter hooks subclasses
 * override (low parameters are per step, high ones static).
 */
public abstract class BaseProcessor {

    // 4 = sequencer, 7 = effect provider; set once by the subclass's init
    public int processorType = -1;
    public int setting = -1;
    public int channelId = -1;
    public int partIndex = -1;
    public Object context;
    public float volume = 1.0f;
    public float sampleRate;

    public void setProcessorType(int type) {
        this.processorType = type;
    }

    public void init(int type) {
        setProcessorType(type);
    }

    public void applySetting(int settingId) {
        this.setting = settingId;
    }

    /** Sizes the processor for count voices or events and channels outputs of source. */
    public void init(int count, int channels, ResampledAudioSource source) {
        attach(source);
    }

    public void attach(ResampledAudioSource source) {
        if (source != null) {
            this.sampleRate = source.getSampleRate();
        }
        onAttached();
    }

    public void onAttached() {
    }

    public void prepare(int id, int settingId, ResampledAudioSource config) {
        this.channelId = id;
        applySetting(settingId);
    }

    public void prepareBlock() {
    }

    public void setSampleRate(float rate) {
        this.sampleRate = rate;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    // Parameter access; -128 means "not set" throughout the engine
    public void setParameter(int index, byte value) {
    }

    public void setStaticParameter(int index, byte value) {
    }

    public void setHiresParameter(int index, short value) {
        setParameter(index, (byte) (value >> 8));
    }

    public byte getLow(int index) {
        return -128;
    }

    public byte getHigh(int index) {
        return -128;
    }

    public byte getParameter(int index) {
        return getLow(index);
    }

    public byte getStaticParameter(int index) {
        return getHigh(index);
    }

    public byte getParamByte(int index) {
        return getLow(index);
    }

    // Note and transport hooks
    public void noteOn(int note, int velocity, int channel) {
    }

    public void noteOff(int note, int velocity) {
    }

    public void killAll() {
    }

    public void changeTempo(float tempo, boolean immediate, boolean notify) {
    }

    public void setMetronome(boolean on, boolean countIn) {
    }

    public void setSongMode(boolean songMode, boolean notify) {
    }

    public void onShow(boolean animate) {
    }

    public void onHide() {
    }

    public void onNoteEvent(boolean on, int channel, int key, byte velocity, int offset) {
    }

    public void onNoteEvent(int channel, byte key, byte velocity, boolean on, boolean live) {
    }

    public void onNoteUpdate(int channel, byte key, boolean on) {
    }

    public void onSequenceEvent(int channel, byte key, byte velocity, boolean on) {
    }

    public void onVoiceEvent(int channel, byte key, boolean on) {
    }

    public void onStateUpdate(boolean playing, boolean recording, boolean paused, boolean songMode) {
    }
}
