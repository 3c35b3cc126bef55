/*
 * Base for a playable source. A subclass builds module in setup and then calls allocate, which
 * sizes the scratch buffer and hands the processors to the module. Sequencer events reach the
 * module through onEvent. render produces one block in the scratch buffer and mixes it into the
 * output.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * A sound source the sequencer plays: one audio module with its insert processors. render mixes
 * the module's block (the module applies the inserts) into the output.
 */
public abstract class Instrument {

    public AudioModule module;
    public EfxProvider[] processors;
    public float[][] buffer;

    /** Builds the module for voices voices and paramCount parameters. */
    public abstract void setup(int voices, int paramCount, ResampledAudioSource config);

    public void allocate(ResampledAudioSource config) {
        // One row per channel, each as long as the config's buffer frames, so render's frames must
        // not exceed that. The module always gets an array of processors, empty rather than null
        // when none are set.
        buffer = new float[config.getChannelCount()][config.getBufferFrames()];
        // The module runs its insert processors itself, in process
        module.providers = processors != null ? processors : new EfxProvider[0];
    }

    /**
     * Note events start or end a note; the key is data1, the velocity data2. Parameter events
     * (status 3) set the module's parameter position to data1.
     */
    public void onEvent(SequencerEvent event) {
        // Status 3 is checked first, so a parameter event is never treated as a note, whatever its
        // active flag.
        if (event.status == 3) {
            module.setParameter(event.position, event.data1);
        } else if (event.active) {
            module.noteOn(event.data1, event.data2, event.channel);
        } else {
            // Note-off passes only the key and a fixed 0, dropping velocity and channel.
            module.noteOff(event.data1, 0);
        }
    }

    public boolean render(float[][] out, int frames, long nanos) {
        float[][] buf = buffer;
        // The scratch buffer is cleared first, so the last block's samples never leak in. The
        // returned flag is the module's own answer from process.
        AudioOutputCore.clear(buf, frames);
        boolean sounding = module.process(buf, frames, nanos);
        AudioOutputCore.mixInto(out, buf, frames);
        return sounding;
    }
}
