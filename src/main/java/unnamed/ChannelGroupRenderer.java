package unnamed;

public class ChannelGroupRenderer extends ModulationController
{
  public SequenceTrackPlayer player;

  public NoteTrack2[] tracks;

  public ChannelGroupRenderer(
    int channelIndex,
    int sourceType,
    SampleBuffers playerBuffers,
    SampleBuffers[] trackBuffers,
    Sequencer sequencer
  )
  {
    Session session = ServiceHolder.session;

    SequenceTrackPlayer sequenceTrackPlayer = new SequenceTrackPlayer(
      channelIndex,
      sourceType,
      true,
      session,
      sequencer
    );

    sequenceTrackPlayer.source = playerBuffers;

    this.player = sequenceTrackPlayer;

    int rangeCount = session.getPitchRangeCount();

    // One NoteTrack2 per pitch range of the session.
    tracks = new NoteTrack2[rangeCount];

    PitchRange2 range;

    for (int i = 0; i < rangeCount; i++)
    {
      range = session.getPitchRange(i);

      NoteTrack2 track = new NoteTrack2(
        channelIndex,
        sourceType,
        1,
        range,
        sequencer
      );

      // When non-null, trackBuffers needs an entry for each pitch range. Null leaves track sources
      // unset.
      if (trackBuffers != null)
      {
        track.source = trackBuffers[i];
      }

      tracks[i] = track;
    }
  }

  @Override
  public void assignSlot(int layer, int offset, int count)
  {
    player.assignSlot(
      layer,
      offset,
      count
    );

    for (NoteTrack2 track : tracks)
    {
      track.assignSlot(layer, offset, count);
    }
  }

  @Override
  public void configure(int length, int offset)
  {
    // Nothing is configured once AudioSourceBase2.initialized is set. clearAll and loadSample
    // return early the same way.
    if (AudioSourceBase2.initialized)
    {
      return;
    }

    player.configure(length, offset, step, lastValue);

    for (int i = 0; i < tracks.length; i++)
    {
      NoteTrack2 track = tracks[i];

      track.configure(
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

    player.clear();

    for (NoteTrack2 track : tracks)
    {
      track.clear();
    }
  }

  @Override
  public void applyGain(float level, int offset, int length, boolean ready)
  {
    // The shared path updates every track without per-range work
    if (AudioSourceBase2.initialized)
    {
      player.applyShared();

      for (NoteTrack2 track : tracks)
      {
        // The level is stored on each track's state before the track applies it.
        track.state.level = level;

        track.applyShared();
      }

      return;
    }

    player.apply();

    // Range work is done only when ready is true.
    if (ready)
    {
      player.applyRange(offset, length);
    }

    for (int i = 0; i < tracks.length; i++)
    {
      NoteTrack2 track = tracks[i];

      track.state.level = level;

      track.apply();

      if (ready)
      {
        // The index tells each track which pitch range it renders.
        track.applyRange(offset, length, i);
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
    if (loaded || AudioSourceBase2.initialized)
    {
      return;
    }

    player.loadCursor(cursor, offset, length, true);

    for (int i = 0; i < tracks.length; i++)
    {
      NoteTrack2 track = tracks[i];

      track.loadCursor(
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
    // Only the pitch-range tracks take the pitch; the player is left unchanged.
    for (NoteTrack2 track : tracks)
    {
      track.setPitch(pitch);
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

  @Override
  public void stop()
  {
    for (NoteTrack2 track : tracks)
    {
      track.stop();
    }
  }

  @Override
  public void silence()
  {
  }

  @Override
  public void setStep(int step)
  {
    super.setStep(step);

    player.setStep(step);

    for (NoteTrack2 track : tracks)
    {
      track.setStep(step);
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
      track.flush();
    }
  }
}
