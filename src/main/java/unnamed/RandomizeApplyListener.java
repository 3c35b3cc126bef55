/*
 * Dialog OK handler that randomizes each selected row. It closes the main dialog and decodes every
 * packed index into a track and one of three parameters. It then asks the mixer to render random
 * offsets for that row and applies the settings after each row. The device tier decides whether
 * rows address entities, channels, or both in one combined list.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Randomizes the selected targets of the RandomizeConfirmListener packed list, decoded like
 * ParamSelectionApplyListener does for reset.
 */
public class RandomizeApplyListener implements DialogInterface.OnClickListener {

    public final RandomizeConfirmListener outer;
    public final int[] indices;

    public RandomizeApplyListener(RandomizeConfirmListener outer, int[] indices) {
        this.outer = outer;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        outer.editor.dismissMainDialog();
        for (int cs = 0; cs < indices.length; cs++) {
            int idx = indices[cs];
            // three entries per track
            int paramId = idx % 3;
            // Example: index 7 gives paramId 1 of track 2.
            int trackIdx = idx / 3;
            boolean entity;
            if (AudioDeviceState.isTier2()) {
                entity = true;
            } else if (AudioDeviceState.isTier1()) {
                entity = false;
            } else {
                // Combined layout: the entities first (count of them), then the channels.
                entity = trackIdx <= outer.count - 1;
                if (!entity) trackIdx = trackIdx - outer.count;
            }
            int param;
            // Example in the combined layout with count 2: index 7 gives track 2, which lies past
            // the two entities, so it becomes channel 0 with paramId 1 and param 2.
            if (entity) {
                param = paramId == 0 ? 27 : paramId == 1 ? 2 : 9;
            } else {
                param = paramId == 0 ? 1 : paramId == 1 ? 2 : 3;
            }
            // Random offsets of up to randomRangePercent of the 0..100 range around the values set
            // in the bars, over every active bar.
            Mixer mixer = outer.editor.settings.getMixer();
            if (entity) {
                mixer.renderTrackB(param, trackIdx, AppLimits.randomRangePercent, 0, outer.editor.settings.mixerFlags, 100);
            } else {
                mixer.renderMidiSpecial(param, trackIdx, AppLimits.randomRangePercent, 0, outer.editor.settings.mixerFlags, 100);
            }
            // Settings are applied once per row, inside the loop, not once at the end.
            outer.editor.settings.applyChanges();
        }
    }
}
