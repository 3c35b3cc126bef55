/*
 * Edits one sample as a waveform with three frame markers: start, end and a middle playback
 * position. editMode picks which marker the clamp, set, refresh and detail-center methods act on.
 * Marker values go to the seek bars, the marker overlay and the detail views through Runnables
 * posted to those views. During playback a PeriodicTimer polls audioEngine and moves the middle
 * marker. Marker state can be parked in the pending fields to be applied by the next loadSample,
 * and it is stored as "start|end|middle|mode" in a .mrk file in the editor folder.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;

import java.io.File;
import java.util.StringTokenizer;

public class SampleEditor
{
  public static boolean sInitialEnabled = true;

  /**
   * Passed as the limit to seekBackward and seekForward in getStartPosition and getEndPosition.
   */
  public static int sZoomLimit = 200;

  public static int sMarkerOffset = 15;

  public static int sDefaultLoopSize = 50;

  public static int sLowDbLimit = -15;

  public static int sFadeThresholdDb = -25;

  public static int DURATION_MS = 1000;

  public static int FRAME_MS = 1000;

  // Separates the fields of a stored marker string
  public static String SEPARATOR = "|";

  public DynamicSolidTextView lengthLabel;

  public boolean loopEnabled;

  /**
   * These texts are built by updateLabels, updatePositionText and loadSample, then shown by the
   * posted labelUpdater, positionRefresher or waveformRefresher.
   */
  public String startText;

  public String endText;

  public String lengthText;

  public String positionText;

  public ControlPanel3 controlPanel;

  public FloatStreamProcessor audioEngine;

  public WavetableReader sampleBuffer;

  public SampleBuffer currentSample;

  public SampleEntry currentSpec;

  public SampleEntry otherSpec;

  public AudioExporter.ExportSettings sampleInfo;

  public String packageName;

  public WaveformVisualizer mainWaveform;

  public WaveformVisualizer overlayWaveform;

  public WaveformDetailVisualizer detailWaveform;

  public WaveformDetailVisualizer overlayDetailWaveform;

  public HorizontalSeekBar startSeekBar;

  public HorizontalSeekBar endSeekBar;

  public HorizontalSeekBar middleSeekBar;

  public WaveformMarkers markers;

  public DynamicSolidTextView positionLabel;

  public DynamicSolidTextView startLabel;

  public DynamicSolidTextView endLabel;

  /**
   * Only resetParameters writes these two fields in this class.
   */
  public int anchorPos = 0;

  public int lastPlayPos = -1;

  public boolean modified = false;

  public int startPos = 0;

  public int endPos = 0;

  public int middlePos = 0;

  /**
   * -1 means no marker is selected; because setEditMode ignores a repeated value, this start value
   * makes the first real mode always take effect.
   */
  public int editMode = -1;

  public boolean firstRun = true;

  /**
   * The position playback resumes from while the engine is busy; restorePendingPos turns it back
   * into the middle marker.
   */
  public int pendingPos = 0;

  public Runnable markerRefresher = () -> {
    updateMiddleMarker();

    refreshDetailCenters();
  };

  /**
   * Holds the editMode that was active when playback started, so that stopCallback can restore it.
   */
  public int seekStep = 2;

  public boolean autoAdvance = true;

  /**
   * On each tick, a stopped engine also stops the timer and resets the panel modes, but the
   * position update still runs. When autoAdvance is set, the engine's output level becomes the
   * middle marker, capped at endPos: 5200.7 with endPos 5000 gives 5000.
   */
  public TickListener playbackTick = new TickListener()
  {
    @Override
    public void onTick()
    {
      float newPos;

      if (!audioEngine.isPrepared())
      {
        stopPlaybackThread();

        ControlPanel3 panel = controlPanel;

        if (panel != null)
        {
          panel.resetModes();
        }
      }

      if (autoAdvance)
      {
        newPos = audioEngine.getOutputLevel();

        float maxPos = endPos;

        setMiddlePos((int) (newPos > maxPos ? maxPos : newPos));

        markers.post(markerRefresher);
      }
    }
  };

  /**
   * Passed to the PeriodicTimer after playbackTick. If the middle marker has reached the end, it
   * moves back to the pending position, or to start if that is out of range; then the edit mode
   * saved in seekStep comes back.
   */
  public TickListener stopCallback = new TickListener()
  {
    @Override
    public void onTick()
    {
      if (middlePos >= endPos)
      {
        restorePendingPos();
      }

      setEditMode(seekStep);

      markers.post(markerRefresher);
    }
  };

  /**
   * Non-null only while a timer runs; the synchronized start and stop methods guard it.
   */
  public PeriodicTimer playbackThread = null;

  public Runnable labelUpdater = new Runnable()
  {
    @Override
    public void run()
    {
      startLabel.setText(startText);

      endLabel.setText(endText);

      lengthLabel.setText(lengthText);
    }
  };

  /**
   * Cache of the values last written into startText and endText; -1 makes sure the first
   * updateLabels builds both texts.
   */
  public int lastStartPos = -1;

  public int lastEndPos = -1;

  public Runnable positionRefresher = new Runnable()
  {
    @Override
    public void run()
    {
      positionLabel.setText(positionText);
    }
  };

  /**
   * The overlay views are attached and shown only when getSpeed() is 2, which is a two-channel
   * buffer; otherwise they are detached and hidden. tButton is enabled when a sample is loaded or
   * the clipboard file exists.
   */
  public Runnable waveformRefresher = new Runnable()
  {
    @Override
    public void run()
    {
      float speed;

      setSliderMax(getLastFrame());

      positionLabel.setText(positionText);

      mainWaveform.setFloatBufferCursor(sampleBuffer);

      detailWaveform.setFloatBufferCursor(sampleBuffer);

      speed = getSpeed();

      if (speed == 2.0F)
      {
        overlayWaveform.setFloatBufferCursor(sampleBuffer);

        overlayDetailWaveform.setFloatBufferCursor(sampleBuffer);

        overlayWaveform.setVisibility(View.VISIBLE);

        overlayDetailWaveform.setVisibility(View.VISIBLE);
      }
      else
      {
        overlayWaveform.setFloatBufferCursor(null);

        overlayDetailWaveform.setFloatBufferCursor(null);

        overlayWaveform.setVisibility(View.GONE);

        overlayDetailWaveform.setVisibility(View.GONE);
      }

      markers.setFloatBufferCursor(sampleBuffer);

      ControlPanel3 panel = controlPanel;

      if (panel != null)
      {
        boolean enabled = hasSample() || hasRecording();

        panel.tButton.setEnabled(enabled);
      }

      refreshAll();
    }
  };

  public Runnable detailCursorRefresher = new Runnable()
  {
    @Override
    public void run()
    {
      applyDetailStyle(
        SampleEditor.this,
        editMode,
        detailWaveform
      );

      applyDetailStyle(
        SampleEditor.this,
        editMode,
        overlayDetailWaveform
      );
    }
  };

  /**
   * In these pending fields, -1 means the value is not set, and applyPendingState then uses its
   * default for that marker; hasPendingState decides whether the pending values are read at all.
   */
  public int pendingEndPos = -1;

  public int pendingMiddlePos = -1;

  public int pendingStartPos = -1;

  public int pendingMode = -1;

  public boolean hasPendingState = false;

  public Runnable detailRefresher = () -> refreshAll();

  public SampleEditor()
  {
  }

  public static void applyDetailStyle(
    SampleEditor editor,
    int mode,
    WaveformDetailVisualizer view
  )
  {
    editor.styleDetailView(mode, view);
  }

  public static float getDurationSeconds()
  {
    // DURATION_MS is in thousandths, so 1000 gives 1.0.
    return DURATION_MS / 1000.0F;
  }

  public static float getFrameSeconds()
  {
    // With FRAME_MS 1000 this is 1.0, and 500 gives 2.0.
    return 1.0F / (FRAME_MS / 1000.0F);
  }

  public String getClipboardPath()
  {
    // The clipboard file in the editor folder; hasRecording checks whether this file exists.
    String clipboardName = "clipboard";

    String absolutePath =
      StorageDirs.getAudioEditorDir(packageName).getAbsolutePath();

    return SampleFiles.joinPath(absolutePath, clipboardName) +
      SampleFiles.getFolderExtension(16);
  }

  public String getNewSamplePath()
  {
    String newSampleName = "newsample";

    String absolutePath =
      StorageDirs.getAudioEditorDir(packageName).getAbsolutePath();

    return SampleFiles.joinPath(absolutePath, newSampleName) +
      SampleFiles.getFolderExtension(16);
  }

  // Edited copies live in the editor folder; recordings and new samples do not count
  public boolean isInSampleDir(SampleEntry entry)
  {
    // The checks run in order, so a recording or the new-sample path counts as outside even when
    // it lies inside the editor folder.
    if (
      entry.samplePath.startsWith(sampleInfo.description) &&
        entry.sampleName.equals("recording")
    )
    {
      return false;
    }
    else if (entry.samplePath.equals(getNewSamplePath()))
    {
      return false;
    }
    else if (entry.samplePath.startsWith(
      StorageDirs.getAudioEditorDir(packageName).getAbsolutePath()
    ))
    {
      return true;
    }
    return false;
  }

  public final void restoreMarkers(String markerData)
  {
    try
    {
      // Tokens are read in buildMarkerString order, for example "100|900|250|2". Each setter runs
      // as soon as its token parses, so a short or malformed string leaves the earlier markers set
      // and skips the rest.
      StringTokenizer tokenizer = new StringTokenizer(markerData, SEPARATOR);

      setStartPos(Integer.parseInt(tokenizer.nextToken()));

      setEndPos(Integer.parseInt(tokenizer.nextToken()));

      setMiddlePos(Integer.parseInt(tokenizer.nextToken()));

      setEditMode(Integer.parseInt(tokenizer.nextToken()));
    }
    catch (RuntimeException exception)
    {
    }
  }

  public void loadMarkers()
  {
    String absolutePath =
      StorageDirs.getAudioEditorDir(packageName).getAbsolutePath();

    SampleEntry entry = currentSpec;

    String markerPath;

    // Edited copies in the editor folder get their own marker file named after the sample; every
    // other sample shares "orig.mrk". saveMarkers picks the same path.
    if (isInSampleDir(entry))
    {
      markerPath = SampleFiles.joinPath(absolutePath, entry.sampleName) + ".mrk";
    }
    else
    {
      markerPath = SampleFiles.joinPath(absolutePath, "orig") + ".mrk";
    }

    if (new File(markerPath).exists())
    {
      try
      {
        restoreMarkers(new String(ServiceHolder.fileStore.readFile(markerPath)));
      }
      catch (RuntimeException exception)
      {
      }
    }
  }

  public String getMixPath()
  {
    // Both specs are needed; loadSample uses a null result to disable the Q control.
    if (currentSpec == null || otherSpec == null)
    {
      return null;
    }

    return StorageDirs.findExistingFile(
      packageName,
      currentSpec.samplePath,
      otherSpec.samplePath
    );
  }

  public String getTempRecordingPath()
  {
    String filename = "tmp.rec";

    String absolutePath =
      StorageDirs.getAudioEditorDir(packageName).getAbsolutePath();

    return SampleFiles.joinPath(absolutePath, filename);
  }

  public boolean startPlayback()
  {
    if (currentSample == null)
    {
      return false;
    }

    // While the engine is already playing, playback restarts from pendingPos instead of the middle
    // marker; the end marker, the loop flag and the start marker are passed along too.
    float playbackPos = (isBusy() ? pendingPos : (float) middlePos);

    audioEngine.enqueueFade(
      currentSample,
      playbackPos,
      endPos,
      loopEnabled,
      startPos
    );

    startPlaybackThread();

    return true;
  }

  /**
   * The stored values are used by the next applyPendingState, which loadSample calls; -1 for any
   * argument selects that marker's default.
   */
  public void setPendingState(int start, int end, int middle, int mode)
  {
    pendingStartPos = start;

    pendingEndPos = end;

    pendingMiddlePos = middle;

    pendingMode = mode;

    hasPendingState = true;
  }

  public boolean hasRecording()
  {
    String recordingPath = getClipboardPath();

    File recordingFile = new File(recordingPath);

    return recordingFile.exists();
  }

  public void loadSample(
    SampleBuffer sample,
    SampleEntry entry,
    boolean clearMarker
  )
  {
    currentSample = sample;

    currentSpec = entry;

    // otherSpec changes only for null entries or entries outside the editor folder, so after an
    // edited copy is loaded it still names the source sample that buildTitle, getRenderPath and
    // getMixPath use.
    if (entry == null || !isInSampleDir(entry))
    {
      otherSpec = entry;

      if (clearMarker)
      {
        StorageDirs.deleteMarkerFile(packageName);
      }
    }

    if (sample != null)
    {
      // sampleBuffer has to be replaced before applyPendingState, because the default end marker
      // comes from getLastFrame, which reads it.
      sampleBuffer = new WavetableReader(sample);
    }
    else
    {
      sampleBuffer = null;
    }

    controlPanel.setSEnabled(hasSample());

    controlPanel.resetModes();

    controlPanel.setPEnabled(getRenderPath() != null);

    controlPanel.setQEnabled(getMixPath() != null);

    applyPendingState();

    positionText = buildTitle();

    mainWaveform.post(waveformRefresher);

    markModified();
  }

  public void updateLabels()
  {
    Resources resources = startLabel.getContext().getResources();

    boolean changed = false;

    // Only a marker that changed since the last call gets its text rebuilt, and the length text
    // and the post happen only if at least one changed.
    if (startPos != lastStartPos)
    {
      lastStartPos = startPos;

      startText = resources.getString(
        R.string.Start,
        String.valueOf(startPos)
      );

      changed = true;
    }

    if (endPos != lastEndPos)
    {
      lastEndPos = endPos;

      endText = resources.getString(
        R.string.End,
        String.valueOf(endPos)
      );

      changed = true;
    }

    if (changed)
    {
      int length = endPos - startPos;

      long durationMs = 0L;

      if (sampleBuffer != null)
      {
        // The length in frames times 1000 is divided by sampleBuffer.getMaxValue(), in long
        // arithmetic: 22050 frames with 44100 gives 500 ms. With no buffer the time is 0.
        durationMs = length * 1000L / sampleBuffer.getMaxValue();
      }

      lengthText = resources.getString(
        R.string.Length,
        String.valueOf(length) + " / " + TimeUtils.formatDuration(durationMs)
      );

      startLabel.post(labelUpdater);
    }
  }

  public void updatePositionText()
  {
    // With a sample loaded the title is left alone; loadSample builds it instead.
    if (currentSample == null)
    {
      positionText = buildTitle();

      positionLabel.post(positionRefresher);
    }
  }

  public void setTempo(float tempo)
  {
    audioEngine.setMaxLevel(tempo);
  }

  public final void styleDetailView(int mode, WaveformDetailVisualizer view)
  {
    // Each mode sets the waveform colors and the center priority of the view; any other mode
    // leaves the view unchanged.
    switch (mode)
    {
      case 0:
        view.setPrimaryWaveformColor(ThemeColors.getTrackColor());
        view.setCenterScaleColor(ThemeColors.getTrackColor());
        view.setSecondaryWaveformColor(ThemeColors.getIconColor());
        view.setCenterPriority(1);
        break;

      case 1:
        view.setPrimaryWaveformColor(ThemeColors.getIconColor());
        view.setCenterScaleColor(ThemeColors.getTextColor());
        view.setSecondaryWaveformColor(ThemeColors.getTextColor());
        view.setCenterPriority(2);
        break;

      case 2:
        view.setPrimaryWaveformColor(ThemeColors.getIconColor());
        view.setCenterScaleColor(ThemeColors.getSelectionColor());
        view.setSecondaryWaveformColor(ThemeColors.getIconColor());
        view.setCenterPriority(1);
        break;

      default:
    }
  }

  // Modes: 0 = start marker, 1 = end marker, 2 = middle marker
  public void cycleEditMode()
  {
    // The cycle goes 0 to 2 to 1 and back to 0; -1 stays unchanged.
    switch (editMode)
    {
      case 0:
        setEditMode(2);
        break;

      case 1:
        setEditMode(0);
        break;

      case 2:
        setEditMode(1);
        break;

      default:
    }
  }

  public void setPlaybackPos(int playbackPos)
  {
    audioEngine.setLevel(playbackPos);

    // pendingPos is kept only while playing, so that stopping resumes from the position that was
    // set.
    if (isBusy())
    {
      pendingPos = playbackPos;
    }
  }

  public boolean getLoopEnabled()
  {
    return loopEnabled;
  }

  public int clampMinPos(int pos)
  {
    // The end marker stays at least 10 frames past start: with start 100, 105 becomes 110.
    int min = startPos + 10;

    if (pos < min)
    {
      return min;
    }

    return pos;
  }

  public int clampByMode(int pos)
  {
    // Mode 0 keeps start at least 10 frames before end, mode 1 keeps end at least 10 past start,
    // mode 2 keeps middle within start and end; other modes return pos unchanged.
    switch (editMode)
    {
      case 0:
        return clampMaxPos(pos);

      case 1:
        return clampMinPos(pos);

      case 2:
        return clampToRange(pos);

      default:
    }

    return pos;
  }

  public void setEditMode(int mode)
  {
    if (mode == editMode)
    {
      return;
    }

    editMode = mode;

    // The detail views are restyled on their own thread for the new mode.
    detailWaveform.post(detailCursorRefresher);
  }

  public void setEndPos(int pos)
  {
    // Only the labels change here; the marker view and seek bar follow only when updateEndMarker
    // or refreshPositions runs.
    endPos = pos;

    updateLabels();
  }

  public void setMiddlePos(int pos)
  {
    // No label or view is touched, which lets the timer thread call it; the views follow through
    // markerRefresher.
    middlePos = pos;
  }

  public void setPosByMode(int pos)
  {
    switch (editMode)
    {
      case 0:
        setStartPos(pos);
        break;

      case 1:
        setEndPos(pos);
        break;

      case 2:
        setMiddlePos(pos);
        break;

      default:
    }
  }

  public void setStartPos(int pos)
  {
    startPos = pos;

    updateLabels();
  }

  public void release()
  {
    // Playback stops before the sample is cleared, and controlPanel is cleared last because
    // loadSample still uses it.
    stopPlayback();

    loadSample(
      null,
      null,
      false
    );

    controlPanel = null;
  }

  public void applyPendingState()
  {
    // Each pending value is reset to -1 once it is used, and the result is saved to the marker
    // file. With start pending at 100 and end at -1, start becomes 100 and end becomes the last
    // frame.
    if (hasPendingState)
    {
      if (pendingStartPos != -1)
      {
        setStartPos(pendingStartPos);

        pendingStartPos = -1;
      }
      else
      {
        setStartPos(0);
      }

      if (pendingEndPos != -1)
      {
        setEndPos(pendingEndPos);

        pendingEndPos = -1;
      }
      else
      {
        setEndPos(getLastFrame());
      }

      if (pendingMiddlePos != -1)
      {
        setMiddlePos(pendingMiddlePos);

        pendingMiddlePos = -1;
      }
      else
      {
        setMiddlePos(0);
      }

      if (pendingMode != -1)
      {
        setEditMode(pendingMode);

        pendingMode = -1;
      }
      else
      {
        setEditMode(2);
      }

      hasPendingState = false;

      saveMarkers();
    }
    else
    {
      // Without pending state the defaults are the full range, middle at 0 and mode 2.
      setStartPos(0);

      setEndPos(getLastFrame());

      setMiddlePos(0);

      setEditMode(2);
    }
  }

  public void setSliderMax(float max)
  {
    // The float is truncated toward zero, and the same maximum goes to all three seek bars.
    int maxInt = (int) max;

    startSeekBar.setMax(maxInt);

    endSeekBar.setMax(maxInt);

    middleSeekBar.setMax(maxInt);
  }

  public synchronized void startPlaybackThread()
  {
    // At most one timer exists; a second call while playing does nothing.
    if (playbackThread != null)
    {
      return;
    }

    PeriodicTimer timer = new PeriodicTimer(
      playbackTick,
      stopCallback,
      0x19L
    );

    timer.setPriority(Thread.NORM_PRIORITY);

    playbackThread = timer;

    // The current mode is saved for stopCallback, and mode 2 is selected so that the detail view
    // follows the moving middle marker.
    seekStep = editMode;

    pendingPos = middlePos;

    setEditMode(2);

    timer.start();
  }

  public void clearModified()
  {
    modified = false;
  }

  public void reload()
  {
    loadSample(
      null,
      null,
      true
    );
  }

  public void markModified()
  {
    modified = true;
  }

  public void updateEndMarker()
  {
    markers.setEndPos(endPos);

    endSeekBar.setProgress(endPos);
  }

  public void refreshAll()
  {
    refreshDetailCenters();

    refreshPositions();
  }

  /**
   * Safe from any thread: the refresh runs on the detail view's thread.
   */
  public void refresh()
  {
    detailWaveform.post(detailRefresher);
  }

  /**
   * Back to the defaults of a sample that came from no slot (anchorPos 0, lastPlayPos -1).
   */
  public void resetParameters()
  {
    anchorPos = 0;

    lastPlayPos = -1;
  }

  public boolean isBusy()
  {
    // A prepared engine means playback is running.
    return audioEngine.isPrepared();
  }

  public int clampToRange(int pos)
  {
    int minPos = startPos;

    int maxPos = endPos;

    if (pos < minPos)
    {
      return minPos;
    }

    if (pos > maxPos)
    {
      return maxPos;
    }

    return pos;
  }

  public void updateMiddleMarker()
  {
    markers.setMiddlePos(middlePos);

    middleSeekBar.setProgress(middlePos);
  }

  public void refreshPositions()
  {
    updateStartMarker();

    updateEndMarker();

    updateMiddleMarker();
  }

  public void snapMiddlePos()
  {
    // In mode 2 the middle marker is the one being edited, so it is not moved; otherwise it is
    // pulled inside start and end.
    if (editMode == 2)
    {
      return;
    }

    int clamped = clampToRange(middlePos);

    if (clamped != middlePos)
    {
      middlePos = clamped;

      updateMiddleMarker();
    }
  }

  public void updateStartMarker()
  {
    markers.setStartPos(startPos);

    startSeekBar.setProgress(startPos);
  }

  public void stopPlayback()
  {
    // If the engine has already stopped, the middle marker and the views are restored here; the
    // timer is stopped and the engine flushed in either case.
    if (!isBusy())
    {
      restorePendingPos();

      updateMiddleMarker();

      refreshDetailCenters();
    }

    stopPlaybackThread();

    audioEngine.flush();
  }

  public void refreshCurrentMarker()
  {
    switch (editMode)
    {
      case 0:
        updateStartMarker();
        break;

      case 1:
        updateEndMarker();
        break;

      case 2:
        updateMiddleMarker();
        break;

      default:
    }
  }

  public boolean hasSample()
  {
    return currentSample != null;
  }

  public boolean getModified()
  {
    return modified;
  }

  public boolean isFullRange()
  {
    return endPos == getLastFrame() && startPos == 0;
  }

  public boolean isStereo()
  {
    // sampleBuffer is set whenever currentSample is, because loadSample assigns both together.
    return hasSample() && sampleBuffer.getChannelCount() == 2;
  }

  public float getStartPosition()
  {
    if (sampleBuffer == null)
    {
      return startPos;
    }

    // Without a buffer the raw marker is returned; otherwise the position comes from seekBackward,
    // limited by sZoomLimit. getEndPosition uses seekForward the same way.
    return sampleBuffer.seekBackward(startPos, sZoomLimit, true);
  }

  public int getLastFrame()
  {
    // The highest frame index comes from getMinValue() - 1, and 0 is returned when nothing is
    // loaded.
    return sampleBuffer == null ? 0 : sampleBuffer.getMinValue() - 1;
  }

  public boolean isSampleFile()
  {
    if (currentSpec == null)
    {
      return false;
    }

    return currentSpec.samplePath.startsWith(
      StorageDirs.getAudioEditorDir(
        packageName
      ).getAbsolutePath()
    );
  }

  public boolean takeFirstRun()
  {
    // Returns true only for the first call on each instance.
    if (firstRun)
    {
      firstRun = false;

      return true;
    }

    return false;
  }

  public float getEndPosition()
  {
    if (sampleBuffer == null)
    {
      return endPos;
    }

    return sampleBuffer.seekForward(endPos, sZoomLimit, true);
  }

  public int getEndPos()
  {
    return endPos;
  }

  public float getSpeed()
  {
    // The result is a channel count, from the buffer or from sampleInfo when none is loaded;
    // callers compare it with 2.0 to detect stereo.
    return sampleBuffer == null ? sampleInfo.channels : sampleBuffer.getChannelCount();
  }

  public int getMiddlePos()
  {
    return middlePos;
  }

  public int getStartPos()
  {
    return startPos;
  }

  public int clampMaxPos(int pos)
  {
    // The start marker stays at least 10 frames before end: with end 1000, anything above 990
    // becomes 990.
    int max = endPos - 10;

    if (pos > max)
    {
      return max;
    }

    return pos;
  }

  public void saveEditState()
  {
    // This snapshot of all four markers makes the next loadSample restore the current state
    // instead of the defaults.
    pendingStartPos = startPos;

    pendingEndPos = endPos;

    pendingMiddlePos = middlePos;

    pendingMode = editMode;

    hasPendingState = true;
  }

  public void saveMarkers()
  {
    String markerData = buildMarkerString();

    String absolutePath =
      StorageDirs.getAudioEditorDir(packageName).getAbsolutePath();

    SampleEntry entry = currentSpec;

    // Nothing is written without a current entry, and write failures are ignored.
    if (entry != null)
    {
      String markerPath = isInSampleDir(entry)
        ? SampleFiles.joinPath(absolutePath, entry.sampleName) + ".mrk"
        : SampleFiles.joinPath(absolutePath, "orig") + ".mrk";

      try
      {
        ResourceLoader.writeBytes(
          markerData.getBytes(),
          markerPath
        );
      }
      catch (RuntimeException exception)
      {
      }
    }
  }

  public void setLooping(boolean loop)
  {
    loopEnabled = loop;

    audioEngine.setLooping(loop);
  }

  public void setVolume(float volume)
  {
    audioEngine.setTargetGain(volume);
  }

  public final void setDetailCenter(WaveformDetailVisualizer view)
  {
    switch (editMode)
    {
      case 0:
        view.setCenterPos(startPos);
        break;

      case 1:
        view.setCenterPos(endPos);
        break;

      case 2:
        view.setCenterPos(middlePos);
        break;

      default:
    }
  }

  // Format: start|end|middle|mode
  public final String buildMarkerString()
  {
    // A full-range mono edit with middle at 0 and mode 2 over 44100 frames gives "0|44099|0|2".
    StringBuffer buffer = new StringBuffer();

    buffer.append(startPos);
    buffer.append(SEPARATOR);
    buffer.append(endPos);
    buffer.append(SEPARATOR);
    buffer.append(middlePos);
    buffer.append(SEPARATOR);
    buffer.append(editMode);

    return buffer.toString();
  }

  public void refreshDetailCenters()
  {
    setDetailCenter(detailWaveform);

    // The overlay detail view is centered only for two-channel material, the same test
    // waveformRefresher uses to show it.
    if (getSpeed() == 2.0F)
    {
      setDetailCenter(overlayDetailWaveform);
    }
  }

  public void queueMiddlePos()
  {
    // Only the middle marker is queued; applyPendingState then resets start, end and mode to their
    // defaults, since their pending values stay -1.
    pendingMiddlePos = middlePos;

    hasPendingState = true;
  }

  public void restorePendingPos()
  {
    // An out-of-range resume point falls back to start: start 100, end 900 and pendingPos 950 give
    // middle 100. pendingPos is then reset to start.
    if (pendingPos >= endPos || pendingPos < startPos)
    {
      setMiddlePos(startPos);
    }
    else
    {
      setMiddlePos(pendingPos);
    }

    pendingPos = startPos;
  }

  public String buildTitle()
  {
    String description;

    StringBuffer builder = new StringBuffer();

    // With no sample the title shows "<new>", a zero duration and the format from sampleInfo.
    if (currentSample == null)
    {
      AudioExporter.ExportSettings settings = sampleInfo;

      builder.append("<new>, ");
      builder.append(AudioFormatText.formatDurationRate(0L, 0));
      builder.append(", ");

      String formatText = AudioFormatText.formatPcmInfo(
        settings.bitDepth,
        settings.sampleRate,
        settings.channels
      );

      builder.append(formatText);
    }
    else
    {
      AudioFormat3 sampleSpec = currentSample.getSampleInfo();

      if (otherSpec == null ||
        otherSpec.samplePath == null ||
        otherSpec.sampleName == null)
      {
        description = "<unknown>";
      }
      else if (
        otherSpec.samplePath.startsWith(sampleInfo.description) &&
          otherSpec.sampleName.equals("recording")
      )
      {
        description = "<new recording>";
      }
      else if (otherSpec.samplePath.equals(getNewSamplePath()))
      {
        description = "<new sample>";
      }
      else
      {
        // Other names are cut to 22 characters with ".." by TextUtils2.ellipsize.
        description = TextUtils2.ellipsize(otherSpec.sampleName, 22, "..");
      }

      builder.append(description);
      builder.append(", ");

      builder.append(AudioFormatText.formatDurationRate(
        sampleSpec.getDurationMs(),
        sampleSpec.dataLength
      ));
      builder.append(", ");

      String infoText = AudioFormatText.formatPcmInfo(
        sampleSpec.bitRate,
        sampleSpec.sampleRate,
        sampleSpec.channels
      );

      builder.append(infoText);
    }

    return builder.toString();
  }

  public String getRenderPath()
  {
    // Both specs are needed; loadSample uses a null result to disable the P control.
    if (currentSpec == null)
    {
      return null;
    }

    if (otherSpec == null)
    {
      return null;
    }

    return StorageDirs.findPreviousFile(
      packageName,
      currentSpec.samplePath,
      otherSpec.samplePath
    );
  }

  public synchronized void stopPlaybackThread()
  {
    PeriodicTimer timer = playbackThread;

    if (timer != null)
    {
      // The timer is asked to stop without waiting, and the field is cleared at once so that
      // startPlaybackThread can create a new one.
      timer.requestStop();

      playbackThread = null;
    }
  }
}
