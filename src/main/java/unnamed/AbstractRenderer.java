/*
 * Passes lifecycle and playback calls from ModulationController to a TrackBase held in the public
 * engine field, which the constructor leaves unset, so it must be assigned before any override
 * runs. Resetting and speed changes also reach each ParamEffect in engine.tracks, and updateMask
 * and refresh pass the inherited step and lastValue to the engine.
 */
package unnamed;

public abstract class AbstractRenderer extends ModulationController
{
    public boolean[] channelEnabled;
    public TrackBase engine;
    public Sequencer host;
    public SequencerBase config;
    public int index;
    public int lastValue2;
    public int lastKey;

    public AbstractRenderer(Sequencer host, SequencerBase config)
    {
        // Twelve flags, all false at first.
        this.channelEnabled = new boolean[12];
        this.host = host;
        this.config = config;
    }

    @Override
    public void reset()
    {
        TrackBase engine = this.engine;
        engine.reset();
        // The engine is reset first, then each of its tracks.
        for (ParamEffect track : engine.tracks)
        {
            track.reset();
        }
    }

    @Override
    public void assignSlot(int s1, int s2, int s3)
    {
        engine.copyRowTo(s1, s2, s3);
    }

    @Override
    public void silence()
    {
        engine.onInit();
    }

    @Override
    public void start()
    {
        engine.prepare();
    }

    @Override
    public void setPitch(float pitch)
    {
        engine.setRate(pitch);
    }

    @Override
    public void stop()
    {
        TrackBase engine = this.engine;
        // finishAll runs before onStop is signalled.
        engine.finishAll();
        engine.onStop();
    }

    @Override
    public void setStep(int step)
    {
        // The inherited handling runs first, then the engine gets the same step for its active
        // rows.
        super.setStep(step);
        engine.setActiveRows(step);
    }

    @Override
    public void setLooping(boolean looping)
    {
        engine.setActive(looping);
    }

    @Override
    public void flush()
    {
        TrackBase engine = this.engine;
        engine.shutdown();
        engine.onPause();
    }

    @Override
    public void setSpeed(int speed)
    {
        TrackBase engine = this.engine;
        // One speed value goes to the engine's level and option and to both parameter shifts of
        // every track.
        engine.setLevel(speed);
        engine.setOption(speed);

        for (ParamEffect track : engine.tracks)
        {
            track.shiftPrimaryParams(speed);
            track.shiftSecondaryParams(speed);
        }
    }

    public void updateMask(int first, int second, boolean[] flags)
    {
        // The inherited step is passed between the two caller-supplied indices.
        engine.copyCellsToSelected(first, this.step, second, flags);
    }

    public void refresh()
    {
        engine.setValue(this.step, this.lastValue);
    }
}
