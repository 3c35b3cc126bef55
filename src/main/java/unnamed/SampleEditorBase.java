package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;
import com.jalvilix.gstompercommon.AbsDocumentProvider;
import com.jalvilix.gstompercommon.BaseActivity;
import com.jalvilix.gstompercommon.GstBaseActivity;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for editors built on BaseEditor that shows their selection, export, tab and value dialogs.
 * Subclasses supply the channel selection and reset handling.
 *
 * Loading of samples, patterns, pattern sets and MIDI files, and the sample editor settings dialog.
 *
 * Base for the sample, pattern and preset editor screens. File choices here are confirmed through
 * dialogs, and loading runs on worker threads that report to a shared progress helper.
 *
 * Shared base for editors that load Samples, Sound Sets and Presets from files and import Sound
 * Set parts into a pattern. Subclasses supply display, edit mode and editor open/close.
 *
 * Static fields are shared by every editor instance. This includes the single active timer and the
 * last saved name.
 *
 * Shared base for the sample editor screens. It builds the menu panels and the recording dialog,
 * and runs pattern and pattern-set saves on a background thread. Saves are guarded by
 * tryLock/releaseLock, and dialog state is kept in the public fields below.
 *
 * Base editor for sample saving, bouncing and toolbar binding. The static lock, the pending task
 * and the last path are shared by every instance.
 *
 * Base for the sample editor screen. Message handlers, option dialogs and the button wiring for
 * its menu sections live here; subclasses supply onUriPicked.
 */
public abstract class SampleEditorBase extends BaseEditor {
    /**
     * The progress display handed in by the screen. The pieces read it under both names and as
     * the inherited progressOverlay.
     */
    public ProgressDialogHelper progress;
    public ProgressDialogHelper progressHelper;
    /**
     * The pieces name the shared panel (settings) engine or parameterPanel, and the activity
     * context.
     */
    public ParameterPanel engine;
    public ParameterPanel parameterPanel;
    public GstBaseActivity context;

    public SampleEditorBase(GstBaseActivity activity, ProgressDialogHelper progressHelper) {
        super(activity, null);
        this.progress = progressHelper;
        this.progressHelper = progressHelper;
        this.progressOverlay = progressHelper;
        this.engine = settings;
        this.parameterPanel = settings;
        this.context = activity;
        // the copy/clear stores of the menu's bank and pattern tabs (closed again in release)
        this.loadTask = new PatternCopyDialog(activity, progressHelper, refreshListener);
        this.patternDialogs = new PatternDialogs(activity, progressHelper, refreshListener);
        this.deleteTask = new SlotSelectionDialogs(activity, progressHelper, refreshListener);
        this.activityHelper = new PatternCopyDialog2(activity, progressHelper, refreshListener);
    }

    /**
     * Takes the lock shared by every editor, so only one load or save runs at a time. Returns
     * false while another holds it.
     */
    public static synchronized boolean tryLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public static synchronized void releaseLock() {
        locked = false;
    }

    /** A load or save holds the shared lock (the activity waits for the disk while it does). */
    public static boolean isLocked() {
        return locked;
    }

    /**
     * Takes the lock an export holds while it renders audio (lockFlag), so only one runs at a
     * time. Returns false while another holds it.
     */
    public static synchronized boolean tryLockBusy() {
        if (lockFlag) {
            return false;
        }
        lockFlag = true;
        return true;
    }

    public static synchronized void releaseBusy() {
        lockFlag = false;
    }

