/*
 * Sets track or MIDI-track volume for the slot held by the enclosing ChannelSaveConfirmListener,
 * with one call per checked position in an eight-entry options list. Each position is split into a
 * level, 0 for the first four entries and 1 for the rest, and a type of 0, 1, 3 or 4. The outer
 * kind decides which volume setter receives them. Settings are reapplied after each setter call.
 */
package unnamed;

import android.content.DialogInterface;

/** Applies the selected settings in the ChannelSaveConfirmListener packed list. */
public class ModeSingleApplyListener implements DialogInterface.OnClickListener {

    public final ChannelSaveConfirmListener outer;
    public final int[] indices;

    public ModeSingleApplyListener(ChannelSaveConfirmListener outer, int[] indices) {
        this.outer = outer;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Apply every selected setting, translating each packed index back to a level and a type.
        outer.editor.dismissOptionsDialog();
        for (int cs = 0; cs < indices.length; cs++) {
            int idx = indices[cs];
            // Level -1 and type 0 remain for any position outside 0 to 7, and those values still
            // reach the setter.
            int level = -1;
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
            // Kind 1 targets MIDI tracks and kind 0 audio tracks; example: position 3 with kind 0
            // calls setTrackVolume(4, slot, 0).
            switch (outer.kind) {
                case 1:
                    outer.editor.settings.getMixer().setMidiTrackVolume(type, outer.slot, level);
                    outer.editor.settings.applyChanges();
                    break;
                case 0:
                    outer.editor.settings.getMixer().setTrackVolume(type, outer.slot, level);
                    outer.editor.settings.applyChanges();
                    break;
            }
        }
    }
}
