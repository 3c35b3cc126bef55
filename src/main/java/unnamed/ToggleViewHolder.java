/*
 * Holds a panel's buttons and their display state, and applies changes on the UI thread. Each
 * setter stores the new value in a field and posts a matching Runnable to a view. The Runnable
 * reads the field when it runs, so each run shows the latest value. Only setChecked,
 * setPaddedChecked, setPaddedToggleChecked and setToggleChecked skip the post when nothing
 * changed, and setPressedBackground sets its drawable directly.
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

public class ToggleViewHolder extends BasePanel 
{	
	public Drawable offBackground;
	public Drawable onBackground;
	
	public CustomToggleButton toggleButton;
	
	/**
	 * Shows onBackground while pressed is true; driven by setBackgroundState.
	 */
	public Runnable applyBackground = new Runnable()
	{
		@Override
		public void run()
		{
			Drawable d=ToggleViewHolder.this.pressed?
					ToggleViewHolder.this.onBackground:ToggleViewHolder
					.this.offBackground;
			
			toggleButton.setBackground(d);
		}
	};
	
	public Runnable applyChecked = new Runnable()
	{
		@Override
		public void run()
		{					
			toggleButton.setChecked(checked);
		}
	};
	
	public Runnable applyPaddedToggle = new Runnable()
	{
		@Override
		public void run()
		{					
			paddedToggle.setChecked(paddedToggleChecked);
		}
	};
	
	public Runnable applyToggleChecked = new Runnable()
	{
		@Override
		public void run()
		{					
			toggleView.setChecked(toggleChecked);
		}
	};
	
	public Runnable applyToggleBackground = new Runnable()
	{
		@Override
		public void run()
		{
			Drawable d=toggleHighlight?
					toggleOnBackground:toggleOffBackground;
			
			toggleView.setBackground(d);		
		}
	};
	
	/**
	 * One flag updates both buttons and the time view, and picks the background view's drawable.
	 */
	public Runnable applyEnabled = new Runnable()
	{
		@Override
		public void run()
		{
			firstButton.setEnabled(enabled);
			
			timeView.setEnabled(enabled);
			
			secondButton.setEnabled(enabled);
			
			Drawable d=enabled?enabledBackground:disabledBackground;
			
			backgroundView.setBackground(d);
		}
	};
	
	/**
	 * Shows hours and minutes each plus one, with minutes padded to two digits: hours 8 and
	 * minutes 4 give "9:05", and minutes 59 gives "60".
	 */
	public Runnable applyTime = new Runnable()
	{
		@Override
		public void run()
		{
			String mString = String.valueOf(minutes+1);
			if(mString.length()<2){
				mString = "0" + mString;
			}
			
			String str = String.valueOf(hours+1) + ":" + mString;
			
			timeView.setText( str );				
		}
	};
	
	/**
	 * State 0 switches the virtual mark off, states 1 to 3 switch it on with their own
	 * backgrounds, and any other value changes nothing.
	 */
	public Runnable applyVirtualState = new Runnable()
	{
		@Override
		public void run()
		{
			switch(virtualState)
			{
				case 0:virtualButton.setBackground(backgroundMode0);
						virtualButton.setVirtualOn(false);
				break;
				case 1:virtualButton.setBackground(backgroundMode1);
						virtualButton.setVirtualOn(true);
				break;
				case 2:virtualButton.setBackground(backgroundMode2);
						virtualButton.setVirtualOn(true);
				break;
				case 3:virtualButton.setBackground(backgroundMode3);
						virtualButton.setVirtualOn(true);
				break;
				
				default:
				break;
			}
		}
	};
	
	/**
	 * Background, text and virtual state are applied in one run from the values setLabel stored
	 * together.
	 */
	public Runnable applyLabel = new Runnable()
	{
		@Override
		public void run()
		{
	        labelButton.setBackground(labelBackground);
	        labelButton.setText(labelText);
	        labelButton.setVirtualOn(labelVirtualOn);	
		}
	};
	
	public CustomPaddingToggleButton paddedToggleView;
	
	public boolean paddedChecked;
	
	public Runnable applyPaddedChecked = new Runnable()
	{
		@Override
		public void run()
		{					
			paddedToggleView.setChecked(paddedChecked);
		}
	};
	
	public Drawable normalBackground;
	public Drawable pressedBackground;
	
	public Drawable backgroundMode0;
	public Drawable backgroundMode1;
	public Drawable backgroundMode2;
	public Drawable backgroundMode3;
	
	public boolean checked;
	public boolean toggleChecked;
	
	public boolean pressed;
	
	public boolean paddedToggleChecked;
	
	public Handler handler;
	
	public boolean enabled = true;
	public boolean toggleHighlight;
	public Drawable toggleOnBackground;
	public Drawable toggleOffBackground;
	
	public Drawable enabledBackground;
	public Drawable disabledBackground;
	
	public CharSequence textOne;
	public CharSequence textTwo;
	public CharSequence textThree;
	
	public Drawable iconOne;
	public Drawable iconTwo;
	public Drawable iconThree;
	
	public CharSequence labelText;
	public Drawable labelBackground;
	
	public boolean labelVirtualOn;
	
	public int virtualState;
	
	public CustomToggleButton toggleView;
		
	public int hours;
	public int minutes;
	
	public CustomPaddingButton virtualButton;
	public CustomPaddingButton paddedButton;
	public CustomButton firstButton;
	public CustomButton secondButton;
	
	public CustomButton labelButton;
	
	public CustomPaddingToggleButton paddedToggle;

	public DynamicTextView timeView;
	
	public CustomButton extraButton;
	
	public View backgroundView;
	
	/**
	 * Posts only when the value changes, so repeating the current value does nothing.
	 */
	public void setChecked(boolean r)
	{
		if(r!=checked)
		{
			checked=r;
			
			toggleButton.post(applyChecked);			
		}		
	}
	
	public void setPaddedChecked(boolean r)
	{
		if(r!=paddedChecked)
		{
			paddedChecked=r;
			
			paddedToggleView.post(applyPaddedChecked);			
		}		
	}	
	
	public void setPaddedToggleChecked(boolean r)
	{
		if(r!=paddedToggleChecked)
		{
			paddedToggleChecked=r;
			
			paddedToggle.post(applyPaddedToggle);			
		}		
	}	
	
	/**
	 * Unlike the other setters, this changes paddedToggle directly, so it must be called on that
	 * view's UI thread.
	 */
	public void setPressedBackground(boolean r)
	{
		Drawable d=r?pressedBackground:normalBackground;	
		
		paddedToggle.setBackground(d);		
	}
	
	public void setVirtualState(int k)
	{
		virtualState=k;
		virtualButton.post(applyVirtualState);			
	}		
	
	public void setBackgroundState(boolean r)
	{
		pressed=r;
		
		toggleButton.post(applyBackground);			
	}
	
	/**
	 * Posted through firstButton, but applyEnabled updates four views.
	 */
	public void setButtonsEnabled(boolean r)
	{
		enabled=r;
		
		firstButton.post(applyEnabled);			
	}
	
	public void setToggleHighlight(boolean r)
	{
		toggleHighlight=r;
		
		toggleView.post(applyToggleBackground);			
	}
		
	public void setToggleChecked(boolean r)
	{
		if(r!=toggleChecked)
		{
			toggleChecked=r;
			
			toggleView.post(applyToggleChecked);			
		}		
	}
	
	/**
	 * Label suffixes do not follow the method order: first uses Two, second uses Three and third
	 * uses One, and only the second turns the virtual state on.
	 */
	public void showFirstLabel(){
		setLabel(iconTwo, textTwo, false);		
	}
	
	public void showSecondLabel(){
		setLabel(iconThree, textThree, true);		
	}
	
	public void showThirdLabel(){
		setLabel(iconOne, textOne, false);		
	}	
	
	/**
	 * Parameter order is minutes, then hours; applyTime adds one to each before display.
	 */
	public void setTime(int minutes, int hours){		
		this.minutes = minutes;
		this.hours = hours;
		
		timeView.post(applyTime);
	}	
	
	public void setLabel(Drawable d,CharSequence c,boolean r)
	{	
		labelBackground=d;
		labelText=c;
		labelVirtualOn=r;
		
        labelButton.post(applyLabel); 
	}
}
