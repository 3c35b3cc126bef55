/*
 * Instrument whose module is an AudioSource with the requested voice count and the config's
 * channel count.
 */
package unnamed;

/** The synth of a key track, with voices voices. */
public class KeyInstrument extends Instrument {

    @Override
    public void setup(int voices, int paramCount, ResampledAudioSource config) {
        AudioSource synth = new AudioSource();
        synth.init(voices, config.getChannelCount(), config);
        module = synth;
        // allocate must follow setting module, since it hands the processors to that module.
        allocate(config);
    }
}
