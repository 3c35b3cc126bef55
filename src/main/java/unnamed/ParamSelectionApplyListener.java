/*
 * Restores the base values of track parameters chosen in a multi-choice dialog owned by
 * ResetConfirmListener. After the main dialog is dismissed, each packed index is split into a
 * parameter slot and a track number. The AudioDeviceState tier then selects the entities array,
 * the channels array or the combined layout. restoreBase is called with a parameter code taken
 * from that array's own set, and settings are reapplied after every restore.
 */
package unnamed;

import android.content.DialogInterface;

/** Applies the selected parameters in the ResetConfirmListener packed list. */
public class ParamSelectionApplyListener implements DialogInterface.OnClickListener {

    public final ResetConfirmListener outer;
    public final int[] indices;

    public ParamSelectionApplyListener(ResetConfirmListener outer, int[] indices) {
        this.outer = outer;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        outer.editor.dismissMainDialog();
        for (int cs = 0; cs < indices.length; cs++) {
            int idx = indices[cs];
            // each track contributes three entries to the packed list
            int paramId = idx % 3;
            // Example: index 7 gives parameter slot 1 and track 2, which restores code 2 in either
            // array.
            int trackIdx = idx / 3;
            int param;
            TrackBase track;
            if (AudioDeviceState.isTier2()) {
                // Entities use codes 27, 2 and 9 for slots 0 to 2, while channels use 1, 2 and 3.
                track = outer.entities[trackIdx];
                if (paramId == 0) param = 27;
                else if (paramId == 1) param = 2;
                else if (paramId == 2) param = 9;
                else param = -1;
            } else if (AudioDeviceState.isTier1()) {
                track = outer.channels[trackIdx];
                if (paramId == 0) param = 1;
                else if (paramId == 1) param = 2;
                else if (paramId == 2) param = 3;
                else param = -1;
            } else {
                // Combined layout: the entities come first (count of them), then the channels;
                // map the offset back to the matching array.
                if (trackIdx <= outer.count - 1) {
                    track = outer.entities[trackIdx];
                    if (paramId == 0) param = 27;
                    else if (paramId == 1) param = 2;
                    else if (paramId == 2) param = 9;
                    else param = -1;
                } else {
                    // Example: with count 4, track 5 becomes channel 1.
                    trackIdx = trackIdx - outer.count;
                    track = outer.channels[trackIdx];
                    if (paramId == 0) param = 1;
                    else if (paramId == 1) param = 2;
                    else if (paramId == 2) param = 3;
                    else param = -1;
                }
            }
            track.restoreBase(param);
            outer.editor.settings.applyChanges();
        }
    }
}
