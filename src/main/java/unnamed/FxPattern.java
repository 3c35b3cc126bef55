/*
 * Fans every ModulationController hook out to one PatternTrack and then to each NoteTrack2 in
 * index order, so the effect tracks behave as one controller. The number of effect tracks is fixed
 * at construction from the send effect count of ServiceHolder.session, so the session must exist
 * before a pattern is built. The inherited step and lastValue values reach every track through
 * configure. setStep keeps each track's active rows in line with that step.
 */
package unnamed;

/**
 * Pattern of the effect track: the effect source's own values (a PatternTrack) and one NoteTrack2
 * per send effect of the output core. Laid out like ChannelGroupRenderer, the master's pattern.
 */
public class FxPattern extends ModulationController
{
    public PatternTrack patternTrack;
    public NoteTrack2[] fxTracks;
    // The track's parameters as the panel lists them (ControlPanel2.getParameters)
    public Parameter[] parameters;

    public FxPattern(int rows, int columns, SampleBuffers patternBuffers, SampleBuffers[] trackBuffers, Sequencer sequencer, FxSource source)
    {
        AudioOutputCore session = ServiceHolder.session;
        // The pattern track is built from the source and sequencer, and its buffers are set right
        // after construction.
        PatternTrack pattern = new PatternTrack(rows, columns, source, sequencer);
        pattern.buffers = patternBuffers;
        this.patternTrack = pattern;

        // One NoteTrack2 (host type 0, the pattern effects) per send effect of the output core.
        int count = session.getSendEffectCount();
        fxTracks = new NoteTrack2[count];
        for (int i = 0; i < count; i++)
        {
            // Each effect track gets the same rows and columns as the pattern track, plus the
            // provider of send effect i.
            NoteTrack2 track = new NoteTrack2(rows, columns, 0, session.getSendEffectProvider(i), sequencer);
            // When non-null, trackBuffers needs an entry for each send effect.
            if (trackBuffers != null)
            {
                track.buffers = trackBuffers[i];
            }
            fxTracks[i] = track;
        }
    }

    @Override
    public void assignSlot(int layer, int offset, int count)
    {
        // The same row range is copied on the pattern track first and then on every effect track,
        // so all grids move together.
        patternTrack.copyRowTo(layer, offset, count);
        for (NoteTrack2 track : fxTracks)
        {
            track.copyRowTo(layer, offset, count);
        }
    }

    @Override
    public void configure(int bar, int stepIndex)
    {
        patternTrack.applyMarkers(bar, stepIndex, step, lastValue);
        for (int i = 0; i < fxTracks.length; i++)
        {
            // Each effect track also receives its index i, which ties it to send effect i of the
            // session. The pattern track takes no index.
            fxTracks[i].applyEdits(bar, stepIndex, step, lastValue, i);
        }
    }

    @Override
    public void clearAll()
    {
        // The pattern track drops its backup and the effect tracks drop their saved state, all in
        // one call.
        patternTrack.clearBackup();
        for (NoteTrack2 track : fxTracks)
        {
            track.clearSavedState();
        }
    }

    @Override
    public void applyGain(float level, int bar, int stepIndex, boolean send)
    {
        // The pattern track is prepared before the effect tracks. When send is false, only host
        // gain and host sync happen: no UI cells are synced and no params are written.
        patternTrack.prepareAndApply();
        if (send)
        {
            patternTrack.syncUiCells(bar, stepIndex);
        }
        for (int i = 0; i < fxTracks.length; i++)
        {
            NoteTrack2 track = fxTracks[i];
            // The gain is written into the host before syncWithHost, so the sync sees the new
            // level.
            track.host.gain = level;
            track.syncWithHost();
            if (send)
            {
                // The index tells each track which send effect it renders.
                track.writeParams(bar, stepIndex, i);
            }
        }
    }

    @Override
    public void loadSample(StreamCursor cursor, int bar, int stepIndex, boolean nearEnd, boolean swung, int startFrame, int endFrame)
    {
        // As for the master, only the straight steps carry effect values.
        if (swung)
        {
            return;
        }
        // nearEnd, startFrame and endFrame are not passed on. Every track writes into the same
        // cursor in turn, pattern track first.
        patternTrack.sendNotes(cursor, bar, stepIndex, true);
        for (int i = 0; i < fxTracks.length; i++)
        {
            fxTracks[i].emitEvents(cursor, bar, stepIndex, true, i, false);
        }
    }

    @Override
    public void reset()
    {
        patternTrack.reset();
        for (NoteTrack2 track : fxTracks)
        {
            track.reset();
        }
    }

    @Override
    public void setPitch(float pitch)
    {
        for (NoteTrack2 track : fxTracks)
        {
            // Only the effect tracks take the pitch, as their host output. The pattern track is
            // left untouched.
            track.setHostOutput(pitch);
        }
    }

    // start, setSpeed and silence do nothing here, as for the master's pattern.
    @Override
    public void start()
    {
    }

    @Override
    public void setSpeed(int speed)
    {
    }

    @Override
    public void stop()
    {
        for (NoteTrack2 track : fxTracks)
        {
            // stop only marks the effect tracks dirty. flush later calls flushDirty on each of
            // them.
            track.markDirty();
        }
    }

    @Override
    public void silence()
    {
    }

    @Override
    public void setStep(int step)
    {
        // The base class records the step first, then every track limits its active rows to it.
        super.setStep(step);
        patternTrack.setActiveRows(step);
        for (NoteTrack2 track : fxTracks)
        {
            track.setActiveRows(step);
        }
    }

    @Override
    public void setLooping(boolean looping)
    {
    }

    @Override
    public void flush()
    {
        // Only effect tracks are flushed. The pattern track keeps no dirty state here.
        for (NoteTrack2 track : fxTracks)
        {
            track.flushDirty();
        }
    }
}
