/*
 * Builds a drum track's sample player and feeds it the sequencer's events. setup makes a
 * configured RollAudioSource the instrument's module and then calls allocate, and onEvent relies
 * on that module being set.
 */
package unnamed;

/** The sample player of a drum track: voices is 1 for mono drums, 2 for stereo. */
public class DrumInstrument extends Instrument {

    @Override
    public void setup(int voices, int paramCount, ResampledAudioSource config) {
        RollAudioSource player = new RollAudioSource();
        // init takes paramCount before voices, the reverse of setup's parameter order.
        player.init(paramCount, voices, config);
        module = player;
        allocate(config);
    }

    /** The player takes the song's notes and parameters from its event queue (process), as the metronome's does. */
    @Override
    public void onEvent(com.jalvilix.audio.composer.SequencerEvent event) {
        // Every event is queued as is, with no filtering here.
        module.addEvent(event);
    }
}
