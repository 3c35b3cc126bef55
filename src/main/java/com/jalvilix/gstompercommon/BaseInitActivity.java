/*
 * Runs the startup of an Android activity. It copies stored preferences into static settings held
 * by many classes, picks an audio output engine and falls back to another if it fails, and drives
 * a splash progress bar. It also pads the window for display cutouts. initialize runs its steps in
 * a fixed order and calls the subclass hooks between them; loadEngineSettings must run before
 * loadMidiSettings, because the MIDI loops read the track counts it sets. setupProgressBar must be
 * called before any progress method. finish ends the whole process, so every static setting is
 * rebuilt on the next launch.
 */
package com.jalvilix.gstompercommon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalvilix.android.common.seekbar.AbsHorizontalSeekBar;
import com.jalvilix.android.common.seekbar.AbsVerticalSeekBar;
import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.HorizontalLabelBox;
import com.jalvilix.android.common.view.VerticalLabelBox;
import com.jalvilix.android.common.xypad.AbsXyPad;
import com.jalvilix.audio.AaudioAudioThread;
import com.jalvilix.audio.OpenSlesAudioThread;
import com.jalvilix.audio.AudioTrackThread;
import com.jalvilix.audio.DynamicAudioThread;

import unnamed.ParamIdTable;
import unnamed.ResourceIds;
import unnamed.IntArrays;
import unnamed.SampleFiles;
import unnamed.BaseScreen;
import unnamed.AgeSignalsHelper;
import unnamed.DisplayInfo;
import unnamed.ResampledAudioSource;
import unnamed.StatusInfo;
import unnamed.Dialogs;
import unnamed.StorageUtils;
import unnamed.AudioDecoder;
import unnamed.ThemePresets;
import unnamed.RollAudioSource;
import unnamed.FeatureFlags;
import unnamed.ThreadUtils;
import unnamed.AudioDeviceState;
import unnamed.ServiceHolder;
import unnamed.AppLimits;
import unnamed.AppTheme;
import unnamed.AudioEngine;
import unnamed.AudioSource;
import unnamed.AudioInputRecorder;
import unnamed.ArrangerSettings;
import unnamed.StorageAccessException;
import unnamed.TickListener;
import unnamed.DeviceSetup;
import unnamed.StorageDirs;
import unnamed.ScreenLayout;
import unnamed.FileBrowserDialog;
import unnamed.SampleEditor;
import unnamed.ResourceIds11;
import unnamed.ButtonDrawables;
import unnamed.SampleAudioSource;
import unnamed.PrefsFactory;
import unnamed.MidiAddress;
import unnamed.ResourceIds13;
import unnamed.BackgroundProvider;
import unnamed.PageSwitcherBase;
import unnamed.HandlerFactory;
import unnamed.SystemUiHelper;

/**
 * Abstract base: subclasses supply startAudioEngine, the release hook and the hooks that
 * initialize calls in order (onModesLoaded, onLayoutReady, onSplashReady) plus onLoadSettingsHook
 * and onAudioStarted.
 */
public abstract class BaseInitActivity extends Activity {

  /**
   * Divisor for advanceProgress, set by setupProgressBar; each call adds max / progressStep,
   * truncated, so with max 300 and a step of 6 each call adds 50.
   */
  public int progressStep;
  /**
   * Static, so lastConfiguration is captured from resources only by the first onCreate in the
   * process, not on each activity recreation.
   */
  public static boolean initialized;

  /**
   * Static snapshot of the last seen configuration; onConfigurationChanged compares against it and
   * then overwrites it, so it survives activity recreation.
   */
  public static final Configuration lastConfiguration = new Configuration();
  public HorizontalProgressBar progressBar;

  /**
   * Used to post the audio-failure toasts from initAudioEngine and to schedule system UI hiding in
   * onWindowFocusChanged.
   */
  public Handler uiHandler = HandlerFactory.newCurrentHandler();
  /**
   * Null until onCreate; onWindowFocusChanged checks for null before using it.
   */
  public SystemUiHelper windowHelper = null;

  public void showProgressBar() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Adds one share of the bar and clamps at max, so the bar never overflows even when more calls
   * arrive than progressStep allows; e.g. max 300, step 7 adds 42 per call and the eighth call
   * gives 336, stored as 300.
   */
  public void advanceProgress() {
    int max = progressBar.getMax();
    int progress = progressBar.getProgress() + (int) (max / (float) progressStep);
    if (progress > max) {
      progress = max;
    }
    progressBar.setProgress(progress);
  }

  /**
   * Jumps straight to full, whatever progressStep is.
   */
  public void completeProgress() {
    final int max = progressBar.getMax();
    progressBar.setProgress(max);
  }

  /**
   * Adds a single unit; returns false once the bar is already at max, so a caller can loop on it
   * until it reports false.
   */
  public boolean advanceProgressOne() {
    final int max = progressBar.getMax();
    final int progress = progressBar.getProgress() + 1;
    if (progress <= max) {
      progressBar.setProgress(progress);
      return true;
    }
    return false;
  }

  /**
   * Each of the three runnables shows the same init-failed message filled with the name of one
   * audio system; they are posted through uiHandler from the catch block of initAudioEngine.
   */
  public Runnable openSlesErrorToast = new Runnable() {

    @Override
    public void run() {
      final Resources res = getResources();
      Toast.makeText(BaseInitActivity.this,
            res.getString(ResourceIds.audioSystemInitFailed, new Object[] { res.getString(ResourceIds.audioSystemOpenSles) }),
            Toast.LENGTH_SHORT).show();
    }
  };

  public Runnable audioErrorToast = new Runnable() {

    @Override
    public void run() {
      final Resources res = getResources();
      Toast.makeText(BaseInitActivity.this,
            res.getString(ResourceIds.audioSystemInitFailed, new Object[] { res.getString(ResourceIds.audioSystemAlt) }),
            Toast.LENGTH_SHORT).show();
    }
  };

