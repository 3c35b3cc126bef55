package unnamed;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Shared base for editors that load Samples, Sound Sets and Presets from files and import Sound
 * Set parts into a pattern. Subclasses supply display, edit mode and editor open/close.
 */
public abstract class SampleEditorBase extends BaseEditor {

    /**
     * Static, so it is shared by all instances. It is set to the chosen category each time a
     * Sample is picked in the load dialog.
     */
    public static String lastCategory = null;
    public static String lastSavedName = null;

    public Callback pendingAction;
    public String pendingPath;
    public CaptureController actionHandler;

    public Thread workerThread = null;
    /**
     * Set only by cancelPendingEdit, and only while workerThread is non-null. The worker has to
     * poll it, because nothing here interrupts the thread.
     */
    public boolean cancelRequested = false;

    public Dialog controlDialog = null;
    public Dialog shareDialog = null;
    public Dialog patternDialog = null;
    public Dialog confirmDialog = null;
    /**
     * Reopens the pattern picker each time the managed popup completes.
     */
    public final ManagedPopup.DialogHost refreshListener = new ManagedPopup.DialogHost() {
        @Override
        public void onComplete() {
            showPatternPicker();
        }
    };
    public Dialog confirmDialog2 = null;
    public int currentPage = -1;

    public SequenceStore loadTask;
    public BankStore bankStore;
    public SongStore deleteTask;
    public PatternCopyDialog activityHelper;
    public RenameTask importTask;
    public MixerPanel effectTab;

    public static class ImportRequest {

        public Recorder.SampleData sample;
        public int index;
        public int[] patternIndices;
        public int[] leftMap;
        public int bank;
        public int count;
    }

