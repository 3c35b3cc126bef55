package unnamed;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.jalvilix.android.common.view.CustomButton;

import java.lang.ref.WeakReference;

/**
 * Base for the sample editor screen. Message handlers, option dialogs and the button wiring for
 * its menu sections live here; subclasses supply onUriPicked.
 */
public abstract class SampleEditorBase extends MenuScreen {
    public SampleEditor patternPanel;

    /**
     * Handles the result of an edit. It holds the screen and the loader only weakly, so a queued
     * message does not keep either alive; if either has been collected, the message is dropped.
     */
    public static class EditResultHandler extends MessageHandlerBase {
        public final WeakReference ownerRef;
        public final WeakReference loaderRef;

        public EditResultHandler(SampleEditorBase activity, SampleEditor loader) {
            this.ownerRef = new WeakReference(activity);
            this.loaderRef = new WeakReference(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            SampleEditorBase activity = (SampleEditorBase) this.ownerRef.get();
            SampleEditor loader = (SampleEditor) this.loaderRef.get();
            if (activity != null && loader != null) {
                SampleBuffer sampleBuffer = (SampleBuffer) msg.obj;
                // A null buffer ends the operation without saving. All three overlays are closed
                // so none stays on screen.
                if (sampleBuffer == null) {
                    activity.dismissExportDialog();
                    activity.dismissSaveDialog();
                    activity.progressOverlay.dismiss();
                    return;
                }
                // With a sample already open, the result goes to its default path. Otherwise a new
                // path is used, keeping the loader's anchor and last play positions.
                if (loader.hasSample()) {
                    activity.saveSampleToDefaultPath(sampleBuffer);
                } else {
                    activity.saveSample(sampleBuffer, loader.getNewSamplePath(), loader.anchorPos, loader.lastPlayPos, false, true);
                }
            }
        }
    }

    /**
     * Opens the sound set import dialog for a Mixer sent in obj, with arg1 as the slot. The
     * instanceof test also drops messages whose obj is null or of another type.
     */
    public static class PatternHandler extends MessageHandlerBase {
        public final WeakReference activityRef;

        public PatternHandler(SampleEditorBase activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SampleEditorBase activity = (SampleEditorBase) this.activityRef.get();
            if (activity != null && (msg.obj instanceof Mixer)) {
                activity.showSoundSetImportDialog((Mixer) msg.obj, msg.arg1);
            }
        }
    }

    /**
     * Shows the clip list for a PatternInfo sent in obj. Other payloads, and messages arriving
     * after the screen is collected, are ignored.
     */
    public static class MidiHandler extends MessageHandlerBase {
        public final WeakReference handlerOwner;

        public MidiHandler(SampleEditorBase activity) {
            this.handlerOwner = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SampleEditorBase activity = (SampleEditorBase) this.handlerOwner.get();
            if (activity != null && (msg.obj instanceof PatternInfo)) {
                activity.showClipList((PatternInfo) msg.obj);
            }
        }
    }

    /**
     * Unpacks an ImportRequest into selectBouncedSample. The argument order there must match the
     * field meanings set by the sender.
     */
    public static class ImportResultHandler extends MessageHandlerBase {
        public final WeakReference handlerOwner;

        public ImportResultHandler(SampleEditorBase activity) {
            this.handlerOwner = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SampleEditorBase activity = (SampleEditorBase) this.handlerOwner.get();
            if (activity != null && (msg.obj instanceof ImportRequest)) {
                ImportRequest request = (ImportRequest) msg.obj;
                activity.selectBouncedSample(request.pattern.name, request.pattern.description, request.index, request.leftMap, request.patternIndices, request.bank, request.count);
            }
        }
    }

    /**
     * Message payload for ImportResultHandler; only this handler reads it in the code here.
     */
    public static class ImportRequest {
        public int bank;
        public int count;
        public int index;
        public int[] leftMap;
        public AudioExporter.ExportSettings pattern;
        public int[] patternIndices;
    }

    /**
     * Runs an ActionRequest. With replaceExisting set, it never loads a file: the progress overlay
     * is closed and the request ends in one of the two dialogs below.
     */
    public static class ActionHandler extends MessageHandlerBase {
        public final WeakReference ownerRef;

