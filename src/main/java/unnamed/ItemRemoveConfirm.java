/*
 * Applies the confirmed move-list action. After closing the action menu, it maps each picked
 * position through selection.indices and calls restoreBase on the stored TileGrid, marking
 * settings dirty each time.
 */
package unnamed;

import android.content.DialogInterface;

class ItemRemoveConfirm implements DialogInterface.OnClickListener {

    private final ItemRemoveClick parent;
    private final int picked[];

    ItemRemoveConfirm(ItemRemoveClick iremoveclick, int ai[]) {
        parent = iremoveclick;
        picked = ai;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        parent.screen.dismissDialog();
        int index = 0;
        do {
            if (index >= picked.length) {
                return;
            }
            int subIndex = parent.selection.indices[picked[index]];
            parent.item.restoreBase(subIndex);

            parent.screen.settings.markDirty();
            index++;
        } while (true);
    }
}
