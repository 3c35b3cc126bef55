/*
 * Sets pan or MIDI level for tracks picked in the packed multi-choice list owned by
 * SaveConfirmListener. Each index splits into a parameter bit and a track number. The
 * AudioDeviceState tier routes it to setTrackPan, with source 27 or 2, or to setMidiLevel, with
 * source 1 or 2. Settings are reapplied after every call.
 */
package unnamed;

import android.content.DialogInterface;

/** Applies the selected parameters in the SaveConfirmListener packed list. */
public class ToggleSelectionApplyListener implements DialogInterface.OnClickListener {

    public final SaveConfirmListener outer;
    public final int[] indices;

    public ToggleSelectionApplyListener(SaveConfirmListener outer, int[] indices) {
        this.outer = outer;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        outer.editor.dismissMainDialog();
        for (int cs = 0; cs < indices.length; cs++) {
            int idx = indices[cs];
            // each track contributes two entries to the packed list
            int paramId = idx % 2;
            // Example: index 3 gives parameter 1 and track 1, so source 2 is used on either
            // setter.
            int trackIdx = idx / 2;
            int source;
            if (AudioDeviceState.isTier2()) {
                if (paramId != 0) source = 2;
                else source = 27;

                outer.editor.settings.getMixer().setTrackPan(source, trackIdx);
                outer.editor.settings.applyChanges();
            } else if (AudioDeviceState.isTier1()) {
                if (paramId != 0) source = 2;
                else source = 1;
                outer.editor.settings.getMixer().setMidiLevel(source, trackIdx);
                outer.editor.settings.applyChanges();
            } else if (trackIdx > outer.count - 1) {
                trackIdx = trackIdx - outer.count;
                if (paramId != 0) source = 2;
                else source = 1;
                outer.editor.settings.getMixer().setMidiLevel(source, trackIdx);
                outer.editor.settings.applyChanges();
            } else {
                if (paramId != 0) source = 2;
                else source = 27;

                outer.editor.settings.getMixer().setTrackPan(source, trackIdx);
                outer.editor.settings.applyChanges();
            }
        }
    }
}
