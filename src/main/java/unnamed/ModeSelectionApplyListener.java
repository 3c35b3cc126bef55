/*
 * Converts each checked position of an eight-entry options list into a level and a type, and
 * schedules it on the slot held by the enclosing ChannelLoadConfirmListener. The level comes from
 * which half of the list the position falls in, and the type from its place within that half. The
 * outer kind selects scheduleWave or scheduleMidi. Unlike ModeMultiApplyListener, it passes the
 * outer listener's own table rather than the shared AppLimits table.
 */
package unnamed;

import android.content.DialogInterface;

/** Applies the selected settings in the ChannelLoadConfirmListener packed list. */
public class ModeSelectionApplyListener implements DialogInterface.OnClickListener {

    public final ChannelLoadConfirmListener outer;
    public final int[] indices;

    public ModeSelectionApplyListener(ChannelLoadConfirmListener outer, int[] indices) {
        this.outer = outer;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        outer.editor.dismissOptionsDialog();
        for (int cs = 0; cs < indices.length; cs++) {
            int idx = indices[cs];
            int level = -1;
            // Example: position 5 falls in the second half, so level is 1; it is also the second
            // entry of that half, giving type 1.
            switch (idx) {
                case 0:
                case 1:
                case 2:
                case 3:
                    level = 0;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    level = 1;
                    break;
            }
            int type = 0;
            switch (idx) {
                case 1:
                case 5:
                    type = 1;
                    break;
                case 2:
                case 6:
                    type = 3;
                    break;
                case 3:
                case 7:
                    type = 4;
                    break;
            }
            // Kinds other than 0 and 1 fall through and leave the slot unchanged; settings are
            // applied once per scheduled position.
            switch (outer.kind) {
                case 0:
                    Mixer mixer = outer.editor.settings.getMixer();
                    mixer.scheduleWave(type, outer.slot, level, outer.table, AppLimits.lowerPercent, outer.editor.settings.mixerFlags, AppLimits.upperPercent);
                    outer.editor.settings.applyChanges();
                    break;
                case 1:
                    Mixer mixer1 = outer.editor.settings.getMixer();
                    mixer1.scheduleMidi(type, outer.slot, level, outer.table, AppLimits.lowerPercent, outer.editor.settings.mixerFlags, AppLimits.upperPercent);
                    outer.editor.settings.applyChanges();
                    break;
            }
        }
    }
}
