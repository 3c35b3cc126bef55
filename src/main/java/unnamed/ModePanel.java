/*
 * Holds the views and drawables of a panel and updates them from integer and boolean settings.
 * Each setter stores the value in a field and posts a shared Runnable to one of the views. That
 * Runnable reads the field when it runs, so the view change happens on the UI thread and shows the
 * latest stored value. The toggle setters post only when their flag changes, while the index
 * setters post on every call. Fields start null, so the views and drawables must be assigned
 * before any setter or apply method runs.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class ModePanel extends BasePanel
{
	public DynamicTextView depthText;
	public CustomButton firstModeButton;
	public Drawable firstModeOffDrawable;
	public Drawable firstModeOnDrawable;
	public CustomToggleButton invertToggle;
	public CustomToggleButton linkToggle;
	public Drawable pulseDrawable;
	public Drawable randomDrawable;
	public Drawable randomSmoothDrawable;
	public DynamicTextView rateText;
	public CustomToggleButton retriggerToggle;
	public Drawable sawDrawable;
	public CustomButton secondModeButton;
	public Drawable secondModeOffDrawable;
	public Drawable secondModeOnDrawable;
	public Drawable sineDrawable;
	public CustomToggleButton syncToggle;
	public CustomButton targetButton;
	public String targetLabel1;
	public String targetLabel10;
	public String targetLabel11;
	public String targetLabel12;
	public String targetLabel13;
	public String targetLabel14;
	public String targetLabel15;
	public String targetLabel16;
	public String targetLabel2;
	public String targetLabel3;
	public String targetLabel4;
	public String targetLabel5;
	public String targetLabel6;
	public String targetLabel7;
	public String targetLabel8;
	public String targetLabel9;
	public CustomButton thirdModeButton;
	public Drawable thirdModeOffDrawable;
	public Drawable thirdModeOnDrawable;
	public Drawable triangleDrawable;
	public Drawable triplePeakDrawable;
	public CustomButton waveButton;
	/**
	 * Backgrounds used by applyLevelMode: each of the three level buttons has one drawable for its
	 * selected look and one for its unselected look.
	 */
	public Drawable fallbackBg;
	public Drawable zeroStateBg;
	public Drawable upperStateBg;
	public Drawable lowerStateBg;
	public Drawable lastStateBg;
	public Drawable middleStateBg;
	
	/**
	 * Backgrounds for stepButton; setStepBackground picks stepBgN for index N from 0 to 6.
	 */
	public Drawable stepBg0;
	public Drawable stepBg1;
	public Drawable stepBg2;
	public Drawable stepBg3;
	public Drawable stepBg4;
	public Drawable stepBg5;
	public Drawable stepBg6;
	
	/**
	 * mainButton, middleButton and bottomButton form the three-way group that applyLevelMode
	 * switches.
	 */
	public CustomButton mainButton;
	public CustomButton middleButton;
	public CustomButton bottomButton;
	public CustomButton stepButton;
	public CustomButton labelButton;
	
	public DynamicTextView leftText;
	public DynamicTextView rightText;
	
	public CustomToggleButton thirdToggle;
	public CustomToggleButton firstToggle;
	public CustomToggleButton secondToggle;
	public CustomToggleButton autoToggle;
	
	/**
	 * Texts for labelButton; setLabel shows labelN for index N from 1 to 16.
	 */
	public CharSequence label1, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11, label12, label13, label14, label15, label16;
	
	/**
	 * Flags start false, so a first call with false posts nothing, and a toggle already checked
	 * stays checked.
	 */
	public boolean firstToggleState, secondToggleState, thirdToggleState, autoToggleState;
	
	/**
	 * If setLevelIndex is called twice before the first post runs, the second value overwrites
	 * this field, so both runs apply the newer index.
	 */
	public int pendingLevel;
	
	public Runnable levelRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			applyLevelMode(pendingLevel);
		}
	};
	
	public int pendingStep;

	public Runnable stepRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			setStepBackground(pendingStep);
		}
	};
	
	public int pendingLabel;
	
	public Runnable labelRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			setLabel(pendingLabel);
		}
	};
	
	public Runnable thirdToggleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			thirdToggle.setChecked(thirdToggleState);
		}
	};
	
	/**
	 * Posted by setSecondToggle; it sets firstToggle to match secondToggleState.
	 */
	public Runnable firstToggleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			firstToggle.setChecked(secondToggleState);
		}
	};
	
	/**
	 * Posted by setFirstToggle; it sets secondToggle to match firstToggleState.
	 */
	public Runnable secondToggleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			secondToggle.setChecked(firstToggleState);
		}
	};
	
	public Runnable autoToggleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			autoToggle.setChecked(autoToggleState);
		}
	};
	
	/**
	 * Posts even for a repeated index and does no range check; applyLevelMode ignores values other
	 * than 0, 1 and 2.
	 */
	public void setLevelIndex(int i)
	{
		pendingLevel = i;
		mainButton.post(levelRunnable);
	}
	
	public void setStepIndex(int i)
	{
		pendingStep = i;
		stepButton.post(stepRunnable);
	}
	
	public void setFirstToggle(boolean e)
	{
		if (e != firstToggleState)
		{
			firstToggleState = e;
			secondToggle.post(secondToggleRunnable);
		}
	}
	
	public void setLabelIndex(int i)
	{
		pendingLabel = i;
		labelButton.post(labelRunnable);
	}
	
	public void setAutoToggle(boolean e)
	{
		if (e != autoToggleState)
		{
			autoToggleState = e;
			autoToggle.post(autoToggleRunnable);
		}
	}
	
	public void setSecondToggle(boolean e)
	{
		if (e != secondToggleState)
		{
			secondToggleState = e;
			firstToggle.post(firstToggleRunnable);
		}
	}
	
	public void setThirdToggle(boolean e)
	{
		if (e != thirdToggleState)
		{
			thirdToggleState = e;
			thirdToggle.post(thirdToggleRunnable);
		}
	}
	
	/**
	 * Mode 1 turns the second toggle on and the first off, mode 2 turns both on, and any other
	 * value, such as 0 or 3, turns both off. Repeating a mode posts nothing, because each setter
	 * compares with its stored flag.
	 */
	public void setToggleMode(int i)
	{
		switch(i)
		{
			case 0x01:
				setSecondToggle(true);
				setFirstToggle(false);
				break;
			
			case 0x02:
				setSecondToggle(true);
				setFirstToggle(true);
				break;
			
			default:
				setSecondToggle(false);
				setFirstToggle(false);
		}
	}
	
	/**
	 * Labels 3 and 4 are limited to one line and all others to two. An index outside 1 to 16, such
	 * as 0, leaves the text and line limit unchanged.
	 */
	public void setLabel(int i)
	{
		switch (i)
		{
			case 1:
				labelButton.setText(label1);
				labelButton.setMaxLines(2);
				break;
			
			case 2:
				labelButton.setText(label2);
				labelButton.setMaxLines(2);
				break;
				
			case 3:
				labelButton.setText(label3);
				labelButton.setMaxLines(1);
				break;
			
			case 4:
				labelButton.setText(label4);
				labelButton.setMaxLines(1);
				break;
			
			case 5:
				labelButton.setText(label5);
				labelButton.setMaxLines(2);
				break;
			
			case 6:
				labelButton.setText(label6);
				labelButton.setMaxLines(2);
				break;
			
			case 7:
				labelButton.setText(label7);
				labelButton.setMaxLines(2);
				break;
			
			case 8:
				labelButton.setText(label8);
				labelButton.setMaxLines(2);
				break;
			
			case 9:
				labelButton.setText(label9);
				labelButton.setMaxLines(2);
				break;
			
			case 10:
				labelButton.setText(label10);
				labelButton.setMaxLines(2);
				break;
			
			case 11:
				labelButton.setText(label11);
				labelButton.setMaxLines(2);
				break;
			
			case 12:
				labelButton.setText(label12);
				labelButton.setMaxLines(2);
				break;
			
			case 13:
				labelButton.setText(label13);
				labelButton.setMaxLines(2);
				break;
			
			case 14:
				labelButton.setText(label14);
				labelButton.setMaxLines(2);
				break;
			
			case 15:
				labelButton.setText(label15);
				labelButton.setMaxLines(2);
				break;
			
			case 16:
				labelButton.setText(label16);
				labelButton.setMaxLines(2);
				break;
		}
	}
	/**
	 * Any index outside 0 to 6 leaves the current background in place.
	 */
	public void setStepBackground(int i)
	{
		switch(i)
		{
			case 0:
				stepButton.setBackground(stepBg0);
				break;
			
			case 1:
				stepButton.setBackground(stepBg1);
				break;
			
			case 2:
				stepButton.setBackground(stepBg2);
				break;
			
			case 3:
				stepButton.setBackground(stepBg3);
				break;
			
			case 4:
				stepButton.setBackground(stepBg4);
				break;
			
			case 5:
				stepButton.setBackground(stepBg5);
				break;
				
			case 6:
				stepButton.setBackground(stepBg6);
				break;
		}
	}
	
	/**
	 * Every case sets all three backgrounds and passes true to setVirtualOn for exactly one
	 * button, so the previous selection is cleared. For example, index 1 gives upperStateBg,
	 * middleStateBg and fallbackBg, with only middleButton on. Other indexes change nothing.
	 */
	public void applyLevelMode(int i)
	{
		switch(i)
		{
			case 0:
				mainButton.setBackground(zeroStateBg);
				middleButton.setBackground(lowerStateBg);
				bottomButton.setBackground(fallbackBg);
				mainButton.setVirtualOn(true);
				middleButton.setVirtualOn(false);
				bottomButton.setVirtualOn(false);
				break;
			
			case 1:
				mainButton.setBackground(upperStateBg);
				middleButton.setBackground(middleStateBg);
				bottomButton.setBackground(fallbackBg);
				mainButton.setVirtualOn(false);
				middleButton.setVirtualOn(true);
				bottomButton.setVirtualOn(false);
				break;
			
			case 2:
				mainButton.setBackground(upperStateBg);
				middleButton.setBackground(lowerStateBg);
				bottomButton.setBackground(lastStateBg);
				mainButton.setVirtualOn(false);
				middleButton.setVirtualOn(false);
				bottomButton.setVirtualOn(true);
				break;
		}
	}
	
}
