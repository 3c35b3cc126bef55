/*
 * Drives a panel of buttons and text views: callers change plain fields through setters, and most
 * setters then post a matching Runnable to one of the views so the widgets are updated on the UI
 * thread. The Runnables read the fields when they run rather than when they are posted, so those
 * fields are the state shared between the caller and the UI thread. updateFromSample turns a
 * sample's envelope settings into label strings that labelsRunnable copies into the text views.
 * setState feeds applyState, which picks backgrounds, the single virtual-on button and row
 * enablement for states 0 to 11. The constructor sets only index, so the view fields used here
 * must be assigned from outside before any setter is called.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class PadControlPanel extends BasePanel
{
	public CustomButton actionButton0;
	public CustomButton actionButton1;
	public CustomButton actionButton10;
	public CustomButton actionButton11;
	public CustomButton actionButton2;
	public CustomButton actionButton3;
	public CustomButton actionButton4;
	public CustomButton actionButton5;
	public CustomButton actionButton6;
	public CustomButton actionButton7;
	public CustomButton actionButton8;
	public CustomButton actionButton9;
	public boolean actionChecked;
	public Drawable actionDisabledDrawable1;
	public Drawable actionDisabledDrawable10;
	public Drawable actionDisabledDrawable11;
	public Drawable actionDisabledDrawable2;
	public Drawable actionDisabledDrawable3;
	public Drawable actionDisabledDrawable4;
	public Drawable actionDisabledDrawable5;
	public Drawable actionDisabledDrawable6;
	public Drawable actionDisabledDrawable7;
	public Drawable actionDisabledDrawable8;
	public Drawable actionDisabledDrawable9;
	public String actionLabel1;
	public String actionLabel2;
	public String actionLabel3;
	public String actionLabel4;
	public String actionLabel5;
	public Drawable actionOffDrawable0;
	public Drawable actionOffDrawable1;
	public Drawable actionOffDrawable10;
	public Drawable actionOffDrawable11;
	public Drawable actionOffDrawable2;
	public Drawable actionOffDrawable3;
	public Drawable actionOffDrawable4;
	public Drawable actionOffDrawable5;
	public Drawable actionOffDrawable6;
	public Drawable actionOffDrawable7;
	public Drawable actionOffDrawable8;
	public Drawable actionOffDrawable9;
	public Drawable actionOnDrawable0;
	public Drawable actionOnDrawable1;
	public Drawable actionOnDrawable10;
	public Drawable actionOnDrawable11;
	public Drawable actionOnDrawable2;
	public Drawable actionOnDrawable3;
	public Drawable actionOnDrawable4;
	public Drawable actionOnDrawable5;
	public Drawable actionOnDrawable6;
	public Drawable actionOnDrawable7;
	public Drawable actionOnDrawable8;
	public Drawable actionOnDrawable9;
	public CustomToggleButton actionToggle;
	public CustomButton backButton;
	public CustomButton firstButton;
	public CustomButton lastButton;
	public View lowerArea;
	public View modeArea;
	public String modeLabel1;
	public String modeLabel2;
	public String modeLabel3;
	public String modeLabel4;
	public String modeLabel5;
	public String modeLabel6;
	public String modeLabel7;
	public String modeLabel8;
	public String modeLabel9;
	public DynamicTextView modeText;
	public CustomButton nextButton;
	public String pageLabel1;
	public String pageLabel2;
	public DynamicTextView pageText;
	public CustomButton prevButton;
	public Drawable toggleOffDrawable;
	public Drawable toggleOnDrawable;
	public View upperArea;
	public DynamicTextView valueText10;
	public DynamicTextView valueText11;
	public DynamicTextView valueText12;
	public DynamicTextView valueText6;
	public DynamicTextView valueText7;
	public DynamicTextView valueText8;
	public DynamicTextView valueText9;
	/**
	 * Shown while showingValue is false; toggleRunnable always gives normalView and editView
	 * opposite visibilities, so exactly one of them is on screen after it runs.
	 */
	public View normalView;

	public View editView;

	public View panelView;

	/**
	 * Receives normalValueText or altValueText in toggleRunnable, depending on valueIndex; any
	 * other index leaves its previous text in place.
	 */
	public DynamicTextView valueView;

	public DynamicTextView sampleNameText;

	public DynamicTextView channelText;

	public DynamicTextView percentText;

	public DynamicTextView ctsText;

	public DynamicTextView semitoneText;

	public DynamicTextView levelText1;

	public DynamicTextView levelText2;

	public DynamicTextView levelText3;

	public DynamicTextView valueText1;

	public DynamicTextView valueText2;

	public DynamicTextView valueText3;

	public DynamicTextView valueText4;

	public DynamicTextView valueText5;

	public CustomButton topButtonA;

	public CustomButton topButtonB;

	public CustomButton topButtonC;

	public CustomButton bottomButtonA;

	public CustomButton bottomButtonB;

	public CustomToggleButton labelToggle;

	public CustomButton mainButton;

	public CustomButton keyButton0;

	public CustomButton keyButton1;

	public CustomButton keyButton2;

	public CustomButton keyButton3;

	public CustomButton keyButton4;

	public CustomButton keyButton5;

	public CustomButton keyButton6;

	public CustomButton keyButton7;

	public CustomButton keyButton8;

	public CustomButton keyButton9;

	public CustomButton keyButton10;

	/**
	 * Cached enable state of topButtonB and bottomButtonB. setFirstRowEnabled compares against it
	 * and skips the views when the value is equal, so if the buttons really start disabled, a
	 * first call with true changes nothing.
	 */
	public boolean firstRowEnabled = true;

	/**
	 * Same role for topButtonC and bottomButtonA, through setSecondRowEnabled.
	 */
	public boolean secondRowEnabled = true;

	/**
	 * Same role for keyButton0 to keyButton10, through setKeyButtonsEnabled.
	 */
	public boolean keyButtonsEnabled = true;

	/**
	 * Written by setState and read by stateRunnable. In applyState state 0, flagA picks default or
	 * alt key backgrounds and enables the key buttons, and flagB enables both button rows.
	 */
	public boolean flagA;

	public boolean flagB;

	/**
	 * Current panel state, meaningful from 0 to 11: applyState handles each of those values and
	 * does nothing for any other, and setHighlighted also keys off it.
	 */
	public int state;

	/**
	 * Last highlight value posted to labelToggle; setHighlighted posts only when the new value
	 * differs from this one.
	 */
	public boolean highlighted;

	/**
	 * Display strings built by updateFromSample on the caller's thread and copied into the text
	 * views by labelsRunnable.
	 */
	public CharSequence channelLabel;

	public String sampleName;

	public String percentLabel;

	public String ctsLabel;

	public String semitoneLabel;

	public String levelLabel1;

	public String levelLabel2;

	public String levelLabel3;

	public String valueLabel1;

	public String valueLabel2;

	public CharSequence valueLabel3;

	public String valueLabel4;

	public String valueLabel5;

	/**
	 * The two texts toggleRunnable can put into valueView: valueIndex 0 picks normalValueText and
	 * 1 picks altValueText.
	 */
	public CharSequence normalValueText;

	public CharSequence altValueText;

	/**
	 * True after showValue and false after showNormalValue; toggleRunnable shows editView when it
	 * is true and normalView when it is false.
	 */
	public boolean showingValue;

	public int valueIndex;

	/**
	 * Read by modeRunnable; only 4, 5 and 6 have an effect.
	 */
	public int mode;

	/**
	 * Set once by the constructor and passed as the second argument of TextUtils2.ellipsize when
	 * the sample name is shortened.
	 */
	public int index;

	public Drawable activeTextBackground;

	public Drawable headerBackground;

	public Drawable altHeaderBackground;

	public Drawable inactiveTextBackground;

	public Drawable mainBackground;

	/**
	 * The letters L to V map in order to keyButton0 to keyButton10. Each defaultBackground is that
	 * key's usual background, while the selected, pressed and altHeader backgrounds replace one
	 * key's default in the state that marks that key.
	 */
	public Drawable defaultBackgroundL;

	public Drawable selectedBackgroundM;

	public Drawable defaultBackgroundM;

	public Drawable selectedBackgroundN;

	public Drawable defaultBackgroundN;

	public Drawable defaultBackgroundO;

	public Drawable pressedBackgroundO;

	public Drawable defaultBackgroundP;

	public Drawable pressedBackgroundP;

	public Drawable defaultBackgroundQ;

	public Drawable pressedBackgroundQ;

	public Drawable defaultBackgroundR;

	public Drawable pressedBackgroundR;

	public Drawable defaultBackgroundS;

	public Drawable pressedBackgroundS;

	public Drawable defaultBackgroundT;

	public Drawable pressedBackgroundT;

	public Drawable defaultBackgroundU;

	public Drawable pressedBackgroundU;

	public Drawable defaultBackgroundV;

	public Drawable pressedBackgroundV;

	/**
	 * Used only by applyState state 0 when flagA is false, in place of the default backgrounds for
	 * keyButton0 to keyButton10.
	 */
	public Drawable altBackgroundL;

	public Drawable altBackgroundM;

	public Drawable altBackgroundN;

	public Drawable altBackgroundO;

	public Drawable altBackgroundP;

	public Drawable altBackgroundQ;

	public Drawable altBackgroundR;

	public Drawable altBackgroundS;

	public Drawable altBackgroundT;

	public Drawable altBackgroundU;

	public Drawable altBackgroundV;

	/**
	 * Texts applyState puts on labelToggle: normalLabel in state 0, fullLabel in states 1, 2, 3, 7
	 * and 8, altLabel in states 4, 5 and 6, shortLabel in state 9 and disabledLabel in states 10
	 * and 11.
	 */
	public CharSequence fullLabel;

	public CharSequence shortLabel;

	public CharSequence disabledLabel;

	public CharSequence altLabel;

	public CharSequence normalLabel;

	/**
	 * Results of pickLabel; defaultLabel is the fallback when neither loopMode nor loopStart
	 * matches a listed case.
	 */
	public CharSequence defaultLabel;

	public CharSequence optionLabelA;

	public CharSequence optionLabelB;

	public CharSequence optionLabel2;

	public CharSequence optionLabel3;

	public CharSequence optionLabel4;

	public CharSequence optionLabel1A;

	public CharSequence optionLabel1B;

	public CharSequence optionLabel5;

	/**
	 * Calls applyState with the fields as they are when it runs, not when it was posted, so
	 * several setState calls made before it runs each end up applying the latest values.
	 */
	public Runnable stateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			applyState(state, flagA, flagB);
		}
	};

	/**
	 * Copies highlighted into labelToggle's checked state on the UI thread; posted only by
	 * setHighlighted.
	 */
	public Runnable highlightRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			labelToggle.setChecked(highlighted);
		}
	};

	public Runnable toggleRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (showingValue)
			{
				// Only indices 0 and 1 set text; any other index keeps whatever valueView last
				// showed, though the two views are still swapped below.
				switch(valueIndex) {
					case 0:
						valueView.setText(normalValueText);
						break;

					case 1:
						valueView.setText(altValueText);
						break;
				}

				normalView.setVisibility(View.GONE);
				editView.setVisibility(View.VISIBLE);
			}
			else
			{
				normalView.setVisibility(View.VISIBLE);
				editView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Copies the thirteen display strings held in fields into their text views, reading whatever
	 * updateFromSample last left there at the moment it runs.
	 */
	public Runnable labelsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			sampleNameText.setText(sampleName);
			channelText.setText(channelLabel);
			percentText.setText(percentLabel);
			ctsText.setText(ctsLabel);
			semitoneText.setText(semitoneLabel);
			levelText1.setText(levelLabel1);
			levelText2.setText(levelLabel2);
			levelText3.setText(levelLabel3);

			valueText1.setText(valueLabel1);
			valueText2.setText(valueLabel2);
			valueText3.setText(valueLabel3);
			valueText4.setText(valueLabel4);
			valueText5.setText(valueLabel5);
		}
	};

	/**
	 * For modes 4, 5 and 6 it overwrites levelText1, levelText2 or levelText3 with a prompt whose
	 * words are joined by a hair space (U+200A). Other modes change nothing, so a level text gets
	 * its value back only when labelsRunnable runs again.
	 */
	public Runnable modeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			switch(mode)
			{
				case 4:
					levelText1.setText("Press\u200AKey");
					break;

				case 5:
					levelText2.setText("Press\u200AKey");
					break;

				case 6:
					levelText3.setText("Press\u200AKey");
					break;
			}
		}
	};

	/**
	 * Only index is set here; all view, drawable and label fields stay null until they are
	 * assigned from outside.
	 */
	public PadControlPanel(int index)
	{
		this.index = index;
	}

	/**
	 * Turns a zero-based slot into a one-based label with a hair space after the S, so slot 0
	 * gives S, hair space, 1, and slot 15 gives S, hair space, 16; updateFromSample appends a
	 * colon.
	 */
	public static String slotLabel(int slot)
	{
		return "S\u200A" + (slot + 1);
	}

	/**
	 * Reposts labelsRunnable without recomputing anything, so it only redraws the strings from the
	 * last updateFromSample.
	 */
	public void refreshLabels()
	{
		sampleNameText.post(labelsRunnable);
	}

	/**
	 * Clears showingValue before posting, so toggleRunnable sees false and brings normalView back.
	 */
	public void showNormalValue()
	{
		showingValue = false;
		normalView.post(toggleRunnable);
	}

	/**
	 * Maps loop settings to an option label. loopMode 1 splits on loopStart: 1 gives optionLabel1B
	 * and any other value gives optionLabel1A. Modes 2 to 5 each have a fixed label. Any other
	 * mode, including 0 and negatives, falls through to a loopStart switch where 0 gives
	 * optionLabelA, 1 gives optionLabelB and other values give defaultLabel. For example,
	 * pickLabel(0, 2) returns defaultLabel and pickLabel(1, 0) returns optionLabel1A.
	 */
	public CharSequence pickLabel(int loopMode, int loopStart)
	{
		switch(loopMode)
		{
			case 1:
				switch(loopStart)
				{
					case 1:
						return optionLabel1B;

					default:
						return optionLabel1A;
				}

			case 2:
				return optionLabel2;

			case 3:
				return optionLabel3;

			case 4:
				return optionLabel4;

			case 5:
				return optionLabel5;

			default:
				switch(loopStart)
				{
					case 0:
						return optionLabelA;
					case 1:
						return optionLabelB;
					default:
						return defaultLabel;
				}
		}
	}

	/**
	 * The parameter shadows the index field: it is stored only in valueIndex, and the field index
	 * used for ellipsizing is left unchanged.
	 */
	public void showValue(int index)
	{
		showingValue = true;
		valueIndex = index;
		normalView.post(toggleRunnable);
	}

	/**
	 * States 0, 1, 2, 3, 7, 8, 10 and 11 force the value to false. These are exactly the states in
	 * which applyState calls setForceNormalButton(true), so only states 4, 5, 6, 9 and values
	 * outside 0 to 11 keep a requested true. The check uses the state at call time, and setState
	 * does not revisit highlighted.
	 */
	public void setHighlighted(boolean value)
	{
		switch(state)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 7:
			case 8:
			case 10:
			case 11:
				value = false;
				break;
		}

		// Posting only on a change keeps redundant updates off the queue; repeating a call with
		// the same value does nothing.
		if (value != highlighted)
		{
			highlighted = value;
			labelToggle.post(highlightRunnable);
		}
	}

	/**
	 * Unlike the posting setters, this changes topButtonC and bottomButtonA directly on the
	 * calling thread; applyState calls it from inside stateRunnable.
	 */
	public void setSecondRowEnabled(boolean value)
	{
		if (value != secondRowEnabled)
		{
			secondRowEnabled = value;
			topButtonC.setEnabled(value);
			bottomButtonA.setEnabled(value);
		}
	}

	/**
	 * Stores the mode and posts modeRunnable through levelText1; the mode is read only when the
	 * Runnable runs, so a later setMode made before then wins.
	 */
	public void setMode(int value)
	{
		mode = value;
		levelText1.post(modeRunnable);
	}

	/**
	 * Enables or disables all eleven key buttons together, also on the calling thread; applyState
	 * reaches it only in state 0, passing flagA.
	 */
	public void setKeyButtonsEnabled(boolean value)
	{
		if (value != keyButtonsEnabled)
		{
			keyButtonsEnabled = value;
			keyButton0.setEnabled(value);
			keyButton1.setEnabled(value);
			keyButton2.setEnabled(value);
			keyButton3.setEnabled(value);
			keyButton4.setEnabled(value);
			keyButton5.setEnabled(value);
			keyButton6.setEnabled(value);
			keyButton7.setEnabled(value);
			keyButton8.setEnabled(value);
			keyButton9.setEnabled(value);
			keyButton10.setEnabled(value);
		}
	}

	/**
	 * Pairs topButtonB with bottomButtonB; state 9 turns this row off while leaving the second row
	 * on.
	 */
	public void setFirstRowEnabled(boolean value)
	{
		if (value != firstRowEnabled)
		{
			firstRowEnabled = value;
			topButtonB.setEnabled(value);
			bottomButtonB.setEnabled(value);
		}
	}

	/**
	 * The parameters shadow the fields, hence this.flagA and this.flagB. All three values are
	 * stored before the post so that stateRunnable, which reads the fields, sees the new values.
	 */
	public void setState(int value, boolean flagA, boolean flagB)
	{
		state = value;
		this.flagA = flagA;
		this.flagB = flagB;

		mainButton.post(stateRunnable);
	}

	/**
	 * Each handled state sets every key button's background and turns on virtual-on for exactly
	 * one of mainButton and keyButton0 to keyButton10. It also sets both rows' enablement and
	 * restyles labelToggle. State 0 marks mainButton, and state n from 1 to 11 marks keyButton(n -
	 * 1), giving it its selected, pressed or altHeader background. The parameters shadow the
	 * fields, and any other value leaves every view unchanged.
	 */
	public void applyState(int state, boolean flagA, boolean flagB)
	{
		switch(state)
		{
			// Only state 0 uses the flags: flagA picks default or alt key backgrounds and also
			// decides whether the key buttons are enabled, and flagB switches both button rows on
			// or off together.
			case 0:
				mainButton.setBackground(mainBackground);
				if (flagA)
				{
					keyButton0.setBackground(defaultBackgroundL);
					keyButton1.setBackground(defaultBackgroundM);
					keyButton2.setBackground(defaultBackgroundN);
					keyButton3.setBackground(defaultBackgroundO);
					keyButton4.setBackground(defaultBackgroundP);
					keyButton5.setBackground(defaultBackgroundQ);
					keyButton6.setBackground(defaultBackgroundR);
					keyButton7.setBackground(defaultBackgroundS);
					keyButton8.setBackground(defaultBackgroundT);
					keyButton9.setBackground(defaultBackgroundU);
					keyButton10.setBackground(defaultBackgroundV);
				}
				else
				{
					keyButton0.setBackground(altBackgroundL);
					keyButton1.setBackground(altBackgroundM);
					keyButton2.setBackground(altBackgroundN);
					keyButton3.setBackground(altBackgroundO);
					keyButton4.setBackground(altBackgroundP);
					keyButton5.setBackground(altBackgroundQ);
					keyButton6.setBackground(altBackgroundR);
					keyButton7.setBackground(altBackgroundS);
					keyButton8.setBackground(altBackgroundT);
					keyButton9.setBackground(altBackgroundU);
					keyButton10.setBackground(altBackgroundV);
				}
				mainButton.setVirtualOn(true);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				// Key enablement changes only here. States 1 to 11 keep whatever it was last set
				// to, so leaving state 0 with flagA false keeps the keys disabled.
				setKeyButtonsEnabled(flagA);
				if (flagB)
				{
					setFirstRowEnabled(true);
					setSecondRowEnabled(true);
				}
				else
				{
					setFirstRowEnabled(false);
					setSecondRowEnabled(false);
				}
				// labelToggle gets two lines in states 0, 9, 10 and 11 and one line in all the
				// others.
				labelToggle.setMaxLines(2);
				labelToggle.setText(normalLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			// keyButton0 takes altHeaderBackground here, rather than the selected or pressed
			// background that keyButton1 to keyButton10 take in states 2 to 11.
			case 1:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(altHeaderBackground);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(true);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(fullLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			// States 2 and 3 mark keyButton1 and keyButton2 with selected backgrounds; apart from
			// that they match state 1.
			case 2:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(selectedBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(true);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(fullLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			case 3:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(selectedBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(true);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(fullLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			// States 4, 5 and 6 mark keyButton3 to keyButton5 with pressed backgrounds and give
			// labelToggle altLabel on inactiveTextBackground with setForceNormalButton(false).
			case 4:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(pressedBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(true);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(altLabel);
				labelToggle.setBackground(inactiveTextBackground);
				labelToggle.setForceNormalButton(false);
				break;

			case 5:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(pressedBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(true);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(altLabel);
				labelToggle.setBackground(inactiveTextBackground);
				labelToggle.setForceNormalButton(false);
				break;

			case 6:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(pressedBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(true);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(altLabel);
				labelToggle.setBackground(inactiveTextBackground);
				labelToggle.setForceNormalButton(false);
				break;

			// States 7 and 8 mark keyButton6 and keyButton7 and style labelToggle the same way as
			// states 1 to 3.
			case 7:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(pressedBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(true);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(fullLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			case 8:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(pressedBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(true);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(true);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(1);
				labelToggle.setText(fullLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			// State 9 is the only state that disables the first row while leaving the second row
			// enabled; it shows shortLabel on two lines with inactiveTextBackground.
			case 9:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(pressedBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(true);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(false);
				setSecondRowEnabled(true);
				labelToggle.setMaxLines(2);
				labelToggle.setText(shortLabel);
				labelToggle.setBackground(inactiveTextBackground);
				labelToggle.setForceNormalButton(false);
				break;

			// States 10 and 11 disable both rows and show disabledLabel on two lines; they differ
			// only in which key is marked.
			case 10:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(pressedBackgroundU);
				keyButton10.setBackground(defaultBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(true);
				keyButton10.setVirtualOn(false);
				setFirstRowEnabled(false);
				setSecondRowEnabled(false);
				labelToggle.setMaxLines(2);
				labelToggle.setText(disabledLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;

			case 11:
				mainButton.setBackground(headerBackground);
				keyButton0.setBackground(defaultBackgroundL);
				keyButton1.setBackground(defaultBackgroundM);
				keyButton2.setBackground(defaultBackgroundN);
				keyButton3.setBackground(defaultBackgroundO);
				keyButton4.setBackground(defaultBackgroundP);
				keyButton5.setBackground(defaultBackgroundQ);
				keyButton6.setBackground(defaultBackgroundR);
				keyButton7.setBackground(defaultBackgroundS);
				keyButton8.setBackground(defaultBackgroundT);
				keyButton9.setBackground(defaultBackgroundU);
				keyButton10.setBackground(pressedBackgroundV);
				mainButton.setVirtualOn(false);
				keyButton0.setVirtualOn(false);
				keyButton1.setVirtualOn(false);
				keyButton2.setVirtualOn(false);
				keyButton3.setVirtualOn(false);
				keyButton4.setVirtualOn(false);
				keyButton5.setVirtualOn(false);
				keyButton6.setVirtualOn(false);
				keyButton7.setVirtualOn(false);
				keyButton8.setVirtualOn(false);
				keyButton9.setVirtualOn(false);
				keyButton10.setVirtualOn(true);
				setFirstRowEnabled(false);
				setSecondRowEnabled(false);
				labelToggle.setMaxLines(2);
				labelToggle.setText(disabledLabel);
				labelToggle.setBackground(activeTextBackground);
				labelToggle.setForceNormalButton(true);
				break;
		}
	}

	/**
	 * Builds every display string from the sample on the calling thread, then posts labelsRunnable
	 * once to push them to the views; channelLabel is set even when sample is null.
	 */
	public void updateFromSample(ViewStateHolder sample, int slot)
	{
		channelLabel = slotLabel(slot) + ":";

		// A null sample fills every other label with a dash and puts a placeholder in place of the
		// name.
		if (sample == null)
		{
			sampleName = "<no sample>";
			percentLabel = "-";
			ctsLabel = "-";
			semitoneLabel = "-";
			levelLabel1 = "-";
			levelLabel2 = "-";
			levelLabel3 = "-";
			valueLabel1 = "-";
			valueLabel2 = "-";
			valueLabel3 = "-";
			valueLabel4 = "-";
			valueLabel5 = "-";
		}
		else
		{
			// A null activeSource only changes the name to a dash, but sample.state is
			// dereferenced without a check, so it must not be null.
			SampleEntry sampleEntry = sample.activeSource;
			String sampleName = sampleEntry != null ? sampleEntry.sampleName : "-";
			EnvelopeSettings envelopeSettings = sample.state;
			// The local sampleName shadows the field, hence this.sampleName.
			this.sampleName = TextUtils2.ellipsize(sampleName, index, "..");
			int velocityOffset = envelopeSettings.velocityOffset;
			// Positive offsets are added to 100 directly. Zero and negative offsets are added to
			// 100, halved with integer division, then shifted up by 50. So 20 gives 120%, 0 gives
			// 100%, -40 gives 60 / 2 + 50 = 80% and -41 gives 59 / 2 + 50 = 79%.
			percentLabel = velocityOffset > 0 ? String.valueOf((velocityOffset + 100)) + "%" : String.valueOf((velocityOffset + 100) / 2 + 50) + "%";
			byte releaseLevel = envelopeSettings.releaseLevel;
			// Positive values get an explicit plus sign and the rest print as they are, with a
			// hair space before cts: 5 gives +5 cts, 0 gives 0 cts and -3 gives -3 cts.
			ctsLabel = releaseLevel > 0 ? "+" + String.valueOf(releaseLevel) + "\u200Acts" : String.valueOf((int)releaseLevel) + "\u200Acts";
			byte sustainRate = envelopeSettings.sustainRate;
			// Same sign rule with no unit: 7 gives +7 and -7 gives -7; concatenating the byte with
			// a string prints its number.
			semitoneLabel = sustainRate > 0 ? "+" + sustainRate : String.valueOf(sustainRate);
			// Each level label pairs the text from Defaults.formatMidiValue with the raw number in
			// parentheses, separated by a thin space (U+2009).
			levelLabel1 = Defaults.formatMidiValue(envelopeSettings.decayTime) + "\u2009(" + String.valueOf(envelopeSettings.decayTime) + ")";
			levelLabel2 = Defaults.formatMidiValue(envelopeSettings.pitchOffset) + "\u2009(" + String.valueOf(envelopeSettings.pitchOffset) + ")";
			levelLabel3 = Defaults.formatMidiValue(envelopeSettings.maxLevel) + "\u2009(" + String.valueOf(envelopeSettings.maxLevel) + ")";

			valueLabel1 = String.valueOf(envelopeSettings.minLevel);
			valueLabel2 = String.valueOf(envelopeSettings.levelScale);
			// pickLabel returns a CharSequence, which is why valueLabel3 is typed CharSequence
			// while its neighbours are String.
			valueLabel3 = pickLabel(envelopeSettings.loopMode, envelopeSettings.loopStart);
			// Both bounds are cast to int before formatting, so any fractional part is dropped
			// rather than printed.
			valueLabel4 = String.valueOf((int)envelopeSettings.getMinValue());
			valueLabel5 = String.valueOf((int)envelopeSettings.getMaxValue());
		}

		// A single post after all the fields are written, so labelsRunnable sees the complete set
		// of strings from this call.
		sampleNameText.post(labelsRunnable);
	}
}