  public Runnable aaudioErrorToast = new Runnable() {

    @Override
    public void run() {
      final Resources res = getResources();
      Toast.makeText(BaseInitActivity.this,
            res.getString(ResourceIds.audioSystemInitFailed, new Object[] { res.getString(ResourceIds.audioSystemAaudio) }),
            Toast.LENGTH_SHORT).show();
    }
  };

  /**
   * Casts the Application, so the app's application class must be BaseApplication or a subclass,
   * or a ClassCastException is thrown.
   */
  public BaseApplication getBaseApp() {
    final Application app = getApplication();
    return (BaseApplication) app;
  }

  /**
   * Returns the runtime's heap limit in KB, or 0 if the call throws; initMemoryMonitor treats 0 as
   * "unknown" and falls back to the large memory class.
   */
  public long getMaxMemoryKb() {
    long maxMemoryKb;
    try {
      maxMemoryKb = Runtime.getRuntime().maxMemory() / 1024;
    } catch (Exception e) {
      maxMemoryKb = 0;
    }
    return maxMemoryKb;
  }

  /**
   * Heap in use is total minus free, divided by 1024 to give KB; 0 on any exception.
   */
  public long getUsedMemoryKb() {
    long usedMemoryKb;
    try {
      final Runtime runtime = Runtime.getRuntime();
      usedMemoryKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
    } catch (Exception e) {
      usedMemoryKb = 0;
    }
    return usedMemoryKb;
  }

  public void initApplication() {
    getBaseApp().enableAds();
  }

  /**
   * The age-signals refresh runs on a background task and swallows its own errors, so it never
   * blocks or fails the startup sequence. The rest runs in order on the caller's thread: display
   * settings (user and pass end up in AppTheme), engine settings, then MIDI settings, which depend
   * on the track counts the engine step stores.
   */
  public void initialize(String user, String pass, int maxSeqDrumTracks, int maxSynthTracks, boolean flag) {
    ThreadUtils.runAsync(new Runnable() {

      @Override
      public void run() {
        try {
          AgeSignalsHelper.init(BaseInitActivity.this.getApplicationContext());
          AgeSignalsHelper.refresh();
        } catch (Exception ignored) {}
      }
    });
    loadDisplaySettings(user, pass);
    loadEngineSettings(maxSeqDrumTracks, maxSynthTracks);
    loadMidiSettings();
    onModesLoaded(flag);
    initSkins();
    applyInitBackgrounds();
    onLayoutReady();
    onSplashReady();
  }

  /**
   * Throws StorageAccessException when external storage is not mounted; old autosaves are deleted
   * only after the check passes.
   */
  public final void checkStorage() {
    final boolean externalStorage = StorageUtils.isExternalStorageMounted(this);
    if (!externalStorage) {
      throw new StorageAccessException("Error: Storage not available - Please reboot your device and then try again.");
    }
    StorageDirs.deleteOldAutosaves(getPackageName());
  }

  /**
   * Storage is checked first, so a missing volume throws before any audio engine is built.
   */
  public void checkStorageAndInitAudio() {
    checkStorage();
    initAudioEngine();
  }

  /**
   * Sets the three AudioTrackThread mode flags from device capability, then builds the engine
   * chosen by defaultSetting. The engine is stored in ServiceHolder before it is started. Any
   * Throwable from building, starting or preparing it triggers the fallback in the catch block.
   * The input recorder is installed after either path, and the method ends with one more progress
   * step.
   */
  public final void initAudioEngine() {
    if (AudioDeviceState.hasFastAudio(this)) {
      AudioTrackThread.lowLatencyMode = true;
    }
    if (AudioDeviceState.isCompatible()) {
      AudioTrackThread.exclusiveMode = true;
    }
    if (AudioDeviceState.supportsFastPath()) {
      AudioTrackThread.highPerformanceMode = true;
    }

    // One error count is passed through both startAudioEngine calls, so the fallback attempt
    // starts from the count left by the first attempt.
    int previousErrors = 0;
    ResampledAudioSource audioEngine;
    try {
      // Mapping: 0 OpenSL ES, 2 dynamic, 3 AAudio; 1 and any other value get the AudioTrack
      // engine.
      switch (AudioTrackThread.defaultSetting) {
        case 0:
          audioEngine = new OpenSlesAudioThread(getApplicationContext(), true);
          break;
        case 2:
          audioEngine = new DynamicAudioThread(getApplicationContext(), true);
          break;
        case 3:
          audioEngine = new AaudioAudioThread(getApplicationContext(), true);
          break;
        default:
          audioEngine = new AudioTrackThread(getApplicationContext(), true);
      }
      audioEngine.initBuffers();
      ServiceHolder.engine = audioEngine;
      previousErrors = startAudioEngine(audioEngine, previousErrors);
      audioEngine.prepare();
      // At three or more reported errors the progress step is skipped.
      if (previousErrors < 3) {
        advanceProgress();
      }
    } catch (Throwable t) {
      t.printStackTrace();
      // No toast is posted when the failed engine was the default AudioTrack one (setting 1 or any
      // unmapped value).
      switch (AudioTrackThread.defaultSetting) {
        case 0:
          uiHandler.post(openSlesErrorToast);
          break;
        case 2:
          uiHandler.post(audioErrorToast);
          break;
        case 3:
          uiHandler.post(aaudioErrorToast);
          break;
      }

      // fall back to the default audio system
      AudioTrackThread.defaultSetting = 1;
      // After the reset, a stored preference is rewritten only when it differs; e.g. a stored
      // audioSystem of 3 becomes 1 and a stored latency of 2 becomes 0, so the next launch starts
      // with the fallback engine.
      AudioTrackThread.latencySetting = 0;
      final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);
      final int originalAudioSystem = AudioTrackThread.defaultSetting;
      final int audioSystem = prefs.getInt("audioSystem", originalAudioSystem);
      if (originalAudioSystem != audioSystem) {
        final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("audioSystem", AudioTrackThread.defaultSetting);
        editor.apply();
      }

      final int originalLatency = AudioTrackThread.latencySetting;
      final int latency = prefs.getInt("audioLatencyLevel", originalLatency);
      if (originalLatency != latency) {
        final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("audioLatencyLevel", AudioTrackThread.latencySetting);
        editor.apply();
      }

      // The engine is registered in ServiceHolder before it is started, so a failure in
      // startAudioEngine or prepare leaves it there. It is stopped once and cleared before the
      // replacement is registered.
      if (ServiceHolder.engine != null) {
        ServiceHolder.engine.stopOutput();
        ServiceHolder.engine = null;
      }
      // The hook runs after the failed engine is stopped and cleared and before the fallback
      // engine is built.
      onAudioStarted();

      // The fallback has no catch of its own; if it throws, the exception leaves initAudioEngine
      // and the recorder below is never installed.
      audioEngine = new AudioTrackThread(getApplicationContext(), true);
      audioEngine.initBuffers();
      ServiceHolder.engine = audioEngine;
      previousErrors = startAudioEngine(audioEngine, previousErrors);
      audioEngine.prepare();

      if (previousErrors < 3) {
        advanceProgress();
      }
    }

