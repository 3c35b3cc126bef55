/*
 * Fans each ModulationController callback out to one SequenceTrackPlayer and to one NoteTrack2 per
 * master effect of the shared output core, always handling the player first and then the tracks in
 * index order. The constructor reads ServiceHolder.session, so that must be set before an instance
 * is built. When AudioSourceBase2.initialized is set, configure, clearAll and loadSample do
 * nothing, and applyGain only reloads. Methods that must know which master effect a track renders
 * pass the track's array index along.
 */
package unnamed;

public class ChannelGroupRenderer extends ModulationController
{
  public SequenceTrackPlayer player;

  public NoteTrack2[] tracks;

  // The master's parameters as the panel lists them (ControlPanel2.getParameters)
  public Parameter[] parameters;

  public ChannelGroupRenderer(
    int channelIndex,
    int sourceType,
    SampleBuffers playerBuffers,
    SampleBuffers[] trackBuffers,
    Sequencer sequencer
  )
  {
    AudioOutputCore session = ServiceHolder.session;

    SequenceTrackPlayer sequenceTrackPlayer = new SequenceTrackPlayer(
      channelIndex,
      sourceType,
      true,
      session,
      sequencer
    );

    sequenceTrackPlayer.buffers = playerBuffers;

    this.player = sequenceTrackPlayer;

    // The effect count is read once here, so the tracks array does not follow later changes in the
    // session's effect count.
    int rangeCount = session.getMasterEffectCount();

    // One NoteTrack2 per master effect of the output core.
    tracks = new NoteTrack2[rangeCount];

    EfxProvider range;

    for (int i = 0; i < rangeCount; i++)
    {
      range = session.getMasterEffectProvider(i);

      NoteTrack2 track = new NoteTrack2(
        channelIndex,
        sourceType,
        1,
        range,
        sequencer
      );

      // When non-null, trackBuffers needs an entry for each master effect. Null leaves track sources
      // unset.
      if (trackBuffers != null)
      {
        track.buffers = trackBuffers[i];
      }

      tracks[i] = track;
    }
  }

  /**
   * The same layer, offset and count go to the player and then to every track, so all of them hold
   * the same row range.
   */
  @Override
  public void assignSlot(int layer, int offset, int count)
  {
    player.copyRowTo(
      layer,
      offset,
      count
    );

    for (NoteTrack2 track : tracks)
    {
      track.copyRowTo(layer, offset, count);
    }
  }

  @Override
  public void configure(int length, int offset)
  {
    if (AudioSourceBase2.initialized)
    {
      return;
    }

    // step and lastValue are inherited fields, and configure passes their current values to the
    // player and to each track.
    player.sendPatternEvents(length, offset, step, lastValue);

    for (int i = 0; i < tracks.length; i++)
    {
      NoteTrack2 track = tracks[i];

      track.applyEdits(
        length,
        offset,
        step,
        lastValue,
        i
      );
    }
  }

  @Override
  public void clearAll()
  {
    if (AudioSourceBase2.initialized)
    {
      return;
    }

    player.clearSaved();

    for (NoteTrack2 track : tracks)
    {
      track.clearSavedState();
    }
  }

  @Override
  public void applyGain(float level, int offset, int length, boolean ready)
  {
    // The shared path updates every track without per-range work
    if (AudioSourceBase2.initialized)
    {
      player.load();

      for (NoteTrack2 track : tracks)
      {
        // The level is stored on each track's host before the track applies it.
        track.host.gain = level;

        track.load();
      }

      return;
    }

    // The player and the tracks are refreshed whether or not ready is set; ready only decides
    // whether parameter values are written for the offset and length range.
    player.refresh();

    if (ready)
    {
      player.sendParamValues(offset, length);
    }

    for (int i = 0; i < tracks.length; i++)
    {
      NoteTrack2 track = tracks[i];

      // The gain is stored on the host before syncWithHost so that the sync sees the new level.
      track.host.gain = level;

      track.syncWithHost();

      if (ready)
      {
        // The index tells each track which master effect it renders.
        track.writeParams(offset, length, i);
      }
    }
  }

  @Override
  public void loadSample(
    StreamCursor cursor,
    int offset,
    int length,
    boolean ready,
    boolean loaded,
    int levelCount,
    int layerCount
  )
  {
    // A call with loaded set sends no events at all.
    if (loaded || AudioSourceBase2.initialized)
    {
      return;
    }

    player.playPattern(cursor, offset, length, true);

    for (int i = 0; i < tracks.length; i++)
    {
      NoteTrack2 track = tracks[i];

      track.emitEvents(
        cursor,
        offset,
        length,
        true,
        i,
        false
      );
    }
  }

  @Override
  public void reset()
  {
    player.reset();

    for (NoteTrack2 track : tracks)
    {
      track.reset();
    }
  }

  @Override
  public void setPitch(float pitch)
  {
    // Only the effect tracks take the pitch; the player is left unchanged.
    for (NoteTrack2 track : tracks)
    {
      track.setHostOutput(pitch);
    }
  }

  @Override
  public void start()
  {
  }

  @Override
  public void setSpeed(int speed)
  {
  }

  /**
   * Tracks are only marked dirty here; flush later calls flushDirty on each of them.
   */
  @Override
  public void stop()
  {
    for (NoteTrack2 track : tracks)
    {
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
    // The base class records the step first; then the player and every track set their active rows
    // to the same value.
    super.setStep(step);

    player.setActiveRows(step);

    for (NoteTrack2 track : tracks)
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
    for (NoteTrack2 track : tracks)
    {
      track.flushDirty();
    }
  }
}
