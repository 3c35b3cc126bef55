/*
 * Sound source that takes its channel count and configuration from its sequencer's audioConfig.
 */
package unnamed;

/** The effect track's own sound source, fed by its sequencer. */
public class FxSource extends AudioSource {

    public final Sequencer sequencer;

    public FxSource(Sequencer sequencer) {
        this.sequencer = sequencer;
    }

    public void init() {
        ResampledAudioSource config = sequencer.audioConfig;
        // Call this only after the sequencer has an audioConfig. The source is set up with one
        // voice and that config's channel count.
        init(1, config.getChannelCount(), config);
    }
}
