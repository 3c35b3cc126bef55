/*
 * Drives the app's main screens in one of two layouts: a PanelScreen with left, centre and right
 * panes when AppTheme.ready holds, or otherwise a PageSwitcher of single pages. Most methods act
 * on whichever layout setupLayout set. File work goes to the SampleEditorBase that
 * getActiveController finds for the screen in front: uri imports copied through importUriFile, a
 * uri pending at start opened by processIntentUri, and the tier's autosave, written by autoSave
 * and read back by restoreAutosave once checkAutosaveExists has set cleanupDone. Activity and flag
 * results are passed on to the screens being shown. onStart and onStop read the song's
 * engineActive, playing, globalFlag and skipRestore flags together with DialogScreenController's
 * pending flags to decide whether to restore, close the engine, stop exports or watch the
 * keyguard.
 */
package com.jalvilix.gstompercommon;

import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.jalvilix.audio.efx.Effect;

import java.io.File;

import unnamed.AblLinkManager;
import unnamed.AppState;
import unnamed.AppTheme;
import unnamed.AudioDecoder;
import unnamed.AudioDeviceState;
import unnamed.AudioEngine;
import unnamed.AudioExporter;
import unnamed.Callback;
import unnamed.ConfigException;
import unnamed.DeviceSetup;
import unnamed.DialogScreenController;
import unnamed.Dialogs;
import unnamed.BaseScreen;
import unnamed.MidiHost;
import unnamed.Mixer;
import unnamed.PageSwitcher;
import unnamed.PageSwitcherBase;
import unnamed.ParamIdTable;
import unnamed.ParameterPanel;
import unnamed.PanelScreen;
import unnamed.PathCallback;
import unnamed.RepeatingTimer;
import unnamed.ResampledAudioSource;
import unnamed.SampleEditorBase;
import unnamed.SampleEntry;
import unnamed.SampleFiles;
import unnamed.ServiceHolder;
import unnamed.StorageDirs;
import unnamed.SynthDialogController;
import unnamed.TickListener;

public abstract class GstBaseActivity extends BaseActivity {

    // =========================================================================
    // Fields
    // =========================================================================

    public ParameterPanel song;
    /**
     * setupLayout sets only the one of primaryPanel and secondaryPanel that AppTheme.ready picks,
     * and onDestroy clears both, so most methods tell panel mode from page mode by which one is
     * non-null.
     */
    public PanelScreen primaryPanel;
    public PageSwitcher secondaryPanel;
    /**
     * Non-null only while a keyguard watch runs; startKeyguardWatch and stopKeyguardWatch keep at
     * most one timer.
     */
    public RepeatingTimer lockCheckTimer = null;

    // =========================================================================
    // BaseActivity Abstractions
    // =========================================================================