    /**
     * Previews a Sample on a drum track. A muted track is unmuted first so previews can be heard.
     * Picking a file commits the Sample and leaves the track unmuted. Cancelling restores the old
     * Sample and re-mutes the track only if it was muted before.
     */
    public void showSampleLoadDialog(final int finalTrack, final int type, final boolean useDialog) {
        final Resources res = resources();

        // The track is unmuted while a Sample is chosen; cancelling mutes it again
        final SamplePack entity = engine.getCurrentBoard().drumTracks[finalTrack];
        // Remembers the mute state from before the dialog, so that cancel puts back exactly that
        // state.
        final boolean sampleEdited = entity.muted;
        if (sampleEdited) {
            entity.muted = false;
            engine.updateMuteStates();
        }

        // The unmute above runs before this branch. The external picker path therefore returns
        // with the track unmuted, and the track index travels in the bundle under request code
        // 122.
        if (useDialog) {
            Bundle bundle = new Bundle();
            bundle.putInt("drumTrackIndex", finalTrack);

            openFilePickerWithBundle(122, type, bundle);
            return;
        }

        final String trackName = UiUtils.drumTrackName(finalTrack) + ": ";

        InputDialog dialog = new InputDialog(context, 1)
                .setFileType(type)
                .setTitlePrefix(trackName)
                .setShowAll(type == 5)
                .setOnRestoreListener(new LoadCancelListener(type, entity, finalTrack))
                .setOnFileSelected(new InputDialog.ValueListener() {
                    @Override
                    public void onValue(String category) {
                        // Dialogs are closed before the commit, so nothing is still previewing
                        // while the Sample is replaced.
                        dismissAllDialogs();

                        // commitSample keeps the previewed Sample. The track and mute states are
                        // then pushed to the engine because the track may have been unmuted above.
                        entity.commitSample();
                        engine.updateDrumTrack(finalTrack);
                        engine.updateMuteStates();

                        lastCategory = category;
                        engine.setModified();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // If restoreSample throws, the re-mute below is skipped and only the error
                        // is shown.
                        try {
                            entity.restoreSample();

                            if (sampleEdited) {
                                entity.muted = true;
                                engine.updateMuteStates();
                            }
                        } catch (RuntimeException e) {
                            showError("Unable to restore the original Sample!", e);
                        }
                    }
                }).setPreviewControls(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 127 is the largest value a signed byte can hold.
                        engine.playDrum(finalTrack, (byte) 127, false);
                    }
                }, new InputDialog.PreviewToggleCallback() {
                    @Override
                    public void onToggle(boolean enabled) {
                        engine.setPreviewPlaying(enabled);
                    }
                });

        if (DeviceCheck.hasExternalBrowser()) {
            dialog.setExtraButton(res.getString(StringIds.openExternal), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenExternal();
                }
            });
        }

        dialog.show();
    }

    /**
     * Resets one channel. Its effect slots are reset only while preview is enabled, and
     * board-level routing and effects only in single-channel mode. Every panel is refreshed
     * afterwards so the UI matches the reset state.
     */
    public void resetTrackSettings(int track) {
        Channel channel = engine.getCurrentBoard().channels[track];

        channel.reset(track);

        // Reset Effect parameters
        if (isPreviewEnabled()) {
            for (int i = 0; i < channel.effects.length; i++) {
                ((EffectSlot) channel.effects[i]).reset(i, track);
            }
        }

        // Reset Master Settings
        if (isSingleChannelMode()) {
            Board mainBoard = engine.getCurrentBoard();

            mainBoard.effectRouting.reset();
            mainBoard.masterRouting.reset();

            for (int i = 0; i < mainBoard.masterEffects.length; i++) {
                // Board-level slots take -1 in place of a track index, as everywhere in this file.
                mainBoard.masterEffects[i].reset(i, -1);
            }

            for (int i = 0; i < mainBoard.effects.length; i++) {
                mainBoard.effects[i].reset(i, -1);
            }
        }

        engine.updateChannelStrip();
        engine.updateTrackSelection();
        engine.updateVolumeFaders();
        engine.updateEffectButtons();
        engine.updateChannelEffects();
        engine.updateMasterEffects();
        engine.updateSendEffects();
        engine.updateSynthPanel();
        engine.updateEnvelopePanel();
        engine.updateFilterPanel();
        engine.updateLfoPanel();
        engine.updateModPanel();
        engine.updateOscPanel();
        engine.updateKeyboardPanel();
        engine.updateSequencerPanel();
        engine.refreshEffectRack(true, 1);
        engine.refreshMixer(1);
        engine.refreshMasterRack(1);
    }

    /**
     * Loads a board and normalises its path. A file outside the edition's default folder (7, 6 or
     * 0) gets a new path in that folder built from its name. A file from the database folder loses
     * both name and path.
     */
    public Board openSoundSet(String path, LoadListener listener) {
        Board board = FileUtils.loadBoard(path, listener);

        // Initialize path and file name
        int resourceId;

        if (DeviceCapabilities.isDrumEdition()) {
            resourceId = 7;
        } else if (DeviceCapabilities.isLiteEdition()) {
            resourceId = 6;
        } else {
            resourceId = 0;
        }

        // This is a plain string prefix test, so any path that begins with the folder string
        // counts as inside it.
        if (!path.startsWith(FileUtils.getDirectory(resourceId))) {
            board.path = null;

            assignSoundSetPaths(board, board.name);
        }

        // Checked last, so database files end with a null name and path even after the relocation
        // above.
        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Database file?
            board.name = null;
            board.path = null;
        }

        return board;
    }

    public abstract void updateDisplay(int index, boolean animate, int page, boolean force);

    /**
     * Storage permission is checked only for the in-app dialog. The external picker path skips it.
     * Both paths open the dialog with type 5, which also turns on show-all.
     */
    public void confirmThenLoadSample(final int track, final boolean useDialog) {
        if (!useDialog && PermissionHelper.isPermissionNeeded(context, 1)) {
            PermissionHelper.requestPermission(context, 5, UiUtils.drumTrackName(track) + ": ", 1,
                    new Callback() {
                        @Override
                        public void call() {
                            showSampleLoadDialog(track, 5, useDialog);
                        }
                    });
            return;
        }
        showSampleLoadDialog(track, 5, useDialog);
    }

    public void cancelPendingEdit() {
        if (workerThread != null) {
            cancelRequested = true;
        }
    }

    /**
     * Loads a Sample bank from folder 1. A bank outside that folder gets the path folder 1 + name
     * + extension 1, for example name "Kick" becomes "Kick" plus that extension in folder 1. A
     * null name gives a file name that starts with "null". Database files end with a null name and
     * path.
     */
    public SaveResult openSample(String path, LoadListener listener) {
        SaveResult sample = FileUtils.loadSampleBank(path, listener);

        // Initialize Sound Bank path and file name
        if (!path.startsWith(FileUtils.getDirectory(1))) {
            sample.path = null;
        }

        if (sample.path == null) {
            sample.path = FileUtils.buildPath(FileUtils.getDirectory(1), sample.name + FileUtils.getExtension(1));
        }

        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Sample Database file?
            sample.name = null;
            sample.path = null;
        }

        return sample;
    }

    public abstract void setEditMode(boolean enabled);

    public abstract void closeEditor();

    /**
     * Renames a board. Without a path it is placed in the edition's default folder with that
     * folder's extension. With a path it keeps the same parent folder and the same file extension,
     * and only the base name changes.
     */
    public void assignSoundSetPaths(Board board, String name) {
        // Initialize path and file name
        board.name = name;
        String path = board.path;

        if (path == null) {
            int resourceId;

            if (DeviceCapabilities.isDrumEdition()) {
                resourceId = 7;
            } else if (DeviceCapabilities.isLiteEdition()) {
                resourceId = 6;
            } else {
                resourceId = 0;
            }

            board.path = FileUtils.buildPath(FileUtils.getDirectory(resourceId), name + FileUtils.getExtension(resourceId));
            return;
        }

        // board.path is read here before the assignment, so the extension comes from the old path.
        board.path = FileUtils.buildPath(FileUtils.getParentPath(path), name + FileUtils.getFileExtension(board.path));
    }

    /**
     * Same rules as openSample, applied to the Sound Set fields setPath and setName in folder 2.
     */
    public Board openSoundSetFromFile(String path, LoadListener listener) {
        Board board = FileUtils.loadSoundSet(path, listener);

        // Initialize Sound Set path and file name
        if (!path.startsWith(FileUtils.getDirectory(2))) {
            board.setPath = null;
        }

        if (board.setPath == null) {
            board.setPath = FileUtils.buildPath(FileUtils.getDirectory(2), board.setName + FileUtils.getExtension(2));
        }

        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Sound Set Database file?
            board.setName = null;
            board.setPath = null;
        }

        return board;
    }

    /**
     * Lets the user choose which parts of a loaded Sound Set to copy into pattern target. The
     * loaded board is released after a successful load or on cancel. If a copy throws, release is
     * not reached and only the error is shown.
     */
    public void showSoundSetImportDialog(final Board board, final int target) {
        final Resources res = resources();

        // Create Sound Set Options Layout
        View view = LayoutInflater.from(context).inflate(LayoutIds.soundSetImport, null);
        final View soundView = view.findViewById(ViewIds.samplesSection);
        UiUtils.applyFrameBackground(soundView);
        final View patchView = view.findViewById(ViewIds.channelsSection);
        UiUtils.applyFrameBackground(patchView);
        final View fxView = view.findViewById(ViewIds.effectsSection);
        UiUtils.applyFrameBackground(fxView);

        // Init Import Title
        ((TextView) view.findViewById(ViewIds.titleText))
                .setText(res.getString(StringIds.importOptions));

        ContentFlags contents = board.contents;

        // Samples section
        final CheckBox trackBox = findCheckBox(view, ViewIds.samplesCheck, contents.hasSamples);
        final CheckBox settingBox = findCheckBox(view, ViewIds.sampleSettingsCheck, contents.hasSampleSettings);
        final CheckBox karmaBox = findCheckBox(view, ViewIds.sampleMutesCheck,
                contents.hasSamples || contents.hasSampleSettings);
        final CheckBox arpBox = findCheckBox(view, ViewIds.sampleSolosCheck,
                contents.hasSamples || contents.hasSampleSettings);

        // Channels section
        final CheckBox patchBox = findCheckBox(view, ViewIds.channelSettingsCheck,
                DeviceCapabilities.isDrumEdition() ? false : contents.hasChannelSettings);
        final CheckBox fxBox = findCheckBox(view, ViewIds.channelMutesCheck,
                DeviceCapabilities.isDrumEdition() ? false : contents.hasChannelSettings);
        final CheckBox sidechainBox = findCheckBox(view, ViewIds.channelSolosCheck,
                !DeviceCapabilities.isDrumEdition() ? contents.hasChannelSettings : false);

        // Effects section
        final CheckBox effectBox = findCheckBox(view, ViewIds.effectsCheck, contents.hasEffects);
        final CheckBox resourceBox = findCheckBox(view, ViewIds.masterEffectsCheck, contents.hasMasterEffects);
        final CheckBox componentBox = findCheckBox(view, ViewIds.globalsCheck, contents.hasGlobals);

        // Hide sections with nothing to import
        if (!contents.hasSamples && !contents.hasSampleSettings && !contents.hasSampleMutes
                && !contents.hasSampleSolos && !contents.hasGlobals) {
            soundView.setVisibility(View.GONE);
        }

        if (!contents.hasChannelSettings && !contents.hasChannelMutes && !contents.hasChannelSolos) {
            patchView.setVisibility(View.GONE);
        }

        if (!contents.hasEffects && !contents.hasMasterEffects) {
            fxView.setVisibility(View.GONE);
        }

        // Make All Option
        view.findViewById(ViewIds.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only enabled boxes change, so disabled options keep the state findCheckBox gave
                // them.
                if (trackBox.isEnabled()) {
                    trackBox.setChecked(true);
                }

                if (settingBox.isEnabled()) {
                    settingBox.setChecked(true);
                }

                if (karmaBox.isEnabled()) {
                    karmaBox.setChecked(true);
                }

                if (arpBox.isEnabled()) {
                    arpBox.setChecked(true);
                }

                if (patchBox.isEnabled()) {
                    patchBox.setChecked(true);
                }

                if (fxBox.isEnabled()) {
                    fxBox.setChecked(true);
                }

                if (sidechainBox.isEnabled()) {
                    sidechainBox.setChecked(true);
                }

                if (effectBox.isEnabled()) {
                    effectBox.setChecked(true);
                }

                if (resourceBox.isEnabled()) {
                    resourceBox.setChecked(true);
                }

                if (componentBox.isEnabled()) {
                    componentBox.setChecked(true);
                }
            }
        });

        // Make None Option
        view.findViewById(ViewIds.selectNoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackBox.isEnabled()) {
                    trackBox.setChecked(false);
                }

                if (settingBox.isEnabled()) {
                    settingBox.setChecked(false);
                }

                if (karmaBox.isEnabled()) {
                    karmaBox.setChecked(false);
                }

                if (arpBox.isEnabled()) {
                    arpBox.setChecked(false);
                }

                if (patchBox.isEnabled()) {
                    patchBox.setChecked(false);
                }

                if (fxBox.isEnabled()) {
                    fxBox.setChecked(false);
                }

                if (sidechainBox.isEnabled()) {
                    sidechainBox.setChecked(false);
                }

                if (effectBox.isEnabled()) {
                    effectBox.setChecked(false);
                }

                if (resourceBox.isEnabled()) {
                    resourceBox.setChecked(false);
                }

                if (componentBox.isEnabled()) {
                    componentBox.setChecked(false);
                }
            }
        });

        String patternName = UiUtils.patternName(target);

        final Dialog dialog = new ThemedDialogBuilder2(context)
                .setTitle((DeviceCapabilities.showsPatternNames() ? patternName + ": " : "")
                        + res.getString(StringIds.loadFrom,
                        FileUtils.getTypeName(2), "")).setView(view)
                .setPositiveButton(res.getString(StringIds.load), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is selected before its board is fetched. Each copy then tests
                        // whether newBoard is the current board, and if so also updates the live
                        // engine state.
                        selectItem(target);

                        // Switch to target Pattern
                        Board newBoard = engine.getBoard(target, true);

                        newBoard.setName = board.setName;
                        newBoard.setPath = board.setPath;

                        try {
                            // The current board loads the Sample into the engine, while any other
                            // board only stores the source.
                            if (trackBox.isChecked()) {
                                // Loops are sized by newBoard, so board's arrays must be at least
                                // as long. A shorter array throws an index exception, which the
                                // catch below reports.
                                for (int i = 0; i < newBoard.drumTracks.length; i++) {
                                    if (newBoard == engine.getCurrentBoard()) {
                                        newBoard.drumTracks[i].loadSample(board.drumTracks[i].sampleSource, null);
                                    } else {
                                        newBoard.drumTracks[i].setSample(board.drumTracks[i].sampleSource);
                                    }
                                }
                            }

                            if (settingBox.isChecked()) {
                                for (int trackIndex = 0; trackIndex < newBoard.drumTracks.length; trackIndex++) {
                                    // Sample Settings
                                    SamplePack activeTrack = newBoard.drumTracks[trackIndex];
                                    activeTrack.copySettings(board.drumTracks[trackIndex],
                                            newBoard == engine.getCurrentBoard(), trackIndex);

                                    // Effect Settings
                                    for (int slotIndex = 0; slotIndex < activeTrack.effects.length;
                                         slotIndex++) {
                                        ((EffectSlot) activeTrack.effects[slotIndex]).copySettings(
                                                board.drumTracks[trackIndex].effects[slotIndex],
                                                newBoard == engine.getCurrentBoard(), slotIndex, trackIndex);
                                    }
                                }
                            }

                            if (karmaBox.isChecked()) {
                                for (int i = 0; i < newBoard.drumTracks.length; i++) {
                                    newBoard.drumTracks[i].muted = board.drumTracks[i].muted;
                                }
                            }

                            if (arpBox.isChecked()) {
                                for (int i = 0; i < newBoard.drumTracks.length; i++) {
                                    newBoard.drumTracks[i].soloed = board.drumTracks[i].soloed;
                                }
                            }

                            if (patchBox.isChecked()) {
                                for (int trackIndex = 0; trackIndex < newBoard.channels.length; trackIndex++) {
                                    // Channel Settings
                                    Channel activeTrack = newBoard.channels[trackIndex];
                                    activeTrack.copySettings(board.channels[trackIndex],
                                            newBoard == engine.getCurrentBoard(), true, trackIndex);

                                    // Effect Settings
                                    for (int slotIndex = 0; slotIndex < activeTrack.effects.length;
                                         slotIndex++) {
                                        ((EffectSlot) activeTrack.effects[slotIndex]).copySettings(
                                                board.channels[trackIndex].effects[slotIndex],
                                                newBoard == engine.getCurrentBoard(), slotIndex, trackIndex);
                                    }
                                }
                            }

                            if (fxBox.isChecked()) {
                                for (int i = 0; i < newBoard.channels.length; i++) {
                                    newBoard.channels[i].muted = board.channels[i].muted;
                                }
                            }

                            if (sidechainBox.isChecked()) {
                                for (int i = 0; i < newBoard.channels.length; i++) {
                                    newBoard.channels[i].soloed = board.channels[i].soloed;
                                }
                            }

                            if (effectBox.isChecked()) {
                                for (int i = 0; i < newBoard.effects.length; i++) {
                                    newBoard.effects[i].copySettings(board.effects[i],
                                            newBoard == engine.getCurrentBoard(), i, -1);
                                }

                                newBoard.effectRouting.copyFrom(board.effectRouting,
                                        newBoard == engine.getCurrentBoard());
                            }

                            if (resourceBox.isChecked()) {
                                newBoard.masterRouting.copyFrom(board.masterRouting,
                                        newBoard == engine.getCurrentBoard());

                                for (int slotIndex = 0; slotIndex < newBoard.masterEffects.length; slotIndex++) {
                                    newBoard.masterEffects[slotIndex].copySettings(board.masterEffects[slotIndex],
                                            newBoard == engine.getCurrentBoard(), slotIndex, -1);
                                }
                            }

                            if (componentBox.isChecked()) {
                                // These copies are sized by board, so newBoard's flag arrays must
                                // be at least as long as board's.
                                System.arraycopy(board.muteFlags, 0, newBoard.muteFlags, 0, board.muteFlags.length);
                                System.arraycopy(board.soloFlags, 0, newBoard.soloFlags, 0, board.soloFlags.length);
                                System.arraycopy(board.holdFlags, 0, newBoard.holdFlags, 0, board.holdFlags.length);
                                System.arraycopy(board.lockFlags, 0, newBoard.lockFlags, 0, board.lockFlags.length);

                                newBoard.tempo = board.tempo;

                                newBoard.swing = board.swing;
                                newBoard.volume = board.volume;
                                newBoard.transpose = board.transpose;
                            }
                            // Runs once after all copies, so the engine sees the finished board
                            // rather than partial states.
                            if (newBoard == engine.getCurrentBoard()) {
                                engine.applyCurrentBoard();
                            }
                            // The imported board is not used after this point.
                            board.release();

                            engine.setModified();
                        } catch (RuntimeException e) {
                            showError("Unable to load Sound Set '" + board.setName + "'!",
                                    e);
                        }
                    }
                }).setNegativeButton(res.getString(StringIds.cancel), DialogListeners.dismissListener)
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                board.release();
            }
        });

        dialog.show();
    }

    public abstract void openEditor();

    /**
     * Asks for storage access with code 2. On grant, resources are released and the checker is
     * cleared. Dismissing the rationale also clears it. On denial, a dialog offers to open
     * settings.
     */
    public void showRecoveryDialog() {
        final Resources res = resources();

        (permissionChecker = new PermissionChecker(context, 2,
                new Callback() {
                    @Override
                    public void call() {
                        releaseResources();
                        permissionChecker = null;
                    }
                },
                new PermissionChecker.Rationale(res.getString(StringIds.storageAccessTitle),
                        res.getString(StringIds.storageAccessMessage, AppInfo.appName),
                        new Callback() {
                            @Override
                            public void call() {
                                permissionChecker = null;
                            }
                        }),
                new Callback() {
                    @Override
                    public void call() {
                        // This callback keeps permissionChecker set, because the settings button
                        // below calls request() on it again.
                        Resources res = context.getResources();
                        int messageId = DeviceCheck.usesScopedStorage() ? StringIds.storageDeniedMessageScoped
                                : StringIds.storageDeniedMessage;
                        DialogHelper.showYesNo(context,
                                res.getString(StringIds.storageDeniedTitle),
                                res.getString(messageId, AppInfo.appName),
                                true,
                                res.getString(StringIds.settings),
                                new Callback() {
                                    @Override
                                    public void call() {
                                        permissionChecker.request();
                                    }
                                }, null);
                    }
                })).request();
    }

    /**
     * Loads a Sound Set into a pattern. The external picker path passes the pattern index in the
     * bundle under request code 103. The dialog path loads the chosen file asynchronously.
     */
    public void showPatternLoadDialog(int type, final int pattern, final boolean useDialog) {
        final Resources res = resources();

        if (useDialog) {
            Bundle bundle = new Bundle();
            bundle.putInt("patternIndex", pattern);

            openFilePickerWithBundle(103, type, bundle);
            return;
        }

        final String patternName = UiUtils.patternName(pattern);

        InputDialog dialog = new InputDialog(context, 0)
                .setFileType(type)
                .setShowAll(type == 2 ? FileUtils.browseAllFiles : false)
                .setTitlePrefix(DeviceCapabilities.showsPatternNames() ? patternName + ": " : null)
                .setOnFileSelected(new InputDialog.ValueListener() {
                    @Override
                    public void onValue(String path) {
                        loadSoundSetAsync(path, pattern);
                    }
                });

        if (DeviceCheck.hasExternalBrowser()) {
            dialog.setExtraButton(res.getString(StringIds.openExternal), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenExternal();
                }
            });
        }

        dialog.show();
    }

    /**
     * Records a Sample from the microphone on pool 7. The previous capture handler is cancelled
     * before the busy check, so it is cancelled even when the new capture is skipped.
     */
    public void captureSampleFromMic(final Recorder.SampleData sample) {
        if (actionHandler != null) {
            actionHandler.cancel();
        }

        if (ActionFlags.isBusy()) {
            return;
        }

        ThreadPool.execute(7, new Runnable() {
            @Override
            public void run() {
                try {
                    // Free space in megabytes is stored on the Sample before recording starts.
                    sample.freeSpace = StorageUtils.getAvailableMegabytes(context);

                    engine.captureSample(sample);

                    engine.updateRecordButton();
                    // cycleTimer is scheduled only after a successful capture. On failure the
                    // progress display is dismissed instead.
                    scheduleDelayedTask(cycleTimer);
                } catch (Exception e) {
                    showError("Unable to capture Sample from Mic!", e);

                    dismissPendingProgress();
                    engine.updateRecordButton();
                }
            }
        });
    }

    /**
     * Closes each store and sets it to null, so calling this again does nothing.
     */
    @Override
    public void release() {
        if (loadTask != null) {
            loadTask.close();
            loadTask = null;
        }

        if (bankStore != null) {
            bankStore.close();
            bankStore = null;
        }

        if (deleteTask != null) {
            deleteTask.close();
            deleteTask = null;
        }

        if (activityHelper != null) {
            activityHelper.close();
            activityHelper = null;
        }

        if (importTask != null) {
            importTask.close();
            importTask = null;
        }

        if (effectTab != null) {
            effectTab.close();
            effectTab = null;
        }
    }

    /**
     * Loads a synth Preset. Files of type 15 go through the init loader with a fallback Preset.
     * Those files, and any file outside folder 3, get the path folder 3 + sound name + extension
     * 3. Database files end with a null name and path.
     */
    public Preset openPresetFile(String path, boolean setPropertiesOnly, boolean loadPanStyle,
                                 LoadListener listener) {
        boolean fileFromInit = FileUtils.isOfType(path, 15);
        Preset preset = fileFromInit
                ? FileUtils.loadInitPreset(path, FileUtils.buildPath("initsynthpresets:", "Init Sound.gsy"),
                setPropertiesOnly, loadPanStyle, listener)
                : FileUtils.loadPreset(path, setPropertiesOnly, loadPanStyle, listener);

        // Initialize Preset path and file name
        if (!path.startsWith(FileUtils.getDirectory(3)) || fileFromInit) {
            preset.sound.path = null;
        }

        SynthSound sound = preset.sound;
        if (sound.path == null) {
            sound.path = FileUtils.buildPath(FileUtils.getDirectory(3),
                    preset.sound.name + FileUtils.getExtension(3));
        }

        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Preset Database file?
            preset.sound.name = null;
            preset.sound.path = null;
        }

        return preset;
    }
}