    // Installed whichever engine path succeeded and published through AudioEngine.driver.
    final AudioDecoder audioRecorder = new AudioInputRecorder();
    audioRecorder.initialize();
    AudioEngine.driver = audioRecorder;

    // This step is taken regardless of the error count, so a normal run advances the bar twice
    // here.
    advanceProgress();
  }

  /**
   * Receives the error count so far and returns the updated count; initAudioEngine skips a
   * progress step once the result reaches 3.
   */
  public abstract int startAudioEngine(ResampledAudioSource audioEngine, int previousErrors);

  /**
   * Computes AppTheme.ready on each creation, because applyPadding reads it to choose its padding
   * case; the window helper is created here, so it stays null before onCreate.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!initialized) {
      lastConfiguration.setTo(getResources().getConfiguration());
      initialized = true;
    }

    AppTheme.ready = ScreenLayout.checkPortraitLayout(this);

    windowHelper = SystemUiHelper.create(getWindow(), uiHandler);

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Releases the init-screen images by name from ButtonDrawables, including the two that
   * applyInitBackgrounds loads.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    ButtonDrawables.releaseImage("rinit_bg.jpg");
    ButtonDrawables.releaseImage("rinit_bg_add_producer.png");
    ButtonDrawables.releaseImage("rinit_bg_add_rhythm.png");
    ButtonDrawables.releaseImage("rinit_bg_add_studio.png");
    ButtonDrawables.releaseImage("rinit_bg_add_vabeast.png");
    ButtonDrawables.releaseImage("rinit_bg_main.png");
  }

  /**
   * The layout check is redone and the padding reapplied only when a display-related field
   * changed, such as density, size, orientation, UI mode or touchscreen. The snapshot is then
   * always overwritten, so the next call compares against this configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    final Configuration last = lastConfiguration;
    if (last != null && (newConfig.densityDpi != last.densityDpi
          || newConfig.screenLayout != last.screenLayout
          || newConfig.screenHeightDp != last.screenHeightDp
          || newConfig.screenWidthDp != last.screenWidthDp
          || newConfig.smallestScreenWidthDp != last.smallestScreenWidthDp
          || newConfig.touchscreen != last.touchscreen
          || newConfig.uiMode != last.uiMode
          || newConfig.orientation != last.orientation)) {
      AppTheme.ready = ScreenLayout.checkPortraitLayout(this);
      // applyPadding swallows a NullPointerException, so a layout without initRoot is skipped
      // silently.
      applyPadding(findViewById(ResourceIds11.initRoot));
    }
    last.setTo(newConfig);
  }

  /**
   * Each time the window regains focus, system UI hiding is scheduled again.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && windowHelper != null) {
      windowHelper.scheduleHide(uiHandler);
    }
  }

  /**
   * super is not called and the bundle is cleared, so no view state is restored into this
   * activity.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      savedInstanceState.clear();
    }
  }

  /**
   * super is not called and the bundle is cleared, so nothing, including view hierarchy state, is
   * saved for recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      outState.clear();
    }
  }

  /**
   * Order: finish the activity, let the subclass release resources, run pending finalizers, then
   * kill the process, which also drops every static setting loaded during startup.
   */
  @Override
  public void finish() {
    super.finish();
    onReleaseResources();
    enableFinalizersOnExit();
    // Kill the process after finishing
    Process.killProcess(Process.myPid());
  }

  /**
   * Finishes the activity without the release hook, finalization or process kill that finish
   * performs.
   */
  public void finishWithoutKill() {
    super.finish();
  }

  /**
   * The dialog's button calls this activity's finish, so confirming the error report also ends the
   * process.
   */
  public final void showErrorAndFinish(Context context, String message, Exception exception, boolean flag) {
    Dialogs.showErrorReport(context, message, exception, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        BaseInitActivity.this.finish();
      }
    }, flag);
  }

  public abstract void onSplashReady();

  public abstract void onLayoutReady();

  public abstract void onAudioStarted();

  public abstract void onModesLoaded(boolean flag);

  public final void enableFinalizersOnExit() {
    try {
      // Any exception is ignored so the exit sequence continues to the process kill.
      // runFinalizersOnExit is gone from the platform: pending finalizers run now instead.
      System.runFinalization();
    } catch (Exception ignored) {}
  }

  public abstract void onReleaseResources();

  /**
   * The parameter tables are rebuilt from the device tier flags first, so saved mappings below
   * deserialize into fresh tables. Negative defaults (-1, -2, -3) are placeholder values read when
   * a key is absent. All reads share one try block, so the first exception stops the remaining
   * reads and leaves earlier assignments in place.
   */
  public final void loadMidiSettings() {
    ParamIdTable.buildTables(AudioDeviceState.isNotTier1(), AudioDeviceState.isNotTier2(), AudioDeviceState.isTier0Only(), AudioDeviceState.isTier3Only(), AudioDeviceState.isTier02(), AudioDeviceState.isTier012(), AudioDeviceState.isNotTier3());
    try {
      final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);

      FeatureFlags.allowAutoConnectMidiDevices = prefs.getBoolean("allowAutoConnectMidiDevices", FeatureFlags.allowAutoConnectMidiDevices);
      FeatureFlags.allowVirtualMidiDevices = prefs.getBoolean("allowVirtualMidiDevices", FeatureFlags.allowVirtualMidiDevices);
      MidiAddress.midiInCabDefault = prefs.getInt("midiInCabDefault", MidiAddress.midiInCabDefault);
      MidiAddress.midiOutCabDefault  = prefs.getInt("midiOutCabDefault", MidiAddress.midiOutCabDefault);

      if (AudioDeviceState.isNotTier2()) {
        // The selected-synth-track defaults depend on the tier: key -1 and group -2 here, -2 and
        // -3 in the other branch.
        AppLimits.synthSelMidi.key = prefs.getInt("midiChSelSynthTrack", -1);
        AppLimits.synthSelMidi.channel = prefs.getInt("midiInCabSelSynthTrack", -3);
        AppLimits.synthSelMidi.group = prefs.getInt("midiOutCabSelSynthTrack", -2);
      } else {
        AppLimits.synthSelMidi.key = prefs.getInt("midiChSelSynthTrack", -2);
        AppLimits.synthSelMidi.channel = prefs.getInt("midiInCabSelSynthTrack", -3);
        AppLimits.synthSelMidi.group = prefs.getInt("midiOutCabSelSynthTrack", -3);
      }
      // Reads one entry per track up to the count set by loadEngineSettings, so synthTrackMidi
      // must have at least synthTrackCount entries.
      for (int i = 0; i < AppLimits.synthTrackCount; i++) {
        AppLimits.synthTrackMidi[i].key = prefs.getInt("midiChSynthTrack_" + i, -2);
        AppLimits.synthTrackMidi[i].channel = prefs.getInt("midiInCabSynthTrack_" + i, -3);
        AppLimits.synthTrackMidi[i].group = prefs.getInt("midiOutCabSynthTrack_" + i, -3);
      }

      AppLimits.drumSelMidi.key = prefs.getInt("midiChSelDrumTrack", -2);
      AppLimits.drumSelMidi.channel = prefs.getInt("midiInCabSelDrumTrack", -3);
      AppLimits.drumSelMidi.group = prefs.getInt("midiOutCabSelDrumTrack", -3);
      // Same rule for drums: drumTrackMidi must hold drumTrackCount entries, which
      // loadEngineSettings clamps up to maxSeqDrumTracks.
      for (int i = 0; i < AppLimits.drumTrackCount; i++) {
        AppLimits.drumTrackMidi[i].key = prefs.getInt("midiChDrumTrack_" + i, -2);
        AppLimits.drumTrackMidi[i].channel = prefs.getInt("midiInCabDrumTrack_" + i, -3);
        AppLimits.drumTrackMidi[i].group = prefs.getInt("midiOutCabDrumTrack_" + i, -3);
      }

      // Global defaults of key -1 and group -2 apply only when isNotTier1 is true and isNotTier2
      // is false.
      if (AudioDeviceState.isNotTier1() && !AudioDeviceState.isNotTier2()) {
        AppLimits.globalMidi.key = prefs.getInt("midiChGlobal", -1);
        AppLimits.globalMidi.channel = prefs.getInt("midiInCabGlobal", -3);
        AppLimits.globalMidi.group = prefs.getInt("midiOutCabGlobal", -2);
      } else {
        AppLimits.globalMidi.key = prefs.getInt("midiChGlobal", -2);
        AppLimits.globalMidi.channel = prefs.getInt("midiInCabGlobal", -3);
        AppLimits.globalMidi.group = prefs.getInt("midiOutCabGlobal", -3);
      }

      // The stored ints are narrowed to byte, so values outside -128..127 wrap; e.g. 200 becomes
      // -56.
      AppLimits.midiNoteData = (byte) prefs.getInt("midiNoteData", AppLimits.midiNoteData);
      AppLimits.midiCtrlData = (byte) prefs.getInt("midiCtrlData", AppLimits.midiCtrlData);
      AppLimits.midiProgramChangeData = (byte) prefs.getInt("midiPrgChangeData", 0);
      AppLimits.midiClockData = (byte) prefs.getInt("midiClockData", AppLimits.midiClockData);
      AppLimits.midiStartStopContData = (byte) prefs.getInt("midiStartStopContData", AppLimits.midiStartStopContData);
      AppLimits.midiLatencyComp = prefs.getBoolean("midiLatencyComp", true);
      AppLimits.setMidiClockSmoothPercent(prefs.getInt("midiClockSmthPercent", AppLimits.midiClockSmoothPercent));
      AppLimits.processSampleMidiInVelocity = prefs.getBoolean("processSmpMidiInVelocity", true);
      AppLimits.processSynthMidiInVelocity = prefs.getBoolean("processSynMidiInVelocity", true);
      AppLimits.midiNoteTranspose = prefs.getInt("midiNoteTranspose", 0);

      // assign saved MIDI mappings
      ParamIdTable.globalTable.deserialize(prefs.getString("globalMidiCcMappings",
            ParamIdTable.globalTable.serialize()));
      ParamIdTable.performanceTable.deserialize(prefs.getString("globalMidiKeyMappings",
            ParamIdTable.performanceTable.serialize()));
      ParamIdTable.sampleChannelTable.deserialize(prefs.getString("drumMidiCcMappings",
            ParamIdTable.sampleChannelTable.serialize()));
      ParamIdTable.synthChannelTable.deserialize(prefs.getString("synthMidiCcMappings",
            ParamIdTable.synthChannelTable.serialize()));

    } catch (Exception ignored) {
    }
  }

  /**
   * Installs the tick listener only when the engine is not yet running. The limit is the heap
   * maximum in KB, or largeMemoryClass MB times 1024 when that reads 0; e.g. a class of 256 gives
   * 262144 KB.
   */
  public final void initMemoryMonitor(int largeMemoryClass) {
    if (!AudioEngine.isRunning()) {
      long maxMemoryKb = getMaxMemoryKb();
      if (maxMemoryKb == 0) {
        maxMemoryKb = largeMemoryClass * 1024L;
      }
      final long limitKb = maxMemoryKb;
      // On each tick, cpuLoad receives the percent of the limit in use and bufferSize the free KB.
      // With a limit of 262144 KB and 131072 KB used, they become 50 and 131072. A result that
      // does not fit in an int is set to 0. A zero limit throws ArithmeticException in the catch,
      // leaving both fields at their previous values.
      AudioEngine.init(new TickListener() {

        @Override
        public void onTick() {
          try {
            final long usedMemoryKb = getUsedMemoryKb();
            final long load = 100 * usedMemoryKb / limitKb;
            int cpuLoad = (int) load;
            if (cpuLoad != load) {
              cpuLoad = 0;
            }
            final long free = limitKb - usedMemoryKb;
            int bufferSize = (int) free;
            if (bufferSize != free) {
              bufferSize = 0;
            }

            AudioEngine.bufferSize = bufferSize;
            AudioEngine.cpuLoad = cpuLoad;
          } catch (Exception ignored) {
          }
        }
      });
    }
  }

  /**
   * Passes Skins.class and no extra data to AppTheme.launchActivity.
   */
  public final void loadSkins() {
    AppTheme.launchActivity(this, Skins.class, null);
  }

  public final void initSkins() {
    loadSkins();
  }

  /**
   * Starts from copies of the theme preset arrays and overlays stored preferences. If the try
   * block throws, the remaining entries keep their preset values. The colors are still applied
   * below, outside the try.
   */
  public final void loadDisplaySettings(String user, String pass) {
    // array colors ---------------------------------------------------------------------
    final int[] bgColors = IntArrays.copyArray(ThemePresets.labelColors),
          buttonInitial = IntArrays.copyArray(ThemePresets.outlineColors),
          buttonSecondary = IntArrays.copyArray(ThemePresets.fillColors),
          buttonOn = IntArrays.copyArray(ThemePresets.pressedColors),
          buttonOff = IntArrays.copyArray(ThemePresets.dimColors),
          buttonDisabled = IntArrays.copyArray(ThemePresets.textColors),
          dimmerLines = IntArrays.copyArray(ThemePresets.gridLineColors);

    try {
      final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);

      ButtonDrawables.designId = prefs.getInt("designId:5", ThemePresets.themeVersion);
      ButtonDrawables.invertedScheme = prefs.getBoolean("invertedScheme:5", ThemePresets.outdoorMode);

      final String bgImagePath = prefs.getString("bgImagePath:5", ThemePresets.bgImageName);
      // A null path or the literal "NULL" clears the background image. A .png path is switched to
      // .jpg, e.g. "wall.png" becomes "wall.jpg".
      if (bgImagePath != null && !bgImagePath.equals("NULL")) {
        BackgroundProvider.setImagePath(bgImagePath.endsWith(".png") ? bgImagePath.substring(0, bgImagePath.length() - 4).concat(".jpg") : bgImagePath);
      } else {
        BackgroundProvider.clearImage();
      }

      BackgroundProvider.setFilterColorAdd(prefs.getInt("bgFilterColorAdd:5", ThemePresets.bgColor));

      // Only the first 3 panel and button entries and the first 6 accent entries are read, so the
      // preset and key arrays must have at least that many.
      for (int i = 0; i < 3; i++) {
        bgColors[i] = prefs.getInt(ThemePresets.panelColorKeys[i], bgColors[i]);
      }
      for (int i = 0; i < 3; i++) {
        buttonInitial[i] = prefs.getInt(ThemePresets.buttonBaseColorKeys[i], buttonInitial[i]);
        buttonSecondary[i] = prefs.getInt(ThemePresets.buttonPressedColorKeys[i], buttonSecondary[i]);
        buttonOn[i] = prefs.getInt(ThemePresets.buttonSelectedColorKeys[i], buttonOn[i]);
        buttonOff[i] = prefs.getInt(ThemePresets.buttonTextColorKeys[i], buttonOff[i]);
        buttonDisabled[i] = prefs.getInt(ThemePresets.buttonBorderColorKeys[i], buttonDisabled[i]);
      }
      for (int i = 0; i < 6; i++) {
        dimmerLines[i] = prefs.getInt(ThemePresets.accentColorKeys[i], dimmerLines[i]);
      }

      // One stored alpha sets both the seek bar maximum and the drawable foreground alpha.
      AbsVerticalSeekBar.maxAlpha = ButtonDrawables.fgAlpha = prefs.getInt("fgAlpha:5", ThemePresets.lineAlpha);
      ButtonDrawables.setFilterColorAdd(prefs.getInt("filterColorAdd:5", ThemePresets.gridColor));

      // The one stored flag sets relative touch on both fader kinds and also sets axis swapping on
      // the XY pad.
      final boolean precise = prefs.getBoolean("fadersRelativeTouchPos", false);
      AbsVerticalSeekBar.preciseTouchMode = precise;
      AbsHorizontalSeekBar.preciseTouchMode = precise;
      AbsXyPad.swapAxes = precise;
      AbsXyPad.autoHideEnabled = prefs.getBoolean("rotatingXyPadThumbs", AudioDeviceState.isVeryHighPerformance());
      SampleFiles.keepBackups = prefs.getBoolean("autoBackupFiles", SampleFiles.keepBackups);
      SampleFiles.debugEnabled = false;

    } catch (Exception ignored) {
    }

    // The subclass hook runs after the theme preferences are read but before the memory monitor
    // and fonts are set up.
    onLoadSettingsHook();

    final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
    final int largeMemoryClass = activityManager.getLargeMemoryClass();
    initMemoryMonitor(largeMemoryClass);

    try {
      final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);

      // -1 is stored when neither override key exists.
      ButtonDrawables.graphicsClassOverride = prefs.getInt("graphicsClassOverride", -1);
      ButtonDrawables.graphicsCacheMode = prefs.getInt("graphicsCacheMode", -1);

    } catch (Exception ignored) {
    }

    AppTheme.userName = user;
    AppTheme.token = pass;
    AppTheme.currentUser = new StatusInfo();

    AppTheme.setDensity(this, largeMemoryClass);

    // The italic slot uses the regular font file.
    AppTheme.fontRegular = Typeface.createFromAsset(getAssets(),
          "fonts/Roboto-Old-Regular.ttf");
    AppTheme.fontBold = Typeface.createFromAsset(getAssets(),
          "fonts/Roboto-Old-Bold.ttf");
    AppTheme.fontItalic = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Old-Regular.ttf");
    AppTheme.fontSize = 1;

    // The colors are pushed into AppTheme only after all overrides are read, so a failed read
    // still leaves a full preset palette in place.
    for (byte i = 0; i < 3; i++) {
      AppTheme.setPanelColor(i, bgColors[i]);

    }
    for (byte i = 0; i < 3; i++) {
      AppTheme.setButtonColors(i, buttonInitial[i], buttonSecondary[i],
            buttonOn[i], buttonOff[i], buttonDisabled[i]);
    }
    for (byte i = 0; i < 6; i++) {
      AppTheme.setAccentColor(i, dimmerLines[i]);
    }

    AppTheme.setBaseColors(Color.BLACK, -14540254,
          -12303292);

    // Set the default typefaces and font sizes
    DynamicTextView.setDefaultTypeface(AppTheme.fontRegular, AppTheme.fontSize);
    CustomToggleButton.setDefaultTypeface(AppTheme.fontBold, AppTheme.fontSize);
    CustomButton.setDefaultTypeface(AppTheme.fontBold, AppTheme.fontSize);
    VerticalLabelBox.setGlobalTypeface(AppTheme.fontRegular, AppTheme.fontSize);
    VerticalLabelBox.defaultTextColor = Color.WHITE;
    HorizontalLabelBox.setDefaultTypeface(AppTheme.fontRegular, AppTheme.fontSize);
    HorizontalLabelBox.textColor = Color.WHITE;

    try {
      PageSwitcherBase.setQuickNavBarAllowed(PrefsFactory.forContext(this).getBoolean("allowQuickNavBar", PageSwitcherBase.allowQuickNavBar));
    } catch (Exception ignored) {
    }

    // Recent folders are loaded before the browser preferences.
    FileBrowserDialog.loadRecentFolders(this);
    FileBrowserDialog.loadPreferences(this);

  }

  /**
   * Rounds the init frame corners by 3 dp converted to pixels. The two drawables loaded here are
   * released by name in onDestroy.
   */
  public final void applyInitBackgrounds() {
    final float radius = BaseScreen.dpToPx(3.0F);
    BaseScreen.setCornerRadii(findViewById(ResourceIds11.initFrame), radius, radius, radius, radius);
    findViewById(ResourceIds11.initMainBackground).setBackground(ButtonDrawables.loadDrawable("rinit_bg_main.png", true));
    findViewById(ResourceIds11.initBackground).setBackground(ButtonDrawables.loadDrawable("rinit_bg.jpg", true));
  }

  public abstract void onLoadSettingsHook();

  /**
   * Reads the audio and track settings, repairs out-of-range stored values and writes the repaired
   * values back, so the stored preferences are corrected on the next launch. A second, independent
   * try block loads the editing options, so a failure in the first block does not skip them.
   */
  public final void loadEngineSettings(int maxSeqDrumTracks, int maxSynthTracks) {
    try {
      AppLimits.bufferCount = AudioDeviceState.getBufferCount();

      // audio engine
      final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);

      final int originalAudioSystem = AudioDeviceState.getDefaultAudioSystem();
      AudioTrackThread.defaultSetting = prefs.getInt("audioSystem", originalAudioSystem);

      // AAudio (setting 3) on a device without the fast path is rewritten to 2 with latency 0, and
      // the value is re-read, so defaultSetting becomes 2.
      if (AudioTrackThread.defaultSetting == 3) {
        if (!AudioDeviceState.supportsFastPath()) {
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("audioSystem", 2);
          editor.putInt("audioLatencyLevel", 0);
          editor.apply();

          AudioTrackThread.defaultSetting = prefs.getInt("audioSystem", AudioDeviceState.getDefaultAudioSystem());
        }
      }

      AudioEngine.bufferMultiplier = prefs.getInt("modApplyIntvLen", AudioEngine.bufferMultiplier);

      // A stored rate of -1 is removed, so the read below falls back to the device's sample rate.
      if (prefs.contains("initSampleRate")) {
        if (prefs.getInt("initSampleRate", -99) == -1) {
          try {
            final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
            editor.removeKey("initSampleRate");
            editor.apply();
          } catch (Exception ignored) {
          }
        }
      }
      AudioTrackThread.sampleRateSetting = prefs.getInt("initSampleRate",
            AudioDeviceState.getSampleRate());

      int originalLatency = AudioDeviceState.getLowEndLevel();

      // migrate the legacy latency flag
      if (prefs.contains("useHigherAudioLatency")) {
        originalLatency = prefs.getBoolean("useHigherAudioLatency", false) ? 1 : 0;
        try {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.removeKey("useHigherAudioLatency");
          editor.apply();
        } catch (Exception ignored) {
        }
      }

      AudioTrackThread.latencySetting = prefs.getInt("audioLatencyLevel",
            originalLatency);

      if (AudioDeviceState.isNotTier1()) {
        int dtCount = prefs.getInt("nrOfSequencerTracks",
              AudioDeviceState.getLatencyMs());

        // Clamps to [6, maxSeqDrumTracks] and stores the clamped value; e.g. 40 with a maximum of
        // 32 is saved as 32, and 3 is saved as 6. The upper bound is checked first.
        if (dtCount > maxSeqDrumTracks) {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("nrOfSequencerTracks", maxSeqDrumTracks);
          editor.apply();
          dtCount = maxSeqDrumTracks;
        } else if (dtCount < 6) {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("nrOfSequencerTracks", 6);
          editor.apply();
          dtCount = 6;
        }
        AppLimits.drumTrackCount = dtCount;
      } else {
        // Devices outside this tier get exactly one drum track and ignore the stored value.
        AppLimits.drumTrackCount = 1;
      }
      if (AudioDeviceState.isNotTier2()) {
        int stCount = prefs.getInt("nrOfSynthTracks",
              AudioDeviceState.getThreadCount());

        // Synth tracks are clamped to [1, maxSynthTracks] and voices to [2, 12], each written back
        // when changed; e.g. 16 voices are saved as 12.
        if (stCount > maxSynthTracks) {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("nrOfSynthTracks", maxSynthTracks);
          editor.apply();
          stCount = maxSynthTracks;
        } else if (stCount < 1) {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("nrOfSynthTracks", 1);
          editor.apply();
          stCount = 1;
        }
        AppLimits.synthTrackCount = stCount;

        int numSynthWorkers = prefs.getInt("nrOfSynthVoices",
              AudioDeviceState.getWorkerCount());

        if (numSynthWorkers > 12) {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("nrOfSynthVoices", 12);
          editor.apply();
          numSynthWorkers = 12;
        } else if (numSynthWorkers < 2) {
          final PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("nrOfSynthVoices", 2);
          editor.apply();
          numSynthWorkers = 2;
        }
        AppLimits.synthVoiceCount = numSynthWorkers;

      } else {
        // Devices outside this tier get one synth track and one voice.
        AppLimits.synthTrackCount = 1;
        AppLimits.synthVoiceCount = 1;
      }

      AppLimits.setDisplayLatencyComp(prefs.getInt("displayLatencyComp", 0));
      AppLimits.allowPatternChangeSampleOverlap = prefs.getBoolean("allowPtrnChgSmpOvlp", true);
      AppLimits.monophonyEnabled = prefs.getBoolean("monophonyEnabled", false);
      AppLimits.defaultBpm = prefs.getFloat("defaultBpm", 128.0f);
      AppLimits.allowBpmAutomation = prefs.getBoolean("allwBpmAutomation", false);
    } catch (Exception ignored) {
    }

    // other prefs
    try {
      final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);

      AppLimits.autoCloneMode = prefs.getInt("autoCloneBarsMode", 0);
      DeviceSetup.trigAccentChained = prefs.getBoolean("trigAccentChained", false);
      DeviceSetup.noteEditSilent = prefs.getBoolean("noteEditSilent", false);
      DeviceSetup.stepEditAutoInit = prefs.getBoolean("stepEditAutoInit", false);
      DeviceSetup.editPlayPosLinked = prefs.getBoolean("editPlayPosLinked", false);
      DeviceSetup.padFlashFollow = prefs.getBoolean("padFlashFollow", AudioDeviceState.isExtendedTier());
      DeviceSetup.keybFlashFollow = prefs.getBoolean("keybFlashFollow", AudioDeviceState.supportsHighEnd());
      DeviceSetup.ledBarFollow = prefs.getBoolean("ledBarFollow", AudioDeviceState.isSupported());
      DeviceSetup.paramModFollow = prefs.getBoolean("paramModFollow", AudioDeviceState.isHighPerformance());
      DeviceSetup.vuMetersFollow = prefs.getBoolean("vuMetersFollow", AudioDeviceState.isModerate());
      DeviceSetup.clickTrackPadModeNavi = prefs.getBoolean("clickTrkPdModeNavi", DeviceSetup.clickTrackPadModeNavi);
      DeviceSetup.tonalGridSingleNoteTouchMoveDrp = prefs.getBoolean("tonalGridSingleNoteTouchMoveDrp", DeviceSetup.tonalGridSingleNoteTouchMoveDrp);
      DeviceSetup.defaultChangeSceneAtEndOfQuantum = prefs.getBoolean("defaultChngSceneAtEndOfQuantum", DeviceSetup.defaultChangeSceneAtEndOfQuantum);
      DeviceSetup.beatDivForceMathNotation = prefs.getBoolean("beatDivForceMathNotation", DeviceSetup.beatDivForceMathNotation);
      DeviceSetup.dpadTrackPadZoom = prefs.getInt("dpadTrackPadZoom", DeviceSetup.dpadTrackPadZoom);
      DeviceSetup.nseqPlayOnTouchGrid = prefs.getBoolean("nseqPlayOnTouchGrid", DeviceSetup.nseqPlayOnTouchGrid);
      DeviceSetup.pseqPlayOnTouchGrid = prefs.getBoolean("pseqPlayOnTouchGrid", DeviceSetup.pseqPlayOnTouchGrid);
      // the stored note length is limited to a byte
      DeviceSetup.pseqDefaultNoteLen = (short) (byte) prefs.getInt("pseqDefaultNoteLen", DeviceSetup.pseqDefaultNoteLen);
      DeviceSetup.pseqDefaultVelocity = (byte) prefs.getInt("pseqDefaultVelocity", DeviceSetup.pseqDefaultVelocity);
      DeviceSetup.sustainPedalMode = prefs.getInt("sustainPedalMode", DeviceSetup.sustainPedalMode);
      ArrangerSettings.beatTimeSnapInMode = prefs.getInt("beatTimeSnapInMode", ArrangerSettings.beatTimeSnapInMode);
      ArrangerSettings.showGridLines = prefs.getBoolean("showArrangerGridLines", ArrangerSettings.showGridLines);

      // Each read uses the current static value as its default, so a missing key keeps the
      // built-in value.
      AudioSource.shiftUpRange = prefs.getInt("pitchBendUpRange",
            AudioSource.shiftUpRange);
      AudioSource.shiftDownRange = prefs.getInt("pitchBendDownRange",
            AudioSource.shiftDownRange);

      AudioSource.setMasterPercent(prefs.getInt("velocityRangePercent",
            AudioSource.getMasterPercent()));

      RollAudioSource.setPercent(prefs.getInt("smpVelocityRangePercent",
            RollAudioSource.getPercent()));

      SampleAudioSource.setVolumePercent(prefs.getInt("metronomeVolumePercent",
            SampleAudioSource.getVolumePercent()));

      AppLimits.randomRangePercent = prefs
            .getInt("randomModRangePercent", AppLimits.randomRangePercent);
      AppLimits.randomVelocityRange = prefs.getInt("randomVelRange",
            AppLimits.randomVelocityRange);

      AppLimits.upperPercent = prefs.getInt("genModUpperPercent", AppLimits.upperPercent);
      AppLimits.lowerPercent = prefs.getInt("genModLowerPercent", AppLimits.lowerPercent);
      AppLimits.waveformType = prefs.getInt("genModWaveformType", AppLimits.waveformType);
      AppLimits.waveformInvert = prefs.getBoolean("genModWaveformInvert", AppLimits.waveformInvert);

      SampleEditor.sInitialEnabled = prefs.getBoolean("seSnapMarkerToZeroPass",
            SampleEditor.sInitialEnabled);
      SampleEditor.sZoomLimit = prefs.getInt("seZeroPassScanRange",
            SampleEditor.sZoomLimit);
      SampleEditor.sMarkerOffset = prefs.getInt("seSmoothDelete1XfadeMs",
            SampleEditor.sMarkerOffset);
      SampleEditor.sDefaultLoopSize = prefs.getInt("seSmoothDelete2XfadeMs",
            SampleEditor.sDefaultLoopSize);
      SampleEditor.sLowDbLimit = prefs.getInt("seNoiseGate1ThresholdDb",
            SampleEditor.sLowDbLimit);
      SampleEditor.sFadeThresholdDb = prefs.getInt("seNoiseGate2ThresholdDb",
            SampleEditor.sFadeThresholdDb);

    } catch (Exception ignored) {
    }
  }

  /**
   * Must be called before any progress method, since they all use progressBar. The bar's range is
   * fixed at 0..300, so progressStep sets the step size: a step of 6 gives 50 per advanceProgress
   * call.
   */
  public void setupProgressBar(int progressBarId, int progressStep) {
    this.progressStep = progressStep;

    progressBar = (HorizontalProgressBar) findViewById(progressBarId);
    progressBar.setProgressDrawable(ButtonDrawables.loadNinePatch("rprogress_splash.9.png", true, false));
    progressBar.setMax(300);
  }

  /**
   * The layout is inflated without a parent. Display info is refreshed before applyPadding, which
   * reads its crop values.
   */
  public View createSplashView() {
    final LayoutInflater inflater = LayoutInflater.from(this);
    final View layout = inflater.inflate(ResourceIds13.splashLayout, null);
    DisplayInfo.refreshDisplay(this);
    applyPadding(layout);
    return layout;
  }

  /**
   * Has two cases. When the layout check is false and insets exist, the short-side crop pads top
   * and bottom and the long-side crop pads left and right. When it is true and the alternate crop
   * exists, the axes swap: long-side values go on top and bottom. Both cases set a black
   * background, and in any other case the view is left unchanged. A NullPointerException, e.g.
   * from a null view, is swallowed.
   */
  public void applyPadding(View layout) {
    try {
      if (AppTheme.ready == false &&
            DisplayInfo.hasInsets) {
        final int top = DisplayInfo.shortSideCrop;
        final int side = DisplayInfo.longSideCrop;
        layout.setPadding(side, top, side, top);
        layout.setBackgroundColor(Color.BLACK);
      } else if (AppTheme.ready == true &&
            DisplayInfo.hasAltCrop) {
        final int side = DisplayInfo.longSideAltCrop;
        final int top = DisplayInfo.shortSideAltCrop;
        layout.setPadding(top, side, top, side);
        layout.setBackgroundColor(Color.BLACK);
      }
    } catch (NullPointerException e) {
    }
  }

}
