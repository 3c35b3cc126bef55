/*
 * Abstract panel holding twelve pad buttons with paired labels and backgrounds, plus other
 * buttons, three text views and two vertical seek bars. applyPadMode turns a mode code into one
 * highlighted pad by rewriting all twelve backgrounds and setVirtualOn flags, so no earlier
 * highlight survives. setAltLabels switches every pad between its normal and alternate text
 * through refreshRunnable. That Runnable is posted to statusText, so the swap runs on the UI
 * thread and uses the flag's value at that moment. The three text setters format an int and write
 * it straight to a text view without posting.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicTextView;

public abstract class SequencerPanel extends BasePanel
{
	public View rootView;
	
	public CustomButton upperButton;
	public CustomButton lowerButton;
	public CustomButton topButton;
	public CustomButton bottomButton;
	public CustomButton auxButton1;
	public CustomButton auxButton2;
	
	/**
	 * Pad N pairs with normalLabelN, altLabelN, defaultBgPadN and activeBgPadN, and applyPadMode
	 * and refreshRunnable address all twelve by name.
	 */
	public CustomButton padButton1, padButton2, padButton3, padButton4;
	public CustomButton padButton5, padButton6, padButton7, padButton8;
	public CustomButton padButton9, padButton10, padButton11, padButton12;
	
	/**
	 * refreshRunnable gives every pad its altLabel when altLabels is true and its normalLabel
	 * otherwise.
	 */
	public CharSequence normalLabel1, altLabel1;
	public CharSequence normalLabel2, altLabel2;
	public CharSequence normalLabel3, altLabel3;
	public CharSequence normalLabel4, altLabel4;
	public CharSequence normalLabel5, altLabel5;
	public CharSequence normalLabel6, altLabel6;
	public CharSequence normalLabel7, altLabel7;
	public CharSequence normalLabel8, altLabel8;
	public CharSequence normalLabel9, altLabel9;
	public CharSequence normalLabel10, altLabel10;
	public CharSequence normalLabel11, altLabel11;
	public CharSequence normalLabel12, altLabel12;
	
	/**
	 * applyPadMode gives the selected pad its activeBgPad and every other pad its defaultBgPad.
	 */
	public Drawable defaultBgPad1, activeBgPad1;
	public Drawable defaultBgPad2, activeBgPad2;
	public Drawable defaultBgPad3, activeBgPad3;
	public Drawable defaultBgPad4, activeBgPad4;
	public Drawable defaultBgPad5, activeBgPad5;
	public Drawable defaultBgPad6, activeBgPad6;
	public Drawable defaultBgPad7, activeBgPad7;
	public Drawable defaultBgPad8, activeBgPad8;
	public Drawable defaultBgPad9, activeBgPad9;
	public Drawable defaultBgPad10, activeBgPad10;
	public Drawable defaultBgPad11, activeBgPad11;
	public Drawable defaultBgPad12, activeBgPad12;

	/**
	 * These are filled by setCounterText, setStatusText and setValueTwoDigits; statusText is also
	 * the view that refreshRunnable is posted to.
	 */
	public DynamicTextView counterText;
	public DynamicTextView statusText;
	public DynamicTextView valueText;
	
	public VerticalSeekBar volumeSeekBar;
	public VerticalSeekBar secondSeekBar;
	
	/**
	 * Twelve slots, the same count as the pads; every slot starts null, as Java sets for a new
	 * object array.
	 */
	public Dispatcher [] stepArray = new Dispatcher[12];
	
	// Highlights the one pad that belongs to the given mode and resets all others.
	public void applyPadMode(int i)
	{
		// Codes are not pad numbers: 0x04 selects pad 1, 0x08 pad 2, 0x10 pad 3, 0x03 pad 4, 0x06
		// pad 5, 0x0C pad 6, 0x02 pad 7, 0x05 pad 8, 0x0A pad 9, 0x07 pad 10, 0x0B pad 11 and 0x09
		// pad 12. Codes 0x00, 0x01, 0x0D to 0x0F and anything else match no case and leave every
		// pad as it was. This method does not post, so it runs on the caller's thread.
		switch (i)
		{
			// Code 0x02 gives padButton7 activeBgPad7 and the only true setVirtualOn; the other
			// eleven pads are reset.
			case 0x02:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(activeBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(true);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x03 highlights padButton4; every other pad gets its default background and a
			// false flag.
			case 0x03:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(activeBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(true);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x04 highlights padButton1, the first pad, and resets pads 2 to 12.
			case 0x04:
				padButton1.setBackground(activeBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(true);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x05 highlights padButton8 with activeBgPad8 and clears the rest.
			case 0x05:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(activeBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(true);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x06 highlights padButton5; all other pads return to their defaults.
			case 0x06:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(activeBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(true);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x07 highlights padButton10 and resets the other eleven.
			case 0x07:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(activeBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(true);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x08 highlights padButton2 with activeBgPad2 and clears every other pad.
			case 0x08:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(activeBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(true);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x09 highlights padButton12, the last pad, and resets pads 1 to 11.
			case 0x09:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(activeBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(true);
				break;

			// Code 0x0A highlights padButton9; every other pad is reset.
			case 0x0A:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(activeBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(true);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x0B highlights padButton11 and clears the rest.
			case 0x0B:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(activeBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(true);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x0C highlights padButton6; codes 0x0D to 0x0F fall outside the switch, so the
			// next case is 0x10.
			case 0x0C:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(defaultBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(activeBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(false);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(true);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;

			// Code 0x10 highlights padButton3 and resets all other pads.
			case 0x10:
				padButton1.setBackground(defaultBgPad1);
				padButton2.setBackground(defaultBgPad2);
				padButton3.setBackground(activeBgPad3);
				padButton4.setBackground(defaultBgPad4);
				padButton5.setBackground(defaultBgPad5);
				padButton6.setBackground(defaultBgPad6);
				padButton7.setBackground(defaultBgPad7);
				padButton8.setBackground(defaultBgPad8);
				padButton9.setBackground(defaultBgPad9);
				padButton10.setBackground(defaultBgPad10);
				padButton11.setBackground(defaultBgPad11);
				padButton12.setBackground(defaultBgPad12);
				padButton1.setVirtualOn(false);
				padButton2.setVirtualOn(false);
				padButton3.setVirtualOn(true);
				padButton4.setVirtualOn(false);
				padButton5.setVirtualOn(false);
				padButton6.setVirtualOn(false);
				padButton7.setVirtualOn(false);
				padButton8.setVirtualOn(false);
				padButton9.setVirtualOn(false);
				padButton10.setVirtualOn(false);
				padButton11.setVirtualOn(false);
				padButton12.setVirtualOn(false);
				break;
		}
		
	}
	
	/**
	 * refreshRunnable reads this when it runs, not when it is posted, so two quick calls to
	 * setAltLabels both end up showing the later choice.
	 */
	public boolean altLabels;
	
	/**
	 * Posts on every call, even when the flag is unchanged; the pad texts change only once
	 * refreshRunnable runs.
	 */
	public void setAltLabels(boolean e)
	{
		altLabels = e;
		statusText.post(refreshRunnable);
	}
	
	/**
	 * Writes all twelve texts in one pass from a single label set, so after it runs the pads never
	 * mix normal and alternate text.
	 */
	public Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (altLabels)
			{
				padButton1.setText(altLabel1);
				padButton2.setText(altLabel2);
				padButton3.setText(altLabel3);
				padButton4.setText(altLabel4);
				padButton5.setText(altLabel5);
				padButton6.setText(altLabel6);
				padButton7.setText(altLabel7);
				padButton8.setText(altLabel8);
				padButton9.setText(altLabel9);
				padButton10.setText(altLabel10);
				padButton11.setText(altLabel11);
				padButton12.setText(altLabel12);
			}
			else
			{
				padButton1.setText(normalLabel1);
				padButton2.setText(normalLabel2);
				padButton3.setText(normalLabel3);
				padButton4.setText(normalLabel4);
				padButton5.setText(normalLabel5);
				padButton6.setText(normalLabel6);
				padButton7.setText(normalLabel7);
				padButton8.setText(normalLabel8);
				padButton9.setText(normalLabel9);
				padButton10.setText(normalLabel10);
				padButton11.setText(normalLabel11);
				padButton12.setText(normalLabel12);
			}
		}
	};
	
	/**
	 * Adds a leading zero only to one-character results: 7 becomes "07", 0 becomes "00", 42 stays
	 * "42" and 123 stays "123". A negative digit such as -5 already has two characters, "-5", so
	 * it gets no zero. It writes to valueText directly rather than posting.
	 */
	public void setValueTwoDigits(int i)
	{
		String str = String.valueOf(i);
		
		if (str.length() < 2)
		{
			str = "0" + str;
		}
		
		valueText.setText(str);
	}
	
	/**
	 * Plain decimal from String.valueOf with no padding, so 7 shows as "7" and -3 as "-3".
	 */
	public void setCounterText(int i)
	{
		String str = String.valueOf(i);
		counterText.setText(str);
	}
	
	/**
	 * Any negative value shows as a single dash. Zero and above are padded the same way as
	 * setValueTwoDigits, so 0 gives "00", 9 gives "09" and 15 gives "15".
	 */
	public void setStatusText(int i)
	{
		String str;
		
		if (i < 0)
		{
			str = "-";
		}
		else
		{
			str = String.valueOf(i);
			
			if (str.length() < 2)
			{
				str = "0" + str;
			}
		}
		
		statusText.setText(str);
	}
}