    public static void checkAutosaveExists(String tag) {
        // Sets the inherited cleanupDone flag when the tier's autosave file exists, and
        // restoreAutosave later consumes that flag. The file type follows the tier as in autoSave:
        // 6 on tier 1, 7 on tier 2 and 1 otherwise. Any exception leaves the flag as it was.
        try {
            File autoDir = StorageDirs.getAutosaveDir(tag);
            String autoPath = autoDir.getAbsolutePath();
            String autoFile;
            if (AudioDeviceState.isTier1()) {
                autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(6, true));
            } else if (AudioDeviceState.isTier2()) {
                autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(7, true));
            } else {
                autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(1, true));
            }
            if (autoFile != null && new File(autoFile).exists()) {
                cleanupDone = true;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * isLimitedVersion needs song to be set, while isBusy reports false until it is.
     */
    @Override public boolean isLimitedVersion() { return this.song.isLimited(); }
    @Override public boolean isBusy() { return this.song != null && this.song.playing; }
    @Override public boolean isAudioBusy() { return SampleEditorBase.isBusy(); }
    @Override public boolean isDiskBusy() { return SampleEditorBase.isLocked(); }

    // =========================================================================
    // Teardown
    // =========================================================================

    @Override
    public void onFinishRequested() {
        // A failure while removing old autosaves or the cache is dropped, so the rest of the
        // teardown still runs.
        try {
            StorageDirs.deleteOldAutosaves(getPackageName());
            cleanupPackageCache();
        } catch (RuntimeException ignored) {}
        AudioPlaybackService.stop(getApplicationContext());
        DeviceSetup.enableAudioIfPermitted(getApplicationContext(), this);
        MidiHost.release();
        Effect.clearBufferCache();
        AppTheme.reset();
        ParamIdTable.clearAllLists();
        AblLinkManager.shutdown();
    }

    @Override
    public void autoSave(final boolean fm) {
        // The autosave format follows the tier. Tier 1 saves a single pattern as type 6 in mode 1,
        // tier 2 saves type 7 in mode 2, and any other tier saves the whole pattern set as type 1.
        // restoreAutosave and openFile load them back with the same modes.
        try {
            SampleEditorBase controller = getActiveController();
            final String autoPath = StorageDirs.getAutosaveDir(getPackageName()).getAbsolutePath();
            if (AudioDeviceState.isTier1()) {
                String autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(6, true));
                final Mixer pattern = this.song.getCurrentPattern();
                // Name and label are read before saving and written beside the autosave by
                // writeAutoSaveOrigin once the save reports done, so restoreAutosave can put them
                // back.
                final String name = pattern.name;
                final String label = pattern.label;
                controller.savePattern(pattern, autoFile, 1, 0, true, false, new Callback() {
                    @Override public void onDone() {
                        GstBaseActivity.this.writeAutoSaveOrigin(name, label, autoPath);
                        if (fm) { GstBaseActivity.this.finishDelayed(); }
                    }
                });
            } else if (AudioDeviceState.isTier2()) {
                String autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(7, true));
                final Mixer pattern = this.song.getCurrentPattern();
                final String name = pattern.name;
                final String label = pattern.label;
                controller.savePattern(pattern, autoFile, 2, 0, true, false, new Callback() {
                    @Override public void onDone() {
                        GstBaseActivity.this.writeAutoSaveOrigin(name, label, autoPath);
                        if (fm) { GstBaseActivity.this.finishDelayed(); }
                    }
                });
            } else {
                String autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(1, true));
                final String name = this.song.patchName;
                final String label = this.song.patchPath;
                controller.savePatternSetInBackground(autoFile, true, false, new Callback() {
                    @Override public void onDone() {
                        GstBaseActivity.this.writeAutoSaveOrigin(name, label, autoPath);
                        if (fm) { GstBaseActivity.this.finishDelayed(); }
                    }
                });
            }
        } catch (ConfigException e) {
            // On any of these failures the save is skipped, but with fm set the activity still
            // finishes.
            if (fm) { finishDelayed(); }
        } catch (NullPointerException e) {
            if (fm) { finishDelayed(); }
        } catch (RuntimeException e) {
            if (fm) { finishDelayed(); }
        }
    }

    /**
     * Finds the editor controller of the screen in front: the panel screen's controller in panel
     * mode, the current page's otherwise. A ClassCastException means the screen is a
     * SynthDialogController, whose sampleEditor is used instead. Any other runtime failure, such
     * as a null layout, falls back to the other layout's screen, and that call is not guarded.
     */
    public SampleEditorBase getActiveController() {
        if (AppTheme.ready) {
            try { return this.primaryPanel.getController().delegate; }
            catch (ClassCastException e) { return ((SynthDialogController) this.primaryPanel.centerScreen).sampleEditor; }
            catch (RuntimeException e) { return this.secondaryPanel.getCurrentPage().delegate; }
        } else {
            try { return this.secondaryPanel.getCurrentPage().delegate; }
            // The grid page is no BaseEditor: it keeps its delegate as sampleEditor
            catch (ClassCastException e) { return ((SynthDialogController) this.secondaryPanel.currentScreen).sampleEditor; }
            catch (RuntimeException e) { return this.primaryPanel.getController().delegate; }
        }
    }

    /**
     * In panel mode the panel screen gets the first chance at the back press, and showDemoPrompt
     * runs when it declines. In page mode, while the switcher is not ready, a page is popped, or
     * the prompt is shown when the stack is empty. A missing layout also shows the prompt, and a
     * NullPointerException inside is dropped.
     */
    public void navigateBack() {
        if (AppTheme.ready) {
            PanelScreen panel = this.primaryPanel;
            if (panel == null) { showDemoPrompt(); return; }
            try { if (!panel.tryHandle()) { showDemoPrompt(); } }
            catch (NullPointerException e) {}
        } else {
            PageSwitcherBase switcher = this.secondaryPanel;
            if (switcher == null) { showDemoPrompt(); return; }
            try { if (!switcher.isReady()) { if (!this.secondaryPanel.isStackEmpty()) { this.secondaryPanel.popPage(); } else { showDemoPrompt(); } } }
            catch (NullPointerException e) {}
        }
    }

    // =========================================================================
    // Activity Lifecycle
    // =========================================================================

    public void setupLayout(Class<?> nextActivityCls, Class<?> pauseActivityCls, PageSwitcher pageSwitcher, PanelScreen panelScreen, int showStep) {
        // song is the ParameterPanel that GstBaseInitActivity.onModesLoaded stored in
        // MidiHost.instance, so that method must have run before this one, and the cast fails if
        // MidiHost.instance holds another type.
        super.setupWindow(nextActivityCls, pauseActivityCls);
        this.song = (ParameterPanel) MidiHost.instance;
        DeviceSetup.requestDevices(this.song, this.song, this.handler, getApplicationContext(), this, false);
        // The song's views catch up through the activity's handler
        this.song.setUiHandler(this.handler);
        // Only one layout is built, the panel screen when AppTheme.ready holds and the page
        // switcher otherwise; showStep is the first page either one shows.
        if (AppTheme.ready) {
            this.primaryPanel = panelScreen;
            setContentView(this.primaryPanel.rootView);
            this.primaryPanel.showPage(showStep);
            return;
        }
        this.secondaryPanel = pageSwitcher;
        setContentView(this.secondaryPanel.rootView);
        this.secondaryPanel.showInitialPage(showStep);
    }

    @Override public void onPreInit() {
        // Each request code gets its own launcher, and onIntentResult routes the results by the
        // same codes, with 124 also reaching the side panes.
        registerIntentLauncher(2846);
        registerIntentLauncher(100);
        registerIntentLauncher(101);
        registerIntentLauncher(102);
        registerIntentLauncher(103);
        registerIntentLauncher(104);
        registerIntentLauncher(121);
        registerIntentLauncher(122);
        registerIntentLauncher(123);
        registerIntentLauncher(124);
    }

    /**
     * Returns false in page mode, or when the panel check throws a NullPointerException.
     */
    public boolean dispatchKey(int code) {
        if (this.primaryPanel != null) {
            try { return this.primaryPanel.matchesId(code); }
            catch (NullPointerException e) { return false; }
        }
        return false;
    }

    @Override public void onPostInit() {
        // Launchers 4 and 5 are registered only on API level 31 and up, while 2 and 6 are
        // registered on every level.
        if (Build.VERSION.SDK_INT >= 31) {
            registerBooleanLauncher(4);
            registerBooleanLauncher(5);
        }
        registerBooleanLauncher(2);
        registerBooleanLauncher(6);
    }

    // =========================================================================
    // Intent Handlers
    // =========================================================================

    public void importDrumTrack(final String path, final Uri uri, final int fileType, final int slot, final SampleEditorBase controller) {
        // Read permission on the uri is granted to this package before the copy. importUriFile
        // then hands the local path to the callback, which loads the file as a sample into slot.
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        importUriFile(path, uri, fileType, controller, new PathCallback() {
            @Override public void onPath(String p) {
                SampleEntry info = GstBaseActivity.this.createFileInfo(path, uri, p);
                controller.loadSample(info, slot, fileType);
            }
        });
    }

    @Override
    public void onIntentResult(int requestCode, int resultCode, Intent data) {
        // In panel mode, request 124 also goes to the left and right panes, and every result goes
        // to the centre pane. In page mode only the current screen sees it. In both cases the base
        // class handles the result afterwards.
        if (this.primaryPanel != null) {
            if (requestCode == 124) {
                BaseScreen leftScreen = this.primaryPanel.leftScreen;
                if (leftScreen != null) { leftScreen.onActivityResult(requestCode, resultCode, data); }
                BaseScreen rightScreen = this.primaryPanel.rightScreen;
                if (rightScreen != null) { rightScreen.onActivityResult(requestCode, resultCode, data); }
            }
            BaseScreen centerScreen = this.primaryPanel.centerScreen;
            if (centerScreen != null) { centerScreen.onActivityResult(requestCode, resultCode, data); }
        } else if (this.secondaryPanel != null) {
            BaseScreen currentScreen = this.secondaryPanel.currentScreen;
            if (currentScreen != null) { currentScreen.onActivityResult(requestCode, resultCode, data); }
        }
        super.onIntentResult(requestCode, resultCode, data);
    }

    /**
     * Same flow as importDrumTrack, but the copied file is loaded as a MIDI file and no
     * SampleEntry is built.
     */
    public void importDocument(final String path, final Uri uri, final int fileType, final SampleEditorBase controller) {
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        importUriFile(path, uri, fileType, controller, new PathCallback() {
            @Override public void onPath(String p) {
                controller.loadMidiFile(p);
            }
        });
    }

    @Override
    public void onBooleanResult(int requestCode, boolean value) {
        // Unlike onIntentResult, every flag result reaches all three panes, centre pane first.
        if (this.primaryPanel != null) {
            BaseScreen center = this.primaryPanel.centerScreen;
            if (center != null) { center.onFlagChanged(requestCode, value); }
            BaseScreen left = this.primaryPanel.leftScreen;
            if (left != null) { left.onFlagChanged(requestCode, value); }
            BaseScreen right = this.primaryPanel.rightScreen;
            if (right != null) { right.onFlagChanged(requestCode, value); }
        } else if (this.secondaryPanel != null) {
            BaseScreen t = this.secondaryPanel.currentScreen;
            if (t != null) { t.onFlagChanged(requestCode, value); }
        }
        super.onBooleanResult(requestCode, value);
    }

    // =========================================================================
    // Media Operations
    // =========================================================================

    public void importPresetFile(final String path, final Uri uri, final int fileType, final SampleEditorBase controller) {
        // Same flow as importDrumTrack, but the sample is loaded asynchronously without a slot.
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        importUriFile(path, uri, fileType, controller, new PathCallback() {
            @Override public void onPath(String p) {
                SampleEntry info = GstBaseActivity.this.createFileInfo(path, uri, p);
                controller.loadSampleAsync(info, fileType);
            }
        });
    }

    public void importPattern(final String path, final Uri uri, final int fileType, final int slot, final SampleEditorBase controller) {
        // Same flow as importDrumTrack, but the copied file is loaded as a sound set into slot.
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        importUriFile(path, uri, fileType, controller, new PathCallback() {
            @Override public void onPath(String p) {
                controller.loadSoundSetAsync(p, slot);
            }
        });
    }

    public void importOscSample(final String path, final Uri uri, final int fileType, final int oscIndex, final int param, final SampleEditorBase controller) {
        // Same flow as importDrumTrack, but the sample is loaded into the oscillator at oscIndex
        // for param.
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        importUriFile(path, uri, fileType, controller, new PathCallback() {
            @Override public void onPath(String p) {
                SampleEntry info = GstBaseActivity.this.createFileInfo(path, uri, p);
                controller.loadSampleIntoOsc(info, oscIndex, param, fileType);
            }
        });
    }

    public void importSynthTrack(final String path, final Uri uri, final int fileType, final int slot, final SampleEditorBase controller) {
        // Same flow as importDrumTrack, but the copied file is loaded as a preset into slot.
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        importUriFile(path, uri, fileType, controller, new PathCallback() {
            @Override public void onPath(String p) {
                controller.loadPresetAsync(p, slot, false);
            }
        });
    }

    /**
     * Consumes pendingUri and pendingName, so pendingUri must be non-null on entry or getScheme
     * throws. The file is opened as its name's type says (see openedFileType); a content uri is
     * copied into the import folder first. Returns that type, -999 when the name is of none.
     */
    public int processIntentUri() {
        getResources();
        Uri uri = pendingUri;
        // The pending uri and name are cleared before parsing, so a uri that fails is not tried
        // again on the next start.
        pendingUri = null;
        pendingName = null;
        String scheme = uri.getScheme();
        // A file uri is opened in place. A name of no known type reaches openFile's error branch,
        // and -999 is returned.
        if ("file".equals(scheme)) {
            try {
                String path = uri.getPath();
                int fileType = openedFileType(path);
                openFile(path, fileType, this.getActiveController());
                return fileType;
            } catch (RuntimeException e) {}
        } else if ("content".equals(scheme)) {
            // A content uri is copied first, so the load runs in the callback and the type is
            // returned without waiting for it.
            try {
                final String name = this.getDisplayName(uri);
                final int fileType = openedFileType(name);
                final SampleEditorBase controller = this.getActiveController();
                importUriFile(name, uri, fileType, controller, new PathCallback() {
                    @Override public void onPath(String p) {
                        openFile(p, fileType, controller);
                    }
                });
                return fileType;
            } catch (RuntimeException e) {}
        }
        // Other schemes, and any runtime failure in either branch, end here.
        return -999;
    }

    /**
     * The type of a file this activity opens, by its name: the tier's pattern (the type of its
     * autosave), a sound set or a MIDI file; -999 for any other name.
     */
    public static int openedFileType(String name) {
        // For example, on tier 2 a name matching type 7 gives 7, while a name of type 6 gives -999
        // unless it also matches 2 or 17.
        int pattern = AudioDeviceState.isTier1() ? 6 : (AudioDeviceState.isTier2() ? 7 : 1);
        if (SampleFiles.matchesFolderType(name, pattern)) return pattern;
        if (SampleFiles.matchesFolderType(name, 2)) return 2;
        if (SampleFiles.matchesFolderType(name, 17)) return 17;
        return -999;
    }

    /** Hands path to the controller's loader for fileType, as the autosave and the imports do. */
    public void openFile(String path, int fileType, SampleEditorBase controller) {
        // Types 6 and 7 load a single pattern in modes 1 and 2, as autoSave writes them, and a
        // sound set goes into the song's current pattern index. No callback is passed, so nothing
        // runs after the load.
        if (fileType == 6) { controller.loadPatternWithCallback(path, 1, 0, false, null); }
        else if (fileType == 7) { controller.loadPatternWithCallback(path, 2, 0, false, null); }
        else if (fileType == 1) { controller.loadPatternSet(path, null); }
        else if (fileType == 2) { controller.loadSoundSetAsync(path, this.song.getCurrentPatternIndex()); }
        else if (fileType == 17) { controller.loadMidiFile(path); }
        else { controller.sendErrorMessage("Unable to load '" + path + "'!", new RuntimeException("Unsupported file type!")); }
    }

    public void updateStepIndicator(final int step) {
        // Page mode is checked first and pushes the page later on the handler's thread, while the
        // panel screen switches at once on the calling thread.
        if (this.secondaryPanel != null) {
            this.handler.post(new Runnable() {
                @Override public void run() {
                    try { GstBaseActivity.this.secondaryPanel.pushPage(step); }
                    catch (NullPointerException ignored) {}
                }
            });
        } else if (this.primaryPanel != null) {
            // The panel screen shows the page in its centre pane
            this.primaryPanel.showPage(step);
        }
    }

    // =========================================================================
    // UI Operations
    // =========================================================================

    /**
     * True when a pane of the panel screen shows the screen; never in page mode.
     */
    public boolean isScreenVisible(int screenId) {
        return this.primaryPanel != null && this.primaryPanel.matchesId(screenId);
    }

    /**
     * Shows the screen in place of the current one: in its pane on the panel screen, as the next
     * page in page mode.
     */
    public void replaceScreen(int screenId, BaseScreen current) {
        if (this.primaryPanel != null) {
            this.primaryPanel.replaceScreen(screenId, current);
        } else {
            updateStepIndicator(screenId);
        }
    }


    /**
     * The notifier methods act only in panel mode; in page mode they do nothing.
     */
    public void addNotifier(BaseScreen control) {
        if (this.primaryPanel != null) {
            try { this.primaryPanel.addNotifier(control); }
            catch (NullPointerException ignored) {}
        }
    }

    public void removeNotifier(BaseScreen control) {
        if (this.primaryPanel != null) {
            try { this.primaryPanel.removeNotifier(control); }
            catch (NullPointerException ignored) {}
        }
    }

    public void setNotifier(int position, BaseScreen control) {
        if (this.primaryPanel != null) {
            try { this.primaryPanel.setNotifier(position, control); }
            catch (NullPointerException e) {}
        }
    }

    /**
     * stopKeyguardWatch runs first, so at most one timer exists. Each tick checks the keyguard,
     * and once the device is locked the watch stops itself and calls onStop, which runs the stop
     * logic again with the state current at that moment.
     */
    public void startKeyguardWatch() {
        stopKeyguardWatch();
        this.lockCheckTimer = new RepeatingTimer(700, 1, new TickListener() {
            @Override public void onTick() {
                if (((KeyguardManager) GstBaseActivity.this.getSystemService("keyguard")).isKeyguardLocked()) {
                    GstBaseActivity.this.stopKeyguardWatch();
                    GstBaseActivity.this.onStop();
                }
            }
        }, true);
    }

    public void stopKeyguardWatch() {
        if (this.lockCheckTimer != null) {
            this.lockCheckTimer.cancel();
            this.lockCheckTimer = null;
        }
    }

    /**
     * Runs only when checkAutosaveExists found an autosave. The flag is cleared first, so the
     * restore is tried once even if it throws.
     */
    public void restoreAutosave() {
        if (cleanupDone) {
            cleanupDone = false;
            try {
                SampleEditorBase controller = getActiveController();
                final String autoPath = StorageDirs.getAutosaveDir(getPackageName()).getAbsolutePath();
                if (AudioDeviceState.isTier1()) {
                    String autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(6, true));
                    // The file's existence is checked again before loading. After the load, the
                    // stored origin is put back, and its path is read only when a name was stored,
                    // so both stay null otherwise.
                    if (new File(autoFile).exists()) {
                        controller.loadPatternWithCallback(autoFile, 1, 0, false, new Callback() {
                            @Override public void onDone() {
                                String storedName = GstBaseActivity.this.readAutoSaveName(autoPath);
                                String storedPath = storedName != null ? GstBaseActivity.this.readAutoSavePath(autoPath) : null;
                                Mixer pattern = GstBaseActivity.this.song.getCurrentPattern();
                                pattern.name = storedName;
                                pattern.label = storedPath;
                            }
                        });
                    }
                } else if (AudioDeviceState.isTier2()) {
                    String autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(7, true));
                    if (new File(autoFile).exists()) {
                        controller.loadPatternWithCallback(autoFile, 2, 0, false, new Callback() {
                            @Override public void onDone() {
                                String storedName = GstBaseActivity.this.readAutoSaveName(autoPath);
                                String storedPath = storedName != null ? GstBaseActivity.this.readAutoSavePath(autoPath) : null;
                                Mixer pattern = GstBaseActivity.this.song.getCurrentPattern();
                                pattern.name = storedName;
                                pattern.label = storedPath;
                            }
                        });
                    }
                } else {
                    // Without a tier the whole pattern set is restored, and the origin goes onto
                    // the song's patch name and path instead of onto the pattern.
                    String autoFile = SampleFiles.joinPath(autoPath, "autosave" + SampleFiles.getFolderExtensionOpt(1, true));
                    if (new File(autoFile).exists()) {
                        controller.loadPatternSet(autoFile, new Callback() {
                            @Override public void onDone() {
                                String storedName = GstBaseActivity.this.readAutoSaveName(autoPath);
                                String storedPath = storedName != null ? GstBaseActivity.this.readAutoSavePath(autoPath) : null;
                                GstBaseActivity.this.song.patchName = storedName;
                                GstBaseActivity.this.song.patchPath = storedPath;
                            }
                        });
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    // =========================================================================
    // Lifecycle Overrides
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is enabled, so it takes every back press, but it navigates only while the
        // song's engine is active; before that the press does nothing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppState appState = GstBaseActivity.this.song;
                if (appState != null && appState.engineActive) {
                    GstBaseActivity.this.navigateBack();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled before the layouts are released, and both fields are nulled, so
        // later calls see neither layout.
        cancelTimers();
        if (this.primaryPanel != null) {
            this.primaryPanel.release();
            this.primaryPanel = null;
        }
        if (this.secondaryPanel != null) {
            this.secondaryPanel.release();
            this.secondaryPanel = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // A keyguard watch started by onStop is no longer needed once the activity starts again.
        stopKeyguardWatch();
        super.onStart();
        AblLinkManager.setAudioActive(true);
        ParameterPanel.setGlobalFlag(true);
        if (this.song != null) {
            this.song.updateKnobs();
        } else { return; }
        // With skipRestore set, no intent is opened and no autosave restored: the pending uri is
        // dropped, and pendingRefresh makes the next onStop take its refresh branch.
        if (this.song.skipRestore) {
            DialogScreenController.pendingRefresh = true;
            pendingUri = null;
            pendingName = null;
            return;
        }
        // Posted to the handler, so the load runs after onStart returns; a pending uri takes
        // precedence over the autosave.
        this.handler.post(new Runnable() {
            @Override public void run() {
                if (pendingUri != null) {
                    try {
                        int code = GstBaseActivity.this.processIntentUri();
                        // The package cache is cleaned only after the tier's pattern type or a
                        // MIDI file is opened: on tier 1, for example, 6 or 17 cleans it, while 2
                        // or -999 leaves it.
                        if (AudioDeviceState.isTier1()) {
                            if (code == 6 || code == 17) { GstBaseActivity.this.cleanupPackageCache(); }
                        } else if (AudioDeviceState.isTier2()) {
                            if (code == 7 || code == 17) { GstBaseActivity.this.cleanupPackageCache(); }
                        } else if (code == 1 || code == 17) { GstBaseActivity.this.cleanupPackageCache(); }
                    } catch (RuntimeException e) { Dialogs.showFatalError(GstBaseActivity.this); }
                } else { GstBaseActivity.this.restoreAutosave(); }
            }
        });
    }

    @Override
    public void onStop() {
        // pendingUpdate is read up front but matters only in the refresh branch, where it starts
        // the keyguard watch.
        boolean needsRestart = DialogScreenController.pendingUpdate;
        // While pleaseWaitPending is set, only the base onStop runs.
        if (!pleaseWaitPending) {
            if (DialogScreenController.pendingRefresh) {
                DialogScreenController.pendingRefresh = false;
                // When the engine is active and playing without globalFlag, it is closed only
                // under skipRestore, and pendingUpdate starts the keyguard watch so that a later
                // lock runs onStop again.
                if (this.song != null && this.song.engineActive && this.song.playing && !this.song.globalFlag) {
                    if (this.song.skipRestore) { ServiceHolder.engine.close(); }
                    if (needsRestart) {
                        startKeyguardWatch();
                    }
                }
            } else {
                if (this.song != null && this.song.engineActive) {
                    // Outside the refresh branch an active engine is closed unless it is playing
                    // with globalFlag set; playing with globalFlag false still closes it.
                    if (!this.song.playing || !this.song.globalFlag) { ServiceHolder.engine.close(); }
                }
                // The link and the global flag go inactive unless the song is playing.
                if (this.song == null || !this.song.playing) {
                    AblLinkManager.setAudioActive(false);
                    ParameterPanel.setGlobalFlag(false);
                }
                try {
                    ResampledAudioSource engine = ServiceHolder.engine;
                    AudioExporter sp;
                    // An export running on the engine's sample processor is handled first, and the
                    // driver's effect export is checked only when there is none. With a song, the
                    // recording is saved or finished through it; without one, the export is simply
                    // stopped.
                    if (engine != null && (sp = engine.sampleProcessor) != null && sp.isRunning()) {
                        if (this.song != null) {
                            getActiveController();
                            this.song.saveInstantRecordingAs(null);
                        } else { ServiceHolder.engine.sampleProcessor.stopExport(); }
                    } else {
                        AudioDecoder drv = AudioEngine.driver;
                        if (drv != null) {
                            AudioExporter ep = drv.effect;
                            if (ep != null && ep.isRunning()) {
                                if (this.song != null) {
                                    getActiveController();
                                    this.song.finishInstantRecording(null);
                                } else { AudioEngine.driver.effect.stopExport(); }
                            }
                        }
                    }
                } catch (RuntimeException e2) {}
            }
        }
        super.onStop();
    }
}
