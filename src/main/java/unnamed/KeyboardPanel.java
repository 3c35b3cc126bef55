/*
 * Drives the on-screen keyboard views from state set by other code. The note methods map a pitch
 * onto the keys array relative to the current octave. The mode, pressed, checked and octave
 * setters store the new value in a field and post a Runnable to the matching view, which applies
 * it on the UI thread. The view fields and keys must be assigned before these methods run, except
 * setMode, which returns early while switchView is null.
 */
package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomTextView;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.ReleaseAwareButton;

/**
 * Handles input of the on-screen keyboard
 */
public class KeyboardPanel extends BasePanel {
	public ReleaseAwareButton autoWheelsButton;
	public CustomToggleButton autoWheelsToggle;
	public VerticalWheel expressionWheel;
	public VerticalWheel modWheel;
	public CustomButton octaveDownButton;
	public CustomTextView octaveLabel;
	public CustomButton octaveUpButton;
	public VerticalWheel pitchWheel;
	public CustomButton shiftDownButton;
	public CustomButton shiftUpButton;
	public CustomButton tuneButton;
	public View wheelLabel;

	public PaddingButtonHolder[] keys;
	public ReleaseAwareButton pressButton;
	public CustomToggleButton checkToggle;
	public VerticalWheel wheelOne;
	public VerticalWheel wheelTwo;
	public VerticalWheel wheelThree;
	public View switchView;
	public CustomTextView octaveText;
	public CustomButton allNotesButton;
	public CustomButton buttonOne;
	public CustomButton buttonTwo;
	public CustomButton buttonThree;
	public CustomButton latchButton;
	
	/**
	 * Mode 0 shows pressButton, 1 shows checkToggle and 2 shows switchView; any other value leaves
	 * visibility as it was.
	 */
	public int mode;
	public boolean pressed;
	public boolean checked;
	
	/**
	 * The Runnable reads mode when it runs, not when it is posted, so several quick setMode calls
	 * show only the last mode.
	 */
	public Runnable modeUpdater = new Runnable() {
		
		@Override
		public void run() {
			final int mode = KeyboardPanel.this.mode;
			switch(mode) {
			case 0:
				switchView.setVisibility(View.GONE);
				pressButton.setVisibility(View.VISIBLE);
				checkToggle.setVisibility(View.GONE);
				break;
			case 1:
				switchView.setVisibility(View.GONE);
				pressButton.setVisibility(View.GONE);
				checkToggle.setVisibility(View.VISIBLE);
				break;
			case 2:
				switchView.setVisibility(View.VISIBLE);
				pressButton.setVisibility(View.GONE);
				checkToggle.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	public Runnable pressedUpdater = new Runnable() {
		
		@Override
		public void run() {
			pressButton.setPressed(pressed);
		}
		
	};
	public Runnable checkedUpdater = new Runnable() {
		
		@Override
		public void run() {
			checkToggle.setChecked(checked);
		}
		
	};
	
	/**
	 * Starts at -1, so the first setOctave with any other value updates the label and relabels the
	 * keys.
	 */
	public int octave = -1;
	public Runnable octaveUpdater = new Runnable() {
		
		@Override
		public void run() {
			octaveText.setText(String.valueOf(octave));
		}
		
	};
	
    public void noteOn(byte pitch, long delay) {
    	// Worked example: with octave 3 the base is (3+1)*12 = 48, so pitch 60 maps to key 12.
    	// Pitches outside the 17-key window 0..16 are ignored.
    	int key = (pitch) - (octave + 1) * 12;
    	if(key >= 0 && key <= 16) {
    		keys[key].schedulePress(delay);
    	}
    }

    public void releaseAll(long interval) {
    	PaddingButtonHolder[] keys = this.keys;
    	for(PaddingButtonHolder key : keys) {
			key.scheduleRelease(interval);
    	}
    }
    
    public void noteOff(byte pitch, long delay) {
    	int key = (pitch) - (octave + 1) * 12;
    	if(key >= 0 && key <= 16) {
    		keys[key].scheduleRelease(delay);
    	}
    }
    
    public void setLatched(boolean latched) {
    	final boolean _latched;
    	// The toggle can be checked only in mode 1, and it is posted only when the effective value
    	// changes, which avoids redundant posts.
    	if(mode != 1) {
    		_latched = false;
    	} else {
    		_latched = latched;
    	}
    	if(_latched != checked) {
    		checked = _latched;
    		checkToggle.post(checkedUpdater);
    	}
    }

    public void setPressedState(boolean pressed) {
    	final boolean _pressed;
    	// The press state can be set only in mode 0; in any other mode it is forced false.
    	if(mode != 0) {
    		_pressed = false;
    	} else {
    		_pressed = pressed;
    	}
    	if(_pressed != this.pressed) {
    		this.pressed = _pressed;
    		pressButton.post(pressedUpdater);
    	}
    }
    
    public void setMode(int mode) {
    	if(switchView == null) {
    		return;
    	}
		this.mode = mode;
		switchView.post(modeUpdater);
    }
    
	public void setSustain(boolean on) {
		for(PaddingButtonHolder key : keys) {
			key.setBottomPadded(on);
		}
	}
    
    public void refreshKeys(int octaveShift) {
    	PaddingButtonHolder[] keys = this.keys;
		for(int i = 0, length = keys.length; i < length; i++) {
			PaddingButtonHolder key = keys[i];
			// Worked example: with octaveShift 3 and i = 14, pitch = 48 + 14 = 62 and the label is
			// (62 - 2)/12 - 1 = 4. Each key is also released immediately.
			byte pitch = (byte)((12 * (octaveShift + 1)) + i);
			key.setLabelNumber(((pitch - pitch % 12) / 12) - 1);
			key.scheduleRelease(0L);
		}
    }
    
    public void setOctave(int parameter) {
		// Repeating the current octave does nothing, so keys are not released again.
		if(parameter != octave) {
		    octave = parameter;
			octaveText.post(octaveUpdater);
			refreshKeys(parameter);
		}
    }
    
}