        public ActionHandler(SampleEditorBase activity) {
            this.ownerRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SampleEditorBase activity = (SampleEditorBase) this.ownerRef.get();
            if (activity != null && (msg.obj instanceof ActionRequest)) {
                ActionRequest request = (ActionRequest) msg.obj;
                if (request.replaceExisting) {
                    activity.progressOverlay.dismiss();
                    // A value of 0 only closes the overwrite dialog. Any other value asks for
                    // confirmation to clear that slot.
                    if (request.value == 0) {
                        activity.dismissOverwriteDialog();
                        return;
                    } else {
                        activity.confirmClearSlot(request.name, request.value, request.action);
                        return;
                    }
                }
                // This is reached only when replaceExisting is false. The second argument is
                // always false here.
                activity.loadSampleFromFile(request.name, false, request.keepState);
            }
        }
    }

    /**
     * Message payload for ActionHandler. value and action are read only when replaceExisting is
     * true, and keepState only when it is false.
     */
    public static class ActionRequest {
        public int action;
        public boolean keepState;
        public String name;
        public boolean replaceExisting;
        public int value;
    }

    public static class PendingLoad {
        public SampleBuffer first;
        public SampleEntry entry;
    }

    /**
     * Supplies a value with its bounds, formatting and stepping. adjust returns the value after
     * applying delta, and getMin and getMax give its range.
     */
    public interface ValueSource {
        void apply(int index, int value);

        String format(int value);

        int adjust(int value, int delta);

        void select(int index);

        int getMin();

        int getMax();

        int getValue();
    }

    public ControlPanel3 actionHandler;
    public Dialog confirmDialog = null;
    public Dialog patternDialog = null;
    public PatternCopyDialog copyDialog;
    public Callback pendingCallback;
    public static boolean locked = false;

    /**
     * Handles a picked Uri for request code i. The return value reports whether the subclass
     * handled it.
     */
    public abstract boolean onUriPicked(Uri uri, int i);

