/*
 * Holds the views and icons of a transport row and updates them from any thread. Each setter
 * stores the new state in a public field and posts a Runnable to one of the row's views. The
 * Runnable reads the field only when it runs on the UI thread, so several calls made before it
 * runs collapse to the latest value. All views and drawables a setter touches must be assigned
 * before that setter is called.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class TransportPanel extends BaseRow
{
	public DynamicTextView positionText;
	public CustomPaddingButton menuButton;
	public CustomButton rewindButton, forwardButton, nextButton, prevButton, splitLeftButton, splitRightButton, extraButton;
	public CustomToggleButton playToggle, recordToggle;
	public CustomPaddingToggleButton soloToggle, muteToggle, loopToggle;

	public Drawable playOnIcon, playOffIcon;
	public Drawable recordOnIcon, recordOffIcon;
	public Drawable soloOnIcon, soloOffIcon;
	public Drawable splitLeftOnIcon, splitLeftOffIcon, splitLeftOnActiveIcon, splitLeftOffActiveIcon;
	public Drawable splitRightOnIcon, splitRightOffIcon;
	public Handler handler;
	public View controlsView;
	public Drawable enabledDrawable, disabledDrawable;

	/**
	 * controlsEnabled starts true and every other flag false; the checked setters compare against
	 * these, so a first call with false posts nothing.
	 */
	public boolean playChecked, recordChecked, controlsEnabled = true, loopChecked, playIconAlt, recordIconAlt, splitMode, splitActive, soloChecked, muteChecked;
	/**
	 * Zero-based indices; updatePositionText adds one to each before display.
	 */
	public int barIndex ,beatIndex;

	// play
	public Runnable updatePlayIcon = new Runnable() {
		public void run() {
			// Reads playIconAlt at run time, not when posted, so the newest setPlayIconAlt value
			// is shown.
			Drawable icon = (playIconAlt) ? playOnIcon : playOffIcon;
			playToggle.setBackground(icon);
		}
	};
	public Runnable updatePlayChecked = new Runnable() {
		public void run() {
			playToggle.setChecked(playChecked);
		}
	};
	public void setPlayChecked(boolean checked) {
		// Skips the post when the state is unchanged, so repeated reports of the same value cost
		// no UI work.
		if(checked!=playChecked) {
			playChecked = checked;
			playToggle.post(updatePlayChecked);
		}
	}

	// loop
	public Runnable updateLoopChecked = new Runnable() {
		public void run() {
			loopToggle.setChecked(loopChecked);
		}
	};
	public void setLoopChecked(boolean checked) {
		if(checked!=loopChecked) {
			loopChecked = checked;
			loopToggle.post(updateLoopChecked);
		}
	}

	// mute
	public Runnable updateMuteChecked = new Runnable() {
		public void run() {
			muteToggle.setChecked(muteChecked);
		}
	};
	public void setMuteChecked(boolean checked) {
		if(checked!=muteChecked) {
			muteChecked = checked;
			muteToggle.post(updateMuteChecked);
		}
	}

	// solo
	public Runnable updateSoloChecked = new Runnable() {
		public void run() {
			soloToggle.setChecked(soloChecked);
		}
	};
	public void setSoloChecked(boolean checked)
	{
		if(checked!=soloChecked)
		{
			soloChecked = checked;
			soloToggle.post(updateSoloChecked);
		}
	}
	/**
	 * Sets the background directly rather than posting, so it must be called on the UI thread.
	 */
	public void updateSoloIcon(boolean soloOn) {
		Drawable icon = (soloOn) ? soloOnIcon : soloOffIcon;
		soloToggle.setBackground(icon);
	}
	public void setPlayIconAlt(boolean alt) {
		playIconAlt = alt;
		playToggle.post(updatePlayIcon);
	}
	public void setSplitMode(boolean splitMode) {
		this.splitMode = splitMode;
		// The posted Runnable repaints both split buttons from the current splitMode and
		// splitActive.
		splitLeftButton.post(updateSplitButtons);
	}
	public Runnable updateControlsEnabled = new Runnable() {
		public void run() {
			prevButton.setEnabled(controlsEnabled);
			positionText.setEnabled(controlsEnabled);
			nextButton.setEnabled(controlsEnabled);
			// Only prev, position and next are toggled; controlsView's background follows the same
			// flag.
			Drawable bg = (controlsEnabled) ? enabledDrawable : disabledDrawable;
			controlsView.setBackground(bg);
		}	
	};
	public void setControlsEnabled(boolean enabled) {
		controlsEnabled = enabled;
		// Unlike the checked setters, this posts even when the value is unchanged.
		prevButton.post(updateControlsEnabled);
	}	
	public void setRecordIconAlt(boolean alt) {
		recordIconAlt = alt;
		recordToggle.post(updateRecordIcon);
	}
	public Runnable updateRecordChecked = new Runnable() {
		public void run() {
			recordToggle.setChecked(recordChecked);
		}
	};
	public void setRecordChecked(boolean checked) {
		if(checked!=recordChecked) {
			recordChecked = checked;
			recordToggle.post(updateRecordChecked);
		}
	}
	public Runnable updateSplitButtonsAlt = new Runnable() {
		public void run() {
			updateSplitIcons(splitMode, splitActive);
		}
	};
	public void setSplitActive(boolean active) {
		splitActive = active;
		// updateSplitButtonsAlt repaints exactly as updateSplitButtons does, so mode and active
		// changes both redraw both buttons.
		splitLeftButton.post(updateSplitButtonsAlt);
	}

	public Runnable updateSplitButtons = new Runnable() {
		public void run() {
			updateSplitIcons(splitMode, splitActive);
		}
	};
	/**
	 * In split mode the left button gets its off icon and the right its on icon, with virtual-on
	 * flags to match; otherwise the roles swap. active only picks the left icon variant, e.g.
	 * splitMode true and active true gives splitLeftOffActiveIcon.
	 */
	public void updateSplitIcons(boolean splitMode, boolean active)
	{
		if(splitMode)
		{
			Drawable leftIcon = (active) ? splitLeftOffActiveIcon : splitLeftOffIcon;
			splitLeftButton.setBackground(leftIcon);
			splitLeftButton.setVirtualOn(false);
			splitRightButton.setBackground(splitRightOnIcon);
			splitRightButton.setVirtualOn(true);
		}
		else
		{
			Drawable leftIcon = (active) ? splitLeftOnActiveIcon : splitLeftOnIcon;
			splitLeftButton.setBackground(leftIcon);
			splitLeftButton.setVirtualOn(true);
			splitRightButton.setBackground(splitRightOffIcon);
			splitRightButton.setVirtualOn(false);
		}
	}

	public Runnable updateRecordIcon = new Runnable() {
		public void run() {
			Drawable icon = (recordIconAlt) ? recordOnIcon : recordOffIcon;
			recordToggle.setBackground(icon);
		}
	};
	public Runnable updatePositionText = new Runnable() {
		public void run() {
			// Bar is padded to two digits and shown after the beat: barIndex 4, beatIndex 2 gives
			// "3:05"; barIndex 99 gives "3:100" with no padding.
			String bar = String.valueOf(barIndex+1);
			if(bar.length()<2) bar = "0"+bar;
			String beat = String.valueOf(beatIndex+1);
			String fullPosition = beat+":"+bar;
			positionText.setText(fullPosition);
		}
	};	
	/**
	 * The text is rebuilt on the UI thread from the fields, so only the last position set before
	 * it runs is shown.
	 */
	public void setPosition(int barIndex, int beatIndex)
	{
		this.barIndex = barIndex;
		this.beatIndex = beatIndex;
		positionText.post(updatePositionText);
	}
}
