/*
 * Applies the confirmed select-list action. Each picked position is mapped through
 * selection.indices, and then setTrackPan or setMidiLevel with track, or setOutputVolume without
 * it, is called on the current pattern, chosen by mode. Settings are marked dirty after each item.
 */
package unnamed;

import android.content.DialogInterface;

class ItemResetConfirm implements DialogInterface.OnClickListener {

    private final ItemResetClick parent;
    private final int picked[];

    ItemResetConfirm(ItemResetClick iresetclick, int ai[]) {
        parent = iresetclick;
        picked = ai;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // The action menu is closed before the loop, so it is gone even if a pattern call throws.
        parent.screen.dismissDialog();
        int index = 0;
        do {
            if (index >= picked.length) {
                return;
            }
            // The current pattern is fetched again for every item rather than once.
            int subIndex = parent.selection.indices[picked[index]];
            if (parent.mode != 0) {
                if (parent.mode != 1) {
                    parent.screen.settings.getCurrentPattern().setOutputVolume(subIndex);
                } else {
                    parent.screen.settings.getCurrentPattern().setMidiLevel(subIndex,
                            parent.track);
                }
            } else {
                parent.screen.settings.getCurrentPattern().setTrackPan(subIndex,
                        parent.track);
            }

            parent.screen.settings.markDirty();
            index++;
        } while (true);
    }
}
