package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Static fields are shared by every editor instance. This includes the single active timer and the
 * last saved name.
 */
public abstract class SampleEditorBase extends MenuScreen {
    public static boolean locked;
    public static boolean featureEnabled = false;
    public static boolean extraFeatureEnabled = false;
    public static String lastSavedName = null;
    public static PeriodicTimer activePattern = null;
    public String currentName;
    public ActionHandler actionHandler;
    public SampleEditor patternPanel;
    public boolean cancelRequested = false;
    public CopyDialogs effectTab;
    public ToolPanel toolPanel;

    // dialogs
    public AlertDialog alertDialog = null;
    public Dialog copyDialog = null;
    public boolean hasUnsavedChanges = false;
    public Dialog deleteDialog = null;
    public Dialog exportDialog = null;
    public Thread workerThread = null;
    public boolean dismissed = false;
    public Dialog currentDialog = null;

    /**
     * Runs on the handler's thread and receives the result posted by the edit worker in
     * applyEditOperationValue.
     */
    public static class EditResultHandler extends MessageHandlerBase {
        public final WeakReference ownerRef;
        public final WeakReference loaderRef;

        public EditResultHandler(SampleEditorBase owner, SampleEditor loader) {
            ownerRef = new WeakReference(owner);
            loaderRef = new WeakReference(loader);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            SampleEditorBase owner = (SampleEditorBase) ownerRef.get();
            SampleEditor loader = (SampleEditor) loaderRef.get();
            // References are weak so a queued message does not keep a closed screen or editor
            // alive. If either is gone, the result is dropped.
            if (owner == null || loader == null) {
                return;
            }
            SampleBuffer result = (SampleBuffer) message.obj;
            // A null result comes from a failed edit, from copy-only operation 1, or from an
            // operation value with no case. In each of these, only the dialogs are closed and
            // nothing is saved.
            if (result == null) {
                owner.dismissExportDialog();
                owner.dismissSaveDialog();
                owner.progressHelper.dismissAndReset();
                return;
            }
            // An editor that already holds a sample overwrites its default path. An empty editor
            // saves to a newly generated path, keeping its anchor and last play positions.
            if (loader.hasSample()) {
                owner.saveSampleToDefaultPath(result);
            } else {
                owner.saveSample(result, loader.getNewSamplePath(), loader.anchorPos, loader.lastPlayPos, false, true);
            }
        }
    }

    public static class ImportResultHandler extends MessageHandlerBase {
        public final WeakReference handlerOwner;

        public ImportResultHandler(SampleEditorBase owner) {
            handlerOwner = new WeakReference(owner);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            SampleEditorBase owner = (SampleEditorBase) handlerOwner.get();
            if (owner != null) {
                Object payload = message.obj;
                // Only ImportRequest payloads are acted on. Any other object on this handler is
                // ignored.
                if (payload instanceof ImportRequest) {
                    ImportRequest request = (ImportRequest) payload;
                    ExportSettings settings = request.pattern;
                    owner.selectBouncedSample(settings.name, settings.description,
                            request.index, request.leftMap, request.patternIndices, request.bank, request.count);
                }
            }
        }
    }

