/*
 * Abstract base for a controller that subclasses drive through gain, slot, sample, pitch, speed
 * and playback hooks. The base itself keeps a step count and turns a rising step count into slot
 * assignments.
 */
package unnamed;

public abstract class ModulationController {
    public int position;
    public int step = 1;
    public int lastValue;

    public abstract void applyGain(float gain, int offset, int length, boolean smooth);

    public abstract void reset();

    public abstract void assignSlot(int mode, int slot, int rate);

    public abstract void clearAll();

    public abstract void silence();

    public abstract void loadSample(StreamCursor cursor, int targetSlot, int mode, boolean async, boolean primary, int interpolator, int stereo);

    public abstract void configure(int size, int channels);

    public abstract void start();

    public abstract void setPitch(float pitch);

    public abstract void stop();

    public void setStep(int step) {
        this.step = step;
    }

    public abstract void setLooping(boolean looping);

    public abstract void flush();

    /**
     * Every slot assigned by this change uses rate 0.
     */
    public void setValue(int previous, int current) {
        transition(previous, current, 0);
    }

    /**
     * Moving down only records the new step. Moving up records it and calls assignSlot once for
     * each value crossed from 2 to 8, so going from 1 to 4 assigns slots 1, 2 and 3 with modes 0,
     * 0 and 1. Equal values do nothing.
     */
    public void transition(int previous, int current, int rate) {
        if (current < previous) {
            setStep(current);
        } else if (current > previous) {
            setStep(current);
            for (int i = previous + 1; i <= current; i++) {
                if (i == 2) {
                    assignSlot(0, 1, rate);
                } else if (i == 3) {
                    assignSlot(0, 2, rate);
                } else if (i == 4) {
                    assignSlot(1, 3, rate);
                } else if (i == 5) {
                    assignSlot(0, 4, rate);
                } else if (i == 6) {
                    assignSlot(1, 5, rate);
                } else if (i == 7) {
                    assignSlot(2, 6, rate);
                } else if (i == 8) {
                    assignSlot(3, 7, rate);
                }
            }
        }
    }

    public abstract void setSpeed(int speed);

    // The sequencer calls this when it resumes mid-pattern; a pattern keeps nothing for it.
    public void requestResync() {
    }
}
