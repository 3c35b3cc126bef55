/*
 * Handles a long press on an effect parameter cell. It looks up the track for the panel and kind
 * and checks that the chosen slot holds an effect. It then builds a label from the kind and shows
 * a reset dialog whose OK hands this listener to ParamResetConfirmListener. All fields are final,
 * so one listener always acts on the same editor, holder, kind and slot.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;

/**
 * Long press on a parameter that holds a value: asks for confirmation, then calls
 * selectEffect(..., true) on the editor.
 */
public class EffectLongClickListener implements View.OnLongClickListener {

    public final EffectSlotsScreen editor;
    public final ControlPanelView2 holder;
    /**
     * kind picks the label: 0 or 1, while any other value makes the press do nothing.
     */
    public final int kind;
    /**
     * trackIndex indexes track.tracks and names the slot in the dialog through
     * matrixController.getTitleForIndex.
     */
    public final int trackIndex;
    public final Resources resources;

    public EffectLongClickListener(EffectSlotsScreen editor, ControlPanelView2 holder, int kind, int trackIndex, Resources resources) {
        this.editor = editor;
        this.holder = holder;
        this.kind = kind;
        this.trackIndex = trackIndex;
        this.resources = resources;
    }

    @Override
    public boolean onLongClick(View view) {
        // If no track exists for this panel and kind, the press is consumed with no dialog.
        TrackBase track = editor.settings.findTrack(holder.panelIndex, kind);
        if (track == null) return true;
        // only when the slot holds an effect
        if (!track.tracks[trackIndex].host.hasEffect()) return true;
        String label;
        // Only kinds 0 and 1 have a label. Any other kind consumes the press with no dialog.
        switch (kind) {
            case 0:
                label = DialogScreenController.labelOf(holder.panelIndex);
                break;
            case 1:
                label = DialogScreenController.suffixLabelOf(holder.panelIndex);
                break;
            default:
                return true;
        }
        // The title holds the label and the slot title, and the message holds the slot title. OK
        // passes this listener to ParamResetConfirmListener, and Cancel uses the shared
        // BaseScreen.cancelListener.
        new DialogBuilder(editor.activity)
                .setTitle(resources.getString(R.string.dialog_reset_title, label, editor.matrixController.getTitleForIndex(trackIndex)))
                .setMessage(resources.getString(R.string.dialog_reset_message, editor.matrixController.getTitleForIndex(trackIndex)))
                .setPositiveButton(resources.getString(R.string.button_ok), new ParamResetConfirmListener(this))
                .setNegativeButton(resources.getString(R.string.button_cancel), BaseScreen.cancelListener)
                .show();

        // Returning true in every path consumes the long press, so no ordinary click follows.
        return true;
    }
}