    public void showRenameDialog(final int track, int folderType, boolean doSample) {
        Resources resources = getResources();
        // In sample mode the picker gets request code 104 and carries the track index in the
        // bundle. The rest of this method is skipped.
        if (doSample) {
            Bundle bundle = new Bundle();
            bundle.putInt("synthTrackIndex", track);
            openFilePickerWithBundle(104, folderType, bundle);
            return;
        }
        currentName = null;
        final PlayerPart channel = settings.getMixer().midiTracks[track];
        final boolean wasEnabled = channel.enabled;
        boolean confirmOverwrite = false;
        // The track is muted while files are browsed. Only cancelling restores it, and only when
        // it was enabled before.
        if (wasEnabled) {
            channel.enabled = false;
            settings.refreshMixer();
        }
        FileBrowserDialog browser = new FileBrowserDialog(activity3, 1)
            .setFolderType(folderType)
            .setConfirmOverwrite(folderType == 3 ? SampleFiles.debugEnabled : confirmOverwrite)
            .setDefaultFileName(DialogScreenController.suffixLabelOf(track) + ": ")
            .setPreloadCallback(new FileBrowserDialog.FileSelectedCallback() {
                @Override
                public void onFileSelected(String name) {
                    String current = currentName;
                    // A preload of a name that differs from the recorded one first stops a running
                    // test playback, so two sounds do not overlap.
                    if (current != null && !current.equals(name)) {
                        currentName = name;
                        cancelWorkerThread();
                    }
                    loadPresetAsync(name, track, true);
                }
            })
            .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
                @Override
                public void onFileSelected(String sampleName) {
                    // Confirming does not re-enable the track here. resetTrack and the mixer
                    // refresh take over instead.
                    dismissAllDialogs();
                    cancelWorkerThread();
                    resetTrack(track);
                    settings.updateChannelName(track);
                    settings.refreshMixer();
                    lastSavedName = sampleName;
                }
            })
            .setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelWorkerThread();
                    resetTrackSettings(track);
                    if (wasEnabled) {
                        channel.enabled = true;
                        settings.refreshMixer();
                    }
                }
            })
            .setNeutralListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTestSequence(track);
                }
            });
        if (AgeSignalsHelper.isEnabled()) {
            browser.setExtraButton(resources.getString(ResourceIds.extraActionLabel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPendingEdit();
                }
            });
        }
        browser.show3();
    }

    /**
     * Synchronized so that concurrent callers create at most one shared timer, which ticks every
     * 1000 ms. No timer starts unless the current root group is expectedRoot.
     */
    public synchronized void scheduleDelayedTask(TickListener task) {
        if (activePattern == null) {
            if (getRootGroup() != expectedRoot) {
                return;
            }
            PeriodicTimer timer = new PeriodicTimer(task, 1000L);
            timer.setPriority(1);
            activePattern = timer;
            timer.start();
        }
    }

    @Override
    public void onClose() {
        // Only the dialog tracked as current is dismissed on close. Other dialog fields are left
        // as they are.
        Dialog dialog = currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void resetTrack(int index) {
        // While locked, no reset happens. Only the dismissed flag records that it was skipped.
        if (locked) {
            dismissed = true;
            return;
        }
        dismissed = false;
        PlayerPart channel = settings.getMixer().midiTracks[index];
        channel.setResetFlag(true);
        if (isPreviewEnabled()) {
            int i = 0;
            while (true) {
                ParamEffect[] params = channel.params;
                if (i >= params.length) {
                    break;
                }
                params[i].clearSavedState();
                i++;
            }
        }
        // In single-channel mode, master, returns and sends clear their saved state, but output
        // saves its state instead.
        if (isSingleChannelMode()) {
            Mixer mixer = settings.getMixer();
            mixer.master.clearSavedState();
            mixer.output.saveState();
            for (ParameterSequencer effect : mixer.returnTracks) {
                effect.clearSavedState();
            }
            for (ParameterSequencer effect2 : mixer.sendTracks) {
                effect2.clearSavedState();
            }
        }
        // Changes are applied once, after every saved state has been touched.
        settings.applyChanges();
    }

    public void setupSeekBar(VerticalSeekBar seekBar, ViewGroup panel) {
        styleVerticalSeekBar(seekBar, 0, 0, false);
        seekBar.applyTypefaceScaled(panel, getInverseScale(), getTypeface(), 0);
    }

    public abstract void setParamEnabled(int i, boolean enabled);

    public void releaseResources() {
        // The driver is started and asked whether it has finished before the action handler, if
        // present, is forced to engage.
        AudioEngine.driver.start2();
        AudioEngine.driver.isFinished();
        ActionHandler handler = actionHandler;
        if (handler != null) {
            handler.engageForced();
        }
    }

    public void queueSampleTask(ExportSettings project, boolean withSample, int[] leftMap, int[] patternIndices, int bank, boolean flagA, int mode, int sceneCount) {
        settings.flushState();
        boolean modeA = mode == 1;
        boolean modeB = mode == 2;
        boolean hasAltMap = modeA && patternIndices.length > 0;
        boolean applicationReset = modeA || modeB;
        int mixerState = settings.getMixer().position;
        int requestCount;
        // Tier 2 devices count only left-map entries, and tier 1 devices and the alternate-map
        // mode count only pattern indices. Without a sample, the count is just the mixer position.
        if (AudioDeviceState.isTier2()) {
            requestCount = withSample ? mixerState * leftMap.length : mixerState;
        } else if (AudioDeviceState.isTier1()) {
            requestCount = withSample ? mixerState * patternIndices.length : mixerState;
        } else if (hasAltMap) {
            requestCount = withSample ? mixerState * patternIndices.length : mixerState;
        } else {
            requestCount = withSample ? mixerState * (leftMap.length + patternIndices.length) : mixerState;
        }
        // Progress total is requests per scene times the scene count, with one extra scene when
        // flagA is set. In the last branch, with position 4, withSample, 3 left entries and 2
        // pattern indices, that gives 4 * (3 + 2) = 20. With flagA and sceneCount 2 the total is
        // 20 * 3 = 60.
        progressHelper.showProgressDialog(requestCount * (flagA ? sceneCount + 1 : sceneCount));
        ImportResultHandler resultHandler = new ImportResultHandler(this);
        ThreadUtils.startThreadWithPriority(7, new SampleExportJob(this, project, withSample, applicationReset, leftMap, patternIndices, flagA, sceneCount, bank, mode, resultHandler));
        // The poller below exits as soon as this flag is false, so it has to be set before the
        // poller starts.
        hasUnsavedChanges = true;
        ThreadUtils.startThreadWithPriority(3, new Runnable() {
            public void run() {
                boolean ready;
                try {
                    // The first progress read waits 600 ms, and after that progress is read every
                    // 150 ms.
                    Thread.sleep(600);
                    ready = true;
                } catch (InterruptedException e) {
                    ready = false;
                }
                while (true) {
                    // an interrupted sleep is skipped once, then polling goes on
                    if (!ready) {
                        ready = true;
                        continue;
                    }
                    if (!hasUnsavedChanges) {
                        return;
                    }
                    int progress = settings.getProgressValue();
                    progressHelper.setProgress(progress);
                    try {
                        Thread.sleep(150);
                        ready = true;
                    } catch (InterruptedException e) {
                        ready = false;
                    }
                }
            }
        });
    }

    public void playTestSequence(final int track) {
        // Only one test playback runs at a time, and a second call while one is running does
        // nothing.
        if (workerThread != null) {
            return;
        }
        progressHelper.showDialog();
        Thread thread = ThreadUtils.createThread(new Runnable() {
                public void run() {
                    int note = 48;
                    // Plays notes 48, 60, 72 and 84, each for 500 ms. The cancel flag is read only
                    // after note-off, so no note is left sounding.
                    while (note <= 84) {
                        settings.noteOn(track, (byte) note, (byte) 127, true);
                        ThreadUtils.sleepQuietly(500L);
                        settings.noteOff(track, (byte) note, true, true);
                        if (cancelRequested) {
                            break;
                        }
                        note += 12;
                    }
                    if (!cancelRequested) {
                        AudioSource source = (AudioSource) settings.getMixer().midiTracks[track].source;
                        boolean oneshot = source.readParam(37) == 1;
                        // The chord is skipped only when parameter 37 equals 1 and there are more
                        // than two stream offsets.
                        if (!oneshot || oneshot && source.streamOffsets.length <= 2) {
                            settings.noteOn(track, (byte) 60, (byte) 127, true);
                            settings.noteOn(track, (byte) 64, (byte) 127, true);
                            settings.noteOn(track, (byte) 67, (byte) 127, true);
                            ThreadUtils.sleepQuietly(1000L);
                            settings.noteOff(track, (byte) 60, true, true);
                            settings.noteOff(track, (byte) 64, true, true);
                            settings.noteOff(track, (byte) 67, true, true);
                        }
                    }
                    // The worker clears its own handle and the cancel flag so the next call can
                    // start, even after a cancel.
                    workerThread = null;
                    cancelRequested = false;
                    progressHelper.dismissAndReset();
                }
            });
        workerThread = thread;
        thread.start();
    }

    public abstract void setChannelEnabled(int i, boolean z);

    public abstract void setTrackState(int i);

    public void saveCapturedSample(int job) {
        ActionHandler handler = actionHandler;
        if (handler != null) {
            handler.resetModes();
        }
        // When not allowed, the callback still gets null so the caller can finish its flow.
        if (!AppLimits.isAllowed()) {
            postCallback(null);
            return;
        }
        ExportSettings scene = settings.getCapturedSample();
        // If no captured sample exists, the effect is reset and pending progress is closed before
        // returning, so no dialog stays open.
        if (scene == null) {
            AudioEngine.driver.effect.reset();
            sendErrorMessage("ERROR: Unable to save captured sample!", new RuntimeException());
            dismissPendingProgress();
            return;
        }
        // Job 4 is the quick path and uses a progress total of 100 instead of 200.
        boolean quick = job == 4;
        progressHelper.showProgressDialog(quick ? 100 : 200);
        Resources resources = getResources();
        ThreadUtils.startThreadWithPriority(7, new CapturedSampleSaveJob(this, quick, scene, job, resources));
    }

    public void updateSampleInfo(SampleBuffer sample, SampleEntry entry, boolean selectMarker) {
        SampleEditor editor = patternPanel;
        if (editor != null) {
            editor.loadSample(sample, entry, selectMarker);
            // The info dialog appears only on the editor's first run and while the
            // "showSeBasicInfoConfirm" preference is still true. It is posted to the markers view
            // so it runs on that view's thread.
            if (editor.takeFirstRun() && PrefsFactory.forContext(activity3).getBoolean("showSeBasicInfoConfirm", true)) {
                editor.markers.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources resources = getResourcesNine(SampleEditorBase.this);
                        Dialogs.showMessage(activity3,
                            resources.getString(ResourceIds.sampleEditorInfoTitle),
                            resources.getString(ResourceIds.sampleEditorInfoMessage),
                            "showSeBasicInfoConfirm"
                        );
                    }
                });
            }
        }
    }

    public void applyEditOperation(int operation) {
        applyEditOperationValue(operation, 0.0f);
    }

    public void clearName() {
        showMainTabs(null);
    }

    /**
     * The main screen wins over the compact screen. The result is null when neither exists, so
     * callers comparing the root handle null.
     */
    public ViewGroup getRootGroup() {
        GstBaseActivity activity = activity3;
        MainScreen mainScreen = activity.mainScreen;
        if (mainScreen != null) {
            return mainScreen.content.root;
        }
        CompactScreen compactScreen = activity.compactScreen;
        if (compactScreen != null) {
            return compactScreen.content.root;
        }
        return null;
    }

    /**
     * Progress totals by operation: 0 gets 500, 1 gets 200, 2 to 5 get 400 when the editor already
     * holds a sample and 300 otherwise, and every other value gets 300. Operation 0 copies to the
     * clipboard and then cuts, so it gets the largest budget.
     */
    public void applyEditOperationValue(final int editOp, final float editParam) {
        final SampleEditor editor = patternPanel;
        if (editOp != 0) {
            if (editOp != 1) {
                if (!(editOp == 2 || editOp == 3 || editOp == 4 || editOp == 5)) {
                    progressHelper.showProgressDialog(300);
                } else if (editor.hasSample()) {
                    progressHelper.showProgressDialog(400);
                } else {
                    progressHelper.showProgressDialog(300);
                }
            } else {
                progressHelper.showProgressDialog(200);
            }
        } else {
            progressHelper.showProgressDialog(500);
        }
        // Called before the worker starts, so the edit runs on the resumed state.
        resumeState();
        // The handler is built on the calling thread, so results come back there rather than on
        // the worker.
        final Handler handler = new EditResultHandler(this, editor);
        ThreadUtils.startThreadWithPriority(3, new Runnable() {
            @Override
            public void run() {
                // The message always carries whatever result was assigned before a failure. If an
                // exception strikes after a result is set, that result is still delivered and
                // saved. If no result was set, the null makes the handler close the dialogs.
                SampleBuffer result = null;
                try {
                    try {
                        ValueListener listener = new ValueListener() {
                            @Override
                            public void onProgress(int step) {
                                progressHelper.advanceProgress(step);
                            }

                            @Override
                            public void onComplete() {
                                progressHelper.updateProgress(1);
                            }
                        };
                        switch (editOp) {
                            case 0:
                                // The middle marker moves to the selection start before the cut,
                                // so it lands where the removed range began.
                                editor.setMiddlePos(editor.getStartPos());
                                editor.queueMiddlePos();
                                SampleLoader2.loadInto(SampleEffects.copyRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener), editor.getClipboardPath(), listener);
                                result = SampleEffects.cutRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 1:
                                SampleLoader2.loadInto(SampleEffects.copyRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener), editor.getClipboardPath(), listener);
                                break;
                            case 2: {
                                SampleBuffer clip = SampleLoader2.loadSample(SampleLibrary.loadFromFile(editor.getClipboardPath()), listener);
                                // Pasting into an empty editor makes the clip the whole sample,
                                // and no pending selection is set.
                                if (editor.hasSample()) {
                                    WavetableReader clipIo = new WavetableReader(clip);
                                    result = SampleEffects.insertResampled(editor.currentSample, clip, editor.getMiddlePos(), listener);
                                    int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getScale());
                                    // Selects the pasted range: from the middle marker forward by
                                    // the scaled clip length.
                                    editor.setPendingState(editor.getMiddlePos(), editor.getMiddlePos() + clipLength, editor.getMiddlePos(), 2);
                                    break;
                                } else {
                                    result = SampleBuffer.copy(clip);
                                    break;
                                }
                            }
                            case 3: {
                                SampleBuffer clip = SampleLoader2.loadSample(SampleLibrary.loadFromFile(editor.getClipboardPath()), listener);
                                WavetableReader clipIo = new WavetableReader(clip);
                                // Cases 3 and 4 differ only in the boolean given to mixOverlay.
                                result = SampleEffects.mixOverlay(editor.currentSample, clip, editor.getMiddlePos(), true, listener);
                                int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getScale());
                                editor.setPendingState(editor.getMiddlePos(), editor.getMiddlePos() + clipLength, editor.getMiddlePos(), 2);
                                break;
                            }
                            case 4: {
                                SampleBuffer clip = SampleLoader2.loadSample(SampleLibrary.loadFromFile(editor.getClipboardPath()), listener);
                                WavetableReader clipIo = new WavetableReader(clip);
                                result = SampleEffects.mixOverlay(editor.currentSample, clip, editor.getMiddlePos(), false, listener);
                                int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getScale());
                                editor.setPendingState(editor.getMiddlePos(), editor.getMiddlePos() + clipLength, editor.getMiddlePos(), 2);
                                break;
                            }
                            case 5: {
                                SampleBuffer clip = SampleLoader2.loadSample(SampleLibrary.loadFromFile(editor.getClipboardPath()), listener);
                                WavetableReader clipIo = new WavetableReader(clip);
                                result = SampleEffects.insertPlain(editor.currentSample, clip, editor.getMiddlePos(), listener);
                                int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getScale());
                                editor.setPendingState(editor.getMiddlePos(), editor.getMiddlePos() + clipLength, editor.getMiddlePos(), 2);
                                break;
                            }
                            case 6:
                                result = SampleEffects.copyRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 7:
                                editor.setMiddlePos(editor.getStartPos());
                                editor.queueMiddlePos();
                                result = SampleEffects.cutRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 8:
                                editor.setMiddlePos(editor.getStartPos());
                                editor.queueMiddlePos();
                                result = SampleEffects.loopCrossfade(editor.currentSample, editor.getStartPos(), editor.getEndPos(), SampleEditor.sMarkerOffset, listener);
                                break;
                            case 9:
                                editor.setMiddlePos(editor.getStartPos());
                                editor.queueMiddlePos();
                                result = SampleEffects.loopCrossfade(editor.currentSample, editor.getStartPos(), editor.getEndPos(), SampleEditor.sDefaultLoopSize, listener);
                                break;
                            case 10:
                                // Operations that keep length save the edit state before changing
                                // the buffer.
                                editor.saveEditState();
                                result = SampleEffects.silenceRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 11:
                                editor.saveEditState();
                                result = SampleEffects.swapChannels(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 12:
                                editor.saveEditState();
                                float lowFactor = MathTables2.dbToLinear(-3.0f);
                                result = SampleEffects.amplifyClip(editor.currentSample, editor.getStartPos(), editor.getEndPos(), lowFactor, listener);
                                break;
                            case 13:
                                editor.saveEditState();
                                float highFactor = MathTables2.dbToLinear(3.0f);
                                result = SampleEffects.amplifyClip(editor.currentSample, editor.getStartPos(), editor.getEndPos(), highFactor, listener);
                                break;
                            case 14:
                                editor.saveEditState();
                                float minusOneDb = MathTables2.dbToLinear(-1.0f);
                                result = SampleEffects.amplifyClip(editor.currentSample, editor.getStartPos(), editor.getEndPos(), minusOneDb, listener);
                                break;
                            case 15:
                                editor.saveEditState();
                                float plusOneDb = MathTables2.dbToLinear(1.0f);
                                result = SampleEffects.amplifyClip(editor.currentSample, editor.getStartPos(), editor.getEndPos(), plusOneDb, listener);
                                break;
                            case 16:
                                editor.saveEditState();
                                result = SampleEffects.removeDcOffset(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 17:
                                editor.saveEditState();
                                result = SampleEffects.normalizePeak(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 18:
                                editor.saveEditState();
                                result = SampleEffects.normalizeChannels(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 19:
                                editor.saveEditState();
                                result = SampleEffects.fadeIn(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 20:
                                editor.saveEditState();
                                result = SampleEffects.fadeOut(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 21:
                                editor.saveEditState();
                                result = SampleEffects.interpolateRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 22:
                                editor.saveEditState();
                                result = SampleEffects.reverseRange(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 23:
                                editor.saveEditState();
                                result = SampleEffects.invertPolarity(editor.currentSample, editor.getStartPos(), editor.getEndPos(), listener);
                                break;
                            case 24:
                                editor.saveEditState();
                                float lowDbLimit = MathTables2.dbToLinear(SampleEditor.sLowDbLimit);
                                result = SampleEffects.limitDynamics(editor.currentSample, editor.getStartPos(), editor.getEndPos(), lowDbLimit, listener);
                                break;
                            case 25:
                                editor.saveEditState();
                                float fadeThresholdDb = MathTables2.dbToLinear(SampleEditor.sFadeThresholdDb);
                                result = SampleEffects.limitDynamics(editor.currentSample, editor.getStartPos(), editor.getEndPos(), fadeThresholdDb, listener);
                                break;
                            case 26:
                                float timePitchStep = editParam;
                                int timeStart = editor.getStartPos();
                                int timeEnd = editor.getEndPos();
                                result = SampleEffects.timeStretch(editor.currentSample, timeStart, timeEnd, 1.0d, timePitchStep, listener);
                                // The selection is kept as it was, because with a time factor of
                                // 1.0 the range keeps its bounds.
                                editor.setPendingState(timeStart, timeEnd, timeStart, editor.editMode);
                                break;
                            case 27:
                                float pitchRatio = editParam;
                                int pitchStart = editor.getStartPos();
                                int pitchEnd = editor.getEndPos();
                                // The time factor is the ratio and the pitch factor is its
                                // inverse. This differs from case 26, which keeps time at 1.0 and
                                // uses the parameter as the pitch step.
                                result = SampleEffects.timeStretch(editor.currentSample, pitchStart, pitchEnd, (double) pitchRatio, 1.0f / pitchRatio, listener);
                                // The end position is inclusive, so the span is end + 1 - start
                                // frames. With start 100 and end 199 that span is 100 frames. At
                                // ratio 2.0, if roundQuotient gives 50, the new end is 50 + 100 -
                                // 1 = 149.
                                int targetEnd = (SampleEffects.roundQuotient((pitchEnd + 1) - pitchStart, (double) pitchRatio) + pitchStart) - 1;
                                editor.setPendingState(pitchStart, targetEnd, pitchStart, editor.editMode);
                                break;
                        }
                        // Checked after the edit, so an editor that was empty before a paste also
                        // saves its markers.
                        if (editor.hasSample()) {
                            editor.saveMarkers();
                        }
                        android.os.Message message = new android.os.Message();
                        message.obj = result;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        // Configuration errors have their own handling path, while all other
                        // errors are reported as a failed edit.
                        boolean settingsError = e instanceof ConfigurationException;
                        if (settingsError) {
                            handleEditError();
                        } else {
                            sendErrorMessage("Unable to edit Sample!", e);
                        }
                        android.os.Message message = new android.os.Message();
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                } catch (Throwable t) {
                    android.os.Message message = new android.os.Message();
                    message.obj = result;
                    handler.sendMessage(message);
                    throw t;
                }
            }
        });
    }

}
