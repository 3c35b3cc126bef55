/*
 * Holds a panel's labels, sliders, toggle and action button, and applies state changes by posting
 * runnables onto the views. Each setter stores the new value in a field and posts a runnable that
 * reads that field only when it runs, so several quick calls end up showing the latest value.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;

public class ToggleSeekPanel extends BasePanel
{
	public DynamicSolidTextView titleLabel;
	public DynamicSolidTextView valueLabel;
	public DynamicSolidTextView hintLabel;
	public VerticalSeekBar primarySlider;
	public VerticalSeekBar secondarySlider;
	public VerticalSeekBar tertiarySlider;
	public CustomToggleButton toggle;
	public CustomButton actionButton;
	public Runnable toggleUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			toggle.setChecked( toggleState );
		}
	};
	public int pendingIndex;
	public CharSequence offText;
	public CharSequence onText;
	public Runnable textUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			applyText( pendingIndex );
		}
	};
	public boolean sliderEnabled = true;
	public boolean toggleState;

	public void setPendingIndex( int index )
	{
		// The index is stored before posting because textUpdater reads the field when it runs
		// rather than capturing the argument.
		pendingIndex = index;
		actionButton.post( textUpdater );
	}

	public void applyText( int i )
	{
		// Any index other than 0 or 1 leaves the button text unchanged.
		switch( i )
		{
		case 0:
			actionButton.setText( offText );
			return;
		case 1:
			actionButton.setText( onText );
			return;
		}
	}

	public void setToggleState( boolean state )
	{
		// Posting only on a real change avoids redundant updates; the field starts false, so a
		// first call with false posts nothing.
		if( state != toggleState )
		{
			toggleState = state;
			toggle.post( toggleUpdater );
		}
	}

	public void setChecked( boolean checked )
	{
		setToggleState( checked );
	}

	/**
	 * Mode 0 shows the off text, 1 the on text.
	 */
	public void setMode( int mode )
	{
		setPendingIndex( mode );
	}

	/**
	 * While the mode is active the amount slider can be used.
	 */
	public void setModeActive( boolean active )
	{
		setSliderEnabled( active );
	}

	public Runnable enableUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			secondarySlider.setEnabled( sliderEnabled );
			valueLabel.setEnabled( sliderEnabled );
		}
	};

	public void setSliderEnabled( boolean enabled )
	{
		if( enabled != sliderEnabled )
		{
			sliderEnabled = enabled;
			secondarySlider.post( enableUpdater );
		}
	}
}
