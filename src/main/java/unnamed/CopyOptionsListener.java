/*
 * Handles OK in the copy options dialog. It first copies every checkbox into the shared
 * CompositeToggleState, then acts on mode. Mode 0 branches on the destination spinner: it copies
 * to the clipboard, starts a copy-to-all worker, or opens the pattern or bank selection dialog.
 * Mode 2 starts a secondary copy, and mode 3 asks for confirmation before an overwrite. The fields
 * hold everything that the later notifiers, workers and dialogs read back through this object
 * after the options dialog has closed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

public class CopyOptionsListener implements DialogInterface.OnClickListener {

    public final PatternCopyDialog owner;
    public final CompositeToggleState state;
    public final CheckBox patternLength;
    public final CheckBox playbackDirection;
    public final CheckBox slewMode;
    public final CheckBox clockDiv;
    public final CheckBox shufflePatternCount;
    public final CheckBox shuffleBaseWeight;
    public final CheckBox clkSyncMode;
    public final CheckBox amp;
    public final CheckBox curveChan1;
    public final CheckBox curveChan2;
    public final CheckBox midi1;
    public final CheckBox midi2;
    public final CheckBox clkGlobal;
    public final CheckBox scale1;
    public final CheckBox progractChangeChan;
    public final CheckBox scale2;
    public final CheckBox transpose;
    public final CheckBox palette;
    public final CheckBox trackScale;
    public final CheckBox drumMute;
    /**
     * Dialog mode from showCopyOptionsDialog; any value other than 0, 2 or 3 only stores the
     * flags.
     */
    public final int mode;
    public final Spinner spinner;
    /**
     * Index of the pattern being copied from; the select dialogs receive it as their mode
     * argument.
     */
    public final int source;
    public final View view;
    /**
     * Called by the notifiers when a copy is done; it is null when the dialog was opened through
     * showCopyDialog.
     */
    public final ViewHelper.Listener completion;
    /**
     * The options dialog's title, reused as the completion dialog's title and, with a question
     * mark added, for the overwrite prompt.
     */
    public final String dialogTitle;
    public final Resources resources;
    public final String name;

    public CopyOptionsListener(
            PatternCopyDialog patternCopyDialog, CompositeToggleState compositeToggleState,
            CheckBox patternLength, CheckBox playbackDirection, CheckBox slewMode, CheckBox clockDiv,
            CheckBox shufflePatternCount, CheckBox shuffleBaseWeight, CheckBox clkSyncMode, CheckBox amp,
            CheckBox curveChan1, CheckBox curveChan2, CheckBox midi1, CheckBox midi2, CheckBox clkGlobal,
            CheckBox scale1, CheckBox progractChangeChan, CheckBox scale2, CheckBox transpose, CheckBox palette,
            CheckBox trackScale, CheckBox drumMute, int m1, Spinner spinner1, int position,
            View v, ViewHelper.Listener copyCompletedListener, String s, Resources res, String s2) {
        this.owner = patternCopyDialog;
        this.state = compositeToggleState;
        this.patternLength = patternLength;
        this.playbackDirection = playbackDirection;
        this.slewMode = slewMode;
        this.clockDiv = clockDiv;
        this.shufflePatternCount = shufflePatternCount;
        this.shuffleBaseWeight = shuffleBaseWeight;
        this.clkSyncMode = clkSyncMode;
        this.amp = amp;
        this.curveChan1 = curveChan1;
        this.curveChan2 = curveChan2;
        this.midi1 = midi1;
        this.midi2 = midi2;
        this.clkGlobal = clkGlobal;
        this.scale1 = scale1;
        this.progractChangeChan = progractChangeChan;
        this.scale2 = scale2;
        this.transpose = transpose;
        this.palette = palette;
        this.trackScale = trackScale;
        this.drumMute = drumMute;
        this.mode = m1;
        this.spinner = spinner1;
        this.source = position;
        this.view = v;
        this.completion = copyCompletedListener;
        this.dialogTitle = s;
        this.resources = res;
        this.name = s2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // prepareEdit runs before the flags are written, for every mode, including modes that do
        // nothing more.
        this.owner.host.prepareEdit(false, true);
        // All twenty flags are written into the object created by showCopyOptionsDialog, and later
        // dialogs and workers read these values. Hidden boxes are included.
        // The boxes map group by group onto the flags the copier reads: the first group onto the
        // five track flags and stateFlag1-2, the channel group onto the three part flags and
        // stateFlag3-4, the extra group onto the send and master flags and stateFlag5-8.
        this.state.includeTracks = this.patternLength.isChecked();
        this.state.includeTrackEffects = this.playbackDirection.isChecked();
        this.state.includeTrackStates = this.slewMode.isChecked();
        this.state.includeTrackNames = this.clockDiv.isChecked();
        this.state.includeTrackMixer = this.shufflePatternCount.isChecked();
        this.state.stateFlag1 = this.shuffleBaseWeight.isChecked();
        this.state.stateFlag2 = this.clkSyncMode.isChecked();
        this.state.includeParts = this.amp.isChecked();
        this.state.includePartStates = this.curveChan1.isChecked();
        this.state.includePartNames = this.curveChan2.isChecked();
        this.state.stateFlag3 = this.midi1.isChecked();
        this.state.stateFlag4 = this.midi2.isChecked();
        this.state.includeSendEffects = this.clkGlobal.isChecked();
        this.state.includeMasterEffects = this.scale1.isChecked();
        this.state.stateFlag5 = this.progractChangeChan.isChecked();
        this.state.stateFlag6 = this.scale2.isChecked();
        this.state.stateFlag7 = this.transpose.isChecked();
        this.state.stateFlag8 = this.palette.isChecked();
        // trackScale goes to stateFlag10 and drumMute to stateFlag9, the same pairing
        // showCopyOptionsDialog uses to seed these two boxes.
        this.state.stateFlag10 = this.trackScale.isChecked();
        this.state.stateFlag9 = this.drumMute.isChecked();
        switch (this.mode) {
            case 0:
                // Destination: 0 = clipboard, 1 = all patterns, 2 = chosen patterns, 3 = chosen banks.
                int selPos = this.spinner.getSelectedItemPosition();
                // Position 0 copies at once on the UI thread and shows its notice later; positions
                // 2 and 3 hand all further work to another dialog.
                if (selPos == 0) {
                    this.owner.notifyListener();
                    this.owner.host.beginEdit();
                    // The source, with the current step restriction, waits for the next slot
                    // tapped. The notice is posted through the view to run 50 ms later.
                    this.owner.host.copyPattern(this.source, this.state, this.owner.stepSelection);
                    this.view.postDelayed(new CopyNotifier(this), 50);
                } else if (selPos == 1) {
                    // The progress total is AppLimits.patternCount, matching the paste with a null
                    // target list that CopyWorker runs.
                    this.owner.controller.showProgressDialog(AppLimits.patternCount);
                    this.owner.notifyListener();
                    Handler handler = new PatternCopyDialog.MessageHandler(this.owner);
                    // Returns at once; the worker thread does the copy, paste, refresh and
                    // dismissal.
                    ThreadUtils.startThreadWithPriority(3, new CopyWorker(this, handler));
                    return;
                } else if (selPos == 2) {
                    // The current restriction array is passed now, so the selection dialog keeps
                    // it even if stepSelection is later replaced.
                    this.owner.createPatternSelectDialog(this.source, this.name, this.state, this.owner.stepSelection).show();
                } else if (selPos == 3) {
                    this.owner.createBankSelectDialog(this.source, this.name, this.state, this.owner.stepSelection).show();
                }
                break;
            case 2:
                // The secondary copy ignores the step restriction; its source waits for the next
                // slot tapped, then it gives the same kind of notice.
                this.owner.notifyListener();
                this.owner.host.beginEdit();
                this.owner.host.copyPatternSecondary(this.source, this.state);
                this.view.postDelayed(new SecondaryCopyNotifier(this), 50);
                break;
            case 3:
                // No edit happens here; OverwriteConfirmListener performs it only when OK is
                // tapped.
                new ThemedDialogBuilder2(this.owner.activity).setTitle(this.dialogTitle + "?").setIcon(DrawableIds.appNameRes).setMessage(this.resources.getString(StringIds.overwriteConfirmMessage)).setPositiveButton(this.resources.getString(StringIds.ok), new OverwriteConfirmListener(this)).setNegativeButton(this.resources.getString(StringIds.cancel), ViewHelper.clickListener).show();
                break;
            default:
                break;
        }
    }

}
