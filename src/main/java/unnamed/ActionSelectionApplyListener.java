/*
 * Handles the confirm click of a multi-choice dialog whose checked positions arrive as packed
 * indices, turning each one into a mixer scheduling call for the target held by the enclosing
 * LoadConfirmListener. The main dialog is dismissed first. Each index is then split into an action
 * bit and a track number, and the current AudioDeviceState tier decides whether scheduleTrack or
 * scheduleSpecial is used. Settings are reapplied after every scheduled track.
 */
package unnamed;

import android.content.DialogInterface;

/** Applies the selected actions in the LoadConfirmListener packed list. */
public class ActionSelectionApplyListener implements DialogInterface.OnClickListener {

    public final LoadConfirmListener outer;
    /**
     * Checked positions in the packed list, read in order; an empty array only dismisses the
     * dialog.
     */
    public final int[] indices;

    public ActionSelectionApplyListener(LoadConfirmListener outer, int[] indices) {
        this.outer = outer;
        this.indices = indices;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        outer.editor.dismissMainDialog();
        for (int cs = 0; cs < indices.length; cs++) {
            int idx = indices[cs];
            // each track contributes two entries to the packed list
            int actionId = idx % 2;
            // Example: index 5 gives action 1 and track 2, so source 2 is scheduled on track 2.
            int trackIdx = idx / 2;
            int source;
            if (AudioDeviceState.isTier2()) {
                if (actionId != 0) source = 2;
                else source = 27;

                Mixer mixer = outer.editor.settings.getMixer();
                mixer.scheduleTrack(source, trackIdx, outer.target, AppLimits.lowerPercent, outer.editor.settings.mixerFlags, AppLimits.upperPercent);
                outer.editor.settings.applyChanges();
            } else if (AudioDeviceState.isTier1()) {
                if (actionId != 0) source = 2;
                else source = 1;
                Mixer mixer = outer.editor.settings.getMixer();
                mixer.scheduleSpecial(source, trackIdx, outer.target, AppLimits.lowerPercent, outer.editor.settings.mixerFlags, AppLimits.upperPercent);
                outer.editor.settings.applyChanges();
            } else if (trackIdx > outer.count - 1) {
                trackIdx = trackIdx - outer.count;
                if (actionId != 0) source = 2;
                else source = 1;
                Mixer mixer = outer.editor.settings.getMixer();
                mixer.scheduleSpecial(source, trackIdx, outer.target, AppLimits.lowerPercent, outer.editor.settings.mixerFlags, AppLimits.upperPercent);
                outer.editor.settings.applyChanges();
            } else {
                if (actionId != 0) source = 2;
                else source = 27;

                Mixer mixer = outer.editor.settings.getMixer();
                mixer.scheduleTrack(source, trackIdx, outer.target, AppLimits.lowerPercent, outer.editor.settings.mixerFlags, AppLimits.upperPercent);
                outer.editor.settings.applyChanges();
            }
        }
    }
}