    /**
     * The apply checkbox starts checked. Its state is read only when OK is pressed, so cancelling
     * leaves the mapping untouched.
     */
    public void showApplyDialog(final int[] leftMap, final int[] patternIndices) {
        Resources r = getResources();
        View layout = LayoutInflater.from(this.activity3).inflate(ResourceIds13.applyMappingLayout, null);
        final CheckBox applyCheck = (CheckBox) layout.findViewById(ResourceIds11.applyCheck);
        applyCheck.setChecked(true);
        new DialogBuilder(this.activity3).setTitle(r.getString(ResourceIds.applyMappingTitle)).setView(layout).setPositiveButton(r.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean applyBounce = applyCheck.isChecked();
                SampleEditorBase.this.chooseMidiMapping(leftMap, patternIndices, applyBounce);
            }
        }).setNegativeButton(r.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Shows which parts of a sound set to apply to slot index. If the slot has unsaved changes,
     * the user is asked first, and confirming re-enters this method with loadConfirmed true, so
     * that check runs at most once.
     */
    public void showSoundSetDialog(final int index, final boolean loadConfirmed) {
        Resources r = getResources();
        View layout = LayoutInflater.from(this.activity3).inflate(ResourceIds13.soundSetOptionsLayout, null);
        DialogScreenController.applyFrameBackground(layout.findViewById(ResourceIds11.optionsFrameTop));
        View row2 = layout.findViewById(ResourceIds11.optionsFrameExtra);
        DialogScreenController.applyFrameBackground(row2);
        DialogScreenController.applyFrameBackground(layout.findViewById(ResourceIds11.optionsFrameBottom));
        ((TextView) layout.findViewById(ResourceIds11.optionsTitle)).setText(r.getString(ResourceIds.soundSetOptionsTitle));
        // Default flags seed every checkbox. The same object is filled back in on OK and becomes
        // the set's listener.
        final BaseToggleState flags = new BaseToggleState(true);
        final CheckBox checkA = (CheckBox) layout.findViewById(ResourceIds11.flagACheck);
        checkA.setChecked(flags.flagA);
        final CheckBox checkB = (CheckBox) layout.findViewById(ResourceIds11.flagBCheck);
        checkB.setChecked(flags.flagB);
        // Checkbox names do not follow flag names: checkC holds flagD through checkG holding
        // flagH, and checkJ holds flagC. The write-back on OK must use the same pairing.
        final CheckBox checkC = (CheckBox) layout.findViewById(ResourceIds11.flagDCheck);
        checkC.setChecked(flags.flagD);
        final CheckBox checkD = (CheckBox) layout.findViewById(ResourceIds11.flagECheck);
        checkD.setChecked(flags.flagE);
        final CheckBox checkE = (CheckBox) layout.findViewById(ResourceIds11.flagFCheck);
        final CheckBox checkF = (CheckBox) layout.findViewById(ResourceIds11.flagGCheck);
        final CheckBox checkG = (CheckBox) layout.findViewById(ResourceIds11.flagHCheck);
        // On tier 2 devices these three options are forced off and disabled, and their row is
        // hidden (8 is View.GONE). Select all and select none skip disabled boxes, so these stay
        // off.
        if (AudioDeviceState.isTier2()) {
            checkE.setChecked(false);
            checkE.setEnabled(false);
            checkF.setChecked(false);
            checkF.setEnabled(false);
            checkG.setChecked(false);
            checkG.setEnabled(false);
            row2.setVisibility(8);
        } else {
            checkE.setChecked(flags.flagF);
            checkF.setChecked(flags.flagG);
            checkG.setChecked(flags.flagH);
        }
        final CheckBox checkH = (CheckBox) layout.findViewById(ResourceIds11.flagICheck);
        checkH.setChecked(flags.flagI);
        final CheckBox checkI = (CheckBox) layout.findViewById(ResourceIds11.flagJCheck);
        checkI.setChecked(flags.flagJ);
        final CheckBox checkJ = (CheckBox) layout.findViewById(ResourceIds11.flagCCheck);
        checkJ.setChecked(flags.flagC);
        // Touches only enabled boxes, so options disabled for the device are never turned on.
        layout.findViewById(ResourceIds11.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkA.isEnabled()) {
                    checkA.setChecked(true);
                }
                if (checkB.isEnabled()) {
                    checkB.setChecked(true);
                }
                if (checkC.isEnabled()) {
                    checkC.setChecked(true);
                }
                if (checkD.isEnabled()) {
                    checkD.setChecked(true);
                }
                if (checkE.isEnabled()) {
                    checkE.setChecked(true);
                }
                if (checkF.isEnabled()) {
                    checkF.setChecked(true);
                }
                if (checkG.isEnabled()) {
                    checkG.setChecked(true);
                }
                if (checkH.isEnabled()) {
                    checkH.setChecked(true);
                }
                if (checkI.isEnabled()) {
                    checkI.setChecked(true);
                }
                if (checkJ.isEnabled()) {
                    checkJ.setChecked(true);
                }
            }
        });
        // Like select all, disabled boxes keep their forced state.
        layout.findViewById(ResourceIds11.selectNoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkA.isEnabled()) {
                    checkA.setChecked(false);
                }
                if (checkB.isEnabled()) {
                    checkB.setChecked(false);
                }
                if (checkC.isEnabled()) {
                    checkC.setChecked(false);
                }
                if (checkD.isEnabled()) {
                    checkD.setChecked(false);
                }
                if (checkE.isEnabled()) {
                    checkE.setChecked(false);
                }
                if (checkF.isEnabled()) {
                    checkF.setChecked(false);
                }
                if (checkG.isEnabled()) {
                    checkG.setChecked(false);
                }
                if (checkH.isEnabled()) {
                    checkH.setChecked(false);
                }
                if (checkI.isEnabled()) {
                    checkI.setChecked(false);
                }
                if (checkJ.isEnabled()) {
                    checkJ.setChecked(false);
                }
            }
        });
        final Mixer snapshot = this.parameterPanel.getPatternOrCurrent(index, true);
        String prefix = DialogScreenController.hexOf(index);
        // The hex slot prefix appears in the title only on tier 0 only devices; otherwise the
        // title starts with the folder label.
        String slotLabel = AudioDeviceState.isTier0Only() ? prefix + ": " : "";
        // Checked before the options dialog is built into a window. Declining leaves the slot and
        // its unsaved changes as they were.
        if (!loadConfirmed && SampleSetUtils.hasChanges(snapshot)) {
            new DialogBuilder(this.activity3).setTitle(r.getString(ResourceIds.unsavedChangesTitle)).setMessage(r.getString(ResourceIds.unsavedChangesMessage, "Sound\u00a0Set")).setPositiveButton(r.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SampleEditorBase.this.showSoundSetDialog(index, true);
                }
            }).setNegativeButton(r.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
            return;
        }
        new DialogBuilder(this.activity3).setTitle(slotLabel + r.getString(ResourceIds.folderTitle, SampleFiles.getFolderLabelOpt(2, loadConfirmed), "")).setView(layout).setPositiveButton(r.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                flags.flagA = checkA.isChecked();
                flags.flagB = checkB.isChecked();
                flags.flagD = checkC.isChecked();
                flags.flagE = checkD.isChecked();
                flags.flagF = checkE.isChecked();
                flags.flagG = checkF.isChecked();
                flags.flagH = checkG.isChecked();
                flags.flagI = checkH.isChecked();
                flags.flagJ = checkI.isChecked();
                flags.flagC = checkJ.isChecked();
                // Syncs only when the chosen set is the pattern currently loaded. A set fetched
                // for another slot is passed on as is.
                if (snapshot == SampleEditorBase.this.parameterPanel.getCurrentPattern()) {
                    snapshot.syncAll();
                }
                // The listener must carry the chosen flags before applySoundSet runs, since that
                // path leads to renaming and applying the set.
                snapshot.listener = flags;
                SampleEditorBase.this.applySoundSet(snapshot, index, loadConfirmed);
            }
        }).setNegativeButton(r.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Both branches end in promptRenameSet with the same arguments. The isolated storage notice is
     * only inserted in front when required.
     */
    public void applySoundSet(final Mixer set, final int index, final boolean loadConfirmed) {
        if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity3)) {
            IsolatedStorageHelper.showSaveIsolatedDialogNamed(this.activity3, 2, AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(index) + ": " : null, new Callback() {
                @Override
                public void call() {
                    SampleEditorBase.this.promptRenameSet(set, index, loadConfirmed);
                }
            });
        } else {
            promptRenameSet(set, index, loadConfirmed);
        }
    }

    /**
     * Wires the copy buttons for one slot. If copyDialog is null at click time, the
     * NullPointerException is caught and the click does nothing.
     */
    public void bindSlotCopyButtons(View sectionView, final int slot) {
        DialogScreenController.applyFrameBackground(sectionView.findViewById(ResourceIds11.sectionFrame));
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.openWithModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SampleEditorBase.this.copyDialog.openWithMode(slot, 3);
                } catch (NullPointerException e) {
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.openButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SampleEditorBase.this.copyDialog.open(slot);
                } catch (NullPointerException e) {
                }
            }
        });
    }

    public void setPendingCallback(Callback callback) {
        this.pendingCallback = callback;
    }

    /**
     * Every action button needs isNotUnder13Status. Without it, the not-available prompt is shown
     * instead of the action.
     */
    public void bindActionButtons(View sectionView) {
        DialogScreenController.applyFrameBackground(sectionView.findViewById(ResourceIds11.sectionFrame));
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.playbackMode23Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgeSignalsHelper.isNotUnder13Status()) {
                    SampleEditorBase.this.setPlaybackMode(23);
                } else {
                    SampleEditorBase.this.showInstallPrompt(ResourceIds.notAvailableMessage);
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.playbackMode8Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgeSignalsHelper.isNotUnder13Status()) {
                    SampleEditorBase.this.setPlaybackMode(8);
                } else {
                    SampleEditorBase.this.showInstallPrompt(ResourceIds.notAvailableMessage);
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.playbackMode14Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgeSignalsHelper.isNotUnder13Status()) {
                    SampleEditorBase.this.setPlaybackMode(14);
                } else {
                    SampleEditorBase.this.showInstallPrompt(ResourceIds.notAvailableMessage);
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.loopMode8Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgeSignalsHelper.isNotUnder13Status()) {
                    SampleEditorBase.this.setLoopMode(8);
                } else {
                    SampleEditorBase.this.showInstallPrompt(ResourceIds.notAvailableMessage);
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.loopMode14Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgeSignalsHelper.isNotUnder13Status()) {
                    SampleEditorBase.this.setLoopMode(14);
                } else {
                    SampleEditorBase.this.showInstallPrompt(ResourceIds.notAvailableMessage);
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgeSignalsHelper.isNotUnder13Status()) {
                    // Users who fail the adult check get the share offer dialog. Others share
                    // directly with the "shrmnu" tag.
                    if (AgeSignalsHelper.isNotAdultCheck()) {
                        SampleEditorBase.this.showShareOfferDialog(true);
                    } else {
                        SampleEditorBase.this.shareApp("shrmnu");
                    }
                } else {
                    SampleEditorBase.this.showInstallPrompt(ResourceIds.notAvailableMessage);
                }
            }
        });
        // The store link is wired only when age signals are enabled; otherwise the button is just
        // prepared.
        if (AgeSignalsHelper.isEnabled()) {
            DialogScreenController.findCustomButton(sectionView, ResourceIds11.storeLinkButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Resources r = SampleEditorBase.this.activity3.getResources();
                    Dialogs.showRetryPrompt(SampleEditorBase.this.activity3, new Callback() {
                        @Override
                        public void call() {
                            try {
                                String packageName = SampleEditorBase.this.getAppPackage();
                                // The target is the store URL prefix resource followed by this
                                // app's package name. If no activity can handle the intent, the
                                // click silently does nothing.
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW", Uri.parse(r.getString(ResourceIds.storeUrlPrefix) + packageName));
                                SampleEditorBase.relayIntentOne(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    });
                }
            });
        } else {
            DialogScreenController.prepareCustomButton(sectionView, ResourceIds11.storeLinkButton);
        }
    }

    /**
     * Wires the sample edit buttons, each passing a fixed operation code to applyEditOperation.
     */
    public void bindSampleButtons(View sectionView) {
        DialogScreenController.applyFrameBackground(sectionView.findViewById(ResourceIds11.sectionFrame));
        Resources r = getResources();
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp17Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(17);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp18Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(18);
            }
        });
        CustomButton attackDecButton = DialogScreenController.findCustomButton(sectionView, ResourceIds11.attackDecButton);
        // The attack buttons show a step of 1 and the decay buttons below show 3. These are label
        // arguments only; the step applied comes from the operation code.
        Object[] incArgs1 = new Object[1];
        Object[] decArgs1 = new Object[1];
        decArgs1[0] = 1;
        incArgs1[0] = 1;
        attackDecButton.setText(r.getString(ResourceIds.decLabel, decArgs1));
        attackDecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(14);
            }
        });
        CustomButton attackIncButton = DialogScreenController.findCustomButton(sectionView, ResourceIds11.attackIncButton);
        attackIncButton.setText(r.getString(ResourceIds.incLabel, incArgs1));
        attackIncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(15);
            }
        });
        CustomButton decayDecButton = DialogScreenController.findCustomButton(sectionView, ResourceIds11.decayDecButton);
        Object[] incArgs3 = new Object[1];
        Object[] decArgs3 = new Object[1];
        decArgs3[0] = 3;
        incArgs3[0] = 3;
        decayDecButton.setText(r.getString(ResourceIds.decLabel, decArgs3));
        decayDecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(12);
            }
        });
        CustomButton decayIncButton = DialogScreenController.findCustomButton(sectionView, ResourceIds11.decayIncButton);
        decayIncButton.setText(r.getString(ResourceIds.incLabel, incArgs3));
        decayIncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(13);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp16Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(16);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp19Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(19);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp20Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(20);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp21Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(21);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp22Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(22);
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.editOp23Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SampleEditorBase.this.applyEditOperation(23);
            }
        });
    }

    /**
     * The panel is released before its field is cleared, so release still runs on a live
     * reference. The slider binding is cleared last.
     */
    public void releaseLoaders() {
        this.actionHandler = null;
        if (this.patternPanel != null) {
            this.patternPanel.release();
        }
        this.patternPanel = null;
        this.parameterPanel.clearSliderBinding();
    }

    /**
     * Loads the file at path into slot index on a background thread. kind 1 targets a track, kind
     * 2 a MIDI note row, and kind 0 does nothing and leaves the overlay untouched.
     */
    public void loadSavedSample(final String path, final int kind, final int index) {
        if (kind != 0) {
            UpdateAdapter progressCallback = new UpdateAdapter() {
                @Override
                public void onCompleted() {
                    SampleEditorBase.this.progressOverlay.setState(1);
                }

                @Override
                public void onProgressUpdate(int progress) {
                    SampleEditorBase.this.progressOverlay.setProgress(progress);
                }
            };
            // Progress arrives as 0 to 100 through progressCallback; completion switches the
            // overlay to state 1.
            SampleEditorBase.this.progressOverlay.setMax(100);
            ThreadUtils.startThreadWithPriority(3, new Runnable() {
                @Override
                public void run() {
                    try {
                        TrackStateBase track;
                        boolean needsAdd = true;
                        if (kind == 1) {
                            track = SampleEditorBase.this.parameterPanel.getCurrentPattern().tracks[index];
                            // State is cleared before the snapshot loads, and the track is marked
                            // loaded only after a successful load.
                            track.clearState();
                            track.loadSnapshotWithTs(SampleLibrary.loadFromFile(path), progressCallback);
                            track.markLoaded();
                            SampleEditorBase.this.parameterPanel.markDirty();
                            SampleEditorBase.this.parameterPanel.refreshAll();
                            SampleEditorBase.this.parameterPanel.setCurrentSlot(index);
                        } else if (kind == 2) {
                            NoteGridEditor midiCh = SampleEditorBase.this.parameterPanel.getCurrentPattern().midiTracks[index];
                            // The row is appended when it equals the list size. For example, with
                            // 4 elements, row 4 adds a new event and row 2 reuses element 2.
                            int seg = SampleEditorBase.this.parameterPanel.currentPage;
                            int note = SampleEditorBase.this.parameterPanel.rowCount;
                            ElementList list = midiCh.buffers[seg];
                            if (note != list.size) {
                                needsAdd = false;
                            }
                            // A row past the end of the list gets a new event; otherwise the existing one is reused
                            MidiNoteBinding event = needsAdd ? midiCh.addEvent(seg) : ((MidiNoteBinding[]) list.elements)[note];
                            event.crossfadeReversedTo(SampleLibrary.loadFromFile(path), progressCallback);
                            // A freshly added event is discarded after the crossfade. The pending
                            // data is then taken from the element stored at the row index.
                            if (needsAdd) {
                                event.discard();
                            }
                            ((MidiNoteBinding[]) midiCh.buffers[seg].elements)[note].takePending();
                            SampleEditorBase.this.parameterPanel.markDirty();
                            SampleEditorBase.this.parameterPanel.updateSelectionState();
                            SampleEditorBase.this.parameterPanel.refreshSelectedItem();
                        }
                        System.gc();
                        System.gc();
                    } catch (Exception e) {
                        SampleEditorBase.this.sendErrorMessage("Unable to select saved sample!", e);
                    } finally {
                        SampleEditorBase.this.progressOverlay.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Saves the pattern set right away, or after the isolated storage notice when one is required.
     * Both paths pass loadConfirmed unchanged.
     */
    public void runAfterAdCheck(final boolean loadConfirmed) {
        if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity3)) {
            IsolatedStorageHelper.showSaveIsolatedDialog(this.activity3, 1, new Callback() {
                @Override
                public void call() {
                    SampleEditorBase.this.savePatternSet(loadConfirmed);
                }
            });
            return;
        }
        savePatternSet(loadConfirmed);
    }
}