    /** An export renders audio (the activity waits for the audio while it does). */
    public static boolean isBusy() {
        return lockFlag;
    }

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
        AudioExporter.ExportSettings sampleInfo,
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
        styleHorizontalBar(p.startSeekBar);
        p.middleSeekBar = (HorizontalSeekBar) rootView.findViewById(ViewIds.middle_seekbar);
        styleHorizontalBar(p.middleSeekBar);
        p.endSeekBar = (HorizontalSeekBar) rootView.findViewById(ViewIds.end_seekbar);
        styleHorizontalBar(p.endSeekBar);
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
        float pagerMarginH = DialogScreenController.innerSpacing;
        float pagerMarginV = DialogScreenController.innerSmallSpacing;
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
                p.refreshDetailCenters();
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
                p.refreshDetailCenters();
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
                            p.refreshDetailCenters();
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
                            p.refreshDetailCenters();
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
                        p.refreshDetailCenters();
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
        setupNameAdapter(view, listType);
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
        String count = res.getString(StringIds.count_format, Integer.valueOf(AppLimits.patternCount));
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
                progress.showProgressDialog(AppLimits.patternCount);
                dismissAllDialogs();
                ThreadUtils.startThreadWithPriority(3, new Runnable() {
                    @Override
                    public void run() {
                        ValueListener propsPhaseExit = new ValueListener() {
                            @Override
                            public void onComplete() {
                                progress.updateProgress(1);
                            }

                            @Override
                            public void onProgress(int progress) {
                                SampleEditorBase.this.progress.setProgress(progress);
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
                        progress.dismissAndReset();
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
        if (confirm && sampleEditor.getModified()) {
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
            openDocumentPicker(124, folderType, null);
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
            .setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling flushes the engine and discards the preloaded sample without
                    // applying it.
                    engine.flush();
                    pending.first = null;
                    pending.slotSource = null;
                }
            })
            .setNeutralListenerWithCallback(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engine.enqueue(pending.first);
                }
            }, new FileBrowserDialog.PreviewToggleCallback() {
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
        browser.show();
    }

    public void showOptionsMenu() {
        // Only one options menu can be open at a time. The field is cleared on dismiss.
        if (menuDialog != null) {
            return;
        }
        getResources();
        View view = LayoutInflater.from(activity).inflate(LayoutIds.options_dialog, null);
        DialogScreenController.applyFrameBackground(view.findViewById(ViewIds.dialog_content));
        DialogScreenController.findCustomButton(view, ViewIds.menu_button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runFirstMenuAction(true);
            }
        });
        View secondButton = DialogScreenController.setupCustomButton(view, ViewIds.menu_button_second, true);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExportWithPermission(true, false);
            }
        });
        // A long click runs the same action as a click, with its second argument set to true.
        // Returning true consumes the event, so no click follows.
        secondButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                requestExportWithPermission(true, true);
                return true;
            }
        });
        DialogScreenController.findCustomButton(view, ViewIds.menu_button_third).setOnClickListener(new View.OnClickListener() {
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

	public static boolean pendingFlag;

	public static boolean previewDisabled = false;

	/** Tag of the tab last chosen in the tab dialog. */
	public static String lastTabTag = null;

	/**
	 * Copy count chosen in the export options dialog, kept within 1..32 by its buttons.
	 */
	public int copyCount;

	public String primaryText;

	public String secondaryText;

	/**
	 * Holds the open export selection dialog. Being non-null blocks a second one.
	 */
	public Dialog deleteDialog = null;

	/**
	 * Holds the open tab dialog. Being non-null blocks a second one.
	 */
	public Dialog patternDialog = null;

	public Dialog auxiliaryDialog = null;


	/**
	 * A value shown in a dialog and edited through a seek bar or the step buttons.
	 */
	public interface IndexedValueSource {
		/**
		 * In the implementations here, getCount() is the largest allowed value rather than a
		 * count, and the second argument of onSliderMoved and findIndex is the slider maximum. The
		 * middle of the slider always maps to 1000.
		 */
		void onSliderMoved(int sliderPos, int sliderMax);
		String format(int value);
		int findIndex(int value, int stepDelta);
		void select(int value);
		int getMin();
		int getCount();
		int getValue();
	}

	public void showExportDialog(final int defaultSelect) {
		if (!Dialogs.isActivityAlive(activity)) return;
		// Only one selection dialog may be open at a time. The field is set just before show() and
		// cleared on dismiss.
		if (deleteDialog != null) return;

		// Only modes 0, 1, 4 and 8 are handled. Any other value gets no title, no info text and no
		// action from OK.
		final boolean isPartSelect = defaultSelect == 1;
		final boolean isSongExport = defaultSelect == 0;
		final boolean isApply = defaultSelect == 4;
		final boolean usesTrackState = isSongExport || isApply;
		final boolean isSelectionExport = defaultSelect == 8;

		final Resources res = getResources();
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.exportSelectDialog, null);

		final RadioButton rbCurPart = (RadioButton) v.findViewById(ResourceIds11.radioCurrentPart);
		if (isSongExport || isPartSelect)
			v.findViewById(ResourceIds11.partOptionsRow).setVisibility(View.VISIBLE);

		final TextView tvSelectInfo = (TextView) v.findViewById(ResourceIds11.selectInfoText);
		if (defaultSelect == 1)
			tvSelectInfo.setText(res.getString(ResourceIds.selectChannelsInfo));
		else if (defaultSelect == 0 || defaultSelect == 4 || defaultSelect == 8)
			tvSelectInfo.setText(res.getString(ResourceIds.selectTracksInfo));

		final boolean bAudioRecording = AudioDeviceState.isTier2();
		final boolean bAudioLow = AudioDeviceState.isTier1();

		// Tier-2 devices hide the second-group rows and tier-1 devices hide the first-group rows.
		// The loops below disable the matching boxes as well.
		if (bAudioRecording) {
			v.findViewById(ResourceIds11.secondGroupRow1).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.secondGroupRow2).setVisibility(View.GONE);
		} else if (bAudioLow) {
			v.findViewById(ResourceIds11.firstGroupRow1).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.firstGroupRow2).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.firstGroupRow3).setVisibility(View.GONE);
			v.findViewById(ResourceIds11.firstGroupRow4).setVisibility(View.GONE);
		}

		final CheckBox[] cb = new CheckBox[]
				{
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck1), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck2), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck3),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck4), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck5), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck6),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck7), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck8), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck9),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck10), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck11), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck12),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck13), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck14), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck15),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck16), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck17), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck18),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck19), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck20), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck21),
						(CheckBox) v.findViewById(ResourceIds11.firstGroupCheck22), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck23), (CheckBox) v.findViewById(ResourceIds11.firstGroupCheck24)
				};
		final CheckBox[] cb2 = new CheckBox[]
				{
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck1), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck2), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck3),
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck4), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck5), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck6),
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck7), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck8), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck9),
						(CheckBox) v.findViewById(ResourceIds11.secondGroupCheck10), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck11), (CheckBox) v.findViewById(ResourceIds11.secondGroupCheck12)
				};
		final Mixer mixer = settings.getMixer();
		final Entity[] nt3 = mixer.tracks;
		final PlayerPart[] nt5 = mixer.midiTracks;
		final int bgColor = ThemeColors.getBackgroundColor();
		for (int i = 0; i < 24; i++) {
			cb[i].setText(DialogScreenController.labelOf(i));
			// Slots at or beyond the track limit, or the whole group on a tier-1 device, are
			// disabled. Their text is painted in the background colour so the label disappears.
			if (i >= AppLimits.trackCount || bAudioLow) {
				cb[i].setEnabled(false);
				cb[i].setTextColor(bgColor);
			} else {
				// In modes 0, 4 and 8, the boxes reflect the current track state. Mode 4
				// pre-checks only recording tracks, the other modes also pre-check playable ones,
				// and non-playable tracks cannot be toggled. In mode 1, every usable box starts
				// checked.
				if (usesTrackState || isSelectionExport) {
					final boolean bPlayable = mixer.isPlayable(nt3[i]);
					final boolean bRecording = mixer.isRecording(nt3[i]);
					if (isApply) {
						cb[i].setChecked(bRecording);
					} else {
						cb[i].setChecked(bRecording || bPlayable);
					}
					if (!bPlayable) {
						cb[i].setEnabled(false);
						cb[i].setTextColor(bgColor);
					}
				} else {
					cb[i].setChecked(true);
				}
			}
		}
		for (int i = 0; i < 12; i++) {
			cb2[i].setText(DialogScreenController.suffixLabelOf(i));
			if (i >= AppLimits.midiTrackCount || bAudioRecording) {
				cb2[i].setEnabled(false);
				cb2[i].setTextColor(bgColor);
			} else {
				if (usesTrackState || isSelectionExport) {
					final boolean bPlayable = mixer.isPlayable(nt5[i]);
					final boolean bRecording = mixer.isRecording(nt5[i]);
					if (isApply) {
						cb2[i].setChecked(bRecording);
					} else {
						cb2[i].setChecked(bRecording || bPlayable);
					}
					if (!bPlayable) {
						cb2[i].setEnabled(false);
						cb2[i].setTextColor(bgColor);
					}
				} else {
					cb2[i].setChecked(true);
				}
			}
		}

		v.findViewById(ResourceIds11.selectAllButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select all and select none only touch enabled boxes, so disabled ones keep the
				// state set above.
				for (int i = 0; i < cb.length; i++)
					if (cb[i].isEnabled()) cb[i].setChecked(true);
				for (int i = 0; i < cb2.length; i++)
					if (cb2[i].isEnabled()) cb2[i].setChecked(true);
			}
		});

		v.findViewById(ResourceIds11.selectNoneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < cb.length; i++)
					if (cb[i].isEnabled()) cb[i].setChecked(false);
				for (int i = 0; i < cb2.length; i++)
					if (cb2[i].isEnabled()) cb2[i].setChecked(false);
			}
		});

		if (isApply) {
			v.findViewById(ResourceIds11.moreOptionsPanel).setVisibility(View.VISIBLE);
			v.findViewById(ResourceIds11.moreOptionsButton).setVisibility(View.GONE);
		} else {
			final Button btnScroll = (Button) v.findViewById(ResourceIds11.moreOptionsButton);
			btnScroll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					v.findViewById(ResourceIds11.moreOptionsPanel).setVisibility(View.VISIBLE);
					btnScroll.setVisibility(View.GONE);
				}
			});
		}

		final Spinner sp = (Spinner) v.findViewById(ResourceIds11.targetSpinner);
		if (isSelectionExport && AudioDeviceState.isNotTier1()) {
			final TextView tvSelectFull = (TextView) v.findViewById(ResourceIds11.selectionTitleText);
			tvSelectFull.setText(res.getString(ResourceIds.selectionTitleFormat, res.getString(ResourceIds.selectionTitleArg)));

			v.findViewById(ResourceIds11.selectionHint).setVisibility(View.INVISIBLE);
			final Button btnExtra = (Button) v.findViewById(ResourceIds11.extraOptionsButton);
			btnExtra.setVisibility(View.VISIBLE);
			btnExtra.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					v.findViewById(ResourceIds11.extraOptionsPanel).setVisibility(View.VISIBLE);
					btnExtra.setVisibility(View.GONE);
				}
			});

			final ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_spinner_item, getTabTitles());
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(spinnerAdapter);
			sp.setSelection(0);
			v.findViewById(ResourceIds11.targetChoiceButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int tabIdx = sp.getSelectedItemPosition();
					showChoiceDialog(tabIdx);
				}
			});
		}

		String choiceTitle = null;
		if (defaultSelect == 0)
			choiceTitle = res.getString(ResourceIds.songExportTitle);
		else if (defaultSelect == 1)
			choiceTitle = res.getString(ResourceIds.partSelectTitle);
		else if (defaultSelect == 4)
			choiceTitle = res.getString(ResourceIds.applySelectTitle);
		else if (defaultSelect == 8)
			choiceTitle = res.getString(ResourceIds.selectionExportTitle);

		final Dialog diag = new DialogBuilder(activity)
				.setTitle(choiceTitle)
				.setView(v)
				.setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final boolean bIncludeTempo = rbCurPart.isChecked();
						final IntList iList = new IntList(24);
						for (int i = 0; i < cb.length; i++)
							if (cb[i].isChecked() && cb[i].isEnabled()) iList.add(i);
						final IntList iList2 = new IntList(12);
						for (int i = 0; i < cb2.length; i++)
							if (cb2[i].isChecked() && cb2[i].isEnabled()) iList2.add(i);
						// At least one track from either group is required. Otherwise a message
						// explains which selection was empty, and no action runs.
						if (iList.size + iList2.size > 0) {
							final int[] trks = iList.toArray();
							final int[] trks2 = iList2.toArray();
							switch (defaultSelect) {
								case 0:
									// The arguments shift one place: the first-group tracks land
									// in trks2 and the second-group tracks in trks3, while trks
									// stays null. Type 0 passes all three on unchanged.
									showExportOptionsDialog(0, bIncludeTempo, -1, null, trks, trks2);
									// show() does not block, so this dispatch runs as soon as the
									// options dialog appears, before the user confirms it.
									triggerAction(DialogScreenController.sectionCount);
									break;
								case 1:
									applyChannelSelection(bIncludeTempo, trks, trks2);
									triggerAction(5);
									break;
								case 8: {
									final int iTab;
									// The spinner is only filled on non-tier-1 devices. Elsewhere
									// the tab index is -1.
									if (AudioDeviceState.isNotTier1()) iTab = sp.getSelectedItemPosition();
									else iTab = -1;
									showExportOptionsDialog(8, false, iTab, null, trks, trks2);
									triggerAction(DialogScreenController.sectionCount);
									break;
								}
								case 4:
									// Mode 4 continues in its own dialog and does not call
									// dispatchAction.
									showApplyDialog(trks, trks2);
									break;
							}
						} else {
							String msgTitle = null, msgText = null;
							switch (defaultSelect) {
								case 1:
									msgTitle = res.getString(ResourceIds.nothingSelectedTitle);
									msgText = res.getString(ResourceIds.noTracksForPartMessage);
									break;
								case 0:
									msgTitle = res.getString(ResourceIds.nothingSelectedTitle);
									msgText = res.getString(ResourceIds.noTracksForExportMessage);
									break;
								case 8:
									msgTitle = res.getString(ResourceIds.noTracksForSelectionTitle);
									msgText = res.getString(ResourceIds.noTracksForSelectionMessage);
									break;
								case 4:
									msgTitle = res.getString(ResourceIds.nothingSelectedTitle);
									msgText = res.getString(ResourceIds.noTracksForApplyMessage);
									break;
							}
							new DialogBuilder(activity)
									.setTitle(msgTitle)
									.setMessage(msgText)
									.setPositiveButton(res.getString(ResourceIds.ok), BaseScreen.cancelListener)
									.show();
						}
					}
				})
				.setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.create();
		deleteDialog = diag;
		diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				deleteDialog = null;
			}
		});
		diag.show();
	}


	/** Asks for confirmation first when the permission helper requires it. */
	public void requestExportWithPermission(final boolean bTempo, final boolean bAll) {
		// The confirmation is only asked for when bAll is false. Both paths end in the same
		// showLoadOptions call.
		if (!bAll && IsolatedStorageHelper.shouldShowSharedConfirm(activity, 1)) {
			IsolatedStorageHelper.showLoadSharedDialog(activity, 5, 1, new Callback() {
				@Override
				public void run() {
					openSampleBrowser(5, bTempo, bAll);
				}
			});
		} else {
			openSampleBrowser(5, bTempo, bAll);
		}
	}

	/**
	 * Displays the export configuration dialog for the given export type.
	 */
	public void showExportOptionsDialog(final int type, final boolean bAll, final int iTab, final int[] trks, final int[] trks2, final int[] trks3) {
		final Resources res = getResources();
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.exportOptionsDialog, null);

		final CheckBox cb = (CheckBox) v.findViewById(ResourceIds11.optionCheck);
		cb.setChecked(true);
		// The count restarts at 1 each time this dialog opens and is kept within 1..32. The OK
		// handler reads the field when it is pressed, not when the dialog opens.
		copyCount = 1;
		final TextView tv = (TextView) v.findViewById(ResourceIds11.countText);
		tv.setText(String.valueOf(copyCount));
		v.findViewById(ResourceIds11.countUpButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (copyCount < 32) {
					tv.setText(String.valueOf(++copyCount));
				}
			}
		});
		v.findViewById(ResourceIds11.countDownButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (copyCount > 1) {
					tv.setText(String.valueOf(--copyCount));
				}
			}
		});

		final TextView tvSelectType = (TextView) v.findViewById(ResourceIds11.typeInfoText);
		String title = null, msg = "";
		switch (type) {
			case 0:
				v.findViewById(ResourceIds11.typeOptionsRow).setVisibility(View.VISIBLE);
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, (bAll ? res.getString(ResourceIds.typeInfoExtra) : msg)));
				title = res.getString(ResourceIds.songExportTitle);
				break;
			case 7:
				v.findViewById(ResourceIds11.typeOptionsRow).setVisibility(View.VISIBLE);
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, res.getString(bAll ? ResourceIds.typeInfoEnabled : ResourceIds.typeInfoDisabled)));
				title = res.getString(ResourceIds.songSaveTitle);
				break;
			case 8:
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, (bAll ? res.getString(ResourceIds.typeInfoExtra) : msg)));
				title = res.getString(ResourceIds.selectionExportTitle);
				break;
			case 9:
				tvSelectType.setText(res.getString(ResourceIds.typeInfoFormat, res.getString(bAll ? ResourceIds.typeInfoEnabled : ResourceIds.typeInfoDisabled)));
				title = res.getString(ResourceIds.bounceTitle);
				break;
			default:
				// An unknown type reports an error and shows no dialog at all.
				sendErrorMessage("Unknown Export Type!", null);
				return;
		}

		new DialogBuilder(activity)
				.setTitle(title)
				.setView(v)
				.setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (type) {
							case 0:
							case 7:
								// The check box is only read for types 0 and 7, the only types
								// whose option row is made visible.
								final boolean bOpen = cb.isChecked();
								showExportDialog(null, type, bAll, trks, trks2, trks3, -1, bOpen, copyCount, false);
								break;
							case 8:
								applyPendingSelection(copyCount, iTab, trks2, trks3);
								break;
							case 9:
								applyBounceResult(trks, copyCount, iTab);
								break;
							default:
								sendErrorMessage("Unknown Export Type!", null);
								return;
						}
					}
				})
				.setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show();
	}

	/**
	 * Opens the tab dialog on the last used tab.
	 */
	public void showDefaultTabsDialog() {
		showTabsDialog(null);
	}

	/**
	 * Returns true on a tier-1 device that allows a single second-group track.
	 */
	public boolean isSingleChannelMode() { return AudioDeviceState.isTier1() && AppLimits.midiTrackCount == 1; }

	/**
	 * Called with the tracks chosen in the part selection dialog.
	 */
	public abstract void applyChannelSelection(boolean bIncTempo, int[] trks, int[] trks2);

	/**
	 * Builds and shows the tab-selection dialog.
	 */
	public void showTabsDialog(final String selectedTab) {
		// Only one tab dialog may be open at a time. The field is cleared on dismiss.
		if (patternDialog != null)
			return;

		final Resources res = getResources();
		final String strSamples = res.getString(ResourceIds.samplesTabTitle);
		final String strPresets = res.getString(ResourceIds.presetsTabTitle);
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.tabsDialog, null);
		final View vSampleEditor = v.findViewById(ResourceIds11.sampleTabContent);
		final View vPresetEditor = v.findViewById(ResourceIds11.presetTabContent);

		final CustomTabHost tabHost = (CustomTabHost) v.findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedAdapter(new CustomTabHost.TabChangedAdapter() {
			public boolean oncetabs = false;
			// This set records which tabs have already had their buttons bound. Each tab is bound
			// once per dialog, on its first selection.
			public Set tabs = new HashSet<String>();

			@Override
			public void onTabChanged(String arg0) {
				// the first change comes from the dialog's own setup and is not remembered
				if (oncetabs) {
					// The last tab is only remembered when the dialog was opened without an
					// explicit tab.
					if (selectedTab == null)
						lastTabTag = arg0;
				} else {
					oncetabs = true;
				}
				if (!tabs.contains(arg0)) {
					tabs.add(arg0);
					if (strSamples.equals(arg0)) {
						bindSampleButtons(vSampleEditor);
					} else if (strPresets.equals(arg0)) {
						bindPresetButtons(vPresetEditor);
					}
				}
			}
		});

		final Dialog diag = new DialogBuilder(activity)
				.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Tabs are rebuilt every time the dialog is shown. Clearing first keeps a
						// repeated show from adding them twice.
						tabHost.clearTabs();
						tabHost.addTab(ResourceIds11.sampleTabContent, strSamples, strSamples);
						tabHost.addTab(ResourceIds11.presetTabContent, strPresets, strPresets);
						if (selectedTab != null) {
							tabHost.setCurrentTabHostTabByTag(selectedTab);
						} else {
							// With no tab remembered yet, the first tab is opened. lastTabTag is
							// static, so the choice carries over between editor instances.
							if (lastTabTag == null) tabHost.setCurrentTabHostTab(0);
							else tabHost.setCurrentTabHostTabByTag(lastTabTag);
						}
					}
				})
				.setView(v)
				.create();
		patternDialog = diag;
		diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				patternDialog = null;
			}
		});
		diag.show();
	}

	/**
	 * Returns true unless {@link #previewDisabled} is set.
	 */
	public boolean isPreviewEnabled() { return !previewDisabled; }

	public abstract void resetDefaults();

	/**
	 * Dialog for a value edited with a seek bar or the step buttons.
	 */
	public void showValueSliderDialog(final int mode) {
		// Mode 27 edits SampleEditor.FRAME_MS and mode 26 edits SampleEditor.DURATION_MS. Any
		// other mode returns before a dialog is built.
		final Resources res = getResources();
		final View v = LayoutInflater.from(activity).inflate(ResourceIds13.valueSliderDialog, null);
		DialogScreenController.applyFrameBackground(v.findViewById(ResourceIds11.sliderFrame));
		PrefsFactory.forContext(activity);
		final TextView tvTabs = (TextView) v.findViewById(ResourceIds11.valueText);
		final IndexedValueSource source;
		switch (mode) {
			case 27:
				source = new IndexedValueSource() {
					public final TextView tv = tvTabs;

					@Override
					public int getValue() { return SampleEditor.FRAME_MS; }

					@Override
					public int getMin() { return 125; }

					@Override
					public int getCount() { return 8000; }

					@Override
					public void select(int n) {
						// The static field is written on every select, that is, while sliding or
						// stepping. The OK handler reads the result back through
						// SampleEditor.getFrameSeconds().
						SampleEditor.FRAME_MS = (int) n;
						tv.setText(format((int) n));
					}

					@Override
					public String format(int n) {
						// The value is shown divided by 10, together with 10000 / that result,
						// rounded to one decimal. For example, 1000 shows 100.0 and 100.0, and 800
						// shows 80.0 and 125.0.
						final float seconds = (float) n / 10.0f;
						final float bpm = 1.0f / (seconds / 100.0f) * 100.0f;
						final float bpmRounded = (int) ((bpm * 10.0f) + 0.5f) / 10.0f;
						return res.getString(
								ResourceIds.frameValueFormat,
								String.valueOf(seconds),
								String.valueOf(bpmRounded)
						);
					}

					@Override
					public int findIndex(int n, int end) {
						final int sliderCenter = end / 2;
						if (n > 1000) {
							// Above the centre, values 1000..getCount() spread linearly over the
							// upper half of the slider. With a maximum of 2000, a value of 4500
							// gives 1000 + (1000 * 3500 / 7000 + 0.5) = 1500, and 8000 gives 2000.
							return sliderCenter + (int) ((float) sliderCenter * (n - 1000) / (getCount() - 1000) + 0.5f);
						}
						if (n < 1000) {
							// Below the centre, getMin()..1000 fill the lower half, so 125 maps to
							// 0. The two halves have different scales: one slider step is 7 units
							// above the centre but only 0.875 units below it.
							return sliderCenter - (int) ((float) sliderCenter * (1000 - n) / (1000 - getMin()) + 0.5f);
						}
						return sliderCenter;
					}

					@Override
					public void onSliderMoved(int sliderValue, int step) {
						final int sliderCenter = step / 2;
						if (sliderValue > sliderCenter) {
							// This inverts findIndex with integer division. Position 1500 gives
							// 1000 + 7000 * 500 / 1000 = 4500, and position 500 gives 1000 - 875 *
							// 500 / 1000 = 563. A round trip can therefore be off by one unit.
							select(1000 + (getCount() - 1000) * (sliderValue - sliderCenter) / sliderCenter);
						} else if (sliderValue < sliderCenter) {
							select(1000 - (1000 - getMin()) * (sliderCenter - sliderValue) / sliderCenter);
						} else {
							select(1000);
						}
					}
				};
				break;
			case 26:
				source = new IndexedValueSource() {
					public final TextView tv = tvTabs;

					@Override
					public int getValue() { return SampleEditor.DURATION_MS; }

					@Override
					public int getMin() { return 125; }

					@Override
					public int getCount() { return 8000; }

					@Override
					public void select(int n) {
						SampleEditor.DURATION_MS = n;
						tv.setText(format((int) n));
					}

					@Override
					public String format(int n) {
						final float linearSeconds = (float) n / 10.0f;
						float curvedDuration = Defaults.curve((float) n / 1000.0f);
						// This rounds to one decimal, with halves rounding away from zero.
						// Non-negative results get an explicit "+" prefix.
						curvedDuration = (int) ((curvedDuration * 10.0f) + (curvedDuration < 0 ? -0.5f : 0.5f)) / 10.0f;
						return res.getString(
								ResourceIds.durationValueFormat,
								String.valueOf(linearSeconds),
								(curvedDuration < 0 ? "" : "+") + String.valueOf(curvedDuration)
						);
					}

					@Override
					public int findIndex(int n, int end) {
						final int sliderCenter = end / 2;
						if (n > 1000) {
							return sliderCenter + (int) ((float) sliderCenter * (n - 1000) / (getCount() - 1000) + 0.5f);
						}
						if (n < 1000) {
							return sliderCenter - (int) ((float) sliderCenter * (1000 - n) / (1000 - getMin()) + 0.5f);
						}
						return sliderCenter;
					}

					@Override
					public void onSliderMoved(int sliderValue, int step) {
						final int sliderCenter = step / 2;
						if (sliderValue > sliderCenter) {
							select(1000 + (getCount() - 1000) * (sliderValue - sliderCenter) / sliderCenter);
						} else if (sliderValue < sliderCenter) {
							select(1000 - (1000 - getMin()) * (sliderCenter - sliderValue) / sliderCenter);
						} else {
							select(1000);
						}
					}
				};
				break;
			default:
				return;
		}

		final int value = source.getValue();
		tvTabs.setText(source.format(value));

		final int sliderStep = 2000;
		final SeekBar sb = (SeekBar) v.findViewById(ResourceIds11.valueSeekBar);
		sb.setMax(sliderStep);
		sb.setProgress(source.findIndex(value, sliderStep));
		sb.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change the value. Calls to setProgress from the step buttons
				// report fromUser as false, so they do not feed the rounded slider position back
				// into select().
				if (fromUser) source.onSliderMoved(progress, sliderStep);
			}
		});

		v.findViewById(ResourceIds11.stepDownLargeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step buttons move by 10 or 1 units, clamped to getMin()..getCount(). Afterwards
				// the slider is repositioned from the clamped value.
				int newval = source.getValue() - 10;
				if (newval < source.getMin()) newval = source.getMin();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});
		v.findViewById(ResourceIds11.stepDownSmallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newval = source.getValue() - 1;
				if (newval < source.getMin()) newval = source.getMin();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});
		v.findViewById(ResourceIds11.stepUpLargeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newval = source.getValue() + 10;
				if (newval > source.getCount()) newval = source.getCount();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});
		v.findViewById(ResourceIds11.stepUpSmallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int newval = source.getValue() + 1;
				if (newval > source.getCount()) newval = source.getCount();
				source.select(newval);
				sb.setProgress(source.findIndex(newval, sliderStep));
			}
		});

		new DialogBuilder(activity)
				.setView(v)
				.setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final float value;
						switch (mode) {
							case 27:
								value = SampleEditor.getFrameSeconds();
								break;
							case 26:
								value = SampleEditor.getDurationSeconds();
								break;
							default:
								return;
						}
						applyEditOperationValue(mode, value);
					}
				})
				.setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show()
				.show();
	}
  /**
   * Static, so the last chosen name is shared by every editor instance for the life of the
   * process; savePatternAs both reads it to pick the folder and neighbour file, and updates it.
   */
  public static String	lastSavedName = null;
  public int	mode;
  public Dialog								copyDialog = null;
  public Dialog	exportDialog = null;
  public Dialog								shareDialog = null;
  public Dialog								renameDialog = null;

  /**
   * Any change reported through this listener simply rebuilds the editor views.
   */
  public final ChangeNotifier.Listener	changeListener = new ChangeNotifier.Listener()
  {
    @Override
    public void onChanged()
    {
      settings.updateViews();
    }
  };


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
   * The progress display is started only for mode 5 and only when the sample is not already in the
   * pool, and the listener is handed to the loader only in that case. hide() still runs in every
   * case once the thread finishes.
   */
  public void loadSample(SampleEntry entry, int slot, int mode)
  {
    Entity racEntity = settings.getCurrentPattern().tracks[slot];
    boolean showProgress = ( mode == 5 ) && !SamplePool.isLoaded( entry.sampleId);
    ValueListener listener;

    if (showProgress)
  	  progress.showProgressDialog( 100);
  	
    listener = new ValueListener()
    {
      @Override
      public void onProgress(int n)
      {
        progress.advanceProgress( n);
      }

      @Override
      public void onComplete()
      {
        progress.updateProgress( 1);
      }
    };

    // Loading runs off the calling thread; the slot becomes current and the settings are marked
    // dirty only after loadSample returns without throwing.
    ThreadUtils.startThreadWithPriority( 3, new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          racEntity.setSnapshot( entry, showProgress ? listener : null);
          settings.setCurrentSlot( slot);
          settings.refresh();
          settings.markDirty();
        }
        catch ( Exception e)
        {
          sendErrorMessage( "Unable to load Sample '" + entry.samplePath + "'!", e);
        }
        finally
        {
          progress.dismissAndReset();
        }
      }
    });
  }

  public abstract void		resetView();

  public abstract void setSoundParams( int param1, int param2, boolean param3);


  /**
   * The MIDI file is parsed on a background thread and the result goes back through MidiHandler,
   * so the clip list is shown from the handler's thread rather than from the loader thread.
   */
  public void loadMidiFile( final String midiFile) {

    progress.showDialog();

    final Handler midiHandler = new MidiHandler(this);

    ThreadUtils.startThreadWithPriority(3, new Runnable() {

      @Override
      public void run() {

        // If another load holds the shared lock, this request is dropped rather than queued.
        // Returning before the try means releaseLock() runs only for a lock this thread actually
        // took.
        if (!SampleEditorBase.tryLock())
          return;

        try {
          Sequence sequence = MidiUtils.loadSequence( midiFile);
          PatternInfo pattern = new PatternInfo( sequence, midiFile, false);
          Message message = new Message();
          message.obj = pattern;
          midiHandler.sendMessage(message);
        }
        catch (Exception e)
        {
          sendErrorMessage("Unable to load MIDI File '" + midiFile + "'!", e);
        }
        finally
        {
          progress.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }

  public abstract void	setPlaybackMode( int mode);


  /**
   * shareDialog doubles as an "already open" flag. A second call while the dialog is up does
   * nothing, and onDismiss clears the field so the dialog can be opened again.
   */
  public void showNoiseSettingsDialog()
  {
    if (shareDialog != null)
      return;

    final Resources res = getResources();
    View layout = LayoutInflater.from(activity).inflate( R.layout.se_settings_dialog, null);

    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view1));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view3));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view5));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view7));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view9));

    final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
    CheckBox snappingView = (CheckBox)layout.findViewById( R.id.chk_se_snap_marker_zp);
    // Every control below writes the new value straight into the static field on SampleEditor, so
    // the editor sees it at once, and also stores it under its preference key.
    snappingView.setChecked( SampleEditor.sInitialEnabled);
    snappingView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean flag)
      {
        SampleEditor.sInitialEnabled = flag;
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putBoolean("seSnapMarkerToZeroPass", flag);
        editor.apply();
      }
    });
    final TextView zoomLabel = (TextView)layout.findViewById( R.id.lblZeroPassFlatArea);
    int i = SampleEditor.sZoomLimit;
    zoomLabel.setText(res.getString(R.string.se_zero_pass_flat_area_info, new Object[] {Integer.valueOf( i)}));

    SeekBar zoomBar = (SeekBar)layout.findViewById( R.id.sbarZeroPassFlatArea);
    // The bar works in steps of 5: progress p stands for 5 * p + 5, so max 59 gives a range of
    // 5..300.
    zoomBar.setMax(59);
    // Integer division rounds an off-step value down on the bar. For example, a stored 12 puts the
    // bar at 1, which reads as 10, while the label still shows 12 until the bar is moved.
    zoomBar.setProgress((i - 5) / 5);
    zoomBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged(SeekBar view, int value, boolean fromUser)
      {
        // Only user drags are handled. setProgress calls from the +/- buttons also fire this
        // listener, but with fromUser false, so the value is not written twice.
        if (fromUser)
        {
          int i = (value * 5) + 5;
          SampleEditor.sZoomLimit = i;
          zoomLabel.setText(res.getString(R.string.se_zero_pass_flat_area_info, new Object[] {Integer.valueOf( i)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seZeroPassScanRange", i);
          editor.apply();
        }
      }
    });


    final TextView fadeOneLabel = (TextView)layout.findViewById( R.id.lblSmoothDelete1Xfade);
    int lowerGateDb = SampleEditor.sMarkerOffset;
    fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( lowerGateDb), Integer.valueOf( 1)}));

    final SeekBar fadeOneBar = (SeekBar)layout.findViewById( R.id.sbarSmoothDelete1Xfade);
    // Progress p stands for p + 5, so max 495 covers 5..500. The +/- buttons below clamp to the
    // same 5..500, keeping the bar and the value in step.
    fadeOneBar.setMax(495);
    fadeOneBar.setProgress(lowerGateDb - 5);
    fadeOneBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged(SeekBar view, int value, boolean fromUser)
      {
        if (fromUser)
        {
          int i = value + 5;
          SampleEditor.sMarkerOffset = i;
          fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seSmoothDelete1XfadeMs", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.smoothDeleteLess1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A single step down, never below 5, the lowest value the bar can show.
        int i = SampleEditor.sMarkerOffset - 1;
        if (i < 5)
          i = 5;
        SampleEditor.sMarkerOffset = i;
        fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        fadeOneBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete1XfadeMs", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.smoothDeleteMore1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A single step up, never above 500, the highest value the bar can show (progress 495).
        int i = SampleEditor.sMarkerOffset + 1;
        if (i > 500)
          i = 500;
        SampleEditor.sMarkerOffset = i;
        fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        fadeOneBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete1XfadeMs", i);
        editor.apply();
      }
    });


    final TextView fadeTwoLabel = (TextView)layout.findViewById( R.id.lblSmoothDelete2Xfade);
    int upperGateDb = SampleEditor.sDefaultLoopSize;

    // Uses the same string as the first cross-fade; the trailing 1 or 2 argument tells the two
    // labels apart.
    fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( upperGateDb), Integer.valueOf( 2)}));

    final SeekBar fadeTwoBar = (SeekBar)layout.findViewById( R.id.sbarSmoothDelete2Xfade);
    fadeTwoBar.setMax(495);
    fadeTwoBar.setProgress(upperGateDb - 5);
    fadeTwoBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged( SeekBar view, int value, boolean fromUser)
      {
        if (fromUser)
        {
          int i = value + 5;
          SampleEditor.sDefaultLoopSize = i;
          fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seSmoothDelete2XfadeMs", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.smoothDeleteLess2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view)
      {
        int i = SampleEditor.sDefaultLoopSize - 1;
        if (i < 5)
          i = 5;
        SampleEditor.sDefaultLoopSize = i;
        fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        fadeTwoBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete2XfadeMs", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.smoothDeleteMore2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int i = SampleEditor.sDefaultLoopSize + 1;
        if (i > 500)
          i = 500;
        SampleEditor.sDefaultLoopSize = i;
        fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        fadeTwoBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete2XfadeMs", i);
        editor.apply();
      }
    });



    final TextView gateOneLabel = (TextView)layout.findViewById( R.id.lblNoiseGate1Threshold);
    int lowGateDb = SampleEditor.sLowDbLimit;
    gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( lowGateDb), Integer.valueOf( 1)}));

    final SeekBar gateOneBar = (SeekBar)layout.findViewById( R.id.sbarNoiseGate1Threshold);
    // Progress p stands for p - 40 dB, so max 34 covers -40..-6. The button clamps below use the
    // same bounds.
    gateOneBar.setMax(34);
    gateOneBar.setProgress(lowGateDb + 40);
    gateOneBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged( SeekBar view, int value, boolean fromUser)
      {
        if (fromUser)
        {
          int i = value - 40;
          SampleEditor.sLowDbLimit = i;
          gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seNoiseGate1ThresholdDb", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.noiseGateThresholdLess1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view)
      {
        int i = SampleEditor.sLowDbLimit - 1;
        // Clamped to -40, matching progress 0 on the bar.
        if (i < -40)
          i = -40;
        SampleEditor.sLowDbLimit = i;
        gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        gateOneBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate1ThresholdDb", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.noiseGateThresholdmore1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view)
      {
        int i = SampleEditor.sLowDbLimit + 1;
        // Clamped to -6, matching progress 34 on the bar.
        if (i > -6)
          i = -6;
        SampleEditor.sLowDbLimit = i;
        gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        gateOneBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate1ThresholdDb", i);
        editor.apply();
      }
    });

    final TextView gateTwoLabel = (TextView)layout.findViewById( R.id.lblNoiseGate2Threshold);
    int highGateDb = SampleEditor.sFadeThresholdDb;
    gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( highGateDb), Integer.valueOf( 2)}));

    final SeekBar gateTwoBar = (SeekBar)layout.findViewById( R.id.sbarNoiseGate2Threshold);
    gateTwoBar.setMax(34);
    gateTwoBar.setProgress(highGateDb + 40);
    gateTwoBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged( SeekBar view, int value, boolean flag)
      {
        if (flag)
        {
          int i = value - 40;
          SampleEditor.sFadeThresholdDb = i;
          gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seNoiseGate2ThresholdDb", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.noiseGateThresholdLess2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int i = SampleEditor.sFadeThresholdDb - 1;
        if (i < -40)
          i = -40;
        SampleEditor.sFadeThresholdDb = i;
        gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        gateTwoBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate2ThresholdDb", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.noiseGateThresholdmore2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int i = SampleEditor.sFadeThresholdDb + 1;
        if (i > -6)
          i = -6;
        SampleEditor.sFadeThresholdDb = i;
        gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        gateTwoBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate2ThresholdDb", i);
        editor.apply();
      }
    });

    shareDialog = new DialogBuilder( activity)
            .setView(layout)
            .create();
    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        shareDialog = null;
      }
    });
    shareDialog.show();
  }


  /**
   * Before the file dialog opens, a pending flag on the track in this slot is cleared and steps
   * are re-enabled. The browser opens in folder type 3 when the last name is a file-system path
   * and in folder type 11 otherwise.
   */
  public void savePatternAs( int slot, int mode, Callback callback)
  {
    int			folderType;

    TrackBase track = settings.getCurrentPattern().midiTracks[slot];
    if ( track.pending) {
            track.pending = false;
            settings.enableSteps();
    }

    folderType = (SampleEditorBase.lastSavedName != null && SampleFiles.isFileSystemPath(SampleEditorBase.lastSavedName)) ? 3 : 11;

    new FileBrowserDialog(activity, 0).setFolderType(folderType).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {

        @Override
        public void onFileSelected(String fileName)
        {
          // A null name means nothing was entered. OK in the confirmation runs the caller's
          // callback, and Cancel drops the request.
          if (fileName == null)
          {
            Resources res = activity.getResources();

            ( new DialogBuilder(SampleEditorBase.this.activity) ).setTitle( res.getString(R.string.confirm)).setMessage( res.getString(R.string.no_filename_entered)).setPositiveButton( res.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  callback.call();
                }
              }).setNegativeButton( res.getString(R.string.cancel), BaseScreen.cancelListener).show();
          }
          else
          {
            loadPresetAsync(fileName, slot, false);
            // lastSavedName is updated only after a real name has been chosen.
            lastSavedName = fileName;
          }
        }
      }).selectNeighbourFile(lastSavedName, mode);
  }

  public abstract void		updateStatus();

  public abstract void showExportDialog(
      AudioExporter.ExportSettings track,
      int stepCount,
      boolean useInertia,
      int[] priorVolumes,
      int[] nextVolumes,
      int[] volumeDeltas,
      int activePattern,
      boolean isLastTrack,
      int targetVolume,
      boolean useLoopShape);


  /**
   * Convenience overload with no completion callback.
   */
  public void loadPattern(String name, int slot, int sampleIndex, boolean async ) {

    loadPatternWithCallback( name, slot, sampleIndex, async,null);
  }

  public abstract void		refreshDisplay();

  public abstract void setLoopMode(int mode);

  /**
   * Slots 0 and 2 in async mode do not apply the loaded Mixer here. They post it to
   * PatternHandler, which shows the import dialog, and the callback is not run on that path. Slot
   * 1 ignores async and always applies directly. Any other slot loads nothing, and the progress
   * display is just hidden.
   */
  public void loadPatternWithCallback(
          final String name,
          final int slot,
          final int sampleIndex,
          boolean async,
          final Callback callback) {

    progress.showDialog();

    // In sync mode the item is selected on the calling thread before the background work starts.
    if ( !async )
      selectItem(sampleIndex);

    System.gc();

    Handler handler = new PatternHandler(this);

    ThreadUtils.startBackgroundThread(new Runnable() {

      @Override
      public void run() {

        // Same drop-if-busy lock as loadMidiFile, shared with the other loaders in this class.
        if (!SampleEditorBase.tryLock())
          return;

        try {

            ValueListener listener = new ValueListener()
            {
              @Override
              public void onProgress(int n)
              {
                progress.advanceProgress( n);
              }

              @Override
              public void onComplete()
              {
                progress.updateProgress( 1);
              }
            };

            switch (slot) {

              default: break;


              case 0:
                Mixer songMixer = openSoundSet(name, listener);

                if (async)
                {
                  BaseToggleState songFlags = new BaseToggleState();

                  // Slot 0 sets all of these flags, while slot 2 leaves F, G and H false. tag and
                  // note are cleared in both cases before the Mixer is posted.
                  songFlags.includeTracks = true;
                  songFlags.includeTrackEffects = true;
                  songFlags.includeTrackNames = true;
                  songFlags.includeTrackMixer = true;
                  songFlags.includeParts = true;
                  songFlags.includePartStates = true;
                  songFlags.includePartNames = true;
                  songFlags.includeSendEffects = true;
                  songFlags.includeMasterEffects = true;
                  songMixer.listener = songFlags;
                  songMixer.tag = null;
                  songMixer.note = null;

                  Message msg = new Message();
                  msg.obj = songMixer;
                  msg.arg1 = sampleIndex;
                  handler.sendMessage(msg);
                }
                else
                {
                  settings.restartRecord();
                  // If playback is stopped and tempo is linked, only the link is dropped. If tempo
                  // was not linked, volume and tempo are reset. If playback is running with the
                  // link on, neither happens.
                  if ( (!settings.playing) && settings.tempoLinked )
                    settings.setTempoLinked( false);
                  else  if(!settings.tempoLinked)
                    settings.resetVolumeAndTempo();
                  settings.replacePatternSlot( songMixer, sampleIndex);
                  if (callback != null)
                    callback.call();
                  settings.onIdle();
                  settings.renderGrid();
                  settings.markDirty();
                }
                break;

              case 2:
                Mixer sactMixer = openSoundSet(name, listener);

                if (async)
                {
                  BaseToggleState songFlags = new BaseToggleState();

                  songFlags.includeTracks = true;
                  songFlags.includeTrackEffects = true;
                  songFlags.includeTrackNames = true;
                  songFlags.includeTrackMixer = true;
                  songFlags.includeParts = false;
                  songFlags.includePartStates = false;
                  songFlags.includePartNames = false;
                  songFlags.includeSendEffects = true;
                  songFlags.includeMasterEffects = true;
                  sactMixer.listener = songFlags;
                  sactMixer.tag = null;
                  sactMixer.note = null;

                  Message activitySact = new Message();
                  activitySact.obj = sactMixer;
                  activitySact.arg1 = sampleIndex;
                  handler.sendMessage(activitySact);
                }
                else
                {
                  settings.restartRecord();
                  if ( (!settings.playing) && settings.tempoLinked )
                    settings.setTempoLinked( false);
                  else  if(!settings.tempoLinked)
                    settings.resetVolumeAndTempo();
                  sactMixer.prepareFirstMidi();
                  settings.replacePatternSlot( sactMixer, sampleIndex);
                  if (callback != null)
                    callback.call();
                  // Only tier-0 builds mark the project dirty after loading. Otherwise the freshly
                  // loaded state counts as saved.
                  if (AudioDeviceState.isTier0Only())
                  {
                    settings.onIdle();
                    settings.renderGrid();
                    settings.markDirty();
                  }
                  else
                    settings.clearDirty();
                }
                break;

              case 1:
                Mixer bactMixer = openSoundSet(name, listener);

                settings.restartRecord();
                if ( (!settings.playing) && settings.tempoLinked )
                  settings.setTempoLinked( false);
                else  if(!settings.tempoLinked)
                  settings.resetVolumeAndTempo();
                bactMixer.prepareFirst();
                settings.replacePatternSlot( bactMixer, sampleIndex);
                if (callback != null)
                  callback.call();
                if (AudioDeviceState.isTier0Only())
                {
                  settings.onIdle();
                  settings.renderGrid();
                  settings.markDirty();
                }
                else
                  settings.clearDirty();
                break;
            }

            System.gc();
        }
        catch (RuntimeException e)
        {
           sendErrorMessage("Unable to load Pattern '" + name + "'!", e);
        }
        finally
        {
          progress.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }


  public void selectTab(int slot) {

    showRenameDialog(slot, 13, false);
  }

  public void loadPatternSet(final String fileName, final Callback callback)
  {
    getResources();
    // The total is twice the pattern count plus AppLimits.limit. For example, 8 patterns and a
    // limit of 4 give 20 progress units.
    final int totalWork = AppState.getPatternCount() + (AppState.getPatternCount() + AppLimits.limit);

    progress.showProgressDialog( totalWork);

    // Open dialogs are closed before the whole set is replaced underneath them.
    dismissAllDialogs();

    System.gc();

    ThreadUtils.startBackgroundThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (!SampleEditorBase.tryLock())
          return;

        try
        {
            ValueListener listener = new ValueListener()
            {
              @Override
              public void onProgress(int n)
              {
                progress.advanceProgress( n);
              }

              @Override
              public void onComplete()
              {
                progress.updateProgress( 1);
              }
            };
            boolean wasRecording;

            settings.restartRecord();
            if ((!settings.playing) && settings.tempoLinked)
              settings.setTempoLinked(false);
            else if (!settings.tempoLinked)
              settings.resetVolumeAndTempo();
            // Take recording is switched off for the load and switched back on afterwards only if
            // it was on before.
            wasRecording = settings.takeEnabled;
            if (wasRecording)
              settings.setTakeEnabled( false, false);
            settings.setRecordMode( false, true);
            settings.resetAndFlush();
            // Everything is reset before the file is read, so data missing from the file leaves
            // defaults rather than values from the previous set.
            settings.resetAll( settings.playing, listener);
            ProgramData s = openSample(fileName, listener);
            s.writeTo( settings, listener);
            // A set with no patterns leaves the preset index untouched.
            if ((s.patterns != null) && (s.patterns.length > 0))
              settings.setPresetIndex( 0, true, false);

            if (wasRecording)
              settings.setTakeEnabled( true, false);

            if (callback != null)
              callback.call();

            // A rescued, partly damaged file still counts as loaded. The user is only informed,
            // and the load carries on.
            if (s.dirty)
              sendInfoMessage(	"Corrupted/Inclomplete File Rescued!", "The file you were trying to load was corrupted or some data was missing, but it was possible to rescue all undamaged/remaining data.");

            settings.onIdle();
            settings.renderGrid();
            System.gc();
            System.gc();
            // The state now matches the file just loaded, so it is marked clean.
            settings.clearDirty();
        }
        catch(RuntimeException e)
        {
          sendErrorMessage("Unable to load Pattern Set '" + fileName + "'!", e);
        }
        finally
        {
          progress.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }
  public static int savedIndex = 0;
  public Callback pendingCallback;
  public String patternName;
  public String lastPresetName;
  public AudioStreamHolder samplePreview;
  public SampleEditor patternPanel;
  public Dialog activeDialog = null;
  public Thread workerThread = null;
  public boolean dismissed = false;
  public Dialog optionsDialog = null;
  public Dialog promptDialog = null;

  public static class LoadedSample {
    public SampleBuffer buffer;
    public SampleEntry entry;
  }

  /**
   * Saves the pattern in a slot through a file browser. The type picks the folder: 0 goes to
   * folder 0, 1 to folder 6, 2 to folder 7, and any other type to -1.
   */
  public void savePatternWithName(final int type, final int slot, final boolean overwrite) {
    final int folder;
    switch (type) {
      case 0: folder = 0; break;
      case 1: folder = 6; break;
      case 2: folder = 7; break;
      default: folder = -1; break;
    }
    final Mixer pattern = settings.getPattern(slot, true);
    final Resources resources = getResources();
    // If the pattern uses embedded samples and the caller has not asked for an embedded save,
    // ask first. Yes re-enters with overwrite true (the embedded variant), which skips this check.
    if (!overwrite && OverwriteChecks.patternExists(pattern)) {
      new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.overwriteTitle))
        .setMessage(resources.getString(ResourceIds.overwriteMessage, "Pattern"))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int which) {
            savePatternWithName(type, slot, true);
          }
        }).setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener).show();
      return;
    }
    // A path is only derived when the pattern has none and has a non-empty name. Otherwise the
    // browser opens with a null or existing path.
    if (pattern.patternPath == null) {
      final String name = pattern.name;
      if (name != null && name.length() > 0) {
        pattern.patternPath = SampleFiles.joinPath(SampleFiles.getFolderPath(folder),
            pattern.name + SampleFiles.getFolderExtensionOpt(folder, overwrite));
      }
    }
    new FileBrowserDialog(activity, 2).configure(folder, overwrite, pattern.patternPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setDefaultFileName(AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(slot) + ": " : null)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          applyDrumKit(pattern, fileName, type, slot, overwrite);
        }
      }).show();
  }
  /**
   * Builds the target list for one pattern entry. Entry 0 is always "none". Sample tracks start at
   * firstIndex and synth tracks at secondIndex. With 8 sample and 4 synth tracks, the list has 14
   * entries, firstIndex is 2 and secondIndex is 10.
   */
  public void showTrackPicker(final ListView view, final PatternInfo patternInfo, final int index) {
    final Resources resources = getResources();
    final boolean singleMode = AudioDeviceState.isNotTier1();
    final boolean secondMode = AudioDeviceState.isNotTier2();
    final String[] names;
    final int firstIndex, secondIndex;
    if (singleMode && secondMode) {
      names = new String[AppLimits.sampleTrackCount + 2 + AppLimits.synthTrackCount];
      names[0] = resources.getString(ResourceIds.noneEntry);
      names[1] = MidiNameFormatter.percussionTrackRange(AppLimits.sampleTrackCount);
      for (int i = 0; i < AppLimits.sampleTrackCount; i++) {
        names[2 + i] = DialogScreenController.labelOf(i);
      }
      secondIndex = AppLimits.sampleTrackCount + 2;
      for (int i = 0; i < AppLimits.synthTrackCount; i++) {
        names[secondIndex + i] = DialogScreenController.suffixLabelOf(i);
      }
      // Entry 1 is the percussion-range item, so sample tracks begin at 2.
      firstIndex = 2;
    } else if (singleMode) {
      names = new String[AppLimits.sampleTrackCount + 2];
      names[0] = resources.getString(ResourceIds.noneEntry);
      names[1] = MidiNameFormatter.percussionTrackRange(AppLimits.sampleTrackCount);
      for (int i = 0; i < AppLimits.sampleTrackCount; i++) {
        names[2 + i] = DialogScreenController.labelOf(i);
      }
      firstIndex = 2;
      // Integer.MAX_VALUE marks a group that is not in the list, so no list position can fall in
      // it.
      secondIndex = Integer.MAX_VALUE;
    } else {
      if (!secondMode) {
        // When neither track group is available, no dialog is shown.
        return;
      }
      names = new String[AppLimits.synthTrackCount + 1];
      names[0] = resources.getString(ResourceIds.noneEntry);
      for (int i = 0; i < AppLimits.synthTrackCount; i++) {
        names[1 + i] = DialogScreenController.suffixLabelOf(i);
      }
      secondIndex = 1;
      firstIndex = Integer.MAX_VALUE;
    }
    final String name = patternInfo.names[index];
    new DialogBuilder(activity).setStyledTitle(resources.getString(ResourceIds.assignTitle, name), null)
      .setAdapter(new CheckableListAdapter(activity, LayoutIds.listItem, ViewIds.itemText, names),
          new ListItemClickListener(this, patternInfo, index, secondIndex, resources, name, view, firstIndex))
      .show();
  }
  public void loadSample(final SampleEntry entry, final boolean resetParams, final boolean isPreview) {
    // A progress dialog already showing is reused rather than opened again.
    if (!progressHelper.isDialogShowing()) {
      progressHelper.showProgressDialog(100);
    }
    final ValueListener listener = new ValueListener() {
      @Override
      public void onComplete() {
        progressHelper.updateProgress(1);
      }
      @Override
      public void onProgress(final int progress) {
        progressHelper.advanceProgress(progress);
      }
    };
    // Decoding runs on a worker thread. Every callback below reports progress through the shared
    // helper.
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          final SampleBuffer sample = SampleLoader2.loadSample(entry, listener);
          updateSampleInfo(sample, entry, isPreview);
          // Read once into a local so the null check and the calls use the same panel, even if the
          // field changes meanwhile.
          final SampleEditor pan = patternPanel;
          if (pan != null) {
            pan.refresh();
            if (resetParams) {
              pan.resetParameters();
            }
          }
        } catch (final Exception ex) {
          sendErrorMessage("Unable to load Sample '" + entry.sampleName + "'!", ex);
        } finally {
          dismissExportDialog();
          dismissSaveDialog();
          progressHelper.dismissAndReset();
        }
      }
    });
  }
  public void savePatternSet(final boolean overwrite) {
    final Resources resources = getResources();
    if (!overwrite && OverwriteChecks.patternSetExists(settings.getPatternSet())) {
      new DialogBuilder(activity)
        .setTitle(resources.getString(ResourceIds.overwriteTitle))
        .setMessage(resources.getString(ResourceIds.overwriteMessage, "Pattern\u00a0Set"))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int n) {
            savePatternSet(true);
          }
        })
        .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
        .show();
      return;
    }
    // Pattern sets always go to folder 1.
    new FileBrowserDialog(activity, 2).configure(1, overwrite, settings.patternSetPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          savePatternSetSimple(fileName, overwrite);
        }
      }).show();
  }
  public void showTrackChooser(final int[] sourceTracks, final int[] targetTracks, final boolean merge) {
    final Resources resources = getResources();
    // Nothing is shown once the screen is no longer active.
    if (!Dialogs.isActivityAlive(activity)) {
      return;
    }
    final int count = AppLimits.sampleTrackCount;
    final String[] names = new String[count];
    for (int i = 0; i < count; i++) {
      names[i] = DialogScreenController.labelOf(i);
    }
    new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.chooseTrackTitle))
      .setAdapter(new CheckableListAdapter(activity, LayoutIds.listItem, ViewIds.itemText, names),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface di, final int which) {
          // The chosen list position is passed on as the target sample track index.
          showExportDialog(null, 4, false, null, sourceTracks, targetTracks, which, merge, 1, false);
        }
      }).show();
  }
  public void loadSampleFromFile(final String path, final boolean resetParams, final boolean isPreview) {
    loadSample(SampleLibrary.loadFromFile(path), resetParams, isPreview);
  }
  public void saveSoundSetWithName(final Mixer soundSet, final int index, final boolean overwrite) {
    new FileBrowserDialog(activity, 2).configure(2, overwrite, soundSet.soundSetPath)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setDefaultFileName(AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(index) + ": " : null)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          saveSoundSet(soundSet, fileName, overwrite);
        }
      }).show();
  }
  /**
   * Mode 1 targets a sample track and mode 2 a synth track on the current page. Any other mode, or
   * mode 2 with no page open, just closes the overwrite dialog.
   */
  public void confirmClearSlot(final String fileName, final int dialogMode, final int index) {
    final Resources resources = getResources();
    final String prefix = resources.getString(ResourceIds.loadSampleTitle);
    final String title;
    final String target;
    if (dialogMode == 1) {
      target = DialogScreenController.labelOf(index);
      title = target + ": " + prefix;
    } else if (dialogMode == 2) {
      if (settings.currentPage == -1) {
        dismissOverwriteDialog();
        return;
      }
      final String pageLabel = DialogScreenController.suffixLabelOf(index);
      title = pageLabel + ": " + prefix;
      // Pages are 0-based in settings but shown 1-based; page 0 reads as "1".
      target = pageLabel
        + " / " + resources.getString(ResourceIds.pageNumber, Integer.valueOf(settings.currentPage + 1))
        + " / " + PadControlPanel.slotLabel(settings.selectedVoice);
    } else {
      dismissOverwriteDialog();
      return;
    }
    new DialogBuilder(activity).setTitle(title)
      .setMessage(resources.getString(ResourceIds.loadSampleMessage, target))
      .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface di, final int n) {
          loadSavedSample(fileName, dialogMode, index);
        }
      })
      .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
      .show();
    // The overwrite dialog closes on every path, after the confirmation dialog has been shown.
    dismissOverwriteDialog();
  }
  /**
   * The target named in the titles of the editor's dialogs, as confirmClearSlot names it: mode 1
   * a sample track, mode 2 a synth track with its page and slots. Any other mode names none.
   */
  public String buildTitle(final int dialogMode, final int index, final Resources resources) {
    if (dialogMode == 1) {
      return DialogScreenController.labelOf(index);
    }
    if (dialogMode == 2) {
      return DialogScreenController.suffixLabelOf(index)
        + " / " + resources.getString(ResourceIds.pageNumber, Integer.valueOf(settings.currentPage + 1))
        + " / " + PadControlPanel.slotLabel(settings.selectedVoice);
    }
    return "";
  }
  public void loadSampleAsync(final SampleEntry entry, final int slot) {
    if (slot == 5 && !SamplePool.isLoaded(entry.sampleId)) {
      progressHelper.showProgressDialog(100);
    }
    progressHelper.showProgressDialog(100);
    final ValueListener listener = new ValueListener() {
      @Override
      public void onComplete() {
        progressHelper.updateProgress(1);
      }
      @Override
      public void onProgress(final int progress) {
        progressHelper.advanceProgress(progress);
      }
    };
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          final SampleBuffer sample = SampleLoader2.loadSample(entry, listener);
          updateSampleInfo(sample, entry, true);
        } catch (Exception ex) {
          sendErrorMessage("Unable to load Sample '" + entry.sampleName + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
        }
      }
    });
  }
  /**
   * Same confirm-then-browse flow as the pattern save, but with folder 3 and the synth track label
   * as the default name.
   */
  public void saveSynthPreset(final int index, final boolean overwrite) {
    final PlayerPart part = settings.getMixer().midiTracks[index];
    final Resources resources = getResources();
    if (!overwrite && OverwriteChecks.presetExists(part)) {
      new DialogBuilder(activity)
        .setTitle(resources.getString(ResourceIds.overwriteTitle))
        .setMessage(resources.getString(ResourceIds.overwriteMessage, "VA\u2011Beast\u00a0Preset"))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int which) {
            saveSynthPreset(index, true);
          }
        })
        .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
        .show();
      return;
    }
    if (part.description == null) {
      final String name = part.label;
      if (name != null && name.length() > 0) {
        part.description = SampleFiles.joinPath(SampleFiles.getFolderPath(3),
            part.label + SampleFiles.getFolderExtensionOpt(3, overwrite));
      }
    }
    new FileBrowserDialog(activity, 2).configure(3, overwrite, part.description)
      .setConfirmOverwrite(SampleFiles.debugEnabled)
      .setDefaultFileName(DialogScreenController.suffixLabelOf(index) + ": ")
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          savePreset(fileName, part, overwrite);
          SampleEditorBase.lastSavedName = fileName;
        }
      }).show();
  }
  public void showOscMenu(final int trackIndex, final int oscIndex) {
    showOscDialog(trackIndex, oscIndex, 4, false);
  }
  public void loadSoundSetAsync(final String name, final int dialogMode) {
    progressHelper.showDialog();
    // Memory is reclaimed before a sound set load, which can be large.
    System.gc();
    final Handler handler = new PatternHandler(this);
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        // This check sits outside the try, so a load that fails to take the lock returns without
        // releasing a lock that another load holds.
        if (!SampleEditorBase.tryLock()) {
          return;
        }
        try {
          final ValueListener listener = new ValueListener() {
            @Override
            public void onComplete() {
              progressHelper.updateProgress(1);
            }
            @Override
            public void onProgress(final int progress) {
              progressHelper.advanceProgress(progress);
            }
          };
          final Mixer soundSet = openSoundSetFromFile(name, listener);
          final Message msg = new Message();
          msg.obj = soundSet;
          msg.arg1 = dialogMode;
          // The result is posted to the handler so the import dialog opens on the UI thread, not
          // on this worker.
          handler.sendMessage(msg);
        } catch (RuntimeException ex) {
          // Only runtime exceptions are reported here.
          sendErrorMessage("Unable to load Sound Set '" + name + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }
  public void showFxMenu(final int trackIndex) {
    showPatternLoadDialog(12, trackIndex, false);
  }
  public void showLfoMenu(final int trackIndex, final int mode) {
    showOscDialog(trackIndex, mode, 22, false);
  }
  public void loadSampleIntoOsc(final SampleEntry entry, final int trackIndex, final int oscIndex, final int dialogMode) {
    final PlayerPart part = settings.getMixer().midiTracks[trackIndex];
    // The row is captured on the calling thread, so a row change during loading does not redirect
    // the sample.
    final int rowBackup = settings.selectedVoice;
    // A progress dialog, and with it a progress listener, is only used in mode 5 when the file is
    // not already in the sample pool.
    final boolean useProgressDialog = dialogMode == 5 && !SamplePool.isLoaded(entry.sampleId);
    if (useProgressDialog) {
      progressHelper.showProgressDialog(100);
    }
    final ValueListener listener = new ValueListener() {
      @Override
      public void onComplete() {
        progressHelper.updateProgress(1);
      }
      @Override
      public void onProgress(final int progress) {
        progressHelper.advanceProgress(progress);
      }
    };
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        try {
          final PlayerPart host = part;
          final ObjectArrayList slot = host.buffers[oscIndex];
          final boolean isCurrent = rowBackup == slot.size;
          final ViewStateHolder sample;
          // When the captured row is the slot's active row, the sample is prepared through the
          // host and committed after loading. For any other row, the stored sample is loaded in
          // place with no commit.
          if (isCurrent) {
            sample = host.addEvent(oscIndex);
          } else {
            sample = ((ViewStateHolder[]) slot.elements)[rowBackup];
          }
          sample.switchTo(entry, useProgressDialog ? listener : null);
          if (isCurrent) {
            sample.commit();
          }
          settings.updateSampleViews();
          settings.updateWaveforms();
          settings.notifySampleChanged();
        } catch (Exception ex) {
          sendErrorMessage("Unable to load Sample '" + entry.sampleName + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
        }
      }
    });
  }
  public void showPitchMenu(final int trackIndex) {
    showRenameDialog(trackIndex, 11, false);
  }
  /**
   * Opens the sample browser for one oscillator. A sample picked while browsing goes into the row
   * captured at open. Confirm applies it; cancel restores the previous sample.
   */
  public void showOscDialog(final int channelIndex, final int oscIndex, final int dialogMode, final boolean isLoadMode) {
    final Resources resources = getResources();
    final PlayerPart part = settings.getMixer().midiTracks[channelIndex];
    // Any running preview on the part is turned off before browsing, and the track list is
    // refreshed to show it.
    if (part.active) {
      part.active = false;
      settings.refreshTrackList();
    }
    final int rowBackup = settings.selectedVoice;
    final boolean active = rowBackup == part.buffers[oscIndex].size;
    final AudioStreamHolder stream = ((AudioSource) part.settings).previewStream;
    // Load mode hands off to the file picker. Request code 123 carries the track and oscillator in
    // the bundle.
    if (isLoadMode) {
      final Bundle args = new Bundle();
      args.putInt("synthTrackIndex", channelIndex);
      args.putInt("oscId", oscIndex);
      openDocumentPicker(123, dialogMode, args);
      return;
    }
    final FileBrowserDialog dialog = new FileBrowserDialog(activity, 1).setFolderType(dialogMode)
      .setDefaultFileName(DialogScreenController.suffixLabelOf(channelIndex) + ": ")
      .setConfirmOverwrite(dialogMode == 5)
      .setPreloadCallback(new SampleSlotLoader(this, dialogMode, rowBackup, part, oscIndex, stream))
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          dismissPasteDialog();
          // A failure while applying is ignored, so the preview stream is still stopped and the
          // change is still announced.
          try {
            ((ViewStateHolder[]) part.buffers[oscIndex].elements)[rowBackup].takePending();
            settings.updateSampleViews();
            settings.updateWaveforms();
          } catch (RuntimeException ex) {
          }
          stream.stop();
          settings.notifySampleChanged();
        }
      }).setCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface di) {
          try {
            final ObjectArrayList slot = part.buffers[oscIndex];
            // The original is only restored when the captured row holds an event. A row the
            // preview appended (the row was one past the list when the dialog opened) is removed.
            if (rowBackup != slot.size) {
              ((ViewStateHolder[]) slot.elements)[rowBackup].applyPending();
              if (active) {
                part.removeEvent(oscIndex, rowBackup);
              }
            }
          } catch (RuntimeException ex) {
            sendErrorMessage("Unable to restore the original Sample!", ex);
          }
          stream.stop();
        }
      }).setNeutralListenerWithCallback(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          final ViewStateHolder sample = ((ViewStateHolder[]) part.buffers[oscIndex].elements)[rowBackup];
          stream.play(sample.state.sampleRef);
        }
      }, new FileBrowserDialog.PreviewToggleCallback() {
        @Override
        public void onPreviewToggled(final boolean isEnabled) {
          settings.setPreviewEnabled(isEnabled);
        }
      });
    if (AgeSignalsHelper.isEnabled()) {
      dialog.setExtraButton(resources.getString(ResourceIds.moreButton), new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          updateControls();
        }
      });
    }
    dialog.show();
  }
  public void loadPresetAsync(final String name, final int index, final boolean isPreview) {
    progressHelper.showDialog();
    System.gc();
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override
      public void run() {
        if (!SampleEditorBase.tryLock()) {
          return;
        }
        try {
          final ValueListener listener = new ValueListener() {
            @Override
            public void onComplete() {
              progressHelper.updateProgress(1);
            }
            @Override
            public void onProgress(final int progress) {
              progressHelper.advanceProgress(progress);
            }
          };
          final DataBundle bundle = openPresetFile(name, isSingleChannelMode(), isPreviewEnabled(), listener);
          final PlayerPart part = settings.getMixer().midiTracks[index];
          // Without preview, all parameter blocks are reset before the preset is applied. With
          // preview, they are copied from the preset after it is applied.
          if (!isPreviewEnabled()) {
            for (int i = 0; i < part.tracks.length; i++) {
              ((ParameterSequencer) part.tracks[i]).reset();
            }
          }
          part.copyStateFromSafe(bundle.header, settings.getMixer().tracks.length + index);
          if (isPreviewEnabled()) {
            for (int i = 0; i < part.tracks.length; i++) {
              ((ParameterSequencer) part.tracks[i]).initFrom(bundle.header.tracks[i], i, settings.getMixer().tracks.length + index);
            }
          }
          // In single-channel mode the file also carries mixer, song, effect and send state, which
          // replace the current mixer's values.
          if (isSingleChannelMode()) {
            final Mixer mixer = settings.getMixer();
            mixer.session.copyFrom(bundle.session, true);
            mixer.output.applyState(bundle.state);
            for (int i = 0; i < bundle.inputs.length; i++) {
              mixer.sendTracks[i].copyFrom(bundle.inputs[i], true, i, -1);
            }
            for (int i = 0; i < bundle.outputs.length; i++) {
              mixer.returnTracks[i].copyFrom(bundle.outputs[i], true, i, -1);
            }
          }
          // -1 means no page is open, so there is nothing to reload.
          if (settings.currentPage != -1) {
            settings.reloadPage();
          }
          settings.updatePresetViews();
          settings.refreshChannels();
          settings.updateKnobs();
          settings.updateEnvelopes();
          settings.updateFilters();
          settings.updateLfos();
          settings.updateOscillators();
          settings.updateEffects();
          settings.updateSends();
          settings.updateMixer();
          settings.updateArpeggiator();
          settings.updateModulation();
          settings.updatePitch();
          settings.updateAmp();
          settings.updateRouting();
          settings.refreshPanels(true, 1);
          settings.refreshMeters(1);
          settings.refreshLabels(1);
          bundle.header.prepare();
        } catch (final RuntimeException ex) {
          sendErrorMessage("Unable to load Preset '" + name + "'!", ex);
        } finally {
          progressHelper.dismissAndReset();
          SampleEditorBase.releaseLock();
        }
        // The track is reset after a non-preview load, or after a preview load that finished once
        // the browser was dismissed.
        if (!isPreview || dismissed) {
          resetTrack(index);
          settings.refreshTrackList();
        }
      }
    });
  }
  public void showPresetBrowser(final int trackIndex) {
    final Resources resources = getResources();
    // Cleared on each open so the first selection does not count as a change of file.
    lastPresetName = null;
    final PlayerPart part = settings.getMixer().midiTracks[trackIndex];
    final boolean wasPreviewing = part.active;
    if (wasPreviewing) {
      part.active = false;
      settings.refreshTrackList();
    }
    final FileBrowserDialog dialog = new FileBrowserDialog(activity, 1).setFolderType(15)
      .setDefaultFileName(DialogScreenController.suffixLabelOf(trackIndex) + ": ")
      .setConfirmOverwrite(true)
      .setPreloadCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          final String previous = lastPresetName;
          if (previous != null && !previous.equals(fileName)) {
            lastPresetName = fileName;
            cancelPendingEdit();
          }
          // Every selection starts a preview load into the track.
          loadPresetAsync(fileName, trackIndex, true);
        }
      }).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          dismissAllDialogs();
          cancelPendingEdit();
          resetTrack(trackIndex);
          settings.selectTrack(trackIndex);
          settings.refreshTrackList();
        }
      }).setCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface di) {
          cancelPendingEdit();
          resetTrackSettings(trackIndex);
          // Cancel restores the preview flag that was turned off at open.
          if (wasPreviewing) {
            part.active = true;
            settings.refreshTrackList();
          }
        }
      }).setNeutralListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          playTestSequence(trackIndex);
        }
      });
    if (AgeSignalsHelper.isEnabled()) {
      dialog.setExtraButton(resources.getString(ResourceIds.moreButton), new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          cancelPendingEdit();
        }
      });
    }
    dialog.show();
  }
  public void confirmOscAction(final int channelIndex, final int oscIndex, final boolean isLoadMode) {
    // The storage notice only appears outside load mode. The dialog opens in mode 5 either way,
    // after the notice when one is shown.
    if (!isLoadMode && IsolatedStorageHelper.isRestricted(activity, 1)) {
      IsolatedStorageHelper.showNotice(activity, 5, DialogScreenController.suffixLabelOf(channelIndex) + ": ", 1, new Callback() {
        @Override
        public void onDone() {
          showOscDialog(channelIndex, oscIndex, 5, isLoadMode);
        }
      });
    } else {
      showOscDialog(channelIndex, oscIndex, 5, isLoadMode);
    }
  }
  /**
   * Automatically assigns pattern entries that have events. Entries with no events are skipped.
   */
  public void assignTracks(final ListView view, final PatternInfo patternInfo) {
    final int count = patternInfo.count;
    final boolean singleMode = AudioDeviceState.isNotTier1();
    final boolean secondMode = AudioDeviceState.isNotTier2();
    int nextTrack = 0;
    for (int i = 0; i < count; i++) {
      if (patternInfo.values[i] > 0) {
        final int channel = patternInfo.flags[i];
        final PendingState2 assignment = patternInfo.slots[i];
        // Channel 9 is the zero-based General MIDI percussion channel. In single mode it goes to
        // the drums and uses up no synth track.
        if (channel == 9) {
          if (singleMode) {
            assignment.setFlagged();
            continue;
          }
          // Once every synth track is taken, the remaining entries stay unassigned. With 4 synth
          // tracks, a fifth melodic entry gets none.
          if (!secondMode || nextTrack >= AppLimits.synthTrackCount) {
            continue;
          }
          assignment.setPendingIndexAndFlag(nextTrack, true);
        } else {
          if (!secondMode || nextTrack >= AppLimits.synthTrackCount) {
            continue;
          }
          assignment.setPendingIndexAndFlag(nextTrack, false);
        }
        // Reached only when an entry took a synth track, so nextTrack counts the synth tracks
        // used.
        nextTrack++;
      }
    }
    fillPatternAdapter(view, patternInfo);
    updateOkButton(patternInfo);
  }
  public void savePatternSetInBackground(final boolean warn, final boolean withDialog) {
    final Resources resources = getResources();
    // Unsaved changes trigger a warning first. Yes re-enters with warn false, so the warning is
    // not shown again.
    if (warn && settings.hasUnsavedChanges()) {
      final Object[] args = new Object[] {
          SampleFiles.getFolderLabel(17),
          SampleFiles.getFolderLabel(AudioDeviceState.isTier0Only() ? 1 : 0) };
      new DialogBuilder(activity)
        .setStyledTitle(resources.getString(ResourceIds.titleFormat,
          resources.getString(ResourceIds.importLabel), "") + "?\n" + resources.getString(ResourceIds.unsavedWarning),
          ButtonDrawables.get(DrawableIds.appNameRes))
        .setMessage(resources.getString(ResourceIds.folderHint, args))
        .setPositiveButton(resources.getString(ResourceIds.buttonYes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface di, final int n) {
            savePatternSetInBackground(false, withDialog);
          }
        })
        .setNegativeButton(resources.getString(ResourceIds.buttonCancel), BaseScreen.cancelListener)
        .show();
      return;
    }
    if (withDialog) {
      // The external picker uses request code 121 with folder 17.
      openDocumentPicker(121, 17, null);
      return;
    }
    // Cleared before browsing so a stale name is not reused for the MIDI file being loaded.
    patternName = null;
    new FileBrowserDialog(activity, 0).setFolderType(17).setConfirmOverwrite(true)
      .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
        @Override
        public void onFileSelected(final String fileName) {
          loadMidiFile(fileName);
        }
      }).show();
  }
  public void showSampleMenu(final int trackIndex) {
    showSampleLoadDialog(trackIndex, 4, false);
  }
  public void loadSong(final int index) {
    final AudioStreamHolder preview = samplePreview;
    if (preview != null) {
      // Any sample preview is stopped before a song loads.
      preview.stop();
    }
    if (!AppLimits.isReady()) {
      // Before the limits are ready, the pending callback is posted with null and nothing is
      // loaded.
      postCallback(null);
      return;
    }
    // With no song, the engine is stopped and any pending progress is dismissed, with no load.
    if (settings.getSong() == null) {
      settings.setPlaying(false, false);
      dismissPendingProgress();
      return;
    }
    getResources();
    // The song load runs on its own worker thread with priority 7, unlike the priority 3 used for
    // sample and preset loads.
    ThreadUtils.startThreadWithPriority(7, new DisplayRefreshJob(this, index));
  }
  public abstract void openSettingsDialog(PrefsFactory.SharedPrefs template, Callback callback);

    /**
     * Static, so it is shared by all instances. It is set to the chosen category each time a
     * Sample is picked in the load dialog.
     */
    public static String lastCategory = null;

    public Callback pendingAction;
    public String pendingPath;
	public ControlPanel3 actionHandler;
    /**
     * Set only by cancelPendingEdit, and only while workerThread is non-null. The worker has to
     * poll it, because nothing here interrupts the thread.
     */
    public boolean cancelRequested = false;

    public Dialog controlDialog = null;
    public Dialog confirmDialog = null;

  /**
   * Reopens the pattern picker once the view work completes.
   */
  public final ViewHelper.Listener refreshListener = new ViewHelper.Listener() {
    @Override public void onComplete() {
      showPatternPicker();
    }
  };
    public Dialog confirmDialog2 = null;
    public int currentPage = -1;
    public PatternCopyDialog loadTask;
    public SlotSelectionDialogs deleteTask;
    public PatternCopyDialog2 activityHelper;
    public ViewHelper importTask;
    public CopyDialogs effectTab;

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
     * Previews a Sample on a drum track. A muted track is unmuted first so previews can be heard.
     * Picking a file commits the Sample and leaves the track unmuted. Cancelling restores the old
     * Sample and re-mutes the track only if it was muted before.
     */
    public void showSampleLoadDialog(final int finalTrack, final int type, final boolean useDialog) {
        final Resources res = getResources();

        // The track is unmuted while a Sample is chosen; cancelling mutes it again
        final Entity entity = engine.getCurrentBoard().tracks[finalTrack];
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

            openDocumentPicker(122, type, bundle);
            return;
        }

        final String trackName = Ui.drumTrackName(finalTrack) + ": ";

        FileBrowserDialog dialog = new FileBrowserDialog(context, 1)
                .setFolderType(type)
                .setDefaultFileName(trackName)
                .setConfirmOverwrite(type == 5)
                .setPreloadCallback(new SampleImporter(this, type, entity, finalTrack))
                .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
                    @Override
                    public void onFileSelected(String category) {
                        // Dialogs are closed before the commit, so nothing is still previewing
                        // while the Sample is replaced.
                        dismissAllDialogs();

                        // restorePending adopts the previewed Sample. The track and mute states are
                        // then pushed to the engine because the track may have been unmuted above.
                        entity.restorePending();
                        engine.updateDrumTrack(finalTrack);
                        engine.updateMuteStates();

                        lastCategory = category;
                        engine.setModified();
                    }
                }).setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // If commitPending throws, the re-mute below is skipped and only the error
                        // is shown.
                        try {
                            entity.commitPending();

                            if (sampleEdited) {
                                entity.muted = true;
                                engine.updateMuteStates();
                            }
                        } catch (RuntimeException e) {
                            sendErrorMessage("Unable to restore the original Sample!", e);
                        }
                    }
                }).setNeutralListenerWithCallback(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 127 is the largest value a signed byte can hold.
                        engine.playDrum(finalTrack, (byte) 127, false);
                    }
                }, new FileBrowserDialog.PreviewToggleCallback() {
                    @Override
                    public void onPreviewToggled(boolean enabled) {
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
     * Resets one channel to the state a preview load saved, if one was saved. Its effect slots are
     * reset only while preview is enabled, and board-level routing and effects only in
     * single-channel mode. Every panel is refreshed afterwards so the UI matches the reset state.
     */
    public void resetTrackSettings(int track) {
        PlayerPart channel = engine.getCurrentBoard().midiTracks[track];

        channel.reloadIfReady(engine.getCurrentBoard().tracks.length + track);

        // Reset Effect parameters
        if (isPreviewEnabled()) {
            for (int i = 0; i < channel.tracks.length; i++) {
                ((ParameterSequencer) channel.tracks[i]).refreshIfEnabled(i, engine.getCurrentBoard().tracks.length + track);
            }
        }

        // Reset Master Settings
        if (isSingleChannelMode()) {
            Mixer mainBoard = engine.getCurrentBoard();

            mainBoard.session.resetDefaults(true);
            mainBoard.output.applyState(null);

            for (int i = 0; i < mainBoard.returnTracks.length; i++) {
                // Board-level slots take -1 in place of a track index, as everywhere in this file.
                mainBoard.returnTracks[i].refreshIfEnabled(i, -1);
            }

            for (int i = 0; i < mainBoard.sendTracks.length; i++) {
                mainBoard.sendTracks[i].refreshIfEnabled(i, -1);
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
    public Mixer openSoundSet(String path, ValueListener listener) {
        Mixer board = SampleFiles.openSample(path, listener);

        // Initialize path and file name
        int resourceId;

        if (Edition.drumsOnly()) {
            resourceId = 7;
        } else if (Edition.synthsOnly()) {
            resourceId = 6;
        } else {
            resourceId = 0;
        }

        // This is a plain string prefix test, so any path that begins with the folder string
        // counts as inside it.
        if (!path.startsWith(SampleFiles.getFolderPath(resourceId))) {
            board.label = null;

            assignSoundSetPaths(board, board.name);
        }

        // Checked last, so database files end with a null name and path even after the relocation
        // above.
        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Database file?
            board.name = null;
            board.label = null;
        }

        return board;
    }

    public abstract void setTrackState(int index, boolean animate, int page, boolean force);

    /**
     * Storage permission is checked only for the in-app dialog. The external picker path skips it.
     * Both paths open the dialog with type 5, which also turns on show-all.
     */
    public void confirmThenLoadSample(final int track, final boolean useDialog) {
        if (!useDialog && IsolatedStorageHelper.shouldShowSharedConfirm(context, 1)) {
            IsolatedStorageHelper.showSharedStorageDialog(context, 5, null, Ui.drumTrackName(track) + ": ", 1,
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
    public ProgramData openSample(String path, ValueListener listener) {
        ProgramData sample = SampleFiles.openAudioSample(path, listener);

        // Initialize Sound Bank path and file name
        if (!path.startsWith(SampleFiles.getFolderPath(1))) {
            sample.sourceId = null;
        }

        if (sample.sourceId == null) {
            sample.sourceId = SampleFiles.joinPath(SampleFiles.getFolderPath(1), sample.sourceName + SampleFiles.getFolderExtension(1));
        }

        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Sample Database file?
            sample.sourceName = null;
            sample.sourceId = null;
        }

        return sample;
    }

    public abstract void setInputEnabled(boolean enabled);

    /**
     * Renames a board. Without a path it is placed in the edition's default folder with that
     * folder's extension. With a path it keeps the same parent folder and the same file extension,
     * and only the base name changes.
     */
    public void assignSoundSetPaths(Mixer board, String name) {
        // Initialize path and file name
        board.name = name;
        String path = board.label;

        if (path == null) {
            int resourceId;

            if (Edition.drumsOnly()) {
                resourceId = 7;
            } else if (Edition.synthsOnly()) {
                resourceId = 6;
            } else {
                resourceId = 0;
            }

            board.label = SampleFiles.joinPath(SampleFiles.getFolderPath(resourceId), name + SampleFiles.getFolderExtension(resourceId));
            return;
        }

        // board.label is read here before the assignment, so the extension comes from the old path.
        board.label = SampleFiles.joinPath(SampleFiles.getParentPath(path), name + SampleFiles.getExtension(board.label));
    }

    /**
     * Same rules as openSample, applied to the Sound Set fields setPath and setName in folder 2.
     */
    public Mixer openSoundSetFromFile(String path, ValueListener listener) {
        Mixer board = SampleFiles.openSampleAt(path, listener);

        // Initialize Sound Set path and file name
        if (!path.startsWith(SampleFiles.getFolderPath(2))) {
            board.note = null;
        }

        if (board.note == null) {
            board.note = SampleFiles.joinPath(SampleFiles.getFolderPath(2), board.tag + SampleFiles.getFolderExtension(2));
        }

        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Sound Set Database file?
            board.tag = null;
            board.note = null;
        }

        return board;
    }

    /**
     * Lets the user choose which parts of a loaded Sound Set to copy into pattern target. The
     * loaded board is released after a successful load or on cancel. If a copy throws, release is
     * not reached and only the error is shown.
     */
    public void showSoundSetImportDialog(final Mixer board, final int target) {
        final Resources res = getResources();

        // Create Sound Set Options Layout
        View view = LayoutInflater.from(context).inflate(LayoutIds.soundSetImport, null);
        final View soundView = view.findViewById(ViewIds.samplesSection);
        DialogScreenController.applyFrameBackground(soundView);
        final View patchView = view.findViewById(ViewIds.channelsSection);
        DialogScreenController.applyFrameBackground(patchView);
        final View fxView = view.findViewById(ViewIds.effectsSection);
        DialogScreenController.applyFrameBackground(fxView);

        // Init Import Title
        ((TextView) view.findViewById(ViewIds.titleText))
                .setText(res.getString(StringIds.importOptions));

        BaseToggleState contents = board.listener;

        // Samples section
        final CheckBox trackBox = findCheckBox(view, ViewIds.samplesCheck, contents.includeTracks);
        final CheckBox settingBox = findCheckBox(view, ViewIds.sampleSettingsCheck, contents.includeTrackEffects);
        final CheckBox karmaBox = findCheckBox(view, ViewIds.sampleMutesCheck,
                contents.includeTracks || contents.includeTrackEffects);
        final CheckBox arpBox = findCheckBox(view, ViewIds.sampleSolosCheck,
                contents.includeTracks || contents.includeTrackEffects);

        // Channels section
        final CheckBox patchBox = findCheckBox(view, ViewIds.channelSettingsCheck,
                Edition.drumsOnly() ? false : contents.includeParts);
        final CheckBox fxBox = findCheckBox(view, ViewIds.channelMutesCheck,
                Edition.drumsOnly() ? false : contents.includeParts);
        final CheckBox sidechainBox = findCheckBox(view, ViewIds.channelSolosCheck,
                !Edition.drumsOnly() ? contents.includeParts : false);

        // Effects section
        final CheckBox effectBox = findCheckBox(view, ViewIds.effectsCheck, contents.includeSendEffects);
        final CheckBox resourceBox = findCheckBox(view, ViewIds.masterEffectsCheck, contents.includeMasterEffects);
        final CheckBox componentBox = findCheckBox(view, ViewIds.globalsCheck, contents.includeTrackMixer);

        // Hide sections with nothing to import
        if (!contents.includeTracks && !contents.includeTrackEffects && !contents.includeTrackStates
                && !contents.includeTrackNames && !contents.includeTrackMixer) {
            soundView.setVisibility(View.GONE);
        }

        if (!contents.includeParts && !contents.includePartStates && !contents.includePartNames) {
            patchView.setVisibility(View.GONE);
        }

        if (!contents.includeSendEffects && !contents.includeMasterEffects) {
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

        String patternName = DialogScreenController.hexOf(target);

        final Dialog dialog = new ThemedDialogBuilder2(context)
                .setTitle((AudioDeviceState.isTier0Only() ? patternName + ": " : "")
                        + res.getString(StringIds.loadFrom,
                        SampleFiles.getFolderLabel(2), "")).setView(view)
                .setPositiveButton(res.getString(StringIds.load), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is selected before its board is fetched. Each copy then tests
                        // whether newBoard is the current board, and if so also updates the live
                        // engine state.
                        selectItem(target);

                        // Switch to target Pattern
                        Mixer newBoard = engine.getBoard(target, true);

                        newBoard.tag = board.tag;
                        newBoard.note = board.note;

                        try {
                            // The current board loads the Sample into the engine, while any other
                            // board only stores the source.
                            if (trackBox.isChecked()) {
                                // Loops are sized by newBoard, so board's arrays must be at least
                                // as long. A shorter array throws an index exception, which the
                                // catch below reports.
                                for (int i = 0; i < newBoard.tracks.length; i++) {
                                    if (newBoard == engine.getCurrentBoard()) {
                                        newBoard.tracks[i].setSnapshot(board.tracks[i].currentSnapshot, null);
                                    } else {
                                        newBoard.tracks[i].loadSnapshot(board.tracks[i].currentSnapshot);
                                    }
                                }
                            }

                            if (settingBox.isChecked()) {
                                for (int trackIndex = 0; trackIndex < newBoard.tracks.length; trackIndex++) {
                                    // Sample Settings
                                    Entity activeTrack = newBoard.tracks[trackIndex];
                                    activeTrack.copyFrom(board.tracks[trackIndex],
                                            newBoard == engine.getCurrentBoard(), trackIndex);

                                    // Effect Settings
                                    for (int slotIndex = 0; slotIndex < activeTrack.tracks.length;
                                         slotIndex++) {
                                        ((ParameterSequencer) activeTrack.tracks[slotIndex]).copyFrom(
                                                board.tracks[trackIndex].tracks[slotIndex],
                                                newBoard == engine.getCurrentBoard(), slotIndex, trackIndex);
                                    }
                                }
                            }

                            if (karmaBox.isChecked()) {
                                for (int i = 0; i < newBoard.tracks.length; i++) {
                                    newBoard.tracks[i].muted = board.tracks[i].muted;
                                }
                            }

                            if (arpBox.isChecked()) {
                                for (int i = 0; i < newBoard.tracks.length; i++) {
                                    newBoard.tracks[i].soloed = board.tracks[i].soloed;
                                }
                            }

                            if (patchBox.isChecked()) {
                                for (int trackIndex = 0; trackIndex < newBoard.midiTracks.length; trackIndex++) {
                                    // Channel Settings
                                    PlayerPart activeTrack = newBoard.midiTracks[trackIndex];
                                    activeTrack.copyStateFrom(board.midiTracks[trackIndex],
                                            newBoard == engine.getCurrentBoard(), true, newBoard.tracks.length + trackIndex);

                                    // Effect Settings
                                    for (int slotIndex = 0; slotIndex < activeTrack.tracks.length;
                                         slotIndex++) {
                                        ((ParameterSequencer) activeTrack.tracks[slotIndex]).copyFrom(
                                                board.midiTracks[trackIndex].tracks[slotIndex],
                                                newBoard == engine.getCurrentBoard(), slotIndex, newBoard.tracks.length + trackIndex);
                                    }
                                }
                            }

                            if (fxBox.isChecked()) {
                                for (int i = 0; i < newBoard.midiTracks.length; i++) {
                                    newBoard.midiTracks[i].muted = board.midiTracks[i].muted;
                                }
                            }

                            if (sidechainBox.isChecked()) {
                                for (int i = 0; i < newBoard.midiTracks.length; i++) {
                                    newBoard.midiTracks[i].soloed = board.midiTracks[i].soloed;
                                }
                            }

                            if (effectBox.isChecked()) {
                                for (int i = 0; i < newBoard.sendTracks.length; i++) {
                                    newBoard.sendTracks[i].copyFrom(board.sendTracks[i],
                                            newBoard == engine.getCurrentBoard(), i, -1);
                                }

                                newBoard.session.copyFrom(board.session,
                                        newBoard == engine.getCurrentBoard());
                            }

                            if (resourceBox.isChecked()) {
                                newBoard.output.copyFrom(board.output,
                                        newBoard == engine.getCurrentBoard());

                                for (int slotIndex = 0; slotIndex < newBoard.returnTracks.length; slotIndex++) {
                                    newBoard.returnTracks[slotIndex].copyFrom(board.returnTracks[slotIndex],
                                            newBoard == engine.getCurrentBoard(), slotIndex, -1);
                                }
                            }

                            if (componentBox.isChecked()) {
                                // These copies are sized by board, so newBoard's flag arrays must
                                // be at least as long as board's.
                                System.arraycopy(board.muteFlags, 0, newBoard.muteFlags, 0, board.muteFlags.length);
                                System.arraycopy(board.soloFlags, 0, newBoard.soloFlags, 0, board.soloFlags.length);
                                System.arraycopy(board.linkFlags, 0, newBoard.linkFlags, 0, board.linkFlags.length);
                                System.arraycopy(board.armFlags, 0, newBoard.armFlags, 0, board.armFlags.length);

                                newBoard.tempo = board.tempo;

                                newBoard.swing = board.swing;
                                newBoard.volume = board.volume;
                                newBoard.count = board.count;
                            }
                            // Runs once after all copies, so the engine sees the finished board
                            // rather than partial states.
                            if (newBoard == engine.getCurrentBoard()) {
                                engine.applyCurrentBoard();
                            }
                            // The imported board is not used after this point.
                            board.releaseSamples();

                            engine.setModified();
                        } catch (RuntimeException e) {
                            sendErrorMessage("Unable to load Sound Set '" + board.tag + "'!",
                                    e);
                        }
                    }
                }).setNegativeButton(res.getString(StringIds.cancel), DialogListeners.dismissListener)
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                board.releaseSamples();
            }
        });

        dialog.show();
    }

    public PermissionRequest permissionChecker;

    /**
     * An import option of the Sound Set dialog: checked and enabled only when the file holds that
     * part.
     */
    public CheckBox findCheckBox(View view, int id, boolean available) {
        CheckBox box = (CheckBox) view.findViewById(id);
        box.setChecked(available);
        box.setEnabled(available);
        return box;
    }

    /**
     * Asks for storage access with code 2. On grant, resources are released and the checker is
     * cleared. Dismissing the rationale also clears it. On denial, a dialog offers to open
     * settings.
     */
    public void showRecoveryDialog() {
        final Resources res = getResources();

        (permissionChecker = new PermissionRequest(context, 2,
                new Callback() {
                    @Override
                    public void call() {
                        releaseResources();
                        permissionChecker = null;
                    }
                },
                new PermissionRequest.PermissionRationale(res.getString(StringIds.storageAccessTitle),
                        res.getString(StringIds.storageAccessMessage, AppTheme.userName),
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
                        Dialogs.showYesNo(context,
                                res.getString(StringIds.storageDeniedTitle),
                                res.getString(messageId, AppTheme.userName),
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
        final Resources res = getResources();

        if (useDialog) {
            Bundle bundle = new Bundle();
            bundle.putInt("patternIndex", pattern);

            openDocumentPicker(103, type, bundle);
            return;
        }

        final String patternName = DialogScreenController.hexOf(pattern);

        FileBrowserDialog dialog = new FileBrowserDialog(context, 0)
                .setFolderType(type)
                .setConfirmOverwrite(type == 2 ? SampleFiles.browseAllFiles : false)
                .setDefaultFileName(AudioDeviceState.isTier0Only() ? patternName + ": " : null)
                .setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
                    @Override
                    public void onFileSelected(String path) {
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
    public void captureSampleFromMic(final AudioExporter.ExportSettings sample) {
        if (actionHandler != null) {
            // The arming ends: the panel shows the capture running (toggled and forced), so stop
            // or record saves it and play does not start another.
            actionHandler.toggleMode();
        }

        if (ActionFlags.isBusy()) {
            return;
        }
        // The capture's timer runs only while this screen stays the root.
        expectedRoot = getRootGroup();

        ThreadUtils.startThreadWithPriority(7, new Runnable() {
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
                    sendErrorMessage("Unable to capture Sample from Mic!", e);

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

        if (patternDialogs != null) {
            patternDialogs.close();
            patternDialogs = null;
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
    public DataBundle openPresetFile(String path, boolean setPropertiesOnly, boolean loadPanStyle,
                                 ValueListener listener) {
        boolean fileFromInit = SampleFiles.matchesFolderType(path, 15);
        DataBundle preset = fileFromInit
                ? SampleFiles.openPatternWithSource(path, SampleFiles.joinPath("initsynthpresets:", "Init Sound.gsy"),
                setPropertiesOnly, loadPanStyle, listener)
                : SampleFiles.openPattern(path, setPropertiesOnly, loadPanStyle, listener);

        // Initialize Preset path and file name
        if (!path.startsWith(SampleFiles.getFolderPath(3)) || fileFromInit) {
            preset.header.description = null;
        }

        PlayerPart sound = preset.header;
        if (sound.description == null) {
            sound.description = SampleFiles.joinPath(SampleFiles.getFolderPath(3),
                    preset.header.label + SampleFiles.getFolderExtension(3));
        }

        if (path.startsWith(StorageDirs.getDatabaseDir(context.getPackageName()).getAbsolutePath())) { // Unlabeled Preset Database file?
            preset.header.label = null;
            preset.header.description = null;
        }

        return preset;
    }
    public static boolean locked = false;
    public static boolean featureEnabled = false;
    public static boolean extraFeatureEnabled = false;
    // The synth page's lock toggle: set, the synth mixer channels are kept locked.
    public static boolean lockMixerChannels = false;
    public static PeriodicTimer activePattern = null;
    public String currentName;

    // dialogs
    public AlertDialog alertDialog = null;
    public boolean hasUnsavedChanges = false;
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

    public void showRenameDialog(final int track, int folderType, boolean doSample) {
        Resources resources = getResources();
        // In sample mode the picker gets request code 104 and carries the track index in the
        // bundle. The rest of this method is skipped.
        if (doSample) {
            Bundle bundle = new Bundle();
            bundle.putInt("synthTrackIndex", track);
            openDocumentPicker(104, folderType, bundle);
            return;
        }
        currentName = null;
        final PlayerPart channel = settings.getMixer().midiTracks[track];
        final boolean wasEnabled = channel.active;
        boolean confirmOverwrite = false;
        // The track is muted while files are browsed. Only cancelling restores it, and only when
        // it was enabled before.
        if (wasEnabled) {
            channel.active = false;
            settings.refreshMixer();
        }
        FileBrowserDialog browser = new FileBrowserDialog(activity, 1)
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
                        cancelPendingEdit();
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
                    cancelPendingEdit();
                    resetTrack(track);
                    settings.updateChannelName(track);
                    settings.refreshMixer();
                    lastSavedName = sampleName;
                }
            })
            .setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelPendingEdit();
                    resetTrackSettings(track);
                    if (wasEnabled) {
                        channel.active = true;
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
        browser.show();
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
        channel.clearSaved(true);
        if (isPreviewEnabled()) {
            int i = 0;
            while (true) {
                ParamEffect[] params = channel.tracks;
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
            mixer.session.clearSaved();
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
        seekBar.applyTypefaceScaled(panel, DialogPanel.getSeekBarScale(), getTypeface(), 0);
    }

    public abstract void setParamEnabled(int i, boolean enabled);

    public void releaseResources() {
        // The driver is started and asked whether it has finished before the action handler, if
        // present, is forced to engage.
        AudioEngine.driver.start2();
        AudioEngine.driver.isFinished();
        ControlPanel3 handler = actionHandler;
        if (handler != null) {
            handler.engageForced();
        }
    }

    public void queueSampleTask(AudioExporter.ExportSettings project, boolean withSample, int[] leftMap, int[] patternIndices, int bank, boolean flagA, int mode, int sceneCount) {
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
                        AudioSource source = (AudioSource) settings.getMixer().midiTracks[track].settings;
                        boolean oneshot = source.getStaticParameter(37) == 1;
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

    // Hooks the screens supply; the pieces above call them.

    public abstract void onTrackChanged(int trackIndex);

    public abstract void onPagesChanged();

    public abstract void onRangeSelected(int from, int to);

    public abstract void stopPlayback();



    public void saveCapturedSample(int job) {
        ControlPanel3 handler = actionHandler;
        if (handler != null) {
            handler.resetModes();
        }
        // When not allowed, the callback still gets null so the caller can finish its flow.
        if (!AppLimits.isAllowed()) {
            engine.finishInstantRecording(null);
            postCallback(null);
            return;
        }
        AudioExporter.ExportSettings scene = settings.getCapturedSample();
        // If no captured sample exists, the effect is reset and pending progress is closed before
        // returning, so no dialog stays open.
        if (scene == null) {
            AudioEngine.driver.effect.stopExport();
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
            if (editor.takeFirstRun() && PrefsFactory.forContext(activity).getBoolean("showSeBasicInfoConfirm", true)) {
                editor.markers.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources resources = SampleEditorBase.this.getResources();
                        Dialogs.showMessage(activity,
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
        GstBaseActivity activity = this.activity;
        PanelScreen mainScreen = activity.primaryPanel;
        if (mainScreen != null) {
            return (ViewGroup) mainScreen.rootView;
        }
        PageSwitcher compactScreen = activity.secondaryPanel;
        if (compactScreen != null) {
            return (ViewGroup) compactScreen.rootView;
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
                                    int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getMaxValue());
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
                                int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getMaxValue());
                                editor.setPendingState(editor.getMiddlePos(), editor.getMiddlePos() + clipLength, editor.getMiddlePos(), 2);
                                break;
                            }
                            case 4: {
                                SampleBuffer clip = SampleLoader2.loadSample(SampleLibrary.loadFromFile(editor.getClipboardPath()), listener);
                                WavetableReader clipIo = new WavetableReader(clip);
                                result = SampleEffects.mixOverlay(editor.currentSample, clip, editor.getMiddlePos(), false, listener);
                                int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getMaxValue());
                                editor.setPendingState(editor.getMiddlePos(), editor.getMiddlePos() + clipLength, editor.getMiddlePos(), 2);
                                break;
                            }
                            case 5: {
                                SampleBuffer clip = SampleLoader2.loadSample(SampleLibrary.loadFromFile(editor.getClipboardPath()), listener);
                                WavetableReader clipIo = new WavetableReader(clip);
                                result = SampleEffects.insertPlain(editor.currentSample, clip, editor.getMiddlePos(), listener);
                                int clipLength = SampleEffects.roundScaled(clipIo.getMinValue(), clipIo.getMaxValue(), editor.sampleBuffer.getMaxValue());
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
                            sendRefreshMessage();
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
	// last tab picked in the main tab dialog
	public static String lastPatternName = null;
	public static int clickCounter2 = 0;
	// last tab picked in the mode tab dialog
	public static String lastTabTagAlt = null;
	public String currentSetName;
	public Dialog mainDialog = null;
	public Dialog uiDialog = null;
	public Dialog NP_D = null;
	public Dialog auxDialog = null;
	public Dialog mainDialog2 = null;
	public KeyboardPanel panelState;

	// main tab dialog, pages are built on first selection
	public void showMainTabs(final String tag0)
	{
		// Only one main tab dialog per editor. The field is set before show and cleared on
		// dismiss, so a repeated tap while it is open does nothing.
		if(mainDialog != null) return;

		final Resources res = getResources();
		final String LABEL1 = res.getString(R.string.a_se_eff);
		final String LABEL2 = res.getString(R.string.a_se_lo);
		final String LABEL3 = res.getString(R.string.a_se_bk);
		final String LABEL4 = res.getString(R.string.a_se_pr);
		final String LABEL5 = res.getString(R.string.a_se_time);
		final String LABEL6 = res.getString(R.string.a_se_mod);
		final String LABEL7 = res.getString(R.string.a_se_ac);
		final String LABEL8 = res.getString(R.string.a_se_end);

		final View view = LayoutInflater.from(activity).inflate(R.layout.battery_lo_dialog, null);
		final View page1 = view.findViewById(R.id.layout_1_0);
		final View page2 = view.findViewById(R.id.layout_1_1);
		final View page3 = view.findViewById(R.id.layout_1_2);
		final View page4 = view.findViewById(R.id.layout_1_3);
		final View page5 = view.findViewById(R.id.layout_1_4);
		final View page6 = view.findViewById(R.id.layout_1_5);
		final View page7 = view.findViewById(R.id.layout_1_6);
		final View page8 = view.findViewById(R.id.layout_1_7);

		final CustomTabHost tabs = (CustomTabHost)view.findViewById(android.R.id.tabhost);
		tabs.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter()
		{
			public boolean primed = false;
			public Set createdAtTabs = new HashSet();

			// The first call comes from the initial selection made in onShow. It only arms primed,
			// so the remembered tab changes only on later user picks, and only when no fixed tag0
			// was asked for.
			@Override public void onTabChanged(final String tag)
			{
				if(primed)
				{
					if(tag0 == null) lastPatternName = tag;
				}
				else
				{
					primed = true;
				}
				// Each page is bound at most once per dialog, on its first selection. A tag
				// matching no label is still recorded and binds nothing.
				if(!createdAtTabs.contains(tag))
				{
					createdAtTabs.add(tag);
					if(LABEL1.equals(tag))
					{
						bindEffectButtons(page1);
					}
					else if(LABEL2.equals(tag))
					{
						bindSecondaryButtons(page2);
					}
					else if(LABEL3.equals(tag))
					{
						setupBankButtons(page3);
					}
					else if(LABEL4.equals(tag))
					{
						setupPatternButtons(page4);
					}
					else if(LABEL5.equals(tag))
					{
						bindTransportControls(page5);
					}
					else if(LABEL6.equals(tag))
					{
						setupModeButtons(page6);
					}
					else if(LABEL7.equals(tag))
					{
						bindActionButtons(page7);
					}
					else if(LABEL8.equals(tag))
					{
						setupAboutButtons(page8);
					}
				}
			}
		});

		final Dialog dialog = new DialogBuilder(activity)
			.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override public void onShow(final DialogInterface di)
				{
					// onShow rebuilds the tabs each time it runs; clearing first keeps them from
					// being added twice.
					tabs.clearTabs();
					tabs.addTab(R.id.layout_1_0, LABEL1, LABEL1);
					tabs.addTab(R.id.layout_1_1, LABEL2, LABEL2);
					tabs.addTab(R.id.layout_1_2, LABEL3, LABEL3);
					tabs.addTab(R.id.layout_1_3, LABEL4, LABEL4);
					tabs.addTab(R.id.layout_1_4, LABEL5, LABEL5);
					tabs.addTab(R.id.layout_1_5, LABEL6, LABEL6);
					tabs.addTab(R.id.layout_1_6, LABEL7, LABEL7);
					tabs.addTab(R.id.layout_1_7, LABEL8, LABEL8);

					// Index 2 is the third tab added (LABEL3), shown only on tier-0-only devices.
					if(!AudioDeviceState.isTier0Only())
						tabs.hideTab(2);

					// Starting tab order of precedence: explicit tag0, then tab 0 when nothing is
					// remembered, else the remembered tag.
					if(tag0 != null)
					{
						tabs.setCurrentTabHostTabByTag(tag0);
					}
					else if(lastPatternName == null)
					{
						tabs.setCurrentTabHostTab(0);
					}
					else
					{
						tabs.setCurrentTabHostTabByTag(lastPatternName);
					}
				}
			})
			.setView(view)
			.create();
		// Assigned before show so the guard at the top already sees the dialog during showing.
		mainDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{ mainDialog = null; } });

		dialog.show();
	}

	/**
	 * The callback runs on a new thread at priority 7, not the UI thread, and only after
	 * AudioEngine sync returns. A null onDone just syncs.
	 */
	public void postCallback(final Callback onDone)
	{
		ThreadUtils.startThreadWithPriority(7, new Runnable()
		{
			@Override public void run()
			{
				AudioEngine.flush();
				if(onDone != null) onDone.call();
			}
		});
	}

	public String[] getTabTitles()
	{
		final Resources res = getResources();
		final String TITLE1 = res.getString(R.string.a_sel_play);
		final String TITLE2 = res.getString(R.string.a_sel_edit);
		final String TITLE3 = res.getString(R.string.a_sel_set);
		return new String[]{TITLE1, TITLE2, TITLE3};
	}

	public void updateOkButton(final PatternInfo info)
	{
		// No-op when the clip list is closed.
		if(alertDialog == null) return;

		final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// getButton gives null until the dialog is shown, which is why showClipList calls this
		// after show.
		if(button == null) return;

		button.setEnabled(info.hasActiveSteps());
	}

	public void showClipList(final PatternInfo info)
	{
		// Only one clip list at a time; alertDialog is cleared on dismiss.
		if(alertDialog != null) return;

		final Resources res = getResources();

		final ListView listView = new ListView(activity);
		listView.setItemsCanFocus(false);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0);
		listView.setScrollbarFadingEnabled(false);

		fillPatternAdapter(listView, info);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(final AdapterView parent, final View v, final int position, final long id)
			{
				showTrackPicker(listView, info, position);
			}
		});

		final View title = LayoutInflater.from(activity).inflate(R.layout.title_bars_dialogs, null);
		((TextView)title.findViewById(R.id.text_1_0)).setText(res.getString(R.string.a_sample_picker_title, res.getString(R.string.a_record)));
		final Button butt = (Button)title.findViewById(R.id.button_1_7);
		butt.setText(res.getString(R.string.a_reload));
		butt.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ SampleEditorBase.this.assignTracks(listView, info); } });

		final AlertDialog dialog = new DialogBuilder(activity)
			.setCustomTitle(title)
			.setView(listView)
			.setPositiveButton(res.getString(R.string.send), new DialogInterface.OnClickListener()
			{ @Override public void onClick(final DialogInterface di, final int whichButton)
				{ SampleEditorBase.this.showOffsetDialog(info); } })
			.setNegativeButton(res.getString(R.string.cancel), BaseScreen.cancelListener)
			.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{
				alertDialog = null;
			} });

		alertDialog = dialog;
		dialog.show();

		// Must follow show(), since the positive button exists only once the dialog is shown.
		updateOkButton(info); // enable/disable the ok button
	}

	/**
	 * Returns true only when a dialog was present, so callers can stop at the first page that had
	 * one.
	 */
	public final boolean dismissSafely(final Dialog dialog)
	{
		if(dialog != null)
		{
			dialog.dismiss();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Tier 1 is checked first, so a device reporting both tiers yields 1.
	 */
	public int getScreenType()
	{
		if(AudioDeviceState.isTier1())
			return 1;
		else if(AudioDeviceState.isTier2())
			return 2;
		else
			return 0;
	}

	public void setupNameAdapter(final ListView listView, final int mode)
	{
		final Resources res = getResources();

		final SlotTable names = SettingsScreen.mappingForMode(mode);
		final int[] display2lot = names.getOrder();
		final String[] displayNames2 = names.getNames();

		final String[] displayNames;
		// Mode 1 needs at least 24 names, or arraycopy throws IndexOutOfBoundsException.
		if(mode == 1)
		{
			// only the first 24 names are listed in this mode
			displayNames = new String[24];
			System.arraycopy(displayNames2, 0, displayNames, 0, 24);
		}
		else
			displayNames = displayNames2;

		final ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.editor_show_3, displayNames)
		{
			public LayoutInflater isf = LayoutInflater.from(activity);

			@Override public View getView(final int position, View convertView, final ViewGroup parent)
			{
				final TextPairHolder holder;
				if(convertView == null)
				{
					convertView = isf.inflate(R.layout.editor_show_3, null);
					holder = new TextPairHolder();
					holder.text1 = (TextView)convertView.findViewById(R.id.edit_7_0);
					holder.text2 = (TextView)convertView.findViewById(R.id.edit_7_1);

					convertView.setTag(holder);
				}
				else
				{
					holder = (TextPairHolder)convertView.getTag();
				}

				holder.text1.setText(displayNames[position]);
				// display2lot maps a list position to the slot index used for the key lookup.
				holder.text2.setText(SettingsScreen.formatSlotLabel(names.keyAt(display2lot[position]), mode, res));

				return convertView;
			}
		};

		// keep the scroll position
		final int firstVisPos = listView.getFirstVisiblePosition();
		final View topView = listView.getChildAt(0);
		final int topPos = topView != null ? topView.getTop() - listView.getPaddingTop() : 0;

		// Setting a new adapter resets scrolling, so the position is captured before and restored
		// after.
		listView.setAdapter(adapter);

		// topPos is relative to the top padding, e.g. a row 12px above a 4px padding gives -16.
		listView.setSelectionFromTop(firstVisPos, topPos);
	}

	public void showOffsetDialog(final PatternInfo info)
	{
		final Resources res = getResources();

		final View dview = LayoutInflater.from(activity).inflate(R.layout.dialog_spinner_1, null);
		final RadioButton button1 = (RadioButton)dview.findViewById(R.id.radio_4_0);
		final RadioButton button2 = (RadioButton)dview.findViewById(R.id.radio_4_1);

		if(AudioDeviceState.isTier0Only())
		{
			dview.findViewById(R.id.layout_3_3).setVisibility(View.VISIBLE);
		}

		// mode doubles as the offset value and restarts at 0 every time this dialog opens.
		mode = 0;

		final TextView text = (TextView)dview.findViewById(R.id.text_8_2);
		text.setText(String.valueOf(mode));

		// offset runs from -8 to 64
		dview.findViewById(R.id.button_3_0).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View v)
			{
				// Bounds are inclusive: 64 up and -8 down, 73 values in all.
				if(mode < 64)
				{
					++mode;
					text.setText(FormatUtils.formatOffset(mode));
				}
			}
		});

		dview.findViewById(R.id.button_3_1).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View v)
			{
				if(mode > -8)
				{
					--mode;
					text.setText(FormatUtils.formatOffset(mode));
				}
			}
		});

		new DialogBuilder(activity)
			.setStyledTitle(res.getString(R.string.a_sample_picker_title, res.getString(R.string.a_offset_target)), null)
			.setView(dview)
			.setPositiveButton(res.getString(R.string.send), new DialogInterface.OnClickListener()
			{ @Override public void onClick(final DialogInterface di, final int whichButton)
				{
					dismissAllDialogs();
					final boolean high = button1.isChecked();
					// The choice row is visible only on tier-0-only devices. Elsewhere labeled is
					// always true and button2 is ignored.
					final boolean labeled = !AudioDeviceState.isTier0Only() || button2.isChecked();
					// mode is read when send is pressed, so it carries the last stepped offset.
					importKit(info, high, labeled, mode);
				} })
			.setNegativeButton(res.getString(R.string.cancel), BaseScreen.cancelListener)
			.show();
	}

	public void dismissAllDialogs()
	{
		// When AppTheme.ready, the main dialog may belong to any of the three pages' editors. The
		// first one found is dismissed. A RuntimeException from a missing page or editor is
		// swallowed so the steps below still run.
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				a = dismissSafely(((BaseEditor) activity.primaryPanel.centerScreen).delegate.mainDialog);
				if(!a) a = dismissSafely(((BaseEditor) activity.primaryPanel.leftScreen).delegate.mainDialog);
				if(!a) a = dismissSafely(((BaseEditor) activity.primaryPanel.rightScreen).delegate.mainDialog);
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			dismissSafely(mainDialog);
			dismissSafely(patternPickerDialog);
		}
		// Option dialogs close before any pending callback runs.
		dismissOptionsDialogs();
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				// Only the first editor reporting a pending callback runs it.
				a = ((BaseEditor) activity.primaryPanel.centerScreen).delegate.runPendingCallback();
				if(!a) a = ((BaseEditor) activity.primaryPanel.leftScreen).delegate.runPendingCallback();
				if(!a) a = ((BaseEditor) activity.primaryPanel.rightScreen).delegate.runPendingCallback();
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			runPendingCallback();
		}
	}

	public void fillPatternAdapter(final ListView listView, final PatternInfo info)
	{
		final Resources res = getResources();
		final ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.editor_show_3, info.names)
		{
			public LayoutInflater isf = LayoutInflater.from(activity);

			@Override public View getView(final int position, View convertView, final ViewGroup parent)
			{
				final TextPairHolder holder;
				if(convertView == null)
				{
					convertView = isf.inflate(R.layout.editor_show_3, null);
					holder = new TextPairHolder();
					holder.text1 = (TextView)convertView.findViewById(R.id.edit_7_0);
					holder.text2 = (TextView)convertView.findViewById(R.id.edit_7_1);

					convertView.setTag(holder);
				}
				else
				{
					holder = (TextPairHolder)convertView.getTag();
				}

				final String title = info.names[position];
				final int leng = info.values[position];
				final int buff = info.flags[position];
				// A negative slot means the row has no slot and shows the empty label.
				final String slot = buff < 0 ? res.getString(R.string.a_empty) : DialogScreenController.shortLabelOf(buff);

				holder.text1.setText(title);
				final PendingState2 state = info.slots[position];
				final String info2;
				// Label precedence: range, then bank index, then note index (percussion or voice
				// name), else the no-sample text.
				if(state.hasFlag)
				{
					info2 = MidiNameFormatter.percussionTrackRange(AppLimits.PERCUSSION_RANGE);
				}
				else if(state.pendingValue >= 0)
				{
					info2 = MidiNameFormatter.trackName(state.pendingValue);
				}
				else if(state.pendingIndex >= 0)
				{
					info2 = (state.pendingFlag) ?
						MidiNameFormatter.percussionVirtualTrackName(state.pendingIndex) :
						MidiNameFormatter.virtualTrackName(state.pendingIndex);
				}
				else
				{
					info2 = res.getString(R.string.a_nosample);
				}
				holder.text2.setText(res.getString(R.string.a_long_sample, slot, String.valueOf(leng), info2));

				return convertView;
			}
		};

		// keep the scroll position
		final int firstVisPos = listView.getFirstVisiblePosition();
		final View topView = listView.getChildAt(0);
		final int topPos = topView != null ? topView.getTop() - listView.getPaddingTop() : 0;

		listView.setAdapter(adapter);

		listView.setSelectionFromTop(firstVisPos, topPos);
	}

	public void showSlotMenu(final int slotIndex, final int bankIndex)
	{
		// Only one slot menu at a time; exportDialog is cleared on dismiss.
		if(exportDialog != null) return;

		final Resources res = getResources();
		final View view = LayoutInflater.from(activity).inflate(R.layout.slot_menu_dialog, null);
		DialogScreenController.applyFrameBackground(view.findViewById(R.id.slot_menu_root));
		DialogScreenController.findCustomButton(view, R.id.slot_action).setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showOscMenu(slotIndex, bankIndex); } });

		final View toggle = DialogScreenController.setupCustomButton(view, R.id.slot_toggle, true);
		toggle.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ confirmOscAction(slotIndex, bankIndex, false); } });
		// Long press calls the same toggle with true instead of false, and consumes the event.
		toggle.setOnLongClickListener(new View.OnLongClickListener()
		{ @Override public boolean onLongClick(final View v)
			{
				confirmOscAction(slotIndex, bankIndex, true);
				return true;
			} });

		DialogScreenController.findCustomButton(view, R.id.slot_reset).setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showLfoMenu(slotIndex, bankIndex); } });

		(usesStyledButtons() ? DialogScreenController.findCustomButton(view, R.id.slot_browse) : DialogScreenController.prepareCustomButton(view, R.id.slot_browse))
			.setOnClickListener(new View.OnClickListener()
			{ @Override public void onClick(final View v)
				{
					// The sub dialog is closed only while currentDialog is set.
					if(isAvailable()) onClose();
					showRecordingDialog(2, slotIndex, null);
					// This dismisses exportDialog, that is this slot menu.
					dismissPasteDialog();
				} });

		if(settings.hidesSampleRows())
		{
			view.findViewById(R.id.slot_sample_row).setVisibility(View.GONE);
			view.findViewById(R.id.slot_info_row).setVisibility(View.GONE);
		}
		else
		{
			view.findViewById(R.id.slot_sample_row).setVisibility(View.VISIBLE);
			(usesStyledButtons() ? DialogScreenController.findCustomButton(view, R.id.slot_current_sample) : DialogScreenController.prepareCustomButton(view, R.id.slot_current_sample))
				.setOnClickListener(new View.OnClickListener()
				{ @Override public void onClick(final View v)
					{
						// start the browser at the sample of the selected track, if any
						SampleEntry sample;
						// Any RuntimeException from the pattern or track lookup, such as a bad
						// index or null, falls back to no start sample.
						if(settings.hasActiveSample())
						{
							final ParameterPanel song = settings;
							try
							{
								final Mixer[] patterns = song.patterns;
								final ParameterPanel current = settings;
								sample = patterns[current.selectedPattern].tracks[current.selectedTrack].getSlot();
							}
							catch(final RuntimeException e)
							{
								sample = null;
							}
						}
						else
						{
							sample = null;
						}
						if(isAvailable()) onClose();
						showRecordingDialog(2, slotIndex, sample);
						dismissPasteDialog();
					} });
			view.findViewById(R.id.slot_info_row).setVisibility(View.VISIBLE);
			DialogScreenController.findCustomButton(view, R.id.slot_info).setOnClickListener(new SampleInfoClickListener(this, slotIndex, bankIndex, res));
		}

		final Dialog dialog = new DialogBuilder(activity).setView(view).create();
		// Assigned before show so the guard at the top sees it during showing.
		exportDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{ exportDialog = null; } });

		dialog.show();
	}

	public void selectItem(final int pos)
	{
		dismissAllDialogs();
		settings.selectPosition(pos, true);
	}

	public void refreshRow()
	{
		if(patternPanel != null) patternPanel.updatePositionText();
	}

	public void showModeTabs(final int index)
	{
		showModeTabs(index, null);
	}

	public void dismissPasteDialog()
	{
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				a = dismissSafely(((BaseEditor) activity.primaryPanel.centerScreen).delegate.exportDialog);
				if(!a) a = dismissSafely(((BaseEditor) activity.primaryPanel.leftScreen).delegate.exportDialog);
				if(!a) a = dismissSafely(((BaseEditor) activity.primaryPanel.rightScreen).delegate.exportDialog);
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			dismissSafely(exportDialog);
		}
	}

	@Override
	public void setContainer(final ViewGroup parent)
	{
		super.setContainer(parent);
	}

	public void bindRowButtons(final ControlPanel3 panel, final SampleEditor editor, final AudioExporter.ExportSettings settings)
	{
		panel.gButton.setOnClickListener(new RecordButtonListener(this, panel, editor, settings));

		panel.gButton.setOnLongClickListener(new View.OnLongClickListener()
		{ @Override public boolean onLongClick(final View v)
			{
				showExportDialog(settings, 6, false, null, null, null, -1, false, 1, false);
				return true;
			} });

		panel.fButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(final View v)
			{
				// Captured before the branch, so the hint check below sees the state from before
				// this press.
				final boolean WAS_PLAYING = panel.toggled;
				final boolean WAS_ARMING = panel.locked;
				final boolean recording = panel.forced;
				if(recording)
				{
					saveCapturedSample(0);
				}
				else if(!recording && WAS_ARMING)
				{
					panel.resetModes();
				}
				else
				{
					editor.stopPlayback();
					panel.resetModes();
				}

				// The hint shows only when the preference (default true) allows it and nothing was
				// playing or armed. The key lets the message dialog turn itself off.
				if(PrefsFactory.forContext(activity).getBoolean("showSePlayStopRecConfirm", true) && !WAS_PLAYING && !WAS_ARMING && advanceCycle())
				{
					final Resources res = SampleEditorBase.this.getResources();
					Dialogs.showMessage(activity, res.getString(R.string.pdc_se_rec_stop_title), res.getString(R.string.pdc_se_rec_stop_msg), "showSePlayStopRecConfirm");
				}
			}
		});

		panel.eButton.setOnClickListener(new PlayButtonListener(this, panel, editor, settings));

		// long press toggles looping
		panel.eButton.setOnLongClickListener(new View.OnLongClickListener()
		{ @Override public boolean onLongClick(final View v)
			{
				final boolean wasLooping = editor.getLoopEnabled();
				final boolean isLooping = !wasLooping;
				editor.setLooping(isLooping);
				panel.setAlternateIcons(isLooping);
				panel.eButton.showHint("Loop: ".concat(isLooping ? "ON" : "OFF"));
				return true;
			} });

		panel.pButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{
				final String path = editor.getRenderPath();
				// A null path means there is nothing to load; the state is left as is.
				if(path != null)
				{
					resumeState();
					loadSampleFromFile(path, false, false);
				}
			} });

		panel.qButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{
				final String path = editor.getMixPath();
				if(path != null)
				{
					resumeState();
					loadSampleFromFile(path, false, false);
				}
			} });

		panel.rButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showOptionsMenu(); } });

		panel.sButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ setSoundParams(editor.anchorPos, editor.lastPlayPos, false); } });

		panel.tButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showPatternPicker(); } });

		panel.uButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showDefaultTabsDialog(); } });

		panel.vButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(final View v)
			{ showNoiseSettingsDialog(); } });

		panel.refreshState();
		// Kept for later use; refreshRow skips its update while patternPanel is null.
		actionHandler = panel;
		patternPanel = editor;
		sampleEditor = editor;

		this.settings.bindVolumeSlider(panel);
	}

	// mode tab dialog, pages are built on first selection
	public void showModeTabs(final int index, final String tag0)
	{
		// Only one mode tab dialog per editor; mainDialog2 is cleared on dismiss.
		if(mainDialog2 != null) return;

		final Resources res = getResources();

		final String LABEL1 = res.getString(R.string.ADP_MODE);
		final String LABEL2 = res.getString(R.string.a_se_eff);
		final String LABEL3 = res.getString(R.string.a_se_lo);
		final String LABEL4 = res.getString(R.string.a_se_bk);
		final String LABEL5 = res.getString(R.string.a_se_pr);

		final View view = LayoutInflater.from(activity).inflate(R.layout.more_settings, null);
		final View page1 = view.findViewById(R.id.layout_3_0);
		final View page2 = view.findViewById(R.id.layout_1_0);
		final View page3 = view.findViewById(R.id.layout_1_1);
		final View page4 = view.findViewById(R.id.layout_1_2);
		final View page5 = view.findViewById(R.id.layout_1_3);

		final CustomTabHost tabs = (CustomTabHost)view.findViewById(android.R.id.tabhost);
		tabs.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter()
		{
			public boolean primed = false;
			public Set createdAtTabs = new HashSet();

			// Same first-call priming as the main tab dialog, remembered in lastTabTagAlt instead.
			@Override public void onTabChanged(final String tag)
			{
				if(primed)
				{
					if(tag0 == null) lastTabTagAlt = tag;
				}
				else
				{
					primed = true;
				}
				if(!createdAtTabs.contains(tag))
				{
					createdAtTabs.add(tag);
					if(LABEL1.equals(tag))
						bindSlotCopyButtons(page1, index);
					else if(LABEL2.equals(tag))
						bindEffectButtons(page2);
					else if(LABEL3.equals(tag))
						bindSecondaryButtons(page3);
					else if(LABEL4.equals(tag))
						setupBankButtons(page4);
					else if(LABEL5.equals(tag))
						setupPatternButtons(page5);
				}
			}
		});

		final Dialog dialog = new DialogBuilder(activity)
			.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override public void onShow(final DialogInterface di)
				{
					tabs.clearTabs();
					tabs.addTab(R.id.layout_3_0, LABEL1, DialogScreenController.hexOf(index));
					tabs.addTab(R.id.layout_1_0, LABEL2, LABEL2);
					tabs.addTab(R.id.layout_1_1, LABEL3, LABEL3);
					tabs.addTab(R.id.layout_1_2, LABEL4, LABEL4);
					tabs.addTab(R.id.layout_1_3, LABEL5, LABEL5);

					// Same starting-tab precedence as the main tab dialog.
					if(tag0 != null)
					{
						tabs.setCurrentTabHostTabByTag(tag0);
					}
					else if(lastTabTagAlt == null)
					{
						tabs.setCurrentTabHostTab(0);
					}
					else
					{
						tabs.setCurrentTabHostTabByTag(lastTabTagAlt);
					}
				}
			})
			.setView(view)
			.create();
		// Assigned before show so the guard at the top sees it during showing.
		mainDialog2 = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{ @Override public void onDismiss(final DialogInterface di)
			{ mainDialog2 = null; } });

		dialog.show();
	}

	public void dismissOptionsDialogs()
	{
		if(AppTheme.ready)
		{
			try
			{
				boolean a;
				a = dismissSafely(((BaseEditor) activity.primaryPanel.centerScreen).delegate.mainDialog2);
				if(!a) a = dismissSafely(((BaseEditor) activity.primaryPanel.leftScreen).delegate.mainDialog2);
				if(!a) a = dismissSafely(((BaseEditor) activity.primaryPanel.rightScreen).delegate.mainDialog2);
				// Paste dialogs are dismissed only when an options dialog was actually closed.
				if(a) dismissPasteDialog();
			}
			catch(final RuntimeException ignore) {}
		}
		else
		{
			if(dismissSafely(mainDialog2)) dismissPasteDialog();
		}
	}

	@Override
	public boolean isAvailable()
	{
		// Available exactly while a current dialog is set.
		return currentDialog != null;
	}
  public static SparseArray activityResultStore = new SparseArray();

  public Dialog patternPickerDialog = null;

  public void copyToSlot(final int cellIndex, final int pageIndex, boolean screenDismissed,
                          View refView) {
    // Slots are arranged in banks of 16.
    int slotIdx = cellIndex + pageIndex * 16;

    if (slotIdx < 0 || slotIdx >= AppLimits.slotCount) {
      return;
    }

    Resources r = getResources();

    String destPatternName = DialogScreenController.hexOf(slotIdx);

    // With nothing pending, key tracking on and steps selected, a tap from the open screen only
    // marks the slot as selected and returns before any switch or toast.
    if (!screenDismissed && !settings.hasPendingIndex() && settings.keyTracking && settings
        .selectedSteps.count > 0) {
      settings.setSelectedSlot(slotIdx);
      return;
    }

    boolean showToast = false;

    if (settings.hasPendingIndex()) {
      boolean swap = settings.bufferedFlag;

      String srcPatternName = DialogScreenController.hexOf(settings.pendingIndex);

      PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
      // Defaults to true when the preference is unset. The name dialog is only offered on the copy
      // path, never on a swap; a song copy has no pendingCopy.
      boolean askName = (settings.pendingCopy == null || settings.pendingCopy.hasActiveSteps()) && prefs
          .getBoolean("showPatternNameDlgOnCopy", true);
      if (swap) {
        settings.swapPatterns(slotIdx);
        Toast.makeText(activity, r.getString(ResourceIds.patternPastedMessage, srcPatternName,
            destPatternName), Toast
            .LENGTH_SHORT).show();
      } else {
        settings.restorePattern(slotIdx);

        if (askName) {
          showNameDialogImpl(slotIdx, " for the new Pattern", destPatternName, true);
        }

        Toast.makeText(activity, r.getString(ResourceIds.patternCopiedMessage, srcPatternName,
            destPatternName), Toast.LENGTH_SHORT).show();
      }

      settings.updatePatternDisplay();
      settings.updateSongDisplay();
    } else if (settings.hasPendingPart()) {
      Object[] args = new Object[]{DialogScreenController.hexOf(settings.mutatedTrack),
          destPatternName};
      settings.copyParts(slotIdx);
      Toast.makeText(activity, r.getString(ResourceIds.noteCopiedMessage, args), Toast
          .LENGTH_SHORT).show();
    } else if (settings.hasPendingLoad()) {
      Object[] args = new Object[]{DialogScreenController.hexOf(settings.selectedPart),
          destPatternName};
      settings.copySelection(slotIdx);
      Toast.makeText(activity, r.getString(ResourceIds.trackRemovedMessage, args), Toast
          .LENGTH_SHORT).show();
    } else if (!settings.hasPendingPatternSwitch()) {
      // Nothing was pending, so the slot is only switched to. The slot-name toast then appears
      // only when the call came from the picker.
      showToast = true;
    } else {
      String srcPatternName = DialogScreenController.hexOf(settings.selectedMix);
      settings.copyTrack(slotIdx);
      // The status panel and meters are refreshed only when the target is the current pattern.
      if (slotIdx == settings.getCurrentPatternIndex()) {
        settings.updateStatusPanel();
        settings.refreshMeters(false, true);
      }
      Toast.makeText(activity, r.getString(ResourceIds.patternRemovedMessage, srcPatternName,
          destPatternName), Toast.LENGTH_SHORT).show();
    }
    // Every path that passes the bounds check and the selection shortcut ends by switching to the
    // target slot, including the path where nothing was pending.
    settings.switchTo(slotIdx, true, true);

    if (screenDismissed) {
      // Remembers the bank so the next pattern picker opens on it (see showPatternPicker).
      settings.pageIndex3 = pageIndex;

      if (showToast) {
        Toast.makeText(activity, r.getString(ResourceIds.slotNameMessage, DialogScreenController
            .hexOf(slotIdx)), Toast
            .LENGTH_SHORT).show();
      }

      if (patternPickerDialog != null && refView != null) {
        // Captured in a local because the dismiss listener sets the field to null. The 200 ms
        // delay keeps the picker on screen briefly after the tap.
        final Dialog dialog = patternPickerDialog;
        refView.postDelayed(new Runnable() {
          @Override public void run() {
            dialog.dismiss();
          }
        }, 200);
      }
    }
  }

  public void showOverwriteDialog() {
    // Nothing to confirm or dismiss without a current dialog.
    if (currentDialog == null) return;
    Resources r = getResources();
    final SampleEditor editor = patternPanel;
    boolean demoLimited = AppLimits.isDemoLimited();

    if (!demoLimited && editor.hasSample()) {
      boolean fileMode = editor.isSampleFile();
      if (fileMode) {
        new DialogBuilder(activity)
            .setTitle(buildTitle(editor.anchorPos, editor.lastPlayPos, r))
            .setMessage(r.getString(ResourceIds.overwriteWarningMessage, r
                .getString(ResourceIds.newPatternSuffix)))
            .setPositiveButton(r.getString(ResourceIds.positiveButton), new DialogInterface
                .OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                setSoundParams(editor.anchorPos, editor.lastPlayPos, true);
              }
            })
            .setNegativeButton(r.getString(ResourceIds.negativeButton), new DialogInterface
                .OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                dismissOverwriteDialog();
              }
            })
            .show();

      } else if (editor.anchorPos == 0 || !editor.getModified()) {
        dismissOverwriteDialog();
      } else {
        confirmClearSlot(editor.currentSpec.samplePath, editor.anchorPos, editor.lastPlayPos);
      }
    } else if (demoLimited) {
      new DialogBuilder(activity)
          .setTitle(buildTitle(editor.anchorPos, editor.lastPlayPos, r))
          .setMessage(r.getString(ResourceIds.unclearedMessage, r.getString(ResourceIds
              .newPatternSuffix)))
          .setPositiveButton(r.getString(ResourceIds.positiveButton), new DialogInterface
              .OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              dismissOverwriteDialog();
            }
          })
          .setNegativeButton(r.getString(ResourceIds.negativeButton),
              DialogListeners.cancelListener)
          .show();
    } else {
      dismissOverwriteDialog();
    }
  }

  public void showPatternPicker() {
    // Only one picker at a time; the dismiss listener clears this field so a later call can build
    // a new one.
    if (patternPickerDialog != null) return;
    if (!Dialogs.isActivityAlive(activity)) return;

    final CustomToggleButton[] bankButtons = new CustomToggleButton[4];
    final CustomToggleButton[] slotButtons = new CustomToggleButton[16];

    View rootView = LayoutInflater.from(activity).inflate(LayoutIds.patternPickerLayout, null);

    View panel = rootView.findViewById(ViewIds.slotPanel);

    DialogScreenController.applyFrameBackground(panel);

    patternPickerDialog = new DialogBuilder(activity)
        .setView(rootView)
        .create();
    patternPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialogInterface) {
        // Resetting currentPage to -1 marks that no bank is shown while the picker is closed.
        patternPickerDialog = null;
        currentPage = -1;
      }
    });
    patternPickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the picker discards every pending copy, swap or move. A normal dismiss after
        // choosing a slot does not.
        settings.clearAllPending();
      }
    });

    slotButtons[0] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton0);
    slotButtons[1] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton1);
    slotButtons[2] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton2);
    slotButtons[3] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton3);
    slotButtons[4] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton4);
    slotButtons[5] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton5);
    slotButtons[6] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton6);
    slotButtons[7] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton7);

    slotButtons[8] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton8);
    slotButtons[9] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton9);
    slotButtons[10] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton10);
    slotButtons[11] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton11);
    slotButtons[12] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton12);
    slotButtons[13] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton13);
    slotButtons[14] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton14);
    slotButtons[15] = (CustomToggleButton) rootView.findViewById(ViewIds.slotButton15);

    bankButtons[0] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton0);
    bankButtons[1] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton1);
    bankButtons[2] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton2);
    bankButtons[3] = (CustomToggleButton) rootView.findViewById(ViewIds.bankButton3);

    currentPage = settings.pageIndex3;

    for (int i = 0; i < 4; i++) {
      final int bankIndex = i;
      CustomToggleButton bankButton = bankButtons[i];
      bankButton.setBackground(ButtonDrawables.create(ButtonDrawables.toggleStates("rbutton_on.9.png",
          "rbutton_off.9.png", true), null));
      bankButton.setText(DialogScreenController.formatOf(i));
      bankButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          for (CustomToggleButton btn : bankButtons) {
            btn.setChecked(false);
          }
          // Banks beyond the available slot count are shown but disabled.
          boolean active = (bankIndex + 1) * 16 <= AppLimits.slotCount;
          for (CustomToggleButton btn : slotButtons) {
            btn.setChecked(false);
            btn.setEnabled(active);
          }

          if (!active) {
            settings.showTrackLimitToast(view.getContext());
          }

          currentPage = bankIndex;
          ((CustomToggleButton) view).setChecked(true);

          // Example: current pattern 20 on bank 1 gives button 4. Results outside 0..15 mean the
          // current pattern is on another bank, so no button is checked.
          int currentSlotIndex = settings.getCurrentPatternIndex() - currentPage * 16;
          if (currentSlotIndex >= 0 && currentSlotIndex <= 15) slotButtons[currentSlotIndex]
              .setChecked(true);
        }
      });
      if (i == currentPage) {
        bankButton.setChecked(true);
      }
    }

    for (int i = 0; i < 16; i++) {
      final int finalI = i;
      final CustomToggleButton b = slotButtons[i];
      b.setLongClickable(true);
      b.setBackground(ButtonDrawables.create(ButtonDrawables.states(
          "rbutton_on_lc.9.png",
          "rbutton_off_lc.9.png",
          "rbutton_disabled_lc.9.png", true), null));
      b.setText(DialogScreenController.shortLabelOf(i));
      b.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          for (CustomToggleButton btn : slotButtons) {
            btn.setChecked(btn == b);
          }
          copyToSlot(finalI, currentPage, true, view);
        }
      });

      b.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View view) {
          // While something is pending, a long press behaves like a tap and copies into the slot;
          // otherwise it opens the slot options.
          if (settings.hasAnyPending()) {
            for (CustomToggleButton btn : slotButtons) {
              if (btn != b) {
                btn.setChecked(false);
              } else {
                btn.setChecked(true);
              }
            }

            copyToSlot(finalI, currentPage, true, view);
            return false;
          } else {
            return longPressSlot(finalI, currentPage, true, view);
          }
        }
      });

      // Initial checked state uses the remembered bank, matching currentPage set above.
      int slotIdx = settings.pageIndex3 * 16 + i;
      if (slotIdx == settings.getCurrentPatternIndex()) {
        b.setChecked(true);
      }
    }

    Dialogs.showDialog(patternPickerDialog, activity);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent i) {
    Bundle bundle;
    switch (requestCode) {
      // This request code does not use the result store; the picked URI becomes the pending URI
      // and open dialogs are refreshed.
      case 100:
        if (resultCode == Activity.RESULT_OK && i != null) {
          Uri uri = i.getData();
          BaseActivity.setPendingUri(uri, activity.getMimeType(uri), true);
          dismissAllDialogs();
        }
        break;
      case 103:
        // Each picker result reads the Bundle that openDocumentPicker stored under the same
        // request code and removes it. A result with no stored Bundle is ignored; Bundle.getInt
        // yields 0 for any missing key.
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("patternIndex");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importPattern(path, uri, folderType, patternIndex, this);
            }
          }
        }
        break;
      case 104:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("synthTrackIndex");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importSynthTrack(path, uri, folderType, patternIndex, this);
              dismissAllDialogs();
            }
          }
        }
        break;
      case 121:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importDocument(path, uri, folderType, this);
            }
          }
        }
        break;
      case 122:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("drumTrackIndex");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importDrumTrack(path, uri, folderType, patternIndex, this);
              dismissAllDialogs();
            }
          }
        }
        break;
      case 123:
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            int patternIndex = bundle.getInt("synthTrackIndex");
            int oscId = bundle.getInt("oscId");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importOscSample(path, uri, folderType, patternIndex, oscId, this);
              dismissPasteDialog();
            }
          }
        }
        break;
      case 124:
        // With no current dialog the result is dropped before the store is read, so the Bundle
        // stored for 124 stays in place.
        if (currentDialog == null) break;
        bundle = (Bundle) activityResultStore.get(requestCode);
        if (bundle != null) {
          activityResultStore.remove(requestCode);
          if (resultCode == Activity.RESULT_OK && i != null) {
            int folderType = bundle.getInt("folderType");
            Uri uri = i.getData();
            if (onUriPicked(uri, folderType)) {
              String path = activity.getDisplayName(uri);
              activity.importPresetFile(path, uri, folderType, this);
              hideDialogs();
            }
          }
        }
        break;
      default:
        break;
    }
  }

  public boolean longPressSlot(int resourceIndex, int page, boolean screenDismissed, View
      refView) {
    int slotIdx = page * 16 + resourceIndex;
    // Only the upper bound is checked here; copyToSlot repeats the full range check.
    if (slotIdx >= AppLimits.slotCount) {
      return false;
    }

    // Both branches return true, marking the long press as handled.
    if (settings.hasAnyPending()) {
      copyToSlot(resourceIndex, page, screenDismissed, refView);
      return true;
    } else {
      showModeTabs(slotIdx);
      return true;
    }
  }

  public void saveMidiSettings(final String name) {
    progress.showDialog();
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override public void run() {
        // When work cannot be started the task returns at once, before the finally block.
        if (!tryLock()) {
          return;
        }
        try {
          SampleFiles.writeFileSafely(AppLimits.midiSettings(), name);
        } catch (Exception e) {
          sendErrorMessage("Unable to save MIDI Settings '" + name + "'!", e);
        } finally {
          // Runs whether the save succeeded or failed, so progress and the work flag are always
          // released.
          progress.dismissAndReset();
          releaseLock();
        }
      }
    });
  }

  public void openDocumentPicker(int requestCode, int folderType) {
    openDocumentPicker(requestCode, folderType, new Bundle());
  }

  public void dismissOverwriteDialog() {
    Dialog dialog = currentDialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void importKit(final PatternInfo request, final boolean firstOption,
                        final boolean secondOption, final int index) {
    progress.showDialog();
    ThreadUtils.startThreadWithPriority(3, new Runnable() {
      @Override public void run() {
        if (!tryLock()) {
          return;
        }
        try {
          // Both presets are loaded from fixed paths before the import starts; either may stay
          // null when its feature or request part is absent.
          if (Edition.hasSampler() && request.hasSelectedSteps()) {
            String folder = SampleFiles.getFolderPath(12);
            String extension = SampleFiles.getFolderExtension(12);
            request.settings = SampleFiles.openSampleAt(SampleFiles.joinPath(folder,
                "GM Drum Kit - Mixed" + extension), null);
          }
          if (Edition.hasSynth() && request.hasLoopedSteps()) {
            String folder = SampleFiles.getFolderPath(11);
            String extension = SampleFiles.getFolderExtension(11);
            request.owner = SampleFiles.openPattern(SampleFiles.joinPath(folder,
                "PCM Based Presets/GM Drum Kit - Mixed PH" + extension), false, true, null);
          }
          settings.prepareImport();
          // An initialized, running engine is deactivated. An uninitialized one is initialized
          // first.
          if (!settings.suspended && settings.initialized) {
            settings.setActive(false);
          } else if (!settings.initialized) {
            settings.initialize();
          }
          boolean wasPlaying = settings.playing;
          if (Features.supportsPatterns()) {
            // Playback is stopped while every slot is cleared and resumed after the kit is loaded.
            if (wasPlaying) {
              settings.setPlaying(false, false);
            }
            settings.clearPatterns();
            settings.projectName = "";
            settings.projectSource = null;
            int slotCount = AppLimits.slotCount;
            // Every slot gets a fresh empty pattern, advancing progress by one per slot.
            for (int i = 0; i < slotCount; i++) {
              settings.resetPattern(settings.createEmptyPattern(), i);
              progress.updateProgress(1);
            }
          }
          int imported = settings.importKit(request, firstOption, secondOption, index);
          if (Features.supportsPatterns()) {
            settings.loadPattern(settings.getEditedPatternIndex());
            settings.selectTrack(0, true, false);
            if (wasPlaying) {
              settings.setPlaying(true, false);
            }
            settings.updateSongDisplay();
            settings.updatePatternDisplay();
            System.gc();
          }
          System.gc();
          settings.finishImport();
          // Example: with a limit of 16 and 20 items imported, the message reports 16, 20 and the
          // item label.
          if (imported > AppLimits.maxImportCount) {
            Object[] args = new Object[3];
            Resources resources = SampleEditorBase.this.getResources();
            String title = resources.getString(ResourceIds.importLimitTitle);
            args[0] = AppLimits.maxImportCount;
            args[1] = imported;
            args[2] = resources.getString(ResourceIds.importLimitItems);
            sendInfoMessageWithFlag(title, resources.getString(ResourceIds.importLimitMessage, args), true);
          }
        } catch (Exception e) {
          sendErrorMessage("Unable to import '" + request.encodedName + "'!", e);
        } finally {
          // Released whether the import succeeded or failed. Only the synth preset's source is
          // released.
          Mixer drumKit = request.settings;
          if (drumKit != null) {
            drumKit.releaseSamples();
          }
          DataBundle synthPreset = request.owner;
          if (synthPreset != null) {
            synthPreset.header.prepare();
          }
          progress.dismissAndReset();
          releaseLock();
        }
      }
    });
  }

  public void applyDrumKit(Mixer kit, String name, int position, int count, boolean enabled) {
    savePattern(kit, name, position, count, enabled, true, null);
  }

  public void openDocumentPicker(int requestCode, int folderType, Bundle bundle) {
    // A null Bundle is replaced so folderType can always be stored for onActivityResult.
    if (bundle == null) {
      bundle = new Bundle();
    }
    bundle.putInt("folderType", folderType);
    Intent intent = IntentFactory.create("android.intent.action.OPEN_DOCUMENT", "*/*");
    intent.addCategory("android.intent.category.OPENABLE");
    // The second flag is false only for folder type 5.
    intent.putExtra("android.intent.extra.MIME_TYPES", SampleFiles.getFolderMimeTypesOpt(folderType,
        folderType != 5));
    Resources resources = getResources();
    boolean ownProvider;
    String authority;
    if (folderType == 0 || folderType == 1) {
      authority = resources.getString(ResourceIds.providerPackage) + ".docs";
      ownProvider = false;
    } else if (folderType == 2) {
      authority = activity.getPackageName() + ".docs";
      ownProvider = Features.hasOwnDocumentProvider();
    } else if (folderType == 3) {
      authority = Features.usesAlternateProvider()
          ? resources.getString(ResourceIds.alternateProviderPackage) + ".docs"
          : resources.getString(ResourceIds.providerPackage) + ".docs";
      ownProvider = false;
    } else if (folderType == 5) {
      authority = activity.getPackageName() + ".docs";
      ownProvider = false;
    } else if (folderType == 6) {
      authority = resources.getString(ResourceIds.alternateProviderPackage) + ".docs";
      ownProvider = Features.hasCompanionDocumentProvider();
    } else if (folderType == 7) {
      authority = resources.getString(ResourceIds.companionProviderPackage) + ".docs";
      ownProvider = Features.hasCompanionDocumentProvider();
    } else {
      ownProvider = false;
      authority = null;
    }
    // Folder type 17 always starts at the root location. Types other than 0, 1, 2, 3, 5, 6 and 7
    // have no authority and get no initial location.
    if (folderType == 17) {
      intent.putExtra("android.provider.extra.INITIAL_URI", StorageUtils.buildPrimaryUri(null));
    } else if (authority != null) {
      // The app's own or companion provider gets a document URI built from the folder path.
      // Otherwise the storage folder path is used while the data is still in shared storage (not
      // switched to isolated storage), else the root.
      intent.putExtra("android.provider.extra.INITIAL_URI",
          !ownProvider
              ? !IsolatedStorageHelper.isSwitchedToIsolatedStorage(activity)
                  ? StorageUtils.buildPrimaryUri(resources.getString(ResourceIds.storageFolderName) + "/"
                      + SampleFiles.getFolderDirName(folderType))
                  : StorageUtils.buildPrimaryUri(null)
              : DocumentsContract.buildDocumentUri(authority,
                  AbsDocumentProvider.toDocumentId(SampleFiles.getFolderPath(folderType))));
    }
    // Stored before launching so the result can find it. A second launch with the same request
    // code replaces the earlier Bundle.
    activityResultStore.put(requestCode, bundle);
    DialogScreenController.pendingRefresh = true;
    startActivityForResultSafe(intent, requestCode);
  }

  public void dismissExportDialog() {
    Dialog dialog = exportDialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }
    public static String labelText = null;
    public PatternDialogs patternDialogs;
    public Callback callback;

    /**
     * Wires the pattern panel. The reset section exists only when AudioDeviceState.isTier0Only()
     * is true and the track section only when isNotTier2() is true; otherwise each header and
     * section is hidden.
     */
    public void setupPatternButtons(View template) {
        DialogScreenController.applyFrameBackground(template.findViewById(ResourceIds11.panelFrame));
        final Resources res = getResources();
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
        progress.showDialog();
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
                            progress.updateProgress(1);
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
                    sendErrorMessage("Unable to save Pattern '" + fn + "'!", ex);
                } finally {
                    progress.dismissAndReset();
                    releaseLock();
                }
            }
        });
    }

    /** The options menu's first entry: the menu and the recording dialog close, a new one opens. */
    public void runFirstMenuAction(boolean confirm) {
        dismissSafely(menuDialog);
        onClose();
        // The dismiss listener clears currentDialog on a later message; the new dialog comes after.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showControlDialog();
            }
        });
    }

    /** The options menu's third entry: saves the edited sample as the editor's next working file. */
    public void runThirdMenuAction(boolean confirm) {
        if (patternPanel != null && patternPanel.currentSample != null) {
            saveSampleToDefaultPath(patternPanel.currentSample);
        }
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
                boolean aok1 = dismissSafely(((BaseEditor) activity.primaryPanel.centerScreen).delegate.controlDialog);
                if ((!aok1)) {
                    aok1 = dismissSafely(((BaseEditor) activity.primaryPanel.leftScreen).delegate.controlDialog);
                }
                if (!aok1) {
                    dismissSafely(((BaseEditor) activity.primaryPanel.rightScreen).delegate.controlDialog);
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
                    activityHelper.showCopyOptionsDialog(pg, refreshListener);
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
        final Resources res = getResources();
        ViewGroup dbv = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.recording_dialog, null);
        dbv.setBackground(BackgroundProvider.dialogBackground());
        dbv.findViewById(ResourceIds11.controlFrame).setBackground(ButtonDrawables.loadFrame("ctrl_frame.9.png", !ButtonDrawables.flatStyle));
        DynamicSolidTextView titleLabel = (DynamicSolidTextView) dbv.findViewById(ResourceIds11.titleText);
        titleLabel.setText(buildTitle(pg, subIndex, res));
        titleLabel.setTypeface(AppTheme.fontBold, AppTheme.fontSize);
        dbv.findViewById(ResourceIds11.closeButton).setBackground(BackgroundFactory.combine(ButtonDrawables.loadStateList("rbutton_on.9.png", "rbutton_off.9.png", false), BackgroundFactory.loadIcon(2, "rbutton_synthland_tclose.png", false)));
        final ControlPanel3 ctrl = new ControlPanel3();
        ctrl.eButton = (CustomButton) dbv.findViewById(ResourceIds11.playButton);
        ctrl.eButton.configure(dbv, DialogPanel.getSeekBarScale(), getTypeface(), 0);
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
        ctrl.progressBar = (VerticalProgressBar) dbv.findViewById(ResourceIds11.levelMeter);
        styleVerticalMeter(ctrl.progressBar);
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
        if (isAvailable()) onClose();
        Dialog dialog = new PanelDialogBuilder(activity, DialogPanel.getDialogWidth(), 0.525f, PanelDialogBuilder.themeFor(container), false).withOnShowListener(new DialogInterface.OnShowListener() {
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
                loadSong(4);
                clearDialogReference(currentDialog);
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
        progress.showProgressDialog(PlaybackEngine.getPatternCount());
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
                            progress.updateProgress(1);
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
                    sendErrorMessage("Unable to save PatternSet '" + path + "'!", ex);
                } finally {
                    progress.dismissAndReset();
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
        if (pendingCallback != null) {
            pendingCallback.invoke();
            pendingCallback = null;
            return true;
        }
        return false;
    }

    /**
     * Builds the about panel. The link buttons are wired only when AgeSignalsHelper.isEnabled() is
     * true, and the early return means the hide calls at the end run only when links are disabled.
     */
    public void setupAboutButtons(View view) {
        DialogScreenController.applyFrameBackground(view.findViewById(ResourceIds11.panelFrame));
        CustomButton versionBtn = DialogScreenController.findCustomButton(view, ResourceIds11.versionButton);
        versionBtn.setText(versionBtn.getText() + " " + AppTheme.deviceId);
        versionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showVersionInfo();
            }
        });
        DialogScreenController.findCustomButton(view, ResourceIds11.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                showSettingsDialog();
            }
        });
        DialogScreenController.findCustomButton(view, ResourceIds11.feedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                stopPlaybackSafely();
            }
        });
        if (AgeSignalsHelper.isEnabled()) {
            DialogScreenController.findCustomButton(view, ResourceIds11.homepageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    // Every outside link is confirmed first. If no app handles the VIEW intent,
                    // the ActivityNotFoundException is swallowed and nothing opens.
                    Dialogs.showUpgradePrompt(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.this.getResources().getString(ResourceIds.homepageUrl)));
                                SampleEditorBase.this.startActivityIntent(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.manualButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    Dialogs.showUpgradePrompt(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.this.getResources().getString(ResourceIds.manualUrl)));
                                SampleEditorBase.this.startActivityIntent(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.forumButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    Dialogs.showUpgradePrompt(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.this.getResources().getString(ResourceIds.forumUrl)));
                                SampleEditorBase.this.startActivityIntent(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.videosButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    Dialogs.showUpgradePrompt(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.this.getResources().getString(ResourceIds.videosUrl)));
                                SampleEditorBase.this.startActivityIntent(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.newsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    Dialogs.showUpgradePrompt(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.this.getResources().getString(ResourceIds.newsUrl)));
                                SampleEditorBase.this.startActivityIntent(intent);
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    });
                }
            });
            DialogScreenController.findCustomButton(view, ResourceIds11.storeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    Dialogs.showRatePrompt(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                        Uri.parse(SampleEditorBase.this.getResources().getString(ResourceIds.storeUrl)));
                                SampleEditorBase.this.startActivityIntent(intent);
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
                    Dialogs.showContactSupport(activity, new Callback() {
                        @Override
                        public void invoke() {
                            Dialogs.showFeedback(activity, new Callback() {
                                @Override
                                public void invoke() {
                                    try {
                                        // The subject is passed through Uri.encode, so its spaces,
                                        // colon and parentheses survive inside the mailto query
                                        // string.
                                        String subject = AppTheme.userName + " : Contact (" + AppTheme.deviceId + ")";
                                        Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW",
                                                Uri.parse("mailto:" + AppTheme.supportEmail + "?subject=" + Uri.encode(subject)));
                                        SampleEditorBase.this.startActivityIntent(intent);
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
        DialogScreenController.prepareCustomButton(view, ResourceIds11.homepageButton);
        DialogScreenController.prepareCustomButton(view, ResourceIds11.manualButton);
        DialogScreenController.prepareCustomButton(view, ResourceIds11.forumButton);
        DialogScreenController.prepareCustomButton(view, ResourceIds11.videosButton);
        DialogScreenController.prepareCustomButton(view, ResourceIds11.newsButton);
        DialogScreenController.prepareCustomButton(view, ResourceIds11.storeButton);
        DialogScreenController.prepareCustomButton(view, ResourceIds11.contactButton);
    }

	public static boolean lockFlag;
	public static String lastPath = null;
	public Dialog fileDialog = null;
	public Dialog messageDialog = null;
	public Dialog selectionDialog = null;
	public Dialog infoDialog = null;

	public static class SaveResultHandler extends MessageHandlerBase {
		/**
		 * The handler holds its editor weakly, so a save still running does not keep the editor
		 * alive; once the editor is collected, the result message is dropped.
		 */
		public final WeakReference<SampleEditorBase> ownerRef;

		public SaveResultHandler(SampleEditorBase owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message message) {
			SampleEditorBase context = ownerRef.get();
			if (context != null) {
				Object obj = message.obj;
				if (obj instanceof SaveResult) {
					SaveResult aData = (SaveResult) obj;
					// With replaceExisting, the progress dialog is closed here and action 0 only
					// refreshes the list. Without it the dialog stays up and the sample is opened
					// instead, carrying showProgress along.
					if (aData.replaceExisting) {
						context.progress.dismissAndReset();
						int type = aData.action;
						if (type == 0) {
							context.refreshSampleList();
							return;
						}
						context.loadSavedSample(aData.name, type, aData.value);
						return;
					}
					context.loadSampleFromFile(aData.name, false, aData.showProgress);
				}
			}
		}
	}

	/**
	 * Carries a save's arguments from the worker thread to the handler on the UI side.
	 */
	public static class SaveResult {
		public String name;
		public int action;
		public int value;
		public boolean replaceExisting;
		public boolean showProgress;
	}

	public void saveSample(final SampleBuffer waveform, final String name, final int action, final int value, final boolean replaceExisting, final boolean showProgress) {
		if (!this.progress.isDialogShowing()) {
			// The dialog is opened only if none is showing, so an earlier caller's dialog is
			// reused. The value passed is 100 when replacing and 200 otherwise.
			this.progress.showProgressDialog(replaceExisting ? 100 : 200);
		}
		// The handler is built here, before the worker starts; the worker only posts a result to
		// it and never touches the editor's views directly.
		final Handler handler = new SaveResultHandler(this);
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				try {
					ValueListener listener = new ValueListener() {
						@Override
						public void onComplete() {
							SampleEditorBase.this.progress.updateProgress(1);
						}

						@Override
						public void onProgress(int delta) {
							SampleEditorBase.this.progress.advanceProgress(delta);
						}
					};
					SampleLoader2.loadInto(waveform, name, listener);
				} catch (Exception cause) {
					// The error is reported before the finally block posts the result, so the
					// handler still refreshes, applies or opens the name after a failed save.
					SampleEditorBase.this.sendErrorMessage("Unable to save Sample '" + name + "'!", cause);
				} finally {
					// The UI thread is told about the result whether the save succeeded or not
					Message message = new Message();
					SaveResult result = new SaveResult();
					result.name = name;
					result.action = action;
					result.value = value;
					result.replaceExisting = replaceExisting;
					result.showProgress = showProgress;
					message.obj = result;
					handler.sendMessage(message);
				}
			}
		});
	}

	public void promptSampleName() {
		new FileBrowserDialog(this.activity, 2).setFolderType(18).setConfirmOverwrite(SampleFiles.debugEnabled).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
			@Override
			public void onFileSelected(String path) {
				SampleEditorBase.this.saveMidiSettings(path);
			}
		}).show();
	}

	public void requestSave() {
		Resources resources = getResources();
		// The microphone check comes first and ends the request; the recovery dialog and the save
		// option are only reached on devices with a microphone.
		if (!FeatureChecks.hasMicrophone(this.activity)) {
			new DialogBuilder(this.activity).setTitle(resources.getString(R.string.title_microphone_missing)).setMessage(resources.getString(R.string.message_microphone_missing))
					.setPositiveButton(resources.getString(R.string.button_ok), DialogListeners.dismiss).show();
			return;
		}
		if (AgeSignalsHelper.isAvailable()) {
			showRecoveryDialog();
			return;
		}
		showMessage(R.string.option_save);
	}

	public void bindTransportControls(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		DialogScreenController.findCustomButton(root, R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.refreshDisplay();
			}
		});
		DialogScreenController.findCustomButton(root, R.id.reset_settings_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.resetDefaults();
			}
		});
		View entry = DialogScreenController.setupCustomButton(root, R.id.save_settings_button, true);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.savePatternSetInBackground(true, true);
			}
		});
		entry.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SampleEditorBase.this.savePatternSetInBackground(true, false);
				// Returning true consumes the long press, so the short-click action does not also
				// run.
				return true;
			}
		});
		if (AudioDeviceState.isTier0()) {
			DialogScreenController.findCustomButton(root, R.id.canonical_settings_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.setTrackState(2, false, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
				}
			});
			DialogScreenController.findCustomButton(root, R.id.classic_settings_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.setTrackState(1, false, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
				}
			});
		} else {
			root.findViewById(R.id.title_separator_2).setVisibility(View.GONE);
			root.findViewById(R.id.replace_part_group).setVisibility(View.GONE);
		}
		if (AudioDeviceState.isTier2()) {
			// The track is read once at bind time; both the label and the click action use that
			// value, not the track current at click time.
			final int param = this.engine.getCurrentTrack();
			CustomButton button = DialogScreenController.findCustomButton(root, R.id.effects_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showFxMenu(param);
				}
			});
			button.setText(button.getText() + " : " + DialogScreenController.suffixLabelOf(param));
			// Returning here skips hiding the option separator, which is hidden only when the tier
			// 2 check fails.
			return;
		}
		root.findViewById(R.id.option_separator).setVisibility(View.GONE);
	}

	public void saveSampleToDefaultPath(SampleBuffer waveform) {
		SampleEditor spectrogram = this.patternPanel;
		// Numbered files are deleted only when the current spec lies outside the sample directory;
		// the unique name is chosen afterwards, so it sees the cleared folder.
		if (!spectrogram.isInSampleDir(spectrogram.currentSpec)) {
			StorageDirs.deleteNumberedFiles(this.activity.getPackageName(), 0);
		}
		String defaultPath = spectrogram.currentSpec.samplePath;
		// replaceExisting is false here, so the handler opens the saved sample, and anchorPos and
		// lastPlayPos only travel along as action and value.
		saveSample(waveform, StorageDirs.getUniqueFileName(this.activity.getPackageName(), defaultPath), spectrogram.anchorPos, spectrogram.lastPlayPos, false, false);
	}

	public abstract void applyBounceResult(int[] tracks, int mode, int target);

	public synchronized void dismissPendingProgress() {
		if (activePattern != null) {
			// A pending task is stopped only while the main group is the root; otherwise it keeps
			// running and stays referenced, so a later call can stop it.
			if (getRootGroup() != expectedRoot) {
				return;
			}
			activePattern.requestStop();
			activePattern = null;
		}
	}

	public void bindEffectButtons(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		Resources r = getResources();
		View panel = root.findViewById(R.id.button_panel);
		float horizontalPadding = DialogScreenController.largeSpacing;
		DialogScreenController.applyColoredHeight(panel, horizontalPadding, DialogScreenController.tinyPadding, horizontalPadding, DialogScreenController.mediumPadding);
		if (AudioDeviceState.isTier0Only()) {
			CustomButton inputButton = DialogScreenController.setupCustomButton(root, R.id.trigger_control_button, true);
			inputButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.setInputEnabled(false);
				}
			});
			inputButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SampleEditorBase.this.setInputEnabled(true);
					return true;
				}
			});
			inputButton.setText(r.getString(R.string.label_enable_audio_input, Integer.valueOf(AppLimits.NUM_HARDWARE_KNOBS)));
		} else {
			root.findViewById(R.id.device_group).setVisibility(View.GONE);
		}

		View exitButton = DialogScreenController.setupCustomButton(root, R.id.exit_button, true);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), false, SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
			}
		});
		exitButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), false, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
				return true;
			}
		});

		if (AudioDeviceState.isBasicTier()) {
			root.findViewById(R.id.load_group).setVisibility(View.GONE);
			root.findViewById(R.id.track_slot_button).setVisibility(View.GONE);
		} else {
			// The third argument follows isTier1, matching the long-press action bound only on
			// tier 1.
			View undoButton = DialogScreenController.setupCustomButton(root, R.id.undo_button, AudioDeviceState.isTier1());
			undoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showFxMenu(SampleEditorBase.this.engine.getCurrentPatternIndex());
				}
			});
			if (AudioDeviceState.isTier1()) {
				undoButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setParamEnabled(SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});
			}
			if (AudioDeviceState.isTier0()) {
				View channelButton = DialogScreenController.setupCustomButton(root, R.id.channel_enable_button, true);
				channelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SampleEditorBase.this.setParamEnabled(SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
					}
				});
				channelButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setParamEnabled(SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});

				View slotButton = DialogScreenController.setupCustomButton(root, R.id.track_slot_button, true);
				slotButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
					}
				});
				slotButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});
			} else {
				root.findViewById(R.id.track_slot_button).setVisibility(View.GONE);
				CustomButton channelButton = DialogScreenController.setupCustomButton(root, R.id.channel_enable_button, true);
				channelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), false);
					}
				});
				channelButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SampleEditorBase.this.setTrackState(SampleEditorBase.this.getScreenType(), true, SampleEditorBase.this.engine.getCurrentPatternIndex(), true);
						return true;
					}
				});
				channelButton.setText(r.getString(R.string.label_load_slot));
			}
		}

		if (AudioDeviceState.isTier3()) {
			// Part is captured at bind time, so the label and both load actions keep referring to
			// it even if the current part changes later.
			final int part = this.engine.getCurrentPart();
			CustomButton partButton = DialogScreenController.findCustomButton(root, R.id.part_button);
			partButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showPresetBrowser(part);
				}
			});
			partButton.setText(partButton.getText() + " : " + DialogScreenController.suffixLabelOf(part));
			CustomButton partLoadButton = DialogScreenController.setupCustomButton(root, R.id.part_load_button, true);
			partLoadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showRenameDialog(part, 11, false);
				}
			});
			partLoadButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SampleEditorBase.this.showRenameDialog(part, 11, true);
					return true;
				}
			});
			partLoadButton.setText(partLoadButton.getText() + " : " + DialogScreenController.suffixLabelOf(part));
		} else {
			root.findViewById(R.id.part_group).setVisibility(View.GONE);
		}

		if (AudioDeviceState.isTier2()) {
			// Track is captured at bind time and shared by the menu, the load actions and both
			// labels.
			final int track = this.engine.getCurrentTrack();
			CustomButton trackButton = DialogScreenController.findCustomButton(root, R.id.track_button);
			trackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.showSampleMenu(track);
				}
			});
			trackButton.setText(trackButton.getText() + " : " + DialogScreenController.suffixLabelOf(track));
			CustomButton trackLoadButton = DialogScreenController.setupCustomButton(root, R.id.track_load_button, true);
			trackLoadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.confirmThenLoadSample(track, false);
				}
			});
			trackLoadButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SampleEditorBase.this.confirmThenLoadSample(track, true);
					return true;
				}
			});
			trackLoadButton.setText(trackLoadButton.getText() + " : " + DialogScreenController.suffixLabelOf(track));
			// Returning here leaves track_group visible; it is hidden only when the tier 2 check
			// fails.
			return;
		}
		root.findViewById(R.id.track_group).setVisibility(View.GONE);
	}

	public void saveSoundSet(final Mixer mixer, final String fileName, final boolean display) {
		// The progress dialog is shown and the other dialogs are dismissed on the calling thread,
		// before the worker is started.
		this.progress.showDialog();
		dismissAllDialogs();
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				// When tryLock fails the worker returns before the try block, so neither
				// hideProgressDialog nor releaseLock runs for it; the lock is released only by the
				// thread that took it.
				if (!SampleEditorBase.tryLock()) {
					return;
				}
				ValueListener listener = new ValueListener() {
					@Override
					public void onComplete() {
						SampleEditorBase.this.progress.updateProgress(1);
					}

					@Override
					public void onProgress(int delta) {
						SampleEditorBase.this.progress.advanceProgress(delta);
					}
				};
				try {
					SampleFiles.saveSampleAt(mixer, fileName, display, listener);
					// onFileSaved runs only when saveSoundSet returned normally; on failure only
					// the error is shown.
					SampleEditorBase.this.refreshAfterSave();
				} catch (Exception cause) {
					SampleEditorBase.this.sendErrorMessage("Unable to save Sound Set '" + fileName + "'!", cause);
				} finally {
					SampleEditorBase.this.progress.dismissAndReset();
					SampleEditorBase.releaseLock();
				}
			}
		});
	}

	public void confirmThenPerform(final int screenType, final int patternIndex, final boolean flag) {
		if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity)) {
			// Screen types 0, 1 and 2 map to dialog ids 0, 6 and 7; any other type passes -1.
			int id = -1;
			switch (screenType) {
				case 0:
					id = 0;
					break;
				case 1:
					id = 6;
					break;
				case 2:
					id = 7;
					break;
			}
			// A pattern label prefix is shown only on Tier0Only devices; everywhere else null is
			// passed.
			IsolatedStorageHelper.showSaveIsolatedDialogNamed(this.activity, id, AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(patternIndex) + ": " : null, new Callback() {
				@Override
				public void onConfirm() {
					SampleEditorBase.this.savePatternWithName(screenType, patternIndex, flag);
				}
			});
			return;
		}
		// When no confirmation is needed, the save runs directly with the same arguments the
		// confirm callback would use.
		savePatternWithName(screenType, patternIndex, flag);
	}

	/**
	 * The synth preset of channel is saved as confirmThenPerform saves a pattern: right away, or
	 * after the isolated storage notice when one is required.
	 */
	public void confirmThenApply(final int channel, final boolean flag) {
		if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity)) {
			IsolatedStorageHelper.showSaveIsolatedDialogNamed(this.activity, 3, DialogScreenController.suffixLabelOf(channel) + ": ", new Callback() {
				@Override
				public void onConfirm() {
					SampleEditorBase.this.saveSynthPreset(channel, flag);
				}
			});
			return;
		}
		saveSynthPreset(channel, flag);
	}

	public void resumeState() {
		SampleEditor editor = this.patternPanel;
		if (editor != null && editor.isBusy()) {
			editor.stopPlayback();
		}
		// Playback is stopped first in any case; the main menu is shown only while AppLimits is
		// active or the audio driver is running.
		if (!AppLimits.isActive() && !AudioEngine.driver.isRunning()) {
			return;
		}
		loadSong(0);
	}

	public void bindSecondaryButtons(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		View panel = root.findViewById(R.id.button_panel);
		float horizontalPadding = DialogScreenController.largeSpacing;
		DialogScreenController.applyColoredHeight(panel, horizontalPadding, DialogScreenController.tinyPadding, horizontalPadding, DialogScreenController.mediumPadding);
		Resources r15 = getResources();
		if (AudioDeviceState.isTier0Only()) {
			CustomButton button = DialogScreenController.findCustomButton(root, R.id.trigger_control_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// exportSucceeded is read when the button is clicked, not when it is bound.
					SampleEditorBase.this.runAfterAdCheck(SampleFiles.exportSucceeded);
				}
			});
			button.setText(r15.getString(R.string.label_enable_audio_input, Integer.valueOf(AppLimits.NUM_HARDWARE_KNOBS)));
		} else {
			root.findViewById(R.id.device_group).setVisibility(View.GONE);
		}

		DialogScreenController.findCustomButton(root, R.id.exit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.confirmThenPerform(SampleEditorBase.this.getScreenType(), SampleEditorBase.this.engine.getCurrentPatternIndex(), SampleFiles.exportSucceeded);
			}
		});

		if (AudioDeviceState.isTier0()) {
			DialogScreenController.findCustomButton(root, R.id.channel_enable_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase parent = SampleEditorBase.this;
					parent.showSoundSetDialog(parent.engine.getCurrentPatternIndex(), SampleFiles.exportSucceeded);
				}
			});
		} else {
			root.findViewById(R.id.load_group).setVisibility(View.GONE);
		}

		if (AudioDeviceState.isTier2()) {
			// Channel is captured at bind time, while SampleFiles.exportSucceeded is read at click
			// time.
			final int channel = this.engine.getCurrentTrack();
			CustomButton secondary = DialogScreenController.findCustomButton(root, R.id.track_load_button);
			secondary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SampleEditorBase.this.confirmThenApply(channel, SampleFiles.exportSucceeded);
				}
			});
			secondary.setText(secondary.getText() + " : " + DialogScreenController.suffixLabelOf(channel));
			return;
		}
		// Without tier 2 the whole button panel is hidden along with the track group, even though
		// its padding was applied above.
		root.findViewById(R.id.button_panel).setVisibility(View.GONE);
		root.findViewById(R.id.track_group).setVisibility(View.GONE);
	}

	public void savePreset(final String path, final PlayerPart preset, final boolean display) {
		this.progress.showDialog();
		dismissAllDialogs();
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				// A failed tryLock returns before the try block, so this worker never calls
				// releaseLock and never hides the progress dialog it did not open.
				if (!SampleEditorBase.tryLock()) {
					return;
				}
				try {
					ValueListener listener = new ValueListener() {
						@Override
						public void onComplete() {
							SampleEditorBase.this.progress.updateProgress(1);
						}

						@Override
						public void onProgress(int delta) {
							SampleEditorBase.this.progress.advanceProgress(delta);
						}
					};
					Mixer mixer = SampleEditorBase.this.engine.getCurrentPattern();
					// The mixer state is synced before its fields are read into the preset, so the
					// saved data reflects the current pattern.
					mixer.syncState();
					DataBundle data = new DataBundle();
					data.header = preset;
					data.session = mixer.session;
					data.inputs = mixer.sendTracks;
					data.outputs = mixer.returnTracks;
					data.state = mixer.output;
					SampleFiles.savePatternFile(data, path, display, listener);
					// The serialized state is cleared only after a successful save; a failure
					// leaves it as it was.
					SampleEditorBase.this.engine.clearSerializedState();
					SampleEditorBase.this.refreshAfterSave();
				} catch (Exception cause) {
					SampleEditorBase.this.sendErrorMessage("Unable to save Preset '" + path + "'!", cause);
				} finally {
					SampleEditorBase.this.progress.dismissAndReset();
					SampleEditorBase.releaseLock();
				}
			}
		});
	}

	/**
	 * True when a bounce named name would replace a file in folder. The names follow
	 * DeviceSetup.describeSelection: with separate set, one file per track (_T01) and per part
	 * (_VT01); with suffixed set, one file with the range suffix; else the name alone.
	 */
	public static boolean hasCachedFile(boolean separate, boolean suffixed, String name, String folder, int folderType, int[] tracks, int[] parts) {
		String extension = SampleFiles.getFolderExtension(folderType);
		if (separate) {
			if (AudioDeviceState.isNotTier1()) {
				for (int track : tracks) {
					if (SampleFiles.sampleExists(SampleFiles.joinPath(folder, name + AppLimits.trackSuffix(track) + extension))) {
						return true;
					}
				}
			}
			if (AudioDeviceState.isNotTier2()) {
				for (int part : parts) {
					if (SampleFiles.sampleExists(SampleFiles.joinPath(folder, name + AppLimits.partSuffix(part) + extension))) {
						return true;
					}
				}
			}
			return false;
		}
		String suffix = suffixed ? AppLimits.nameSuffix(tracks, parts) : "";
		return SampleFiles.sampleExists(SampleFiles.joinPath(folder, name + suffix + extension));
	}

	public void promptAndSaveSample(final AudioExporter.ExportSettings settings, final boolean showProgress, final int[] tracks, final int[] parts, final boolean flag, final int mode) {
		final Resources r = getResources();
		Mixer pattern = this.engine.getCurrentPattern();
		String folderPath = SampleFiles.getFolderPath(8);
		String folderExtension = SampleFiles.getFolderExtension(8);
		StringBuilder nameBuilder = new StringBuilder();
		String patternName = pattern.name;
		// The default name is the folder path joined with the pattern name (empty when null), the
		// pattern suffix and the folder extension. Folder type 8 is used throughout: for the path,
		// the extension, the dialog, the overwrite check and the message.
		String defaultName = SampleFiles.joinPath(folderPath, nameBuilder.append(patternName == null ? "" : patternName).append(PlaybackEngine.patternSuffix(pattern)).toString() + folderExtension);
		FileBrowserDialog dialog = new FileBrowserDialog(this.activity, 2).setFolderTypeWithName(8, defaultName).setConfirmOverwrite(true).setOverwriteCheck(new FileBrowserDialog.OverwriteCheck() {
			@Override
			public boolean allowOverwrite(String filename) {
				// The overwrite check works on the selected name with its extension removed, so
				// files that differ only in extension are checked under one base path.
				String folder = SampleFiles.getParentPath(filename);
				String basePath = SampleFiles.getNameWithoutExtension(filename);
				return SampleEditorBase.hasCachedFile(showProgress, false, basePath, folder, 8, tracks, parts);
			}
		});
		FileBrowserDialog.OverwriteMessageGenerator messageGenerator = new FileBrowserDialog.OverwriteMessageGenerator() {
			@Override
			public String generateMessage(String filename) {
				return r.getString(R.string.message_bounce_file_exists, DeviceSetup.describeSelection(filename, 8, showProgress, false, tracks, parts));
			}
		};
		FileBrowserDialog namedDialog = dialog.setOverwriteMessageGenerator(messageGenerator).setSingleFileCallback(new FileBrowserDialog.FileSelectedCallback() {
			@Override
			public void onFileSelected(String selection) {
				SampleEditorBase.this.dismissAllDialogs();
				// The selection is written into the caller's settings object, replacing its file
				// name and folder before the bounce starts.
				settings.fileName = SampleFiles.getNameWithoutExtension(selection);
				settings.folder = SampleFiles.getParentPath(selection);
				SampleEditorBase.this.queueSampleTask(settings, showProgress, tracks, parts, -1, flag, 0, mode);
			}
		});
		if (showProgress) {
			namedDialog.setFileNameInfo(r.getString(R.string.bounce_dialog_file_name_info));
		}
		namedDialog.show();
	}

	public void bindPresetButtons(View root) {
		DialogScreenController.applyFrameBackground(root.findViewById(R.id.toolbar_frame));
		Resources r16 = getResources();
		CustomButton highPass = DialogScreenController.findCustomButton(root, R.id.import_button);
		highPass.setText(r16.getString(R.string.label_high_pass_filter));
		highPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.showValueSliderDialog(26);
			}
		});
		CustomButton lowPass = DialogScreenController.findCustomButton(root, R.id.remove_silence_button);
		lowPass.setText(r16.getString(R.string.label_low_pass_filter));
		lowPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.showValueSliderDialog(27);
			}
		});
		CustomButton highVol = DialogScreenController.findCustomButton(root, R.id.high_level_button);
		highVol.setText(r16.getString(R.string.label_option_fader_db_value, Integer.valueOf(SampleEditor.sLowDbLimit)));
		highVol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.applyEditOperation(24);
			}
		});
		CustomButton lowVol = DialogScreenController.findCustomButton(root, R.id.low_level_button);
		lowVol.setText(r16.getString(R.string.label_option_fader_db_value, Integer.valueOf(SampleEditor.sFadeThresholdDb)));
		lowVol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SampleEditorBase.this.applyEditOperation(25);
			}
		});
	}

	public void selectBouncedSample(String filename, String folderPath, int folderType, final int[] paramIndex, final int[] ids, final int trackNum, int action) {
		final String folderExtension = SampleFiles.getFolderExtension(folderType);
		final String basePath = SampleFiles.joinPath(folderPath, filename);
		final boolean isMultiCopy = action == 1;
		final boolean isDoubleCopy = action == 2;
		final boolean isBounced = isMultiCopy || isDoubleCopy;

		// The progress dialog is opened before the worker starts and is hidden in finally, on
		// success and on failure alike.
		this.progress.showDialog();
		ThreadUtils.startThreadWithPriority(3, new Runnable() {
			@Override
			public void run() {
				try {
					// The target track is fetched once, before branching, and both the bounced and
					// the plain load paths rebuild it and bind it to slot trackNum.
					Entity track = SampleEditorBase.this.engine.getCurrentPattern().tracks[trackNum];
					boolean hasNoteTracks = true;
					if (isBounced) {
						SampleEntry sample;
						if (isMultiCopy) {
							// For a multi copy only the first entry of each array is used, and -1
							// marks an empty array. A part index takes precedence: paramIndex {3}
							// with ids {} loads basePath + trackSuffix(3) + extension, but ids {5}
							// loads basePath + partSuffix(5) + extension and ignores paramIndex.
							// If both arrays are empty, trackSuffix receives -1.
							int audioInputIndex = paramIndex.length == 0 ? -1 : paramIndex[0];
							int midiInputIndex = ids.length == 0 ? -1 : ids[0];
							if (midiInputIndex != -1) {
								sample = SampleLibrary.loadFromFile(basePath + AppLimits.partSuffix(midiInputIndex) + folderExtension);
								PlayerPart part = SampleEditorBase.this.engine.getCurrentPattern().midiTracks[midiInputIndex];
								if (!part.tremoloOn) {
									SampleEditorBase.this.engine.enablePartOption(midiInputIndex, 92);
								}
								if (part.reverbOn) {
									SampleEditorBase.this.engine.disablePartOption(midiInputIndex, 91);
								}
							} else {
								sample = SampleLibrary.loadFromFile(basePath + AppLimits.trackSuffix(audioInputIndex) + folderExtension);
							}
						} else if (isDoubleCopy) {
							// A double copy loads one file named from both index arrays, then
							// adjusts the options of every listed track and part, not only the
							// first.
							sample = SampleLibrary.loadFromFile(basePath + AppLimits.multiPartSuffix(paramIndex, ids) + folderExtension);
							Mixer mixer = SampleEditorBase.this.engine.getCurrentPattern();
							for (int trackIndex : paramIndex) {
								Entity bouncedTrack = mixer.tracks[trackIndex];
								if (!bouncedTrack.sustainFlag) {
									SampleEditorBase.this.engine.enableTrackOption(trackIndex, 29);
								}
								if (bouncedTrack.sostenutoFlag) {
									SampleEditorBase.this.engine.disableTrackOption(trackIndex, 28);
								}
							}
							for (int partIndex : ids) {
								PlayerPart part = mixer.midiTracks[partIndex];
								if (!part.tremoloOn) {
									SampleEditorBase.this.engine.enablePartOption(partIndex, 92);
								}
								if (part.reverbOn) {
									SampleEditorBase.this.engine.disablePartOption(partIndex, 91);
								}
							}
						} else {
							// Only reached if isBounced is true while neither flag is set, which
							// the definitions of the flags rule out; the branch keeps sample
							// definitely assigned.
							sample = null;
						}
						SampleEditorBase.this.engine.setTrackParams(trackNum, 0, true, true, false);
						track.reapplyPreserved();
						track.loadSnapshotWithTs(sample, null);
						track.processAll();
						track.sendAll(trackNum);
						track.cells[0][0].locked = true;
						SampleEditorBase.this.engine.refreshTrackList();
						SampleEditorBase.this.engine.refreshTrack(trackNum);
						SampleEditorBase.this.engine.refreshTrackHeaders();
						// The option is enabled again after the reset if the rebuilt track still
						// has its sustain flag set.
						if (track.sustainFlag) {
							SampleEditorBase.this.engine.enableTrackOption(trackNum, 29);
						}
						SampleEditorBase.this.engine.setCurrentSlot(trackNum);
					} else {
						SampleEntry sample = SampleLibrary.loadFromFile(basePath + folderExtension);
						track.prepare();
						track.resetToDefaults();
						track.loadSnapshotWithTs(sample, null);
						track.processAll();
						track.sendAll(trackNum);
					}
					SampleEditorBase.this.engine.markDirty();
					SampleEditorBase.this.engine.updateSampleViews();
					SampleEditorBase.this.engine.updateWaveformView();
					SampleEditorBase.this.engine.updateLoopView();
					SampleEditorBase.this.engine.updateTrackButtons();
					SampleEditorBase.this.engine.updateTrackLabels();
					SampleEditorBase.this.engine.updateLevelMeters();
					SampleEditorBase.this.engine.updateLevelLabels();
					SampleEditorBase.this.engine.updatePatternView();
					SampleEditorBase.this.engine.updateStepView(true, 0);
					SampleEditorBase.this.engine.updateStepLabels(0);
					SampleEditorBase.this.engine.updateStepColors(0);
					SampleEditorBase.this.engine.updateTransport();
					if (paramIndex.length > 0) {
						SampleEditorBase.this.engine.updateTrackMixer();
						SampleEditorBase.this.engine.updateTrackSends();
						SampleEditorBase.this.engine.updateTrackEffects();
						SampleEditorBase.this.engine.updateTrackLevels();
						SampleEditorBase.this.engine.updateMixerView();
						SampleEditorBase.this.engine.updateMixerLabels();
						SampleEditorBase.this.engine.updateMixerLevels();
					} else {
						hasNoteTracks = false;
					}
					if (ids.length > 0) {
						SampleEditorBase.this.engine.updatePartMixer();
						SampleEditorBase.this.engine.updatePartEffects();
						SampleEditorBase.this.engine.updatePartLevels();
						// Shared views are refreshed here only when the track branch above did not already do it
						if (!hasNoteTracks) {
							SampleEditorBase.this.engine.updateMixerView();
							SampleEditorBase.this.engine.updateMixerLabels();
							SampleEditorBase.this.engine.updateMixerLevels();
							SampleEditorBase.this.engine.updateTrackMixer();
							SampleEditorBase.this.engine.updateTrackSends();
							SampleEditorBase.this.engine.updateTrackEffects();
							SampleEditorBase.this.engine.updateTrackLevels();
						}
					}
					SampleEditorBase.this.engine.refreshAll(false, false, false);
					System.gc();
					System.gc();
				} catch (Exception cause) {
					SampleEditorBase.this.sendErrorMessage("Unable to select bounced sample!", cause);
				} finally {
					SampleEditorBase.this.progress.dismissAndReset();
				}
			}
		});
	}

	public abstract void applyPendingSelection(int screenType, int patternIndex, int[] tracks, int[] parts);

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
                    activity.progressOverlay.dismissAndReset();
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
        View layout = LayoutInflater.from(this.activity).inflate(ResourceIds13.applyMappingLayout, null);
        final CheckBox applyCheck = (CheckBox) layout.findViewById(ResourceIds11.applyCheck);
        applyCheck.setChecked(true);
        new DialogBuilder(this.activity).setTitle(r.getString(ResourceIds.applyMappingTitle)).setView(layout).setPositiveButton(r.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean applyBounce = applyCheck.isChecked();
                SampleEditorBase.this.showTrackChooser(leftMap, patternIndices, applyBounce);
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
        View layout = LayoutInflater.from(this.activity).inflate(ResourceIds13.soundSetOptionsLayout, null);
        DialogScreenController.applyFrameBackground(layout.findViewById(ResourceIds11.optionsFrameTop));
        View row2 = layout.findViewById(ResourceIds11.optionsFrameExtra);
        DialogScreenController.applyFrameBackground(row2);
        DialogScreenController.applyFrameBackground(layout.findViewById(ResourceIds11.optionsFrameBottom));
        ((TextView) layout.findViewById(ResourceIds11.optionsTitle)).setText(r.getString(ResourceIds.soundSetOptionsTitle));
        // Default flags seed every checkbox. The same object is filled back in on OK and becomes
        // the set's listener.
        final BaseToggleState flags = new BaseToggleState(true);
        final CheckBox checkA = (CheckBox) layout.findViewById(ResourceIds11.flagACheck);
        checkA.setChecked(flags.includeTracks);
        final CheckBox checkB = (CheckBox) layout.findViewById(ResourceIds11.flagBCheck);
        checkB.setChecked(flags.includeTrackEffects);
        // Checkbox names do not follow flag names: checkC holds flagD through checkG holding
        // flagH, and checkJ holds flagC. The write-back on OK must use the same pairing.
        final CheckBox checkC = (CheckBox) layout.findViewById(ResourceIds11.flagDCheck);
        checkC.setChecked(flags.includeTrackNames);
        final CheckBox checkD = (CheckBox) layout.findViewById(ResourceIds11.flagECheck);
        checkD.setChecked(flags.includeTrackMixer);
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
            checkE.setChecked(flags.includeParts);
            checkF.setChecked(flags.includePartStates);
            checkG.setChecked(flags.includePartNames);
        }
        final CheckBox checkH = (CheckBox) layout.findViewById(ResourceIds11.flagICheck);
        checkH.setChecked(flags.includeSendEffects);
        final CheckBox checkI = (CheckBox) layout.findViewById(ResourceIds11.flagJCheck);
        checkI.setChecked(flags.includeMasterEffects);
        final CheckBox checkJ = (CheckBox) layout.findViewById(ResourceIds11.flagCCheck);
        checkJ.setChecked(flags.includeTrackStates);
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
        if (!loadConfirmed && OverwriteChecks.patternExists(snapshot)) {
            new DialogBuilder(this.activity).setTitle(r.getString(ResourceIds.unsavedChangesTitle)).setMessage(r.getString(ResourceIds.unsavedChangesMessage, "Sound\u00a0Set")).setPositiveButton(r.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SampleEditorBase.this.showSoundSetDialog(index, true);
                }
            }).setNegativeButton(r.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
            return;
        }
        new DialogBuilder(this.activity).setTitle(slotLabel + r.getString(ResourceIds.folderTitle, SampleFiles.getFolderLabelOpt(2, loadConfirmed), "")).setView(layout).setPositiveButton(r.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                flags.includeTracks = checkA.isChecked();
                flags.includeTrackEffects = checkB.isChecked();
                flags.includeTrackNames = checkC.isChecked();
                flags.includeTrackMixer = checkD.isChecked();
                flags.includeParts = checkE.isChecked();
                flags.includePartStates = checkF.isChecked();
                flags.includePartNames = checkG.isChecked();
                flags.includeSendEffects = checkH.isChecked();
                flags.includeMasterEffects = checkI.isChecked();
                flags.includeTrackStates = checkJ.isChecked();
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
     * Both branches end in saveSoundSetWithName with the same arguments. The isolated storage
     * notice is only inserted in front when required.
     */
    public void applySoundSet(final Mixer set, final int index, final boolean loadConfirmed) {
        if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity)) {
            IsolatedStorageHelper.showSaveIsolatedDialogNamed(this.activity, 2, AudioDeviceState.isTier0Only() ? DialogScreenController.hexOf(index) + ": " : null, new Callback() {
                @Override
                public void call() {
                    SampleEditorBase.this.saveSoundSetWithName(set, index, loadConfirmed);
                }
            });
        } else {
            saveSoundSetWithName(set, index, loadConfirmed);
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
                    SampleEditorBase.this.loadTask.showCopyDialog(slot, 3);
                } catch (NullPointerException e) {
                }
            }
        });
        DialogScreenController.findCustomButton(sectionView, ResourceIds11.openButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SampleEditorBase.this.loadTask.showClearConfirm(slot);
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
                    final Resources r = SampleEditorBase.this.activity.getResources();
                    Dialogs.showRetryPrompt(SampleEditorBase.this.activity, new Callback() {
                        @Override
                        public void call() {
                            try {
                                String packageName = SampleEditorBase.this.getAppPackage();
                                // The target is the store URL prefix resource followed by this
                                // app's package name. If no activity can handle the intent, the
                                // click silently does nothing.
                                Intent intent = IntentFactory.createDataIntent("android.intent.action.VIEW", Uri.parse(r.getString(ResourceIds.storeUrlPrefix) + packageName));
                                SampleEditorBase.this.startActivityIntent(intent);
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
                    SampleEditorBase.this.progressOverlay.updateProgress(1);
                }

                @Override
                public void onProgressUpdate(int progress) {
                    SampleEditorBase.this.progressOverlay.setProgress(progress);
                }
            };
            // Progress arrives as 0 to 100 through progressCallback; completion switches the
            // overlay to state 1.
            SampleEditorBase.this.progressOverlay.showProgressDialog(100);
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
                            track.processAll();
                            SampleEditorBase.this.parameterPanel.markDirty();
                            SampleEditorBase.this.parameterPanel.refreshAll();
                            SampleEditorBase.this.parameterPanel.setCurrentSlot(index);
                        } else if (kind == 2) {
                            NoteGridEditor midiCh = SampleEditorBase.this.parameterPanel.getCurrentPattern().midiTracks[index];
                            // The row is appended when it equals the list size. For example, with
                            // 4 elements, row 4 adds a new event and row 2 reuses element 2.
                            int seg = SampleEditorBase.this.parameterPanel.currentPage;
                            int note = SampleEditorBase.this.parameterPanel.selectedVoice;
                            ObjectArrayList list = midiCh.buffers[seg];
                            if (note != list.size) {
                                needsAdd = false;
                            }
                            // A row past the end of the list gets a new event; otherwise the existing one is reused
                            ViewStateHolder event = needsAdd ? midiCh.addEvent(seg) : ((ViewStateHolder[]) list.elements)[note];
                            event.crossfadeReversedTo(SampleLibrary.loadFromFile(path), progressCallback);
                            // A freshly added event is discarded after the crossfade. The pending
                            // data is then taken from the element stored at the row index.
                            if (needsAdd) {
                                event.discard();
                            }
                            ((ViewStateHolder[]) midiCh.buffers[seg].elements)[note].takePending();
                            SampleEditorBase.this.parameterPanel.markDirty();
                            SampleEditorBase.this.parameterPanel.updateSelectionState();
                            SampleEditorBase.this.parameterPanel.refreshSelectedItem();
                        }
                        System.gc();
                        System.gc();
                    } catch (Exception e) {
                        SampleEditorBase.this.sendErrorMessage("Unable to select saved sample!", e);
                    } finally {
                        SampleEditorBase.this.progressOverlay.dismissAndReset();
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
        if (IsolatedStorageHelper.shouldShowSaveIsolatedConfirm(this.activity)) {
            IsolatedStorageHelper.showSaveIsolatedDialog(this.activity, 1, new Callback() {
                @Override
                public void call() {
                    SampleEditorBase.this.savePatternSet(loadConfirmed);
                }
            });
            return;
        }
        savePatternSet(loadConfirmed);
    }

    /**
     * The root view group when the last capture started. The capture's timer starts, and is
     * stopped, only while the screen's root is still this one.
     */
    public ViewGroup expectedRoot;

    /** Ticks once a second while a capture runs, so the record button follows the engine. */
    public final TickListener cycleTimer = new TickListener() {
        @Override
        public void onTick() {
            engine.updateRecordButton();
        }
    };

    /**
     * After a save that brought no callback of its own. Saves run on worker threads, so the
     * views' refresh is posted to the UI thread.
     */
    public void refreshAfterSave() {
        engine.postRefresh();
    }

    /**
     * A sample saved over an existing file with no slot to load it into: the views that list the
     * samples show it again.
     */
    public void refreshSampleList() {
        settings.updateSampleViews();
        settings.refreshTrackList();
    }

    /** The text of a string resource, shown as an info message. */
    public void showMessage(int textId) {
        Dialogs.showInfoMessage(activity, getResources().getString(textId), "", false);
    }

    /**
     * Asks for a name for the pattern in a slot; OK names it. The title shows the slot label and
     * the suffix, the field starts with the pattern's name, all selected when selectAll is set.
     */
    public void showNameDialogImpl(final int slot, String titleSuffix, String label, boolean selectAll) {
        final Resources res = getResources();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(settings.getPattern(slot, true).name);
        if (selectAll) {
            input.selectAll();
        }
        new DialogBuilder(activity)
            .setTitle(label + ": Name" + titleSuffix)
            .setView(input)
            .setPositiveButton(res.getString(ResourceIds.positiveButton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    settings.getPattern(slot, true).name = input.getText().toString();
                    settings.updatePatternDisplay();
                }
            })
            .setNegativeButton(res.getString(ResourceIds.negativeButton), BaseScreen.cancelListener)
            .show();
    }

    /** The slot menu's buttons take the styled skin unless the flat style is chosen. */
    public boolean usesStyledButtons() {
        return !ButtonDrawables.flatStyle;
    }

    /**
     * The open-external button of the in-app browsers: the system document picker, whose result
     * (request code 100) becomes the pending uri the activity opens.
     */
    public void onOpenExternal() {
        Intent intent = IntentFactory.create("android.intent.action.OPEN_DOCUMENT", "*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        DialogScreenController.pendingRefresh = true;
        startActivityForResultSafe(intent, 100);
    }
}
