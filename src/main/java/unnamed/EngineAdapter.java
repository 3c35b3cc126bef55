/*
 * Forwards some ModulationController calls to a MidiEngine that it builds and owns, and leaves the
 * other calls as no-ops.
 */
package unnamed;

public class EngineAdapter extends ModulationController {
    public MidiEngine engine;

    public EngineAdapter(int stepCount, int maxSamples, SampleBuffers samplebuffers, SequencerBase sequencer) {
        // The engine gets the step count, sample limit and sequencer, and the buffers are set
        // afterward through its public field.
        MidiEngine midiEngine = new MidiEngine(stepCount, maxSamples, sequencer);
        midiEngine.buffers = samplebuffers;
        engine = midiEngine;
    }

    @Override
    public void configure(int channel, int transpose) {
        // The engine also receives the step and lastValue fields inherited from the superclass.
        engine.configure(channel, transpose, step, lastValue);
    }

    @Override
    public void start() {

    }

    @Override
    public void applyGain(float gain, int base, int extraMask, boolean flagB) {
        // All four arguments are ignored.
        engine.applyGain();
    }

    @Override
    public void loadSample(StreamCursor cursor, int actionId, int offset, boolean skipped, boolean sustain, int root, int coarse) {
        // Sustained loads are dropped. Otherwise skipped, root and coarse are ignored and the
        // engine always gets true.
        if (!sustain)
            engine.loadSample(cursor, actionId, offset, true);
    }

    @Override
    public void reset() {
        engine.reset();
    }

    @Override
    public void clearAll() {
        engine.clearAll();
    }

    @Override
    public void silence() {

    }

    @Override
    public void assignSlot(int startId, int actionId, int offset) {
        engine.assignSlot(startId, actionId, offset);
    }

    @Override
    public void setPitch(float pitch) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setSpeed(int value) {

    }

    @Override
    public void setStep(int step) {
        // The superclass and the engine both store the step, so the two agree.
        super.setStep(step);
        engine.setStep(step);
    }

    @Override
    public void setLooping(boolean loop) {

    }

    @Override
    public void flush() {

    }
}
