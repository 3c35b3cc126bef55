/*
 * Runs the confirmed action of the reset list. Each chosen list position is mapped to an index
 * through the SelectionModel and passed to one of three render methods on the current pattern, and
 * settings are marked dirty after each item.
 */
package unnamed;

import android.content.DialogInterface;

class BatchOpConfirm implements DialogInterface.OnClickListener {

    private final BatchOpClick parent;
    private final int picked[];

    BatchOpConfirm(BatchOpClick batchopclick, int ai[]) {
        parent = batchopclick;
        picked = ai;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        parent.screen.dismissDialog();
        int index = 0;
        do {
            if (index >= picked.length) {
                return;
            }
            // picked holds list positions, and selection.indices turns each into the index the
            // pattern methods take; position 2 with indices {4, 5, 6} passes 6.
            int subIndex = parent.selection.indices[picked[index]];
            // Mode 0 calls renderTrackB and mode 1 renderMidiSpecial, both with track; any other
            // mode calls renderOutput without it. The AppLimits values are read here, at
            // confirmation time.
            if (parent.mode != 0) {
                if (parent.mode != 1) {
                    parent.screen.settings.getCurrentPattern().renderOutput(
                            subIndex, AppLimits.randomRangePercent,
                            AppLimits.lowerPercent, parent.screen.settings.mixerFlags,
                            AppLimits.upperPercent);
                } else {
                    parent.screen.settings.getCurrentPattern().renderMidiSpecial(
                            subIndex, parent.track, AppLimits.randomRangePercent, AppLimits.lowerPercent,
                            parent.screen.settings.mixerFlags, AppLimits.upperPercent);
                }
            } else {
                parent.screen.settings.getCurrentPattern().renderTrackB(
                        subIndex, parent.track, AppLimits.randomRangePercent, AppLimits.lowerPercent,
                        parent.screen.settings.mixerFlags, AppLimits.upperPercent);
            }
            parent.screen.settings.markDirty();
            index++;
        } while (true);
    }
}
