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
import android.view.ViewGroup;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;

import java.lang.ref.WeakReference;

/**
 * Shared base for the sample editor screens. It builds the menu panels and the recording dialog,
 * and runs pattern and pattern-set saves on a background thread. Saves are guarded by
 * tryLock/releaseLock, and dialog state is kept in the public fields below.
 */
public abstract class SampleEditorBase extends BaseEditor {
    public static int clickCounter2 = 0;
    public static PeriodicTimer activePattern = null;
    public static String labelText = null;
    public Dialog confirmDialog = null;
    public DeleteTask activityHelper;
    public PatternDialogs patternDialogs;
    public PatternCopyDialog loadTask;
    public SlotSelectionDialogs deleteTask;
    public Dialog patternDialog = null;
    public Dialog controlDialog = null;
    public Callback callback;
    public SampleEditor sampleEditor;
    /**
     * Handed to every bank copy dialog below, so that refreshControls runs whenever one of them
     * completes.
     */
    public final ViewHelper.Listener refreshListener = new ViewHelper.Listener() {
        @Override
        public void onComplete() {
            refreshControls();
        }
    };
    public Dialog copyDialog = null;
    public Dialog currentDialog = null;

    /**
     * Wires the pattern panel. The reset section exists only when AudioDeviceState.isTier0Only()
     * is true and the track section only when isNotTier2() is true; otherwise each header and
     * section is hidden.
     */
    public void setupPatternButtons(View template) {
        DialogScreenController.applyFrameBackground(template.findViewById(ResourceIds11.panelFrame));
        final Resources res = getAppResources();
        DialogScreenController.applyColoredHeight(template.findViewById(ResourceIds11.trackSection), DialogScreenController.largeSpacing, DialogScreenController.tinyPadding, DialogScreenController.largeSpacing, DialogScreenController.mediumPadding);
        if (AudioDeviceState.isTier0Only()) {
            CustomButton btn = DialogScreenController.findCustomButton(template, ResourceIds11.confirmResetButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    confirmReset();
                }
            });
            // The reset label is formatted with AppLimits.patternLimit, so it always shows the
            // current limit.
            btn.setText(res.getString(ResourceIds.confirmResetLabel, new Object[]{Integer.valueOf(AppLimits.patternLimit)}));
            DialogScreenController.findCustomButton(template, ResourceIds11.clearAllButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // The title is the confirm format followed by "?". The unsaved-changes note is
                    // added on a new line only when the engine is dirty at click time.
                    String msg = res.getString(ResourceIds.confirmTitleFormat, new Object[]{res.getString(ResourceIds.clearAllLabel), ""}) + "?";
                    res.getString(ResourceIds.confirmTitleFormat, new Object[]{res.getString(ResourceIds.clearAllLabel), ""});
                    if (engine.isDirty())
                        msg = msg + "\n" + res.getString(ResourceIds.unsavedChangesNote);
                    new DialogBuilder(activity).setTitle(msg).setIcon(ResourceIds5.appNameRes).setMessage(res.getString(ResourceIds.confirmMessage)).setPositiveButton(res.getString(ResourceIds.confirmLabel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface p1, int p2) {
                            // Open dialogs are closed first. After the reset the engine is marked
                            // dirty, so the cleared state counts as unsaved, and listeners are
                            // notified last so they see the final state.
                            dismissAllDialogs();
                            engine.restartRecord();
                            engine.resetAndFlush();
                            engine.markDirty();
                            engine.notifyChanged();
                        }
                    }).setNegativeButton(res.getString(ResourceIds.cancelLabel), BaseScreen.cancelListener).show();
                }
            });
        } else {
            template.findViewById(ResourceIds11.resetHeader).setVisibility(View.GONE);
            template.findViewById(ResourceIds11.resetSection).setVisibility(View.GONE);
        }
        DialogScreenController.findCustomButton(template, ResourceIds11.patternCopyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The pattern index is read at click time, not when the panel is built. If
                // loadTask has not been assigned, the click does nothing.
                int pg = engine.getCurrentPatternIndex();
                try {
                    loadTask.showCopyDialog(pg, 3);
                } catch (NullPointerException ex) {
                }
            }
        });
        DialogScreenController.findCustomButton(template, ResourceIds11.patternClearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                int pg = engine.getCurrentPatternIndex();
                try {
                    loadTask.showClearConfirm(pg);
                } catch (NullPointerException ex) {
                }
            }
        });
        if (AudioDeviceState.isNotTier2()) {
            // Unlike the pattern index, the track is captured once when the panel is built. Both
            // the button label and the tab it selects stay fixed to that track until the panel is
            // set up again.
            int tt = engine.getCurrentTrack();
            CustomButton trackBtn = DialogScreenController.findCustomButton(template, ResourceIds11.trackButton);
            trackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    selectTab(tt);
                }
            });
            trackBtn.setText(trackBtn.getText() + " : " + DialogScreenController.suffixLabelOf(tt));
        } else {
            template.findViewById(ResourceIds11.trackHeader).setVisibility(View.GONE);
            template.findViewById(ResourceIds11.trackSection).setVisibility(View.GONE);
        }
    }

    /**
     * Saves one pattern to fn on a priority-3 thread. k chooses the preparation step: 1 runs
     * prepareFirst, 2 runs prepareFirstMidi, and any other value skips it. When cb is non-null it
     * takes the place of refreshAfterSave.
     */
    public void savePattern(final Mixer pg, final String fn, final int k, final int id, final boolean justExport, final boolean finish, final Callback cb) {
        progress.showBusy();
        dismissAllDialogs();
        ThreadUtils.startThreadWithPriority(3, new Runnable() {
            @Override
            public void run() {
                // tryLock sits outside the try, so a thread that fails to get the lock returns
                // before the finally block. It never saves and never releases a lock it does not
                // hold.
                if (!tryLock()) return;
                try {
                    // Only the live pattern is synced before writing. Any other Mixer is saved as
                    // it stands.
                    if ((pg == engine.getCurrentPattern()))
                        pg.syncAll();
                    if ((k == 1)) {
                        pg.prepareFirst();
                    } else if ((k == 2)) {
                        pg.prepareFirstMidi();
                    }
                    ValueListener listener = new ValueListener() {
                        @Override
                        public void onProgress(int overall) {
                            progress.setProgress(overall);
                        }

                        @Override
                        public void onComplete() {
                            progress.advance(1);
                        }
                    };
                    SampleFiles.saveSample(pg, fn, justExport, listener);
                    // The slot id is recorded only after saveSample returns without throwing.
                    engine.setPatternSlot(id);
                    // Saving under either preset name (false or true variant) requests a template
                    // reload, so the new preset is picked up.
                    if (PlaybackEngine.buildPresetName(false).equals(fn) || PlaybackEngine.buildPresetName(true).equals(fn))
                        PlaybackEngine.requestTemplateReload();
                    if ((cb != null))
                        cb.invoke();
                    // The dirty flag is cleared only for a finishing save, and never in the
                    // tier-0-only mode.
                    if (!AudioDeviceState.isTier0Only() && finish)
                        engine.clearDirty();
                    if (cb == null && finish)
                        refreshAfterSave();
                } catch (Exception ex) {
                    // Any exception is reported with the file name. The finally block still hides
                    // progress and releases the lock.
                    showError("Unable to save Pattern '" + fn + "'!", ex);
                } finally {
                    progress.hide();
                    releaseLock();
                }
            }
        });
    }

    public void showControlDialog() {
        // Opens the recording dialog for pattern 0 with subIndex -1 and no sample to preload.
        showRecordingDialog(0, -1, null);
    }

    /**
     * When AppTheme.ready is true, the control dialog is looked for on the main, edit and mix
     * screen editors in that order. The search stops at the first one that dismissSafely reports
     * as dismissed. A RuntimeException from any screen lookup ends the search silently. Otherwise
     * only this instance's controlDialog is dismissed.
     */
    public void hideDialogs() {
        if (AppTheme.ready) {
            try {
                boolean aok1 = dismissSafely(activity.screenManager.mainScreen().editor.controlDialog);
                if ((!aok1)) {
                    aok1 = dismissSafely(activity.screenManager.editScreen().editor.controlDialog);
                }
                if (!aok1) {
                    dismissSafely(activity.screenManager.mixScreen().editor.controlDialog);
                }
            } catch (RuntimeException ex) {
            }
        } else {
            dismissSafely(controlDialog);
        }
    }

    /**
     * Each bank button reads the current pattern index at click time and passes refreshListener.
     * The two copy-options buttons differ only in the mode argument, 0 and 2. A helper field that
     * is still null makes its button do nothing.
     */
    public void setupBankButtons(View db) {
        DialogScreenController.applyFrameBackground(db.findViewById(ResourceIds11.panelFrame));
        DialogScreenController.findCustomButton(db, ResourceIds11.patternCopyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                int pg = engine.getCurrentPatternIndex();
                try {
                    loadTask.showCopyOptionsDialog(pg, 0, refreshListener);
                } catch (NullPointerException ex) {
                }
            }
        });
        DialogScreenController.findCustomButton(db, ResourceIds11.patternVariantCopyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                int pg = engine.getCurrentPatternIndex();
                try {
                    loadTask.showCopyOptionsDialog(pg, 2, refreshListener);
                } catch (NullPointerException ex) {
                }
            }
        });
        DialogScreenController.findCustomButton(db, ResourceIds11.patternDialogsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                int pg = engine.getCurrentPatternIndex();
                try {
                    patternDialogs.showCopyDialog(pg, refreshListener);
                } catch (NullPointerException ex) {
                }
            }
        });
        DialogScreenController.findCustomButton(db, ResourceIds11.slotSelectionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                int pg = engine.getCurrentPatternIndex();
                try {
                    deleteTask.showCopyDialog(pg, refreshListener);
                } catch (NullPointerException ex) {
                }
            }
        });
        DialogScreenController.findCustomButton(db, ResourceIds11.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                int pg = engine.getCurrentPatternIndex();
                try {
                    activityHelper.showCopyDialog(pg, refreshListener);
                } catch (NullPointerException ex) {
                }
            }
        });
    }

    /**
     * Uses skipReset = true and no callback, so a successful save clears the dirty flag and then
     * calls refreshAfterSave.
     */
    public void savePatternSetSimple(String fn, boolean overwrite) {
        savePatternSetInBackground(fn, overwrite, true, null);
    }

    /**
     * Only one recording dialog can exist at a time. While currentDialog is non-null, this call
     * returns at once, and the field is cleared only by the dismiss listener below.
     */
    public void showRecordingDialog(int pg, int subIndex, final SampleEntry s) {
        if (currentDialog != null) return;
        final Resources res = getAppResources();
        ViewGroup dbv = (ViewGroup) LayoutInflater.from(activity).inflate(ResourceIdsO.recordingDialog, null);
        dbv.setBackground(BackgroundProvider.dialogBackground());
        dbv.findViewById(ResourceIds11.controlFrame).setBackground(ButtonDrawables.loadFrame("ctrl_frame.9.png", !ButtonDrawables.flatStyle));
        DynamicSolidTextView titleLabel = (DynamicSolidTextView) dbv.findViewById(ResourceIds11.titleText);
        titleLabel.setText(buildTitle(pg, subIndex, res));
        titleLabel.setTypeface(AppTheme.fontBold, AppTheme.fontSize);
        dbv.findViewById(ResourceIds11.closeButton).setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateList("rbutton_on.9.png", "rbutton_off.9.png", false), BackgroundFactory.loadIcon(2, "rbutton_synthland_tclose.png", false)));
        final ControlPanel3 ctrl = new ControlPanel3();
        ctrl.eButton = (CustomButton) dbv.findViewById(ResourceIds11.playButton);
        ctrl.eButton.configure(dbv, getInverseScale(), getControlScale(), 0);
        ctrl.fButton = (CustomButton) dbv.findViewById(ResourceIds11.stopButton);
        ctrl.fButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateList("rbutton_on.9.png", "rbutton_off.9.png", false), BackgroundFactory.loadIcon(2, "rbutton_cmnland_tstop.png", false)));
        ctrl.gButton = (CustomButton) dbv.findViewById(ResourceIds11.recordButton);
        ctrl.eOffIconA = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_off_lc.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_tplay.png", 3));
        ctrl.eOnIconA = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_on3_lc.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_tplay.png", 2));
        ctrl.eOffIconB = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_off_lc_lcsel.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_tplay.png", 3));
        ctrl.eOnIconB = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_on3_lc_lcsel.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_tplay.png", 2));
        ctrl.eDisabledIcon = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_disabled_lc.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_tplay.png", 4));
        ctrl.gOffIcon = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_off_lc.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_trec.png", 3));
        ctrl.gOnIcon = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_on2_lc.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_trec.png", 1));
        ctrl.gDisabledIcon = BackgroundFactory.combine(ButtonDrawables.loadNinePatch("rbutton_disabled_lc.9.png"), BackgroundFactory.loadStateIcon(2, "rbutton_cmnland_trec.png", 4));
        ctrl.pButton = (CustomButton) dbv.findViewById(ResourceIds11.pButton);
        ctrl.pButton.setText(res.getString(ResourceIds.pButtonText));
        ctrl.pButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.pButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateListWithDisabled("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        ctrl.qButton = (CustomButton) dbv.findViewById(ResourceIds11.qButton);
        ctrl.qButton.setText(res.getString(ResourceIds.qButtonText));
        ctrl.qButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.qButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateListWithDisabled("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        ctrl.rButton = (CustomButton) dbv.findViewById(ResourceIds11.rButton);
        ctrl.rButton.setText(res.getString(ResourceIds.rButtonText));
        ctrl.rButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.rButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateList("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        ctrl.sButton = (CustomButton) dbv.findViewById(ResourceIds11.sButton);
        ctrl.sButton.setText(res.getString(ResourceIds.sButtonText));
        ctrl.sButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.sButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateListWithDisabled("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        ctrl.tButton = (CustomButton) dbv.findViewById(ResourceIds11.tButton);
        ctrl.tButton.setText(res.getString(ResourceIds.tButtonText));
        ctrl.tButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.tButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateListWithDisabled("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        ctrl.uButton = (CustomButton) dbv.findViewById(ResourceIds11.uButton);
        ctrl.uButton.setText(res.getString(ResourceIds.uButtonText));
        ctrl.uButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.uButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateListWithDisabled("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        ctrl.vButton = (CustomButton) dbv.findViewById(ResourceIds11.vButton);
        ctrl.vButton.setText(res.getString(ResourceIds.vButtonText));
        ctrl.vButton.setColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
        ctrl.vButton.setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateList("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        ctrl.label = (DynamicSolidTextView) dbv.findViewById(ResourceIds11.levelText);
        ctrl.slider = (VerticalSeekBar) dbv.findViewById(ResourceIds11.levelSlider);
        setupSeekBar(ctrl.slider, dbv);
        ctrl.meter = (VerticalProgressBar) dbv.findViewById(ResourceIds11.levelMeter);
        setupMeter(ctrl.meter);
        // The frame inset is applied as an equal margin on all four sides of the meter frame.
        int m = ButtonDrawables.frameInset();
        View l = dbv.findViewById(ResourceIds11.meterFrame);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
        layoutParams.setMargins(m, m, m, m);
        l.setLayoutParams(layoutParams);
        // The export target is the audio editor directory for this package, with the base name
        // "recording".
        AudioExporter.ExportSettings p = AppLimits.createExportSettings(6);
        p.description = StorageDirs.getAudioEditorDir(activity.getPackageName()).getAbsolutePath();
        p.name = "recording";
        bindRowButtons(ctrl, buildWaveformPanel(dbv, p, ctrl, pg, subIndex), p);
        if (isAvailable()) applyRestrictions();
        Dialog dialog = new PanelDialogBuilder(activity, getDensityScale(), 0.525f, PanelDialogBuilder.themeFor(dialogStyle), false).withOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                // The optional sample is loaded only once the dialog is showing, so the inflated
                // views exist when loadSample runs.
                if (s != null) loadSample(s, true, true);
            }
        }).setView(dbv).create();
        currentDialog = dialog;
        // The static activeDialog is set to this dialog, so code elsewhere can reach the open
        // recording dialog.
        DialogScreenController.activeDialog = currentDialog;
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // The clipboard path, and the temp recording path when
                // AppLimits.isTempRecordingKept() is true, are read before releaseLoaders runs.
                // Both are then passed to deleteOtherFiles, which keeps them while removing other
                // files. A null sampleEditor passes null for both.
                String rp = null;
                String tf = null;
                if (sampleEditor != null) {
                    rp = sampleEditor.getClipboardPath();
                    if ((AppLimits.isTempRecordingKept()))
                        tf = sampleEditor.getTempRecordingPath();
                }
                releaseLoaders();
                showMainMenu(4);
                releaseDialog(currentDialog);
                // currentDialog is cleared only after releaseDialog, so the guard at the top of
                // this method blocks a new dialog until cleanup has run.
                currentDialog = null;
                StorageDirs.deleteOtherFiles(activity.getPackageName(), rp, tf);
            }
        });
        dbv.findViewById(ResourceIds11.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The close button does not dismiss directly. It goes through showOverwriteDialog,
                // the same path as onCloseRequested.
                showOverwriteDialog();
            }
        });
        currentDialog.show();
        // dismissAllDialogs is called only after the recording dialog has been shown.
        dismissAllDialogs();
    }

    public void dismissSaveDialog() {
        if (patternDialog != null)
            patternDialog.dismiss();
    }

    @Override
    public void onCloseRequested() {
        showOverwriteDialog();
    }

    /**
     * The reset and mode 7/9 buttons depend on isTier0Only(), while the pages row depends on
     * isTier0(). The two checks are separate and can differ.
     */
    public void setupModeButtons(View view) {
        DialogScreenController.applyFrameBackground(view.findViewById(ResourceIds11.panelFrame));
        if (AudioDeviceState.isTier0Only()) {
            DialogScreenController.findCustomButton(view, ResourceIds11.resetViewButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    resetView();
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.modeSevenButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    onTrackChanged(7);
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.modeNineButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    onTrackChanged(9);
                }
            });
        } else {
            view.findViewById(ResourceIds11.resetViewRow).setVisibility(View.GONE);
            view.findViewById(ResourceIds11.modeSevenButton).setVisibility(View.GONE);
            view.findViewById(ResourceIds11.modeNineButton).setVisibility(View.GONE);
        }
        DialogScreenController.findCustomButton(view, ResourceIds11.exportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showExportDialog(0);
            }
        });
        DialogScreenController.findCustomButton(view, ResourceIds11.statusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                updateStatus();
            }
        });
        if (AudioDeviceState.isTier0()) {
            DialogScreenController.findCustomButton(view, ResourceIds11.pagesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    onPagesChanged();
                }
            });
        } else {
            view.findViewById(ResourceIds11.pagesRow).setVisibility(View.GONE);
        }
    }

    /**
     * Saves the whole pattern set on a priority-3 thread. The progress range is set to the pattern
     * count before the thread starts. When allowClipsEditor is non-null it takes the place of
     * refreshAfterSave, and skipReset decides whether the dirty flag is cleared.
     */
    public void savePatternSetInBackground(final String path, final boolean exportName, final boolean skipReset, final Callback allowClipsEditor) {
        progress.showProgress(PlaybackEngine.getPatternCount());
        dismissAllDialogs();
        ThreadUtils.startThreadWithPriority(3, new Runnable() {
            @Override
            public void run() {
                // As in savePattern, a failed tryLock returns before the try, so a lock that was
                // never taken is not released.
                if (!tryLock()) return;
                try {
                    ValueListener progressBarListener = new ValueListener() {
                        @Override
                        public void onProgress(int overall) {
                            progress.setProgress(overall);
                        }

                        @Override
                        public void onComplete() {
                            progress.advance(1);
                        }
                    };
                    // A snapshot of the engine is saved, not the engine itself. saveAudioSample
                    // returns the set to use afterwards, which may be a different object from the
                    // snapshot.
                    ProgramData tempSet = new ProgramData();
                    tempSet.readFrom(engine);
                    tempSet = SampleFiles.saveAudioSample(tempSet, path, exportName, progressBarListener);
                    // The source name and id are copied back only when the save produced a name,
                    // so a save without one leaves the engine's current source unchanged.
                    if ((tempSet.sourceName != null)) {
                        engine.sourceName = tempSet.sourceName;
                        engine.sourceId = tempSet.sourceId;
                    }
                    // Listeners are notified even when no source name came back.
                    engine.notifyChanged();
                    if ((allowClipsEditor != null))
                        allowClipsEditor.invoke();
                    if (skipReset)
                        engine.clearDirty();
                    if (allowClipsEditor == null && skipReset)
                        refreshAfterSave();
                } catch (Exception ex) {
                    showError("Unable to save PatternSet '" + path + "'!", ex);
                } finally {
                    progress.hide();
                    releaseLock();
                }
            }
        });
    }

    public abstract void updateControls();

    /**
     * One-shot: the callback is cleared after it runs, and true means one ran. If invoke throws,
     * the field is not cleared and the callback stays pending.
     */
    public final boolean runPendingCallback() {
        if (callback != null) {
            callback.invoke();
            callback = null;
            return true;
        }
        return false;
    }

    /**
     * Builds the about panel. The link buttons are wired only when Distribution.linksEnabled() is
     * true, and the early return means the hide calls at the end run only when links are disabled.
     */
    public void setupAboutButtons(View view) {
        DialogScreenController.applyFrameBackground(view.findViewById(ResourceIds11.panelFrame));
        CustomButton versionBtn = DialogScreenController.findCustomButton(view, ResourceIds11.versionButton);
        versionBtn.setText(versionBtn.getText() + " " + AppTheme.versionName);
        versionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showVersionInfo();
            }
        });
        DialogScreenController.findCustomButton(view, ResourceIds11.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showSettings();
            }
        });
        DialogScreenController.findCustomButton(view, ResourceIds11.feedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                SupportHelper.showFeedback(activity);
            }
        });
        if (Distribution.linksEnabled()) {
            DialogScreenController.findCustomButton(view, ResourceIds11.homepageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Every outside link is confirmed first. If no app handles the VIEW intent,
                    // the ActivityNotFoundException is swallowed and nothing opens.
                    LinkDialogs.confirmOpenLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.homepageResources(SampleEditorBase.this).getString(ResourceIds.homepageUrl)));
                                SampleEditorBase.openHomepage(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.manualButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    LinkDialogs.confirmOpenLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.manualResources(SampleEditorBase.this).getString(ResourceIds.manualUrl)));
                                SampleEditorBase.openManual(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.forumButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    LinkDialogs.confirmOpenLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.forumResources(SampleEditorBase.this).getString(ResourceIds.forumUrl)));
                                SampleEditorBase.openForum(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.videosButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    LinkDialogs.confirmOpenLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.videosResources(SampleEditorBase.this).getString(ResourceIds.videosUrl)));
                                SampleEditorBase.openVideos(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.newsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    LinkDialogs.confirmOpenLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.newsResources(SampleEditorBase.this).getString(ResourceIds.newsUrl)));
                                SampleEditorBase.openNews(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.storeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    LinkDialogs.confirmOpenStore(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.storeResources(SampleEditorBase.this).getString(ResourceIds.storeUrl)));
                                SampleEditorBase.openStore(SampleEditorBase.this, intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.contactButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Contact needs two confirmations in a row, first the contact prompt and then
                    // the send-mail prompt, before the mail intent is built.
                    SupportHelper.confirmContact(activity, new Callback() {
                        @Override
                        public void invoke() {
                            LinkDialogs.confirmSendMail(activity, new Callback() {
                                @Override
                                public void invoke() {
                                    try {
                                        // The subject is passed through Uri.encode, so its spaces,
                                        // colon and parentheses survive inside the mailto query
                                        // string.
                                        String subject = AppInfo.appName() + " : Contact (" + AppTheme.versionLabel() + ")";
                                        Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                                Uri.parse("mailto:" + AppTheme.contactAddress + "?subject=" + Uri.encode(subject)));
                                        SampleEditorBase.openContact(SampleEditorBase.this, intent);
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                }
                            });
                        }
                    });
                }
            });
            return;
        }
        DialogScreenController.hideView(view, ResourceIds11.homepageButton);
        DialogScreenController.hideView(view, ResourceIds11.manualButton);
        DialogScreenController.hideView(view, ResourceIds11.forumButton);
        DialogScreenController.hideView(view, ResourceIds11.videosButton);
        DialogScreenController.hideView(view, ResourceIds11.newsButton);
        DialogScreenController.hideView(view, ResourceIds11.storeButton);
        DialogScreenController.hideView(view, ResourceIds11.contactButton);
    }

    /**
     * Holds the editor only through a WeakReference, so a queued message does not keep it alive. A
     * message that arrives after the editor is collected is dropped.
     */
    public static class ImportResultHandler extends MessageHandlerBase {
        public final WeakReference handlerOwner;

        public ImportResultHandler(SampleEditorBase owner) {
            this.handlerOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message message) {
            SampleEditorBase owner = (SampleEditorBase) this.handlerOwner.get();
            if (owner != null) {
                Object extra1 = message.obj;
                // Only ImportRequest payloads are handled. Any other obj, including null, is
                // ignored.
                if (extra1 instanceof ImportRequest) {
                    ImportRequest request = (ImportRequest) extra1;
                    AudioExporter.ExportSettings exportSettings = request.pattern;
                    // The bounce name and description both come from the request's export
                    // settings. The remaining fields are passed through unchanged.
                    owner.selectBouncedSample(exportSettings.name, exportSettings.description, request.index, request.leftMap, request.patternIndices, request.bank, request.count);
                }
            }
        }
    }

    /**
     * Uses the same weak-owner pattern as ImportResultHandler.
     */
    public static class MidiHandler extends MessageHandlerBase {
        public final WeakReference handlerOwner;

        public MidiHandler(SampleEditorBase owner) {
            this.handlerOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message message) {
            SampleEditorBase owner = (SampleEditorBase) this.handlerOwner.get();
            if (owner != null) {
                Object extra = message.obj;
                // Only PatternInfo payloads open the clip list. Other messages are ignored.
                if (extra instanceof PatternInfo) {
                    owner.showClipList((PatternInfo) extra);
                }
            }
        }
    }
}
