package unnamed;

import android.content.DialogInterface;

class BatchApplyConfirm implements DialogInterface.OnClickListener {

    private final BatchApplyClick parent;
    private final int picked[];

    BatchApplyConfirm(BatchApplyClick batchapplyclick, int ai[]) {
        parent = batchapplyclick;
        picked = ai;
    }

    /**
     * The waveform bounds (AppLimits) and scheduleLength are read at confirmation time, not when the dialogs
     * were built. The current pattern is fetched again for every item, and the same table is used
     * for every item.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.screen.dismissDialog();
        int index = 0;
        do {
            if (index >= picked.length) {
                return;
            }
            int subIndex = parent.selection.indices[picked[index]];
            // Mode 0 schedules on the track, mode 1 on the MIDI track, and any other mode on the
            // master, without track.
            if (parent.mode != 0) {
                if (parent.mode != 1) {
                    parent.screen.settings.getCurrentPattern().scheduleMaster(
                            subIndex, parent.table, AppLimits.lowerPercent,
                            parent.screen.settings.mixerFlags, AppLimits.upperPercent);
                } else {
                    parent.screen.settings.getCurrentPattern().scheduleSpecial(
                            subIndex, parent.track, parent.table, AppLimits.lowerPercent,
                            parent.screen.settings.mixerFlags, AppLimits.upperPercent);
                }
            } else {
                parent.screen.settings.getCurrentPattern().scheduleTrack(
                        subIndex, parent.track, parent.table, AppLimits.lowerPercent,
                        parent.screen.settings.mixerFlags, AppLimits.upperPercent);
            }
            parent.screen.settings.markDirty();
            index++;
        } while (true);
    }
}
