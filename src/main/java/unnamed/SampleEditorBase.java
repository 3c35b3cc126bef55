package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;

public abstract class SampleEditorBase extends BaseEditor {

    public static boolean sharedFlag;
    public static String sharedTitle = null;
    public static String sharedMessage = null;
    public static int sharedIndex = 0;
    public static String sharedName = null;
    public int selectedIndex;
    public SampleEditor sampleEditor;
    public Dialog listDialog = null;
    public Dialog menuDialog = null;
    public Dialog extraDialog = null;

    /**
     * Builds a SampleEditor bound to the views under rootView. It copies the anchor and last play
     * positions and wires the two channel views (0 and 1) and the three seek bars to it. Every
     * view id used must exist in rootView, or the cast or the next call fails.
     */
    public SampleEditor buildWaveformPanel(
        View rootView,
        Effect.SampleData sampleInfo,
        ControlPanel3 controlPanel,
        int anchorPos,
        int lastPlayPos) {
        final SampleEditor p = new SampleEditor();
        p.anchorPos = anchorPos;
        p.lastPlayPos = lastPlayPos;
        p.controlPanel = controlPanel;
        p.audioEngine = Audio.PlaybackEngine.engine;
        p.sampleInfo = sampleInfo;
        p.packageName = activity.getPackageName();
        float horizontalFields = BaseScreen.scaleToDesign(5.5F);
        float verticalSpacing = BaseScreen.scaleToDesign(1.0F);

        DynamicSolidTextView positionLabel = (DynamicSolidTextView) rootView.findViewById(ViewIds.position_label);
        p.positionLabel = positionLabel;
        positionLabel.setTypeface(AppTheme.fontRegular, AppTheme.fontStyle);
        p.positionLabel.setTextColor(ThemeColors.getHintColor());
        BaseScreen.setMarginsScaled(p.positionLabel, horizontalFields, verticalSpacing, horizontalFields, 0.0F);
        p.startLabel = (DynamicSolidTextView) rootView.findViewById(ViewIds.start_label);
        p.startLabel.setTypeface(AppTheme.fontRegular, AppTheme.fontStyle);
        p.startLabel.setTextColor(ThemeColors.getHintColor());
        p.endLabel = (DynamicSolidTextView) rootView.findViewById(ViewIds.end_label);
        p.endLabel.setTypeface(AppTheme.fontRegular, AppTheme.fontStyle);
        p.endLabel.setTextColor(ThemeColors.getHintColor());
        p.lengthLabel = (DynamicSolidTextView) rootView.findViewById(ViewIds.length_label);
        p.lengthLabel.setTypeface(AppTheme.fontRegular, AppTheme.fontStyle);
        p.lengthLabel.setTextColor(ThemeColors.getHintColor());

        View seekBarContainer = rootView.findViewById(ViewIds.seekbar_container);
        BaseScreen.setMarginsScaled(seekBarContainer, horizontalFields, 0.0F, horizontalFields, verticalSpacing);
        p.startSeekBar = (HorizontalSeekBar) rootView.findViewById(ViewIds.start_seekbar);
        setupSeekBar(p.startSeekBar);
        p.middleSeekBar = (HorizontalSeekBar) rootView.findViewById(ViewIds.middle_seekbar);
        setupSeekBar(p.middleSeekBar);
        p.endSeekBar = (HorizontalSeekBar) rootView.findViewById(ViewIds.end_seekbar);
        setupSeekBar(p.endSeekBar);
        final WaveformMarkers markers = (WaveformMarkers) rootView.findViewById(ViewIds.waveform_markers);
        p.markers = markers;
        p.mainWaveform = (WaveformVisualizer) rootView.findViewById(ViewIds.main_waveform);
        p.overlayWaveform = (WaveformVisualizer) rootView.findViewById(ViewIds.overlay_waveform);
        final WaveformDetailVisualizer detailWaveform =
            (WaveformDetailVisualizer) rootView.findViewById(ViewIds.detail_waveform);
        p.detailWaveform = detailWaveform;
        final WaveformDetailVisualizer overlayDetailWaveform =
            (WaveformDetailVisualizer) rootView.findViewById(ViewIds.overlay_detail_waveform);
        p.overlayDetailWaveform = overlayDetailWaveform;
        float pagerMarginH = DialogScreenController.paddingH;
        float pagerMarginV = DialogScreenController.paddingV;
        BaseScreen.setMarginsScaled(rootView.findViewById(ViewIds.waveform_frame), pagerMarginH, pagerMarginV, pagerMarginH, pagerMarginV);
        BaseScreen.setMarginsScaled(rootView.findViewById(ViewIds.detail_frame), pagerMarginH, pagerMarginV, pagerMarginV, pagerMarginV);
        // The panel is loaded and then marked unmodified, so the freshly loaded state does not
        // count as an edit.
        p.reload();
        p.clearModified();
        p.mainWaveform.setScaleColor(AppTheme.panelColors[2]);
        p.mainWaveform.setSecondaryScaleColor(ThemeColors.getRippleColor());
        p.mainWaveform.setWaveformColor(ThemeColors.getIconColor());
        p.mainWaveform.setOverlayMask(ButtonDrawables.loadNinePatch("generic_glow_mask.9.png", true));
        p.mainWaveform.setBackgroundColor(ThemeColors.getWhiteColor());
        p.mainWaveform.setCurrentCh(0);
        detailWaveform.setWaveSegmentSize(120);
        detailWaveform.setScaleColor(AppTheme.panelColors[2]);
        detailWaveform.setSecondaryScaleColor(ThemeColors.getRippleColor());
        detailWaveform.setOverlayMask(ButtonDrawables.loadNinePatch("generic_glow_mask.9.png", true));
        detailWaveform.setBackgroundColor(ThemeColors.getWhiteColor());
        detailWaveform.setCurrentCh(0);
        detailWaveform.setSeekable(true);
        detailWaveform.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            @Override
            public void onCenterPosChanged(WaveformDetailVisualizer v, float newPos) {
                // Center changes that arrive while the editor is busy are dropped entirely, so
                // neither detail view is synced.
                if (p.isBusy()) {
                    return;
                }
                // The cast truncates toward zero, so 12.7 becomes 12. The check compares that int
                // with the float, so 12 != 12.7 and the view is snapped back even when only the
                // fraction was dropped.
                int clampedPos = p.clampByMode((int) newPos);
                if (clampedPos != newPos) {
                    v.setCenterPos(clampedPos);
                }
                p.setPosByMode(clampedPos);
                p.snapMiddlePos();
                p.refreshCurrentMarker();
                // keep the second channel's detail view in sync
                overlayDetailWaveform.setCenterPos(clampedPos);
            }
        });
        detailWaveform.setOnDoubleClickListener(new WaveformDetailVisualizer.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(WaveformDetailVisualizer v) {
                // A double click on either detail view cycles the edit mode, which decides what
                // clampByMode and setPosByMode act on.
                p.cycleEditMode();
                p.notifyChanged();
            }
        });
        p.overlayWaveform.setScaleColor(AppTheme.panelColors[2]);
        p.overlayWaveform.setSecondaryScaleColor(ThemeColors.getRippleColor());
        p.overlayWaveform.setWaveformColor(ThemeColors.getIconColor());
        p.overlayWaveform.setOverlayMask(ButtonDrawables.loadNinePatch("generic_glow_mask.9.png", true));
        p.overlayWaveform.setBackgroundColor(ThemeColors.getWhiteColor());
        p.overlayWaveform.setCurrentCh(1);
        overlayDetailWaveform.setWaveSegmentSize(120);
        overlayDetailWaveform.setSecondaryScaleColor(ThemeColors.getRippleColor());
        overlayDetailWaveform.setScaleColor(AppTheme.panelColors[2]);
        overlayDetailWaveform.setOverlayMask(ButtonDrawables.loadNinePatch("generic_glow_mask.9.png", true));
        overlayDetailWaveform.setBackgroundColor(ThemeColors.getWhiteColor());
        overlayDetailWaveform.setCurrentCh(1);
        overlayDetailWaveform.setSeekable(true);
        overlayDetailWaveform.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            @Override
            public void onCenterPosChanged(WaveformDetailVisualizer v, float newPos) {
                // Mirrors the first detail view's listener. The other detail view is kept on the
                // same clamped center.
                if (p.isBusy()) {
                    return;
                }
                int clampedPos = p.clampByMode((int) newPos);
                if (clampedPos != newPos) {
                    v.setCenterPos(clampedPos);
                }
                p.setPosByMode(clampedPos);
                p.snapMiddlePos();
                p.refreshCurrentMarker();
                detailWaveform.setCenterPos(clampedPos);
            }
        });
        overlayDetailWaveform.setOnDoubleClickListener(new WaveformDetailVisualizer.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(WaveformDetailVisualizer v) {
                p.cycleEditMode();
                p.notifyChanged();
            }
        });
        markers.setStartColor(ThemeColors.getTrackColor());
        markers.setEndColor(ThemeColors.getTextColor());
        markers.setMiddleThumbColor(AppTheme.panelColors[2]);
        markers.setMiddleLineColor(ThemeColors.getSelectionColor());
        markers.setDrawMiddleMarker(true);
        markers.setDrawShadowOutside(true);
        markers.setShadowColor(AppTheme.panelColors[2]);
        markers.setAlpha(0.5F);
        markers.setThumbHeightFactor(0.15F);
        p.startSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter() {
            @Override
            public void onProgressChanged(HorizontalSeekBar sb, int startPos, boolean fromUser) {
                if (fromUser) {
                    int clampedStart = p.clampMaxPos(startPos);
                    if (clampedStart != startPos) {
                        // This re-enters the same listener with the clamped value so the update is
                        // applied there. setProgress then moves the thumb. The return keeps the
                        // unclamped value from being applied as well.
                        sb.getOnSeekBarChangeListener().onProgressChanged(sb, clampedStart, fromUser);
                        sb.setProgress(clampedStart);
                        return;
                    } else {
                        // While the editor is busy, only seekStep records which marker moved (0
                        // for start). The edit mode stays unchanged, and snapping and change
                        // notification are skipped.
                        boolean busy = p.isBusy();
                        if (busy) {
                            p.seekStep = 0;
                        } else {
                            p.setEditMode(0);
                        }
                        p.setStartPos(startPos);
                        markers.setStartPos(startPos);
                        if (!busy) {
                            p.snapMiddlePos();
                            p.notifyChanged();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(HorizontalSeekBar sb) {
                // When sInitialEnabled is set, the bar is resynced to the editor's start position
                // before dragging begins. A middle position that sat on the old thumb value moves
                // with it.
                if (SampleEditor.sInitialEnabled) {
                    int currentProgress = sb.getProgress();
                    int sbStartPos = (int) p.getStartPosition();
                    if (sbStartPos != currentProgress) {
                        onProgressChanged(sb, sbStartPos, true);
                        if (!p.isBusy()) {
                            int middlePos = p.getMiddlePos();
                            if (middlePos == currentProgress) {
                                p.setMiddlePos(sbStartPos);
                                p.updateMiddleMarker();
                            }
                        }
                    }
                    p.setTempo(sbStartPos);
                }
            }
        });
        p.endSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter() {
            @Override
            public void onStartTrackingTouch(HorizontalSeekBar sb) {
                if (SampleEditor.sInitialEnabled) {
                    int currentProgress = sb.getProgress();
                    int sbEndPos = (int) p.getEndPosition();
                    // The resync is applied only when the bar and the editor disagree. The middle
                    // follows only if it equalled the bar's previous progress.
                    if (sbEndPos != currentProgress) {
                        onProgressChanged(sb, sbEndPos, true);
                        if (!p.isBusy()) {
                            int middlePos = p.getMiddlePos();
                            if (middlePos == currentProgress) {
                                p.setMiddlePos(sbEndPos);
                                p.updateMiddleMarker();
                            }
                        }
                    }
                    p.setVolume(sbEndPos);
                }
            }

            @Override
            public void onProgressChanged(HorizontalSeekBar sb, int progress, boolean fromUser) {
                if (fromUser) {
                    int limited = p.clampMinPos(progress);
                    if (limited != progress) {
                        // This re-enters this listener with the limited value, which then applies
                        // the update. The return stops the out-of-range value from reaching
                        // setEndPos.
                        sb.getOnSeekBarChangeListener().onProgressChanged(sb, limited, fromUser);
                        sb.setProgress(limited);
                        return;
                    } else {
                        // Same busy rule as the start bar, with seekStep 1 marking the end
                        // position.
                        boolean busy = p.isBusy();
                        if (busy) {
                            p.seekStep = 1;
                        } else {
                            p.setEditMode(1);
                        }
                        p.setEndPos(progress);
                        markers.setEndPos(progress);
                        if (!busy) {
                            p.snapMiddlePos();
                            p.notifyChanged();
                        }
                    }
                }
            }
        });
        p.middleSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter() {
            @Override
            public void onStartTrackingTouch(HorizontalSeekBar sb) {
                // Dragging the middle bar starts playback at the thumb and turns on autoAdvance
                // until the touch ends.
                p.setPlaybackPos(sb.getProgress());
                p.autoAdvance = true;
            }

            @Override
            public void onProgressChanged(HorizontalSeekBar sb, int progress, boolean fromUser) {
                if (fromUser) {
                    int clamped = p.clampToRange(progress);
                    if (clamped != progress) {
                        // This re-enters this listener with the clamped value. The return keeps
                        // the out-of-range value from reaching setMiddlePos and the markers.
                        sb.getOnSeekBarChangeListener().onProgressChanged(sb, clamped, fromUser);
                        sb.setProgress(clamped);
                        return;
                    } else {
                        // Edit mode 2 belongs to the middle marker, as 0 and 1 belong to start and
                        // end.
                        p.setEditMode(2);
                        p.setMiddlePos(progress);
                        markers.setMiddlePos(progress);
                        p.notifyChanged();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(HorizontalSeekBar sb) {
                p.autoAdvance = false;
            }
        });
        // This runs only after every listener is attached, so the first full refresh goes through
        // the wired views.
        p.refreshAll();
        return p;
    }

    public void showChoiceDialog(int panelId) {
        // Only one list dialog can be open at a time. The field is cleared on dismiss, which
        // allows the next one.
        if (listDialog != null) {
            return;
        }
        Resources res = getResources();
        int titleId;
        int listType;
        // panelId 0 opens list type 4, and 1 opens list type 1. 2 shows a plain notice that is not
        // tracked in listDialog. Any other id does nothing.
        if (panelId == 0) {
            titleId = StringIds.apply;
            listType = 4;
        } else if (panelId == 1) {
            titleId = StringIds.modify_parameters;
            listType = 1;
        } else {
            if (panelId != 2) {
                return;
            }
            new DialogBuilder(activity)
                .setTitle(res.getString(StringIds.sample_editor_state))
                .setMessage(res.getString(StringIds.sample_editor_state_notice))
                .setPositiveButton(res.getString(StringIds.dialogOK), BaseScreen.cancelListener)
                .show();
            return;
        }

        ListView view = new ListView(activity);
        view.setItemsCanFocus(false);
        view.setFastScrollEnabled(true);
        // A transparent cache color hint keeps the dialog background visible while the list
        // scrolls.
        view.setCacheColorHint(0);
        view.setScrollbarFadingEnabled(false);
        populateList(view, listType);
        Dialog dialog = new DialogBuilder(activity)
            .setTitle(res.getString(titleId))
            .setView(view)
            .setPositiveButton(res.getString(StringIds.dialogOK), BaseScreen.cancelListener)
            .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listDialog = null;
            }
        });
        // The field is set before show, so a second call made while the dialog is showing returns
        // early.
        listDialog = dialog;
        dialog.show();
    }

    /**
     * Carries the preloaded buffer and its slot between the preload callback and the selection or
     * cancel callbacks. Both callbacks null it out afterwards.
     */
    public static class PendingLoad {
        public SampleBuffer first;
        public SampleEntry slotSource;
    }

    /**
     * Asks before resetting everything. On OK the progress dialog starts sized to the pattern
     * count, and the reset runs on a worker thread.
     */
    public void confirmReset() {
        Resources res = getResources();
        String label = SampleFiles.getFolderLabel(1);
        String count = res.getString(StringIds.count_format, Integer.valueOf(FilterFactory.count));
        String title = res.getString(StringIds.reset_all_title, count, "") + "?";
        String message;

        // A custom folder gets its own message plus an extra title line.
        if (parameterPanel.usesCustomFolder()) {
            message = res.getString(StringIds.reset_message_custom, label);
            title = title + "\n" + res.getString(StringIds.copy_to_custom_folder_message2);
        } else {
            message = res.getString(StringIds.reset_message, label);
        }
        new DialogBuilder(activity).setTitle(title).setIcon(DrawableIds.app_icon).setMessage(message).setPositiveButton(res.getString(StringIds.dialogOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.start(PatternStore.getPatternCount());
                dismissAllDialogs();
                Threads.startWithPriority(3, new Runnable() {
                    @Override
                    public void run() {
                        ValueListener propsPhaseExit = new ValueListener() {
                            @Override
                            public void onComplete() {
                                progressDialog.finishStep(1);
                            }

                            @Override
                            public void onProgress(int progress) {
                                progressDialog.setProgress(progress);
                            }
                        };

                        parameterPanel.beginReset();
                        ParameterPanel activeEditor = parameterPanel;
                        // If tempo is linked and not locked, it is unlinked. If it is not linked,
                        // it is relinked. A linked and locked tempo is left as it is.
                        if (!activeEditor.tempoLocked && activeEditor.tempoLinked) {
                            activeEditor.setTempoLinked(false);
                        } else if (!activeEditor.tempoLinked) {
                            activeEditor.relinkTempo();
                        }
                        ParameterPanel activeEditor2 = parameterPanel;
                        // Playback is stopped around resetAll and restarted only if it was running
                        // before.
                        boolean wasEnabled = activeEditor2.playing;
                        if (wasEnabled) {
                            activeEditor2.setPlaying(false, false);
                        }
                        parameterPanel.resetAll(propsPhaseExit);
                        if (wasEnabled) {
                            parameterPanel.setPlaying(true, false);
                        }
                        parameterPanel.onIdle2();
                        parameterPanel.renderGrid();
                        parameterPanel.redraw();
                        progressDialog.dismiss();
                    }
                });
            }
        }).setNegativeButton(res.getString(StringIds.dialogCancel), BaseScreen.cancelListener).show();
    }

    public void openSampleBrowser(int folderType, boolean confirm, boolean useFilePicker) {
        // Nothing happens without a sample editor.
        if (sampleEditor == null) {
            return;
        }
        Resources res = getResources();
        // unsaved edits need a confirmation before another sample is loaded
        if (confirm && sampleEditor.requiresConfirmation()) {
            Object[] lockFmt = new Object[1];
            Object[] titleFmt = new Object[2];
            String label = SampleFiles.getFolderLabel(5);
            titleFmt[0] = label;
            titleFmt[1] = "";
            DialogBuilder builder = new DialogBuilder(activity);
            lockFmt[0] = label;
            String warn = res.getString(StringIds.load_title, titleFmt) + "?\n" + res.getString(StringIds.copy_to_custom_folder_message2);
            builder.setStyledTitle(warn, ButtonDrawables.loadDrawable(DrawableIds.app_icon)).setMessage(res.getString(StringIds.load_message, lockFmt)).setPositiveButton(res.getString(StringIds.dialogOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openSampleBrowser(folderType, false, useFilePicker);
                }
            }).setNegativeButton(res.getString(StringIds.dialogCancel), BaseScreen.cancelListener).show();
            return;
        }
        if (useFilePicker) {
            // 124 is the request code passed to openFilePicker. The built-in browser is not opened
            // in this case.
            openFilePicker(124, folderType);
            return;
        }
        // A fresh holder per browser is shared by all of its callbacks.
        final PendingLoad pending = new PendingLoad();
        final FloatStreamProcessor engine = Audio.PlaybackEngine.engine;
        resumeState();
        FileBrowserDialog browser = new FileBrowserDialog(activity, 1)
            .setFolderType(folderType)
            .setConfirmOverwrite(folderType == 5)
            .setPreloadCallback(new SelectionListener(this, folderType, pending, engine))
            .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
                @Override
                public void onFileSelected(String fileName) {
                    hideDialogs();
                    // The engine is flushed before the selected sample is applied. The pending
                    // references are then dropped so the buffer is not kept past this dialog.
                    engine.flush();
                    updateSampleInfo(pending.first, pending.slotSource, true);
                    pending.first = null;
                    pending.slotSource = null;
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling flushes the engine and discards the preloaded sample without
                    // applying it.
                    engine.flush();
                    pending.first = null;
                    pending.slotSource = null;
                }
            })
            .setPreviewListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engine.preview(pending.first);
                }
            }, new FileBrowserDialog.PreviewToggleListener() {
                @Override
                public void onPreviewToggled(boolean enabled) {
                    parameterPanel.setPreviewEnabled(enabled);
                }
            });
        if (AgeSignalsHelper.isEnabled()) {
            browser.setExtraButton(res.getString(StringIds.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SampleEditorBase.this.updateControls();
                }
            });
        }
        browser.display();
    }

    public void showOptionsMenu() {
        // Only one options menu can be open at a time. The field is cleared on dismiss.
        if (menuDialog != null) {
            return;
        }
        getResources();
        View view = LayoutInflater.from(activity).inflate(LayoutIds.options_dialog, null);
        DialogScreenController.applyDialogBackground(view.findViewById(ViewIds.dialog_content));
        DialogScreenController.prepareButton(view, ViewIds.menu_button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runFirstMenuAction(true);
            }
        });
        View secondButton = DialogScreenController.prepareLongClickButton(view, ViewIds.menu_button_second, true);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSecondMenuAction(true, false);
            }
        });
        // A long click runs the same action as a click, with its second argument set to true.
        // Returning true consumes the event, so no click follows.
        secondButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                runSecondMenuAction(true, true);
                return true;
            }
        });
        DialogScreenController.prepareButton(view, ViewIds.menu_button_third).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runThirdMenuAction(true);
            }
        });
        Dialog dialog = new DialogBuilder(activity).setView(view).create();
        // The field is assigned before show, so a repeated call made while the menu is opening
        // returns early.
        menuDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                menuDialog = null;
            }
        });
        dialog.show();
    }

}
