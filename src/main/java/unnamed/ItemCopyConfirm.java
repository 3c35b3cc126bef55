/*
 * Applies the confirmed copy-list action. After closing the action menu, it maps each picked
 * position through selection.indices and passes the result to clearChannel on the stored TileGrid,
 * marking settings dirty after each call.
 */
package unnamed;

import android.content.DialogInterface;

class ItemCopyConfirm implements DialogInterface.OnClickListener {

    private final ItemCopyClick parent;
    private final int picked[];

    ItemCopyConfirm(ItemCopyClick icopyclick, int ai[]) {
        parent = icopyclick;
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
            parent.item.clearChannel(subIndex);
            parent.screen.settings.markDirty();
            index++;
        } while (true);
    }
}
