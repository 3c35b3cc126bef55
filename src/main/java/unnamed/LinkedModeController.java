/*
 * A ValueProvider that forwards value, activity, track and grid reads to its host ParameterPanel
 * and routes secondary-progress updates back to it. canStartFaderMove decides whether a fader may
 * start moving in linked mode and uses the inherited volume field as shared state. The move is
 * refused while volume is non-zero, and volume is set only once the earlier checks pass.
 */
package unnamed;

import android.widget.Toast;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

public class LinkedModeController extends ValueProvider {

	public ParameterPanel host;
	
	public LinkedModeController(ParameterPanel host) {
		this.host = host;
	}

    @Override
    public byte getValue(int id, TrackBase track, int padRefId) {
        return host.getPadByte(id, track);
    }

    @Override
    public boolean isActive() {
        return host.isActive();
    }

	@Override
	public TrackStateBase[] getTracks() {
		return host.getState().tracks;
	}

	@Override
	public NoteGridEditor[] getGrids() {
		return host.getState().grids;
	}

	/**
	 * Prefers id and falls back to padRefId only when id is negative; if both are negative,
	 * nothing is updated.
	 */
	@Override
	public void updateSecondaryProgress(int id, int padRefId) {
		if (id >= 0) {
			host.updateSecondaryProgressAt(id);
		} else if (padRefId >= 0) {
			host.updateSecondaryProgressAt(padRefId);
		}
	}

	/**
	 * The checks run in order, and the first one that fails shows a short toast and returns false.
	 * volume is recomputed only after every earlier check has passed.
	 */
	public boolean canStartFaderMove(VerticalSeekBar vsb, TrackBase track, int id, int padRefId) {
		if (volume!=0.0f) {
			Toast.makeText(vsb.getContext(), "Moving multiple Volume Faders at once is not supported in Linked Mode", Toast.LENGTH_SHORT).show();
			return(false);
		}
		if (host.altProgressMode) {
			Toast.makeText(vsb.getContext(), "Step Editing is not supported in Linked Mode", Toast.LENGTH_SHORT).show();
			return(false);
		}
		if (host.recordArmed && host.recordActive) {
			Toast.makeText(vsb.getContext(), "Recording is not supported in Linked Mode", Toast.LENGTH_SHORT).show();
			return(false);
		}
		// This check applies only while the controller is inactive; any value other than -128
		// refuses the move.
		if ((!isActive())&&(getValue(padRefId, track, id)!=-128)) {
			Toast.makeText(vsb.getContext(), "Channels with Volume Automation applied are locked in Linked Mode", Toast.LENGTH_SHORT).show();
			return(false);
		}
        volume = computeVolume(track, id);
		// A zero result both refuses this move and leaves volume at 0.
		if (volume==0.0f) {
			Toast.makeText(vsb.getContext(), "Channels with Volume 0 (zero) are locked in Linked Mode", Toast.LENGTH_SHORT).show();
			return(false);
		}
		return(true);
	}

}
