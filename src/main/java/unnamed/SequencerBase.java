/*
 * Runs a transport clock for a fixed set of tracks. It keeps the playhead as nanoseconds inside a
 * loop whose length comes from tempo and time signature, and counts completed loops. On each
 * render request it advances time to the next beat boundary or track event, then asks every track
 * to write into one shared event buffer. Start, pause, stop and arming live in the transitioning,
 * queuedRestart and armed flags, and the slot, tempo and mode setters fan each change out to every
 * track, optionally echoing it as a controller message. Tempo edits rescale the playhead before
 * loopLength and beatPeriod are recomputed, so the position keeps its place in the loop.
 * initialize must run first, because it builds allTracks, the metronome and the buffer storage
 * that most other methods read.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;
import com.jalvilix.audio.efx.Effect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Subclasses supply the track callbacks, MIDI output, meter updates and renderPosition declared
 * abstract below.
 */
public abstract class SequencerBase
    extends SequencerParamHolder
    implements Controllable, ParamListener, IndexCallback, ProgressListener
{
public static final Random random = new Random();
/**
 * Snap window in nanoseconds: computeNextFrame treats a loop end or beat boundary closer than this
 * as already reached, so 50000 means 50 µs.
 */
public static int frameSlackNanos = 50000;
/**
 * When set, isRunning reports true even with flagF off, which changes how stopInternal and
 * setFlagF reposition the playhead.
 */
public static boolean forceRunning = false;
/**
 * One buffer shared by every instance: getController fills and returns it on each call, and
 * initialize sizes its element array from the tracks' event pool sizes plus 5.
 */
public static final StreamCursor eventBuffer2 = new StreamCursor(new ObjectArrayList(SequencerEvent.class, 0));
/**
 * Scratch step result written by advanceFrames and read back in getController; being static, it is
 * shared across instances as well.
 */
public static final FrameStep timingState = new FrameStep();
public static boolean timingEnabled = true;

public boolean quaternaryFlag;
// The metronome is heard (setMetronome)
public boolean metronomeOn;
/**
 * Supplies the sample rate and buffer size read in initialize, and the latency values read by
 * getFrameCountA and getFrameCountB.
 */
public ResampledAudioSource timeSource;
public int sampleRate;
/**
 * Holds the buffer length in frames from getBufferFrames; getController reports it as the block
 * size whenever the transport is not playing.
 */
public int durationSeconds;
/**
 * Nanoseconds in one buffer: 256 frames at 48000 Hz give 256 * 1e9 / 48000 = 5,333,333.
 */
public long framePeriodNanos;
/**
 * While set, computeNextFrame counts countdownFrames down at each loop end, and stopInternal
 * leaves the playhead at the reset point instead of stepping it back; both stop paths clear it.
 */
public boolean pendingStop;
/**
 * True while playing; together with queuedRestart it yields the states read by isPlaying, isPaused
 * and isStopped.
 */
public boolean transitioning;
public boolean armed;
/**
 * True while paused (transitioning false), so startPlayback resumes from the current position
 * instead of starting over.
 */
public boolean queuedRestart;
public boolean finishPending;
/**
 * Loop ends still to pass before a pendingStop runs out; computeNextFrame decrements it.
 */
public int countdownFrames;
/**
 * Offset inside the current loop in beat units, as last computed by refreshPosition or
 * setPositionSeconds.
 */
public double beatPosition;
/**
 * Index of the beat period the playhead is in within the loop, set by computeNextFrame and sent
 * with the start message.
 */
public int segmentIndex;
/**
 * Loop start and end in the beat units of getPosition: checkCountDown jumps from the high one back
 * to the low one when snapEnabled, and stopInternal steps the playhead back onto them.
 */
public double startThresholdLow;
public Metronome playbackEngine;
public double startThresholdHigh;
/**
 * Playhead inside the current loop in nanoseconds (loopLength is derived from 60e9 divided by
 * tempo); computeNextFrame wraps it to 0 near loopLength.
 */
public long positionFrames;
public boolean snapEnabled;
/**
 * Nanoseconds per loop, recomputed by updateSampleSizes.
 */
public long loopLength;
/**
 * Beat units per loop, beatUnit / beatsPerBar, set by updateTempoValue.
 */
public double beatLength;
/**
 * Nanoseconds per beat period, loopLength / beatUnit.
 */
public long beatPeriod;
/**
 * Every track in the layout initialize builds: master first, then audio tracks, synth tracks, the
 * queue track and the record track last.
 */
public Sequencer[] allTracks;
/**
 * Next-event delay per track, parallel to allTracks, gathered by getController before rendering.
 */
public long[] trackFrames;
public Sequencer masterTrack;
public Sequencer[] audioTracks;
public boolean countInActive;
public Sequencer[] synthTracks;
public float savedTempo;
public Sequencer queueTrack;
public Sequencer recordTrack;
/**
 * Set to recordTrack by initialize; the controller, start, continue, stop and program change
 * messages in this class all go out through it.
 */
public Sequencer sequencer;
/**
 * Four flag sets, one entry per audio track, each paired with its own include-self flag, read by
 * applyBoolFlags when an index is selected.
 */
public boolean[] trackFlagsA;
public boolean[] trackFlagsB;
public boolean[] trackFlagsC;
public boolean[] trackFlagsD;
public boolean primaryFlag;
public boolean secondaryFlag;
/**
 * Tempo that getTempo returns when neither count-in nor a positive locked tempo applies.
 */
public float tempoOverrideValue;
public boolean tertiaryFlag;
/**
 * With these defaults beatLength is 4 / 1 = 4, and beatPeriod is a quarter of loopLength.
 */
public int beatsPerBar = 1;
public int beatUnit = 4;
public boolean flagF = false;
/**
 * Count of tracks with startedFlag set; while it is above zero, isAudible passes only armed
 * tracks. The two set-armed methods and disarmAll keep it in step with the per-kind counts.
 */
public int armedTotal = 0;
public int armedAudioCount = 0;
public int armedSynthCount = 0;
public boolean ready = false;
public String statusLabel = "";
public String songName = null;
public boolean tempoLocked = false;
/**
 * Tempo used while tempoLocked; zero or less means unset, and refreshTempoIfPlaying seeds it from
 * tempoOverrideValue.
 */
public float lockedTempo2 = 0.0F;
public boolean globalFlagR = false;
public boolean monitoringMode = false;
public boolean globalFlagT = false;
public boolean recordingMode = false;
// Set while an outside clock or link drives the position (the tracks then follow it beat for
// beat); nothing sets it yet
public boolean externalSync = false;
/**
 * Audio index chosen while an audio track is active, or -1; it is copied into primaryTrack once
 * another kind of track is selected.
 */
public int pendingPrimary = -1;
public int primaryTrack = 0;
/**
 * Synth index chosen while a synth track is active, or -1; it is copied into secondaryTrack once
 * another kind of track is selected.
 */
public int pendingSecondary = -1;
public int secondaryTrack = 0;
public Sequencer activeTrack = null;
/**
 * Pattern slot waiting for the next loop start or stop, or -1; queueSlot sets it while playing.
 */
public int pendingSwitchBeat = -1;
/**
 * Nanosecond correction from alignTo, consumed once by advanceFrames; the sign of delayRemainder
 * decides which pass applies it.
 */
public long delayFrames = 0L;
public long delayRemainder = 0L;
public double quantum = 16.0D;
/**
 * Set when a start is held back by count-in; canStart refuses a new start while it is set.
 */
public boolean pendingStart = false;
public boolean pendingSync = false;
public boolean pendingFlush = false;
/**
 * Completed loops, so getPosition adds one beatLength for each; it wraps to 0 at
 * Integer.MAX_VALUE.
 */
public int beatCount = 0;
public boolean restartFlag = false;
/**
 * Set by checkCountDown after a loop jump so that the next boundary step in advanceFrames keeps
 * the jumped position.
 */
public boolean skipNext = false;
/**
 * Beat edges counted by checkCountDown with no track playing or busy; reaching the limit triggers
 * a deferred stop.
 */
public int idleCounter = 0;
/**
 * Nanoseconds skipped when computeNextFrame snaps to a boundary; the regular pass of advanceFrames
 * subtracts it.
 */
public long correctionFrames = 0L;
public Ticker repeatTimer = null;
/**
 * On each tick this drops the repeatTimer reference and clears the stopping flag on every track.
 */
public final TickListener tickListener = new TickListener()
{
  @Override
  public void onTick()
  {
    SequencerBase base = SequencerBase.this;
    base.repeatTimer = null;
    Sequencer[] tracks = base.allTracks;
    int length = tracks.length;
    for (int i = 0; i < length; i++)
    {
      tracks[i].stopping = false;
    }
  }
};
public boolean startPending = false;
public boolean recordRequested = false;
public boolean stopRequested = false;
public int recordingSlot = -1;
public boolean seekFlag = false;
public int pendingBeat = -1;
public int commonTrack = -1;
public int lastBeat = -1;
public CompositeToggleState toggleState = null;
public int[] pendingIndices = null;
public AppLimits.MeterThread playbackThread = null;
public AudioExporter.ExportSettings recordingSettings = null;
public int countInTicks = 0;
/**
 * Passed to the Metronome constructor in initialize, so changing it later does not affect the
 * existing engine.
 */
public int metronomeMode = 0;

/**
 * Rounds half up by adding 0.5 and truncating: 2.5 gives 3 and 2.49 gives 2. The cast goes through
 * int, so results beyond the int range saturate.
 */
public static double roundToInt(double paramDouble)
{
  return (int) (paramDouble + 0.5D);
}

/**
 * Absolute position in beat units: positionFrames 1e9 with loopLength 2e9, beatLength 4 and
 * beatCount 2 gives 1e9 * 4 / 2e9 + 4 * 2 = 10.
 */
public double getPosition()
{
  return positionFrames * beatLength / loopLength + beatLength * beatCount;
}

/**
 * Acts only on a change. It copies the flag into static switches of several audio classes, and
 * when the second argument is set it echoes the state as controller 98 with value 0 or 1.
 */
public void setGlobalFlagR(boolean paramBoolean1, boolean paramBoolean2)
{
  if (paramBoolean1 != this.globalFlagR)
  {
    this.globalFlagR = paramBoolean1;

    WavetableVoice.linkGains = paramBoolean1;
    AudioModule.globalFlag = paramBoolean1;
    WavetableVoice2.mirrored = paramBoolean1;
    SynthVoice.fastModeDisabled = paramBoolean1;
    Effect.verbose = paramBoolean1;

    if (paramBoolean2)
    {
      this.sequencer.sendSustain(98, (byte)(paramBoolean1 ? 1 : 0), -1, -1, false);
    }
  }
}

// No control id carries the metronome, so notify sends nothing.
public void setMetronome(boolean on, boolean notify)
{
  if (on != this.metronomeOn)
  {
    this.metronomeOn = on;
    // playbackEngine stays null until initialize builds it, so before then only the flag is
    // stored.
    if (this.playbackEngine != null) this.playbackEngine.muted = !on;
  }
}

/**
 * Start of the current loop in beat units: beatCount 3 with beatLength 4 gives 12.
 */
public double getCurrentBeatStart()
{
  return beatCount * beatLength;
}

/**
 * Acts only on a change: it forwards the flag to every track's setQueueEnabled and can echo it as
 * controller 94.
 */
public void setGlobalFlagT(boolean paramBoolean1, boolean paramBoolean2)
{
  if (paramBoolean1 != this.globalFlagT)
  {
    this.globalFlagT = paramBoolean1;

    for (Sequencer local_l : this.allTracks)
    {
      local_l.setQueueEnabled(paramBoolean1);
    }

    if (paramBoolean2)
    {
      this.sequencer.sendSustain(94, (byte)(paramBoolean1 ? 1 : 0), -1, -1, false);
    }
  }
}

public double getNextBeatStart()
{
  return (beatCount + 1) * beatLength;
}

/**
 * Has no effect while globalFlagT is on.
 */
public void markStartPending()
{
  if (this.globalFlagT) return;

  this.startPending = true;
}

/**
 * Picks the nearer loop edge: with beatLength 4, an in-loop offset of 2.5 is at least 2, so it
 * returns the next loop start; 1.9 returns the current one.
 */
public double getNearestBeatTime()
{
  return (positionFrames * beatLength / loopLength >= beatLength * 0.5D) ? getNextBeatStart() : getCurrentBeatStart();
}

/**
 * Before the flag changes, a paused transport is stopped, and an armed one is toggled through
 * toggleRun; the playhead then returns to 0 unless playing or forceRunning. Turning the flag off
 * also clears held notes on every track, and the state can be echoed as controller 89.
 */
public void setFlagF(boolean paramBoolean1, boolean paramBoolean2)
{
  if (paramBoolean1 != this.flagF)
  {
    if (isPaused())
    {
      stopWithFlags(this.pendingStop, false, false);
    }
    else if (this.armed)
    {
      toggleRun();
    }

    this.flagF = paramBoolean1;

    if ((!this.transitioning) && (!forceRunning))
    {
      setPositionSeconds(0.0D);
    }

    if (!paramBoolean1)
    {
      Sequencer[] tracks = this.allTracks;
      int length = tracks.length;
      for (int i = 0; i < length; i++)
      {
        tracks[i].clearHeldNotes();
      }
    }

    if (paramBoolean2)
    {
      this.sequencer.sendSustain(89, (byte)(paramBoolean1 ? 1 : 0), -1, -1, false);
    }
  }
}

// Returns the entry index shared by all tracks, or -1 when they differ or none is active
public int getCommonTrack()
{
  Sequencer[] local_l = this.allTracks;
  int j = local_l.length;
  int i2 = -1;

  for (int i = 0; i < j; i++)
  {
    Sequencer local = local_l[i];
    // -99 marks a track with nothing queued; when no track has anything queued, the shared value
    // is -99, which the final line turns into -1.
    int n = -99;

    if (local.patternQueued)
    {
      n = local.queuedPattern.index;
    }

    if (i2 == -1) i2 = n;
    else if (n != i2) return -1;
  }

  return i2 == -99 ? -1 : i2;
}

/**
 * Works on synthTracks[i]. The counters change only when startedFlag actually flips, so repeating
 * the same call leaves them unchanged.
 */
public void setPrimaryTrackArmed(int i, boolean b)
{
  Sequencer localux = this.synthTracks[i];
  if ((b) && (!localux.startedFlag)) {
    localux.startedFlag = true;
    this.armedTotal += 1;
    this.armedSynthCount += 1;
    return;
  }
  if ((!b) && (localux.startedFlag)) {
    localux.startedFlag = false;
    this.armedTotal -= 1;
    this.armedSynthCount -= 1;
  }
}

@Override
public void setHiresParameter(int i, short j)
{
  // Id 0 carries tempo as a 16-bit code decoded by ShortFloatCodec; it is ignored while count-in
  // or the tempo lock holds the tempo. Other ids only log an error.
  if (i == 0) {
    if (this.countInActive || this.tempoLocked) return;
    setTempo(ShortFloatCodec.toFloat(j));
    return;
  }
  Logger.error("ERROR: The hiresParameter: ", i, " is not supported for this parameter holder!");
}

public double getRoundedPosition()
{
  return roundToInt(getPosition());
}

/**
 * Entering count-in freezes the clamped tempo in savedTempo, which getTempo then returns, and
 * applyTempo writes any change there. On leaving, applyTempo commits savedTempo to the override or
 * locked slot without rescaling the playhead.
 */
public void setCountInActive(boolean countIn)
{
  if (countIn != this.countInActive)
  {
    if (countIn)
    {
      this.savedTempo = getClampedTempo();
      this.countInActive = true;
      return;
    }
    this.countInActive = false;
    applyTempo(this.savedTempo, false, false);
  }
}

@Override
public void setParameter(int i, byte j)
{
  // Ids 0 and 1 are accepted and ignored; any other id only logs.
  if ((i != 0) && (i != 1)) {
    Logger.error("ERROR: The parameter: ", i, " is not supported for this parameter holder!");
  }
}

public abstract void onTrackStart(Sequencer paramux);

/**
 * Compares the effective tempo before and after the change and rescales only if it moved. Example:
 * override 120 and an earlier locked 90; locking makes 90 effective, so positionFrames is scaled
 * by 120/90, matching a loop that grows from 2e9 to about 2.67e9 ns.
 */
public void setTempoLocked(boolean paramBoolean)
{
  float f1 = getClampedTempo();
  this.tempoLocked = paramBoolean;

  if (paramBoolean)
  {
    refreshTempoIfPlaying();
  }

  float f2 = getClampedTempo();

  if (f1 != f2){ onTempoDelta(f2, f1); }
}

public abstract void onTrackParam(Sequencer paramux, int i);

/**
 * Always disarms. The first flag reaches every track's stopAt inverted, and the second sends a
 * stop message.
 */
public void stopWithFlags(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
{
  stopInternal(paramBoolean1, paramBoolean2, paramBoolean3, true);
}

public abstract void onTrackValue(Sequencer paramux, int i, int j);

/**
 * Clears play, pause and pending-start state, then repositions the playhead, stops every track
 * relative to the pre-stop position, and applies any queued slot switch.
 */
public void stopInternal(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
{
  // The previous playing and paused states decide below whether this stop steps the playhead back
  // to a threshold.
  boolean bool1 = this.transitioning;
  boolean bool2 = this.queuedRestart;

  this.transitioning = false;

  if (paramBoolean2) this.sequencer.sendStop();
  if (paramBoolean4) this.armed = false;

  this.queuedRestart = false;
  this.pendingStart = false;
  this.pendingSync = false;

  // Captured before resetPlayhead so that tracks are stopped relative to where the playhead
  // actually was.
  double d1 = getPosition();

  if (isRunning())
  {
    resetPlayhead();

    if (!this.pendingStop)
    {
      double d2;
      // Stopping from an already stopped state steps back: with thresholds 0 and 4 and beatCount 3
      // (position 12), the first stop lands on 4, and the next one lands on 0.
      if ((!bool1) && (!bool2))
      {
        d2 = getPosition();

        if (d2 > this.startThresholdHigh)
        {
          setPositionSeconds(this.startThresholdHigh);
        }
        else if (d2 > this.startThresholdLow)
        {
          setPositionSeconds(this.startThresholdLow);
        }
        else setPositionSeconds(0.0D);
      }
      else
      {
        // A stop after play or pause keeps the loop start unless it crossed the low threshold, in
        // which case it lands back on it.
        d2 = getPosition();

        if ((d1 > this.startThresholdLow) && (d2 < this.startThresholdLow))
        {
          setPositionSeconds(this.startThresholdLow);
        }
      }
    }
  }
  else
  {
    // Without flagF or forceRunning, a stop always rewinds to 0.
    resetPlayhead();
    setPositionSeconds(0.0D);
  }

  for (Sequencer local : this.allTracks)
  {
    local.stopAt(!paramBoolean1, d1, paramBoolean4);
  }

  resetCounters();

  // A slot queued with queueSlot during play is applied here if no loop start reached it first.
  if (this.pendingSwitchBeat >= 0)
  {
    applyPendingSwitch(this.pendingSwitchBeat);
  }

  System.gc();

  if (this.pendingStop)
  {
    this.pendingStop = false;
    this.finishPending = false;
  }
}

/**
 * positionFrames is rescaled while loopLength still holds the old value; only then are loopLength
 * and beatPeriod recomputed from the new tempo, so the reverse order would use the wrong ratio.
 */
public final void onTempoDelta(float paramFloat1, float paramFloat2)
{
  rescaleSampleTime(paramFloat2, paramFloat1);
  updateSampleSizes();
  onTempoChanged();
}

public abstract void onTrackFlag(Sequencer paramux, boolean paramBoolean);

/**
 * Ends the export and, when anything was written, turns the raw temp file into the final file
 * named from the settings. postMode 0 and 1 both encode, differing only in the flag passed, and
 * any other mode copies the data unchanged. The finally step drops the settings, so each recording
 * can be saved once.
 */
public void saveInstantRecording(ValueListener fb)
{
  AudioExporter k = AudioEngine.driver.effect;
  AudioExporter.ExportSettings settings = this.recordingSettings;

  if (settings == null)
  {
    k.stopExport();
    ErrorUtil.fail("ERROR: Unable to save instant recording");
    return;
  }

  // The raw capture sits in tmp.rec inside the settings folder and is deleted once converted.
  String str1 = settings.description + "/tmp.rec";
  String str2 = settings.description + "/" + settings.name + SampleFiles.getFolderExtension(8);
  DataOutputStream str = settings.stream;
  DataInputStream localobject = null;
  DataOutputStream localOutputStream = null;
  try
  {
    k.stopExport();

    if (settings.getStreamSize() == 0)
    {
      str.close();
    }
    else
    {
      k.flushPending(str);
      str.close();

      localobject = ServiceHolder.eventBus.openResource(str1);

      // The byte count still available on the reopened temp stream is passed as the data length of
      // the format.
      AudioFormat3 local_b = new AudioFormat3(settings.sampleRate, settings.channels, settings.bitDepth, false, localobject.available(), false, settings.ieeeFloat);

      localOutputStream = ResourceLoader.openFileOutput(str2, false);

      switch (settings.postMode)
      {
        case 0:
          AudioFileIo.encodeSamples(localobject, localOutputStream, local_b, k.peakLevels, true, fb);
          break;
        case 1:
          AudioFileIo.encodeSamples(localobject, localOutputStream, local_b, k.peakLevels, false, fb);
          break;
        default:
          AudioFileIo.copyData(localobject, localOutputStream, local_b, fb);
      }

      try {
        localobject.close();
      } catch (IOException localIOException1) {
      }
      try {
        localOutputStream.close();
      } catch (IOException localIOException2) {
      }
    }

    new File(str1).delete();
  }
  catch (Exception localException)
  {
    // closing stops at the first stream that fails to close
    try
    {
      if (str != null) str.close();
      if (localobject != null) localobject.close();
      if (localOutputStream != null) localOutputStream.close();
    }
    catch (IOException localIOException3)
    {
    }
    // Any failure is rethrown wrapped in a RuntimeException once the streams are closed; the temp
    // file is left in place in that case.
    throw new RuntimeException(localException);
  }
  finally
  {
    releaseRecordingHandle();
  }
}

/**
 * Offset inside the loop in beat units, returned as 0 at the loop start without dividing.
 */
public double getBeatOffset()
{
  if (this.positionFrames == 0L) return 0.0D;

  return beatLength * positionFrames / loopLength;
}

public abstract void onTrackStop(Sequencer paramux);

/**
 * Sets looping on every audio track's pattern.
 */
public void flushPrimaryQueues()
{
  Sequencer[] local_l = this.audioTracks;
  int i = local_l.length;
  for (int j = 0; j < i; j++)
  {
    Sequencer local = local_l[j];
    local.pattern.setLooping(true);
  }
}

public void onTempoChanged()
{
  AppLimits.publishTempo(getTempo());
}

public abstract void onTrackNotDirty(Sequencer paramux);

/**
 * Sets looping on every synth track's pattern.
 */
public void flushSecondaryQueues()
{
  Sequencer[] local_l = this.synthTracks;
  int i = local_l.length;
  for (int j = 0; j < i; j++)
  {
    Sequencer local = local_l[j];
    local.pattern.setLooping(true);
  }
}

public void clearPendingSwitch()
{
  this.pendingSwitchBeat = -1;}

public abstract void onTrackEvent(Sequencer paramux, TakeMarker.Span a);

/**
 * Runs the stop on a new thread and returns at once. It disarms, passes true to each track's
 * stopAt, and uses the first argument to decide whether a stop message is sent.
 */
public void stopDeferred(boolean paramBoolean1, boolean paramBoolean2)
{
  ThreadUtils.startThread(new Runnable()
  {
    @Override
    public void run()
    {
      SequencerBase.this.stopWithFlags(false, paramBoolean1, paramBoolean2);
    }
  });
}

/**
 * Replaces the playhead with the source's latency in nanoseconds plus the configured offset, then
 * has each track align itself.
 */
public void syncFrames()
{
  this.positionFrames = getFrameCountB();

  Sequencer[] local_l = this.allTracks;
  int i = local_l.length;
  for (int j = 0; j < i; j++)
  {
    Sequencer local = local_l[j];
    local.alignToLatency();
  }
}

/**
 * Reached when startPlayback is called while playing: the transport becomes paused, and each track
 * is stopped if playing, otherwise started without seeking.
 */
public void stopFromThread(boolean paramBoolean)
{
  this.transitioning = false;
  this.queuedRestart = true;

  for (Sequencer local : this.allTracks)
  {
    if (local.playing) local.stopPlayback(true);
    else local.startWithoutSeek(true);
  }

  if (paramBoolean) this.sequencer.sendStop();

  System.gc();

  if (this.pendingStop)
  {
    this.pendingStop = false;
    this.finishPending = false;
  }
}

/**
 * Same export steps as saveInstantRecording, but it takes the exporter from
 * ServiceHolder.engine.sampleProcessor, and on failure it stops and disarms the transport before
 * closing the streams and rethrowing.
 */
public void loadInstantRecording(ValueListener fb)
{
  AudioExporter k = ServiceHolder.engine.sampleProcessor;
  AudioExporter.ExportSettings settings = this.recordingSettings;

  if (settings == null)
  {
    k.stopExport();
    ErrorUtil.fail("ERROR: Unable to save instant recording");
    return;
  }

  String str1 = settings.description + "/tmp.rec";
  String str2 = settings.description + "/" + settings.name + SampleFiles.getFolderExtension(8);
  DataOutputStream str = settings.stream;
  DataInputStream localobject = null;
  DataOutputStream localOutputStream = null;
  try
  {
    k.stopExport();

    if (settings.getStreamSize() == 0)
    {
      str.close();
    }
    else
    {
      k.flushPending(str);
      str.close();

      localobject = ServiceHolder.eventBus.openResource(str1);

      AudioFormat3 local_b = new AudioFormat3(settings.sampleRate, settings.channels, settings.bitDepth, false, localobject.available(), false, settings.ieeeFloat);

      localOutputStream = ResourceLoader.openFileOutput(str2, false);

      switch (settings.postMode)
      {
        case 0:
          AudioFileIo.encodeSamples(localobject, localOutputStream, local_b, k.peakLevels, true, fb);
          break;
        case 1:
          AudioFileIo.encodeSamples(localobject, localOutputStream, local_b, k.peakLevels, false, fb);
          break;
        default:
          AudioFileIo.copyData(localobject, localOutputStream, local_b, fb);
      }

      try {
        localobject.close();
      } catch (IOException localIOException1) {
      }
      try {
        localOutputStream.close();
      } catch (IOException localIOException2) {
      }
    }

    new File(str1).delete();
  }
  catch (Exception localException)
  {
    stopWithFlags(true, false, false);

    // closing stops at the first stream that fails to close
    try
    {
      if (str != null) str.close();
      if (localobject != null) localobject.close();
      if (localOutputStream != null) localOutputStream.close();
    }
    catch (IOException localIOException3)
    {
    }
    throw new RuntimeException(localException);
  }
  finally
  {
    releaseRecordingHandle();
  }
}

/**
 * When asked and the index is in range, returns the pattern created by audio track i; otherwise it
 * builds a detached ChannelSection owned by this object.
 */
public ChannelSection getOutputTrack(int i, boolean b)
{
  if ((b && (i < this.audioTracks.length)))
    return (ChannelSection)this.audioTracks[i].createPattern();
  return new ChannelSection(8, 16, null, null, null, null, this);
}

/**
 * Starts or resumes every track; when already playing it pauses on a new thread instead. The third
 * argument is not read.
 */
public void startPlayback(boolean notify, boolean ignoreCountIn, boolean fromUser)
{
  // Any pending alignTo correction is discarded so that it cannot shift a fresh start.
  resetRecordingOffsets();

  if (this.transitioning)
  {
    ThreadUtils.startThread(new Runnable()
    {
      @Override
      public void run()
      {
        SequencerBase.this.stopFromThread(notify);
      }
    });
    return;
  }

  // Read before queuedRestart is cleared below, because it chooses between resume and restart.
  boolean wasPaused = this.queuedRestart;

  // Under count-in, a fresh start or a resume at position 0 is deferred by setting pendingStart
  // and pendingSync; only a mid-loop resume or ignoreCountIn starts at once.
  if (this.countInActive)
  {
    if (ignoreCountIn)
    {
      this.pendingStart = false;
    }
    else if (!wasPaused || this.positionFrames == 0L)
    {
      this.pendingStart = true;
      this.pendingSync = true;
      return;
    }
  }

  this.transitioning = true;
  this.queuedRestart = false;

  // With flagF, each track is scheduled at the current beat position; on resume, tracks that were
  // paused restart directly instead.
  if (this.flagF)
  {
    double d1 = getPosition();
    boolean fromStart = this.positionFrames == 0L;

    if (wasPaused)
    {
      for (Sequencer local : this.allTracks)
      {
        if (local.paused) local.startPlayback(fromStart);
        else local.scheduler.startAt(local, d1, fromStart);
      }
    }
    else
    {
      for (Sequencer local : this.allTracks)
      {
        local.scheduler.startAt(local, d1, fromStart);
      }
    }
  }
  else if (wasPaused && this.positionFrames != 0L)
  {
    for (Sequencer local : this.allTracks)
    {
      if (local.paused) local.startPlayback(false);
    }
  }
  else
  {
    for (Sequencer local : this.allTracks)
    {
      local.startPlayback(true);
    }
  }

  if (!this.countInActive)
  {
    this.pendingSync = true;
  }

  // The notification is a continue only when resuming at a point that is not a loop boundary;
  // otherwise it is a start carrying the current segmentIndex.
  if (notify)
  {
    if (wasPaused)
    {
      long position = this.positionFrames;
      if (position != 0L && position % this.loopLength != 0L)
      {
        this.sequencer.sendContinue();
        return;
      }
    }
    this.sequencer.sendStart(0, this.segmentIndex);
  }
}

/**
 * Recomputes the in-loop offset and passes both it and the absolute position to every track. It
 * flags a wrap when the offset fell and now lies below 1, as in 3.9 followed by 0.1.
 */
public void refreshPosition()
{
  double previous = this.beatPosition;
  double d1 = positionFrames * beatLength / loopLength;
  this.beatPosition = d1;
  double d2 = d1 + beatLength * beatCount;
  // true when the position wrapped back into the first beat
  boolean wrapped = previous > d1 && (int) d1 == 0;

  for (Sequencer local : this.allTracks)
  {
    local.syncToBeat(d1, d2, wrapped);
  }
}

/**
 * When asked, returns the pattern created by the queue track; otherwise it builds a detached
 * FxPattern bound to the queue track and its effect source.
 */
public FxPattern getQueueTrack(boolean b)
{
  if (b)
    return (FxPattern)this.queueTrack.createPattern();
  return new FxPattern(8, 16, null, null, this.queueTrack, (FxSource) this.queueTrack.fxSource);
}

/**
 * Acts only if the selected index belongs to the group. Then it resets the settings of every audio
 * track in the group, skipping the selected one unless the third argument is set. Example: flags
 * {true, false, true} and index 0 without the self flag reset only track 2.
 */
public final void applyBoolFlags(int paramInt, boolean[] paramArrayOfBoolean, boolean paramBoolean)
{
  if (paramArrayOfBoolean[paramInt]) {
    int i = this.audioTracks.length;
    for (int j = 0; j < i; j++)
      if (((paramBoolean) || (j != paramInt)) && (paramArrayOfBoolean[j]))
      {
        ((ChannelSection) this.audioTracks[j].pattern).module.settings.reset();
      }
  }
}

/**
 * Computes how far the playhead must move to reach the beat position in the first argument, then
 * hands the position to every track. Example: loop 2e9, period 5e8, beatLength 4, target 1 and
 * playhead 1.9e9 give an offset of 5e8 - 1.9e9 = -1.4e9.
 */
public void alignTo(double paramDouble1, double paramDouble2, boolean paramBoolean)
{
  long loop = this.loopLength;
  long period = this.beatPeriod;
  long offset = (long) (loop * paramDouble1 / this.beatLength) - this.positionFrames;
  long limit = loop - period;

  // The offset is kept within one loop minus one period either way, choosing the shorter direction
  // around the loop.
  if (offset > limit) offset -= loop;
  else if (offset < -limit) offset += loop;

  long periods;
  if (offset > period) periods = offset / period;
  else if (offset < -period) periods = offset / period;
  else periods = 0L;

  // What is left after whole periods: in the example, -1.4e9 / 5e8 truncates to -2, leaving -1.4e9
  // + 1e9 = -4e8. An offset within one period is its own remainder.
  long remainder = periods == 0L ? offset : offset - periods * period;

  this.delayFrames = offset;
  this.delayRemainder = remainder;

  for (Sequencer local : this.allTracks)
  {
    local.syncToBeat(paramDouble1, paramDouble2, paramBoolean);
  }
}

/**
 * When asked, returns the pattern created by the record track; otherwise it builds a detached
 * ChannelGroupRenderer bound to it.
 */
public ChannelGroupRenderer getGroupRenderer(boolean b)
{
  if (b)
    return (ChannelGroupRenderer)this.recordTrack.createPattern();
  return new ChannelGroupRenderer(8, 16, null, null, this.recordTrack);
}

/**
 * Converts the in-loop offset to beats and applies the queued slot only when that is exactly 0,
 * which is the loop start.
 */
public final void checkBeatEdge(long paramLong1, long paramLong2, int paramInt)
{
  double d1 = beatLength * paramLong2 / paramLong1;
  if (d1 == 0.0D)
  {
    applyPendingSwitch(paramInt);
  }
}

/**
 * A value of -128 means "no change", so the setting is skipped. Slots beyond the audio track count
 * skip the setting, and the step is sent unless the last flag is set.
 */
public void setNoteValue(int slot, byte b, byte step, boolean d, boolean e)
{
  if (b != -128) {
    if (slot >= AppLimits.audioTrackCount) return;
    ((ChannelSection)this.audioTracks[slot].pattern).module.settings.setParameter(14, b);
  }
  if (!e) this.sendNoteStepAt(slot, step, d);
}

public SynthVoice3 getPatternTrack(int i, boolean b)
{
  if ((b && (i < this.synthTracks.length)))
    return (SynthVoice3)this.synthTracks[i].createPattern();
  return new SynthVoice3(8, 16, null, null, null, null, this);
}

/**
 * Runs at a beat boundary while flagF is set. It either loops back to the low threshold or counts
 * idle boundaries toward an automatic stop.
 */
public final void checkCountDown(long paramLong1, long paramLong2)
{
  // Absolute beat position of this boundary, including completed loops.
  double d1 = paramLong2 * this.beatLength / paramLong1 + this.beatLength * beatCount;

  double d2 = this.startThresholdHigh - d1;
  // The loop end counts as reached within ±0.00001 beats, which absorbs floating-point error from
  // the division above.
  if ((this.snapEnabled) && (!this.pendingStop) && (d2 > -1.0E-005D) && (d2 < 1.0E-005D))
  {
    // loop end reached: jump back to the loop start
    setPositionSeconds(this.startThresholdLow);
    Sequencer[] local_l1 = this.allTracks;
    int j = local_l1.length;
    for (int k = 0; k < j; k++)
    {
      Sequencer local1 = local_l1[k];
      local1.scheduler.jumpTo(local1, this.startThresholdLow);
    }

    this.skipNext = true;
    return;
  }

  boolean bool1 = false;
  boolean busy = false;
  for (Sequencer localux2 : this.allTracks)
  {
    if (localux2.scheduler.isBusyAt(localux2, d1))
    {
      busy = true;
    }
    if ((!bool1) && (localux2.playing))
    {
      bool1 = true;
    }
  }

  // Any playing track restarts the idle count.
  if (bool1)
  {
    this.idleCounter = 0;
    return;
  }

  // Counting happens only when no track is busy and the loop end is not still ahead under
  // snapping. The prefix increment runs only after those tests pass, and the stop fires after 33
  // such boundaries when armed or 17 otherwise.
  if (((!this.snapEnabled) || (this.pendingStop) || !(d1 <= this.startThresholdHigh)) && !busy
      && ++this.idleCounter >= (this.armed ? 33 : 17))
  {
    stopDeferred(true, false);
  }
}

/**
 * Queues the event the track's module builds (a null result is skipped); when tapped, it also
 * plays it right away with the stored value of setting 14.
 */
public void sendNoteStepAt(int slot, byte a, boolean tapped)
{
  if (slot < AppLimits.audioTrackCount) {
    Sequencer localux = this.audioTracks[slot];
    NoteTrack local_v = ((ChannelSection)localux.pattern).module;
    SequencerEvent local_g = local_v.createEventSafe(!localux.playing, localux.cycleCounter, a);
    if (local_g != null) {
      localux.pendingEvents.add(local_g);
    }
    if (tapped) {
      localux.sendDrumNote(slot, local_v.settings.getLow(14), a);
    }
  }
}

/**
 * When asked, returns the pattern created by the master track; otherwise it builds a detached
 * EngineAdapter owned by this object.
 */
public EngineAdapter getSoloTrack(boolean b)
{
  if (b)
    return (EngineAdapter)this.masterTrack.createPattern();
  return new EngineAdapter(8, 16, null, this);
}

/**
 * While playing, this flips armed. While stopped, it arms and moves to paused, and while paused
 * and armed, it disarms. Arming from rest with flagF only switches recording on for tracks with
 * startPending; otherwise every track follows the new armed state.
 */
public void toggleRun()
{
  boolean wasPlaying = this.transitioning;
  boolean wasArmed = this.armed;

  if (wasPlaying) this.armed = !wasArmed;
  else if (!wasArmed)
  {
    this.armed = true;
    this.queuedRestart = true;
  }
  else
  {
    this.armed = false;
  }

  if ((this.flagF) && (this.armed) && (!wasPlaying))
  {
    Sequencer[] local_l = this.allTracks;
    int j = local_l.length;
    for (int i = 0; i < j; i++)
    {
      Sequencer local = local_l[i];
      if (local.startPending)
      {
        local.setRecording(this.armed);
      }
    }
  }
  else
  {
    Sequencer[] local_l = this.allTracks;
    int j = local_l.length;
    for (int i = 0; i < j; i++)
    {
      local_l[i].setRecording(this.armed);
    }
  }
}

/**
 * Synchronized with stopMeterThread so that at most one meter thread is running. It starts only
 * when the feature bit 0x10 is set, primes the meters once, and runs the thread at
 * Thread.MAX_PRIORITY.
 */
public synchronized void startMeterThread()
{
  if (AppLimits.featuresEnabled && (AppLimits.meterFlags & 0x10) == 16)
  {
    Thread thread = this.playbackThread;
    if (thread == null || !thread.isAlive())
    {
      updateMeters(100);
      AppLimits.MeterThread meterThread = new AppLimits.MeterThread(System.nanoTime())
      {
        @Override
        public void update()
        {
          SequencerBase.this.updateMeters(100);
        }
      };
      meterThread.setPriority(10);
      meterThread.start();
      this.playbackThread = meterThread;
    }
  }
}

/**
 * Queues the event the synth engine builds for the key (a null result is skipped) and, when asked,
 * also sends the note-off for that track.
 */
public void applyControl(int a, byte b, boolean d)
{
  Sequencer localux = this.synthTracks[a];
  SequencerEvent local_g = ((SynthVoice3) localux.pattern).engine3.createEventByKey(b, !localux.playing);
  if (local_g != null) {
    localux.pendingEvents.add(local_g);
  }
  if (d) {
    localux.sendSynthNoteOff(a, b);
  }
}

/**
 * When armed and paused it resumes playback; otherwise it toggles arming through toggleRun.
 */
public void togglePlayback(boolean paramBoolean)
{
  if (isRecordPaused())
  {
    startPlayback(paramBoolean, false, true);
    return;
  }
  toggleRun();
}

public void unmuteAll()
{
  Sequencer[] tracks = this.audioTracks;
  int length = tracks.length;
  for (int i = 0; i < length; i++)
  {
    tracks[i].muted = false;
  }
  tracks = this.synthTracks;
  length = tracks.length;
  for (int i = 0; i < length; i++)
  {
    tracks[i].muted = false;
  }
}

/**
 * Queues the keyed event with its value for the synth track (a null result is skipped) and, when
 * asked, also sends the note-on right away.
 */
public void setDrumPadValue(int slot, byte b, byte val, boolean d)
{
  Sequencer localux = this.synthTracks[slot];
  SequencerEvent local_g = ((SynthVoice3) localux.pattern).engine3.createEventByKeyAndValue(b, val, !localux.playing);
  if (local_g != null) {
    localux.pendingEvents.add(local_g);
  }
  if (d) {
    localux.sendSynthNoteOn(slot, b, val);
  }
}

/**
 * At 120 BPM with beatsPerBar 1 and beatUnit 4: 60e9 / 120 / 1 * 4 = 2e9 ns per loop, and 2e9 / 4
 * = 5e8 ns per period. The tempo is clamped to 20–999, so the division never meets zero.
 */
public final void updateSampleSizes()
{
  this.loopLength = ((long) (60000000000F / getClampedTempo() / getBeatsPerBar() * getBeatUnit()));
  this.beatPeriod = (this.loopLength / getBeatUnit());
}

/**
 * Clears every armed audio and synth track and lowers the counters for each one, so they stay
 * consistent with startedFlag.
 */
public void disarmAll()
{
  for (Sequencer localux : this.audioTracks)
  {
    if (localux.startedFlag)
    {
      localux.startedFlag = false;
      this.armedTotal -= 1;
      this.armedAudioCount -= 1;
    }
  }
  for (Sequencer localux : this.synthTracks)
  {
    if (localux.startedFlag)
    {
      localux.startedFlag = false;
      this.armedTotal -= 1;
      this.armedSynthCount -= 1;
    }
  }
}

/**
 * Priority: savedTempo during count-in, then lockedTempo2 when locked and positive, then
 * tempoOverrideValue. The result is not clamped here.
 */
public float getTempo()
{
  if (this.countInActive) return this.savedTempo;

  boolean bool = this.tempoLocked;
  float f1 = bool ? this.lockedTempo2 : 0.0F; if (f1 > 0.0F) return this.lockedTempo2;

  return this.tempoOverrideValue;
}

/**
 * Scales by old/new tempo so that the fraction of the loop is kept: 1e9 at 120 becomes 1e9 * 120 /
 * 90 ≈ 1.333e9 at 90.
 */
public final void rescaleSampleTime(float paramFloat1, float paramFloat2)
{
  this.positionFrames = ((long)((double) this.positionFrames * paramFloat1 / paramFloat2));
}

/**
 * A pending restart resets the count to 0 instead of advancing, and the count wraps to 0 before it
 * would overflow an int.
 */
public final void advanceBeatCounter()
{
  if (this.restartFlag)
  {
    this.restartFlag = false;

    this.beatCount = 0;
    return;
  }

  this.beatCount += 1;

  if (this.beatCount == 2147483647)
  {
    this.beatCount = 0;
  }
}

/**
 * Latency in milliseconds plus the configured offset.
 */
public long getFrameCountA()
{
  return this.timeSource.latencyMs + AppLimits.frameOffsetA;
}

/**
 * Seeds the locked tempo from the override the first time a lock applies; an already positive
 * locked value is kept.
 */
public final void refreshTempoIfPlaying()
{
  if ((this.tempoLocked) && (this.lockedTempo2 <= 0.0F))
  {
    this.lockedTempo2 = tempoOverrideValue;
  }
}

/**
 * The argument is in beat units, as returned by getPosition. Example with beatLength 4 and
 * loopLength 2e9: 10 gives 2.5 loops, so beatCount 2, beatPosition 2 and positionFrames 2e9 * 2 /
 * 4 = 1e9, rounded to the nearest nanosecond.
 */
public void setPositionSeconds(double paramDouble)
{
  double d1 = paramDouble / this.beatLength;
  int i = (int) d1;
  double d2 = (d1 - i) * this.beatLength;

  long l = (long)(this.loopLength * d2 / this.beatLength + 0.5D);

  this.beatCount = i;
  this.positionFrames = l;
  this.beatPosition = d2;
}

/**
 * Latency in nanoseconds plus the configured offset; syncFrames uses it as the playhead.
 */
public long getFrameCountB()
{
  return this.timeSource.latencyNs + AppLimits.frameOffsetB;
}

public void refreshTempoState()
{
  updateTempoValue(false);
}

/**
 * Limits tempo to 20–999; for example 1200 gives 999 and 10 gives 20.
 */
public float getClampedTempo()
{
  float f1 = getTempo();

  float f2 = f1 > 999.0F ? 999.0F : (f1 < 20.0F) ? 20.0F : f1;

  return f2;
}

/**
 * beatLength becomes beatUnit / beatsPerBar as a double, so 4 / 3 gives about 1.333. A change
 * requests a flush and, outside count-in, a sync; otherwise a sync happens only if asked.
 */
public void updateTempoValue(boolean paramBoolean)
{
  int i = getBeatsPerBar();
  double d1 = getBeatUnit();

  double previous = this.beatLength;
  if ((this.beatLength = d1 / i) != previous)
  {
    if (!this.countInActive)
    {
      this.pendingSync = true;
    }
    this.pendingFlush = true;
    return;
  }

  if ((paramBoolean) && (!this.countInActive))
  {
    this.pendingSync = true;
  }
}

public int getBeatsPerBar()
{
  return this.beatsPerBar;
}

/**
 * Commits pending indices without clearing them; callers reset them afterwards.
 */
public void applyPendingSelection()
{
  if (this.pendingPrimary != -1)
  {
    this.primaryTrack = this.pendingPrimary;
  }
  if (this.pendingSecondary != -1)
  {
    this.secondaryTrack = this.pendingSecondary;
  }
}

public int getBeatUnit()
{
  return this.beatUnit;
}

public void onRecordingStart() {}

/**
 * Id 0 encodes the unclamped tempo into 16 bits; other ids log and return 0.
 */
public short getHiresValue(int i)
{
  if (i == 0) {
    return ShortFloatCodec.toShort(this.getTempo());
  }

  Logger.error("ERROR: The hiresParameter: ", i, " is not supported for this parameter holder!");

  return 0;
}

/**
 * Tolerates a null track array and null entries, so it can run before initialize has filled them.
 */
public void releaseTracks()
{
  if (this.allTracks != null)
  {
    for (int i = 0; i < this.allTracks.length; i++)
    {
      Sequencer localux = this.allTracks[i];

      if (localux != null)
      {
        localux.releaseAll();
      }
    }
  }

  if (this.playbackEngine != null)
  {
    this.playbackEngine.release();
  }
}

/**
 * Counts whole periods that fit in the value by repeated addition: 1.2e9 with period 5e8 gives 2,
 * and anything below one period gives 0. Expects a positive period.
 */
public final int countPeriods(long me, long j)
{
  long newoffset = 0L;
  int counter = 0;
  while ((newoffset += j) <= me)
    ++counter;
  return counter;
}

/**
 * Calls markEdited on each track, skipping null entries.
 */
public void clearTrackHandles()
{
  if (this.allTracks != null)
  {
    for (int i = 0; i < this.allTracks.length; i++)
    {
      Sequencer localux = this.allTracks[i];

      if (localux != null)
      {
        localux.markEdited();
      }
    }
  }
}

public int getSelectedIndex()
{
  return this.activeTrack == null ? -1 : this.activeTrack.channel;
}

/**
 * Hands the subclass the loop size in beats and the current in-loop offset.
 */
public void updateAfterTempoChange()
{
  renderPosition(this.beatLength, getBeatOffset());
}

public int getPreviousIndex()
{
  return this.activeTrack == null ? -1 : this.activeTrack.type;
}

public abstract void renderPosition(double paramDouble1, double paramDouble2);

/**
 * Multiplies by repeated addition: 3 periods of 5e8 give 1.5e9, and a count of zero or less gives
 * 0.
 */
public final long timesPeriod(int howmany, long singleDur)
{
  long duration = 0L;
  for (int i = 0; i < howmany; ++i)
    duration += singleDur;
  return duration;
}

public void resetCounters()
{
  this.idleCounter = 0;
}

// Returns the nanoseconds until the next beat boundary, or 0 when the boundary is reached
public final long computeNextFrame(boolean paramBoolean)
{
  long loop = this.loopLength;
  long l3 = this.beatPeriod;
  // With advancing on, a loop end within the slack window snaps the playhead to 0 and counts a
  // completed loop; the nanoseconds skipped go into correctionFrames.
  if (paramBoolean)
  {
    long l1 = loop - this.positionFrames;
    if (l1 < frameSlackNanos)
    {
      this.correctionFrames = l1;
      this.positionFrames = 0L;
      advanceBeatCounter();
      // During a pending stop without flagF, a finish rewinds all tracks and the loop count;
      // otherwise each loop end uses up one countdown step.
      if ((this.pendingStop) && (!this.flagF))
      {
        if (this.finishPending)
        {
          this.finishPending = false;
          restartAllTracks();
          resetPhase();
        }
        else if (--this.countdownFrames <= 0)
        {
          this.pendingStop = false;
          // When the countdown ends, a fixed 100000 ns (100 µs) is returned instead of the
          // distance to a boundary.
          return 100000L;
        }
      }
    }
  }

  // Locates the playhead inside its beat period: with period 5e8, a playhead of 1.2e9 gives k = 2
  // and 2e8 into the period, so 3e8 is returned.
  long whereAtQ = this.positionFrames;
  int k = countPeriods(whereAtQ, l3);
  whereAtQ -= timesPeriod(k, l3);
  while (whereAtQ < 0L) {
    whereAtQ += this.loopLength;
  }
  // A boundary within the slack window also counts as reached: a playhead of 1.49997e9 is 3e4
  // short, so k becomes 3 and 0 is returned.
  if (paramBoolean)
  {
    long l5 = l3 - whereAtQ;
    if (l5 < frameSlackNanos)
    {
      this.correctionFrames = l5;
      k++;
      whereAtQ = 0L;
    }
  }

  if (this.segmentIndex != k)
  {
    this.segmentIndex = k;
  }

  // A zero is returned only when advancing lands on a boundary. The queued slot check then only
  // matches when k is 0, and the count-down check runs only with flagF.
  if ((paramBoolean) && (whereAtQ == 0L))
  {
    if (this.pendingSwitchBeat >= 0)
    {
      checkBeatEdge(loop, k * l3, this.pendingSwitchBeat);
    }

    if (this.flagF)
    {
      checkCountDown(loop, l3 * k);
    }

    return 0L;
  }

  return l3 - whereAtQ;
}

/**
 * Drops the stream and settings so that a later save or load reports that no recording is pending.
 */
public void releaseRecordingHandle()
{
  AudioExporter.ExportSettings settings = this.recordingSettings;
  if (settings != null)
  {
    settings.stream = null;
    this.recordingSettings = null;
  }
}

/**
 * Ids 0 and 1 return -128, the same "no value" marker that setNoteValue skips; any other id logs
 * and returns 0.
 */
@Override
public byte getLow(int i)
{
  if ((i != 0) && (i != 1)) {
    Logger.error("ERROR: The parameter: ", i, " is not supported for this parameter holder!");
    return 0;
  }
  return -128;
}

/**
 * Moves the playhead by one step of whole samples and writes the step into the given FrameStep.
 * The timing pass uses the boundary delay passed in, while the regular pass recomputes it without
 * advancing. The step is the smaller of that delay and the cap.
 */
public final void advanceFrames(boolean paramBoolean, FrameStep paramnw, long paramLong1, long paramLong2)
{
  long l1;
  if (!paramBoolean) paramLong1 = computeNextFrame(paramBoolean);

  l1 = paramLong2;
  if (paramLong1 <= l1) l1 = paramLong1;

  // On a boundary the timing pass places the playhead exactly on the period start, unless a loop
  // jump just moved it. It reports a zero step so that getController renders the metronome before
  // the regular pass.
  if ((l1 == 0L) && (paramBoolean))
  {
    if (this.skipNext) this.skipNext = false;
    else this.positionFrames = timesPeriod(this.segmentIndex, this.beatPeriod);

    paramnw.frames = 0;
    paramnw.nanos = 0L;
    return;
  }

  // The step is truncated to whole samples and converted back: at 48000 Hz, 1,010,000 ns gives 48
  // samples and 1,000,000 ns.
  int rate = this.sampleRate;
  int i = (int)(l1 * rate / 1000000000L);
  long l2 = i * 1000000000L / rate;

  // The timing pass applies a negative alignTo correction, and the regular pass applies a positive
  // one; either way the correction is used once and cleared.
  if (paramBoolean)
  {
    if (this.delayRemainder < 0L)
    {
      l2 += this.delayFrames;
      this.delayFrames = 0L;
      this.delayRemainder = 0L;
    }
  }
  else
  {
    l2 -= this.correctionFrames;
    if (this.delayRemainder > 0L)
    {
      l2 += this.delayFrames;
      this.delayFrames = 0L;
      this.delayRemainder = 0L;
    }
  }

  this.positionFrames += l2;

  paramnw.frames = i;
  paramnw.nanos = l2;
}

public void restartAllTracks()
{
  for (Sequencer local : this.allTracks)
  {
    local.resetPosition();
  }
}

public final void resetPhase()
{
  this.beatCount = 0;
}

public void resetRecordingOffsets()
{
  this.delayFrames = 0L;
  this.delayRemainder = 0L;
}

/**
 * Builds the tracks, the metronome and the shared buffer storage, then waits for audio threads and
 * initializes the tracks. It marks the object ready only at the end.
 */
public void initialize(ResampledAudioSource paramA1)
{
  super.init(4);

  this.timeSource = paramA1;
  this.sampleRate = paramA1.getSampleRate();
  this.durationSeconds = paramA1.getBufferFrames();
  // Integer nanoseconds per buffer; frames times 1e9 is computed as a long before dividing, so the
  // product does not overflow.
  this.framePeriodNanos = (this.durationSeconds * 1000000000L / this.sampleRate);

  Sequencer.maxGapSamples = AppLimits.computeMaxGap(this.sampleRate);

  int i = AppLimits.audioTrackCount;
  int j = AppLimits.synthTrackCount;

  this.trackFlagsA = new boolean[i];
  this.trackFlagsB = new boolean[i];
  this.trackFlagsC = new boolean[i];
  this.trackFlagsD = new boolean[i];

  this.primaryFlag = false;
  this.secondaryFlag = false;
  this.tertiaryFlag = false;
  this.quaternaryFlag = false;

  // Track kinds passed to initType are 4 for master, 0 for audio, 1 for synth, 2 for queue and 3
  // for record. Their event pool sizes are summed in k to size the shared buffer.
  Sequencer local_ux = new Sequencer(this);
  local_ux.initType(paramA1, 4, -1);
  int k = local_ux.eventPoolSize;
  this.masterTrack = local_ux;

  this.audioTracks = new Sequencer[i];

  for (int i1 = 0; i1 < i; i1++)
  {
    local_ux = new Sequencer(this);
    local_ux.initType(paramA1, 0, i1);
    k += local_ux.eventPoolSize;

    this.audioTracks[i1] = local_ux;
  }

  this.synthTracks = new Sequencer[j];

  for (int i1 = 0; i1 < j; i1++)
  {
    local_ux = new Sequencer(this);
    local_ux.initType(paramA1, 1, i1);
    k += local_ux.eventPoolSize;

    this.synthTracks[i1] = local_ux;
  }

  local_ux = new Sequencer(this);
  local_ux.initType(paramA1, 2, -1);
  k += local_ux.eventPoolSize;
  this.queueTrack = local_ux;

  local_ux = new Sequencer(this);
  local_ux.initType(paramA1, 3, -1);
  k += local_ux.eventPoolSize;
  this.recordTrack = local_ux;

  // n counts master, audio and synth tracks; queue and record add two more, so with 8 audio and 8
  // synth tracks the array holds 19 entries.
  int n = this.audioTracks.length + 1 + this.synthTracks.length;
  int i2 = n + 2;

  this.allTracks = new Sequencer[i2];

  this.allTracks[0] = this.masterTrack;

  int i1 = 1;

  for (int i3 = 0; i3 < i; i3++)
  {
    this.allTracks[i1] = this.audioTracks[i3];

    i1 += 1;
  }

  for (int i3 = 0; i3 < j; i3++)
  {
    this.allTracks[i1] = this.synthTracks[i3];

    i1 += 1;
  }

  this.allTracks[i1] = this.queueTrack;

  this.allTracks[(i1 + 1)] = this.recordTrack;
  this.trackFrames = new long[i2];
  this.sequencer =  this.recordTrack;

  SampleAudioSource local_tl = new SampleAudioSource();
  local_tl.init(2, 5, paramA1);

  ServiceHolder.session.register(local_tl);

  this.playbackEngine = new Metronome(1, this.metronomeMode,  local_tl);
  this.playbackEngine.setSample(SampleLibrary.getMetronomeSample());
  this.playbackEngine.reset();
  this.playbackEngine.setTimeSignature(this.beatsPerBar, this.beatUnit);

  eventBuffer2.source.elements = new SequencerEvent[k + 5];

  // Polls every 200 ms until no voice warm-up threads remain, with no timeout.
  while (!AudioSource.activeThreads.isEmpty())
  {
    ThreadUtils.sleepQuietly(200L);
  }

  // Tracks are initialized from the last index down to 0, that is record and queue first and
  // master last.
  for (int i5 = n + 1; i5 >= 0; i5--)
  {
    this.allTracks[i5].initTracks();
  }

  selectTrackSlot(0, 0);
  // refreshTempoState sets beatLength, which resetTempoReference reads on the next lines to place
  // the loop end.
  refreshTempoState();
  onRecordingStart();
  resetTempoReference();
  resetPlayhead();

  this.ready = true;
}

/**
 * Returns to the loop start and clears snap and alignTo corrections along with the segment index;
 * beatCount is left as it is.
 */
public void resetPlayhead()
{
  this.positionFrames = 0L;
  this.beatPosition = 0.0D;
  this.correctionFrames = 0L;

  resetRecordingOffsets();

  this.segmentIndex = 0;
}

/**
 * Checks pendingStop and the audio and synth tracks only; master, queue and record are not
 * consulted.
 */
public boolean needsRender()
{
  if (this.pendingStop) return true;

  for (Sequencer local_ux1 : this.audioTracks) {
    if (local_ux1.stopRequested) return true;
  }
  for (Sequencer local_ux1 : this.synthTracks) {
    if (local_ux1.stopRequested) return true;
  }
  return false;
}

/**
 * Loop from 0 to one loop of beats, but never shorter than 1.
 */
public void resetTempoReference() {
  this.startThresholdLow = 0.0D;
  this.startThresholdHigh = (this.beatLength > 1.0D ? this.beatLength : 1.0D);
}

/**
 * Refuses while playing or while a count-in start is held back, and a paused transport may start
 * only from position 0.
 */
public boolean canStart()
{
  return (!this.transitioning) && (!this.pendingStart) && ((!this.queuedRestart) || (this.positionFrames == 0L));
}

/**
 * Reports whether the metronome exists and is not muted.
 */
public boolean hasRecordingHandle()
{
  return (this.playbackEngine != null) && (!this.playbackEngine.muted);
}

/**
 * Rounds to the nearest loop start in beat units: with beatLength 4, 5.9 gives 4 and 6.1 gives 8.
 */
public double snapToBeat(double paramDouble)
{
  double d1 = paramDouble / this.beatLength;
  int i = (int) d1;
  double d2 = i;
  if (d1 - d2 >= 0.5D)
  {
    i++;
    return this.beatLength * i;
  }
  return this.beatLength * d2;
}

/**
 * True with flagF on, or whenever forceRunning is set.
 */
public boolean isRunning()
{
  return (this.flagF) || (forceRunning);
}

public void resetAllTracks()
{
  Sequencer[] local_l = this.allTracks;
  int i = local_l.length;
  for (int j = 0; j < i; j++)
  {
    Sequencer local = local_l[j];
    local.initTracks();
  }
}

public boolean isMonitoringMode()
{
  return this.monitoringMode;
}

/**
 * Jumps every track to the slot at once, dropping queued entries and any deferred switch. A
 * program change is sent only when the slot differs, the transport is not playing and the flag
 * asks for it.
 */
public void switchSlot(int i, boolean b)
{
  int k = getCommonSlot();
  clearPendingSwitch();
  for (Sequencer local : this.allTracks) {
    local.clearQueue(true);
    local.jumpToPattern(i, b);
  }
  if ((i != k) && (!this.transitioning) && (b)) {
    this.sequencer.sendFxProgramChange(i, 0, 0);
  }
}

/**
 * Runs the selected index through each of the four flag groups with that group's include-self
 * flag.
 */
@Override
public void onIndexSelected(int paramInt)
{
  applyBoolFlags(paramInt, trackFlagsA, primaryFlag);
  applyBoolFlags(paramInt, trackFlagsB, secondaryFlag);
  applyBoolFlags(paramInt, trackFlagsC, tertiaryFlag);
  applyBoolFlags(paramInt, trackFlagsD, quaternaryFlag);
}

/**
 * True while a finish is pending or any audio or synth track still has a stop pending.
 */
public boolean hasPendingEvents()
{
  if (this.finishPending) return true;

  for (Sequencer localux : this.audioTracks)
  {
    if (localux.pendingStop) return true;
  }

  for (Sequencer localux : this.synthTracks)
  {
    if (localux.pendingStop) return true;
  }

  return false;
}

/**
 * Clears the deferred switch first so that it cannot fire twice, then moves every track to the
 * slot.
 */
public void applyPendingSwitch(int paramInt)
{
  clearPendingSwitch();
  for (Sequencer local : this.allTracks)
  {
    local.clearQueue(true);
    local.selectPatternRecorded(paramInt, true);
  }
}

/**
 * Paused means not playing with a restart queued.
 */
public boolean isPaused()
{
  return (!this.transitioning) && (this.queuedRestart);
}

/**
 * Does nothing when every track is already on that slot. While playing, it drops queued entries
 * and defers the switch to the next loop start or stop; otherwise it jumps now and may send a
 * program change.
 */
public void queueSlot(int slot, boolean b)
{
  int k = getCommonSlot();
  clearPendingSwitch();
  if (slot != k)
  {
    Sequencer[] tracks = this.allTracks;
    if (this.transitioning)
    {
      int length = tracks.length;
      for (int i = 0; i < length; i++)
      {
        tracks[i].clearQueue(true);
      }
      // applied on the next stop or beat boundary
      this.pendingSwitchBeat = slot;
      return;
    }
    for (Sequencer local : tracks)
    {
      local.clearQueue(true);
      local.jumpToPattern(slot, b);
    }
    if (b)
    {
      this.sequencer.sendFxProgramChange(slot, 0, 0);
    }
  }
}

@Override
public StreamCursor getController()
{
  // The returned buffer is the shared static one, so callers must read it before the next call
  // overwrites it.
  StreamCursor local_fb = eventBuffer2;
  Sequencer[] local_l = this.allTracks;

  int j = local_l.length;

  if (this.transitioning)
  {
    FrameStep local_nw = timingState;
    long[] arrayOfLong = this.trackFrames;
    long l1nanos = this.framePeriodNanos;

    // Advances the boundary clock first; this can wrap the loop, count it and fire a queued switch
    // or count-down check.
    long l3 = computeNextFrame(true);

    // The step is the buffer period shortened to the nearest boundary or track event: at 48000 Hz,
    // with a 5,333,333 ns buffer and a boundary 2e6 ns away, it becomes 96 samples or 2,000,000
    // ns.
    if ((l3 > 0L) && (l3 < l1nanos)) l1nanos = l3;

    for (int k = 0; k < j; k++)
    {
      long l2 = local_l[k].nextEventDelay(true);

      arrayOfLong[k] = l2;
      if ((l2 > 0L) && (l2 < l1nanos)) l1nanos = l2;
    }

    int rate = this.sampleRate;
    int i1 = (int) (l1nanos * rate / 1000000000L);
    long nPeriodsE = i1 * 1000000000L / rate;
    long l2 = this.framePeriodNanos;

    advanceFrames(true, local_nw, l3, nPeriodsE);

    // A zero-frame step marks a beat boundary: the click is rendered at offset 0 with the segment
    // index, then the regular pass moves the playhead on.
    if (local_nw.frames == 0)
    {
      Metronome engine = this.playbackEngine;

      if (!engine.muted)
      {
        engine.render(local_fb, 0, this.segmentIndex, true);
      }

      advanceFrames(false, local_nw, this.framePeriodNanos, nPeriodsE);
    }

    long l4 = local_nw.nanos;
    if ((l4 > 0L) && (l4 < l2)) l2 = l4;

    // Each track renders up to the step, and the reported offset becomes the soonest next event
    // that is due within the buffer.
    for (int k = 0; k < j; k++)
    {
      long l5 = local_l[k].renderBlock(local_fb, arrayOfLong[k], nPeriodsE);

      if ((l5 > 0L) && (l5 < l2)) l2 = l5;
    }

    local_fb.index = (i1 < 0 ? 0 : i1);
    local_fb.offset = l2;

    return local_fb;
  }

  // While not playing, tracks render with zero delays and a full buffer is reported.
  for (int k = 0; k < j; k++)
  {
    local_l[k].renderBlock(local_fb, 0L, 0L);
  }

  local_fb.index = this.durationSeconds;
  local_fb.offset = this.framePeriodNanos;

  return local_fb;
}

public boolean isRecordPaused()
{
  return (this.armed) && isPaused();
}

/**
 * Types 0–4 pick an audio, synth, queue, record or master track. Leaving one kind commits its
 * pending index, while choosing within a kind records it as pending. Switching synth index sends
 * all-notes-off for the previous one when the feature, sync bit and MIDI output are all on.
 */
public void selectTrackSlot(int index, int type)
{
  switch (type)
  {
    case 0:
      this.primaryTrack = index;
      this.pendingPrimary = index;
      if (this.pendingSecondary != -1)
      {
        this.secondaryTrack = this.pendingSecondary;
      }
      this.pendingSecondary = -1;
      this.activeTrack = this.audioTracks[index];
      return;
    case 1:
      if (this.pendingPrimary != -1)
      {
        this.primaryTrack = this.pendingPrimary;
      }
      this.pendingPrimary = -1;
      int previous = this.pendingSecondary;
      if (previous >= 0 && index != previous && AppLimits.featuresEnabled
          && (AppLimits.syncFlags & 0x10) == 16 && MidiSettings.outputEnabled)
      {
        // activeTrack still points at the previously selected track here, because it is reassigned
        // two lines later.
        this.activeTrack.sendAllNotesOff(previous);
      }
      this.secondaryTrack = index;
      this.pendingSecondary = index;
      this.activeTrack = this.synthTracks[index];
      return;
    case 2:
      applyPendingSelection();
      this.pendingPrimary = -1;
      this.pendingSecondary = -1;
      this.activeTrack = this.queueTrack;
      return;
    case 3:
      applyPendingSelection();
      this.pendingPrimary = -1;
      this.pendingSecondary = -1;
      this.activeTrack = this.recordTrack;
      return;
    case 4:
      applyPendingSelection();
      this.pendingPrimary = -1;
      this.pendingSecondary = -1;
      this.activeTrack = this.masterTrack;
      return;
    default:
      return;
  }
}

/**
 * Playing means transitioning with no restart queued.
 */
public boolean isPlaying()
{
  return (this.transitioning) && (!this.queuedRestart);
}

// Sends a MIDI message to a route and, unless it is the same, to the echo route; types from 100
// up are transport messages
public abstract void sendEvent(MidiAddress first, MidiAddress second, int i, int j, int k);

/**
 * Once any track reports a pending start, the result is latched in startPending.
 */
public boolean checkStartPending()
{
  if (this.startPending) return true;

  for (Sequencer local : this.allTracks)
  {
    if (local.startPending)
    {
      this.startPending = true;
      return true;
    }
  }
  return false;
}

public abstract void updateMeters(int paramInt);

// MIDI real-time message: 100 clock, 101 start, 102 stop, 103 continue
public abstract void onTransportCommand(int command);

/**
 * While any track is armed only armed tracks pass; otherwise every unmuted track passes (&& binds
 * tighter than ||).
 */
public boolean isAudible(Sequencer paramux)
{
  boolean anyArmed = this.armedTotal > 0;
  return anyArmed && paramux.startedFlag || !anyArmed && !paramux.muted;
}

/**
 * Rescales the playhead along with the tempo, and forwards the second argument as the user flag.
 */
public void setTempo(float paramFloat)
{
  setTempo(paramFloat, true);
}

public boolean isStopped()
{
  return (!this.transitioning) && (!this.queuedRestart);
}

public void setTempo(float paramFloat, boolean paramBoolean)
{
  applyTempo(paramFloat, true, paramBoolean);
}

/**
 * Stops the thread cooperatively by clearing its running flag; the method does not wait for the
 * thread to end.
 */
public synchronized void stopMeterThread()
{
  AppLimits.MeterThread thread = this.playbackThread;
  if (thread != null)
  {
    thread.running = false;
    this.playbackThread = null;
  }
}

/**
 * Clamps to 20–999 and acts only if the result differs from getTempo. The value goes into the same
 * slot getTempo reads, so count-in, lock and override each keep their own tempo. With rescaling,
 * the playhead moves from the previous clamped tempo to the new one.
 */
public void applyTempo(float tempoValue, boolean rescale, boolean fromUser)
{
  if (tempoValue > 999.0F) tempoValue = 999.0F;
  else if (tempoValue < 20.0F) tempoValue = 20.0F;

  if (getTempo() != tempoValue)
  {
    float previous = getClampedTempo();

    if (this.countInActive) this.savedTempo = tempoValue;
    else if (this.tempoLocked) this.lockedTempo2 = tempoValue;
    else this.tempoOverrideValue = tempoValue;

    for (Sequencer local : this.allTracks)
    {
      local.setTempo(tempoValue, rescale);
    }

    if (rescale)
    {
      onTempoDelta(getClampedTempo(), previous);
    }
  }
}

// Returns the entry index shared by all tracks, or -1 when they differ
public int getCommonEntry()
{
  // Unqueued tracks contribute their active pattern index; a queued entry with index -1 counts as
  // the -99 marker, which becomes -1 at the end.
  int common = -1;

  for (Sequencer local : this.allTracks)
  {
    int n = -99;

    if (local.patternQueued)
    {
      int index = local.queuedPattern.index;
      if (index != -1) n = index;
    }
    else
    {
      n = local.getActivePatternIndex();
    }

    if (common == -1) common = n;
    else if (n != common) return -1;
  }

  return common == -99 ? -1 : common;
}

/**
 * Acts only on a change: it forwards recording to every track and can echo it as controller 88.
 */
public void setRecordingMode(boolean paramBoolean1, boolean paramBoolean2)
{
  if (paramBoolean1 != this.recordingMode)
  {
    this.recordingMode = paramBoolean1;

    for (Sequencer local : this.allTracks)
    {
      local.setRecording(paramBoolean1);
    }

    if (paramBoolean2)
    {
      this.sequencer.sendSustain(88, (byte)(paramBoolean1 ? 1 : 0), -1, -1, false);
    }
  }
}

// Returns the slot shared by all tracks, or -1 when they differ
public int getCommonSlot()
{
  // Compares each track's current slot; with no tracks it returns -1.
  int common = -1;
  for (Sequencer local : this.allTracks)
  {
    int slot = local.patternIndex;
    if (common == -1) common = slot;
    else if (slot != common) return -1;
  }
  return common;
}

/**
 * Works on audioTracks[i]; the counters change only when startedFlag actually flips.
 */
public void setAudioTrackArmed(int i, boolean b)
{
  Sequencer localux = this.audioTracks[i];
  if ((b) && (!localux.startedFlag)) {
    localux.startedFlag = true;
    this.armedTotal += 1;
    this.armedAudioCount += 1;
    return;
  }
  if ((!b) && (localux.startedFlag)) {
    localux.startedFlag = false;
    this.armedTotal -= 1;
    this.armedAudioCount -= 1;
  }
}

// Returns the last cue index shared by all tracks, or -1 when they differ or recording mode is off
public int getCommonCue()
{
  // Uses the last queued entry of each track; an empty queue, or any exception while reading it,
  // counts as -1.
  if (!this.recordingMode) return -1;

  int common = -1;

  for (Sequencer local : this.allTracks)
  {
    int n = -99;
    try
    {
      if (local.patternQueue.size() > 0)
      {
        int index = ((QueuedPattern) local.patternQueue.getLast()).index;
        if (index != -1) n = index;
      }
      else
      {
        n = -1;
      }
    }
    catch (Exception e)
    {
      n = -1;
    }

    // A -1 leaves common unset, so the next track's value becomes the one compared; a queued -1
    // index is marked -99 instead.
    if (common == -1) common = n;
    else if (n != common) return -1;
  }

  return common != -99 ? common : -1;
}

/**
 * Acts only on a change and copies the flag to two static switches. Entering has every audio and
 * synth engine enter monitoring with its voices reset, and flushes the record pattern. Leaving
 * exits monitoring and calls applyGain on the record pattern with the clamped tempo. The state can
 * be echoed as controller 97.
 */
public void setMonitoringMode(boolean paramBoolean1, boolean paramBoolean2)
{
  if (paramBoolean1 != this.monitoringMode)
  {
    this.monitoringMode = paramBoolean1;
    MonitorState.enabled = paramBoolean1;
    InputMonitor.active = paramBoolean1;

    if (paramBoolean1)
    {
      for (Sequencer local : this.audioTracks)
      {
        NoteTrack noteTrack = ((ChannelSection) local.pattern).module;
        noteTrack.enterMonitoring();
        for (VoiceSlot voice : noteTrack.voices)
        {
          voice.reset();
        }
      }
      for (Sequencer local : this.synthTracks)
      {
        PatchController patchTrack = ((SynthVoice3) local.pattern).engine3;
        patchTrack.enterMonitoring();
        for (VoiceSlot voice : patchTrack.voices)
        {
          voice.reset();
        }
      }
      this.recordTrack.pattern.flush();
    }
    else
    {
      for (Sequencer local : this.audioTracks)
      {
        ((ChannelSection) local.pattern).module.exitMonitoring();
      }
      for (Sequencer local : this.synthTracks)
      {
        ((SynthVoice3) local.pattern).engine3.exitMonitoring();
      }
      this.recordTrack.pattern.applyGain(getClampedTempo(), -1, -1,
          AppLimits.featuresEnabled && (AppLimits.monitorFlags & 0x10) == 16);
    }

    if (paramBoolean2)
    {
      this.sequencer.sendSustain(97, (byte)(paramBoolean1 ? 1 : 0), -1, -1, false);
    }
  }
}

// Screen hooks the panels built on this base override: shown follows the screen,
// attached follows its view.
public boolean shown;
public boolean attached;

public void onShow(boolean show)
{
  this.shown = show;
}

public void onHide()
{
  this.shown = false;
}

public void onAttached()
{
  this.attached = true;
}

public boolean isAttached()
{
  return this.attached;
}
}
