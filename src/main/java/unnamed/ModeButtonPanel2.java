/*
 * Drives the look of a panel of custom buttons. Each schedule* method stores the requested value
 * in a pending field and posts a runnable with View.post, so the change runs on the UI thread.
 * When the runnable runs, it applies whatever pending value is current then. The drawables and
 * label texts are public fields that are never assigned in this class, so they must be set before
 * any apply runs. A value with no case in an apply switch leaves the views unchanged.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class ModeButtonPanel2 extends BasePanel
{
    public CustomButton labelView;
    public CustomButton stepButton;
    public DynamicTextView valueText2;
    public CustomButton dotsButton;
    public DynamicTextView valueText1;
    public DynamicTextView valueText3;
    public CustomToggleButton toggleButton;
    public CustomButton mode3Button;
    public CustomButton mode4Button;
    public CustomButton mode5Button;
    public Drawable mode3OffBackground;
    public Drawable mode3OnBackground;
    public Drawable mode4OffBackground;
    public Drawable mode4OnBackground;
    public Drawable mode5OffBackground;
    public Drawable mode5OnBackground;
    public Drawable backgroundStep0;
    public Drawable backgroundStep1;
    public Drawable backgroundStep2;
    public CharSequence labelStep17;
    public CharSequence labelStep12;
    public CharSequence labelStep11;
    public CharSequence labelStep10;
    public CharSequence labelStep22;
    public CharSequence labelStep21;
    public CharSequence labelStep20;
    public CharSequence labelStep18;
    public CharSequence labelStep16;
    public CharSequence labelStep15;
    public CharSequence labelStep14;
    public CharSequence labelStep13;
    public CharSequence labelStep9;
    public CharSequence labelStep8;
    public CharSequence labelStep7;
    public CharSequence labelStep6;
    public CharSequence labelStep19;
    public CharSequence dotsLabel2;
    public CharSequence dotsLabel1;
    public CharSequence dotsLabel0;
    public CharSequence labelStep2;
    public CharSequence labelStep4;
    public CharSequence labelStep5;
    public CharSequence labelStep1;
    public CharSequence labelStep3;

    /**
     * The runnables read these fields when they run. Several schedule calls before a run all post,
     * but each run applies the latest value.
     */
    public int pendingBackground;
    /**
     * Starts false, so a first scheduleChecked(false) posts nothing.
     */
    public boolean pendingChecked;
    public int pendingText;
    public int pendingLabel;
    public int pendingState;

    /**
     * Each runnable is a single reused instance; posting it again while it is queued adds another
     * run.
     */
    public Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run()
        {
            applyBackground(pendingBackground);
        }
    };
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run()
        {
            toggleButton.setChecked(pendingChecked);
        }
    };
    public Runnable textStyleRunnable = new Runnable() {
        @Override
        public void run()
        {
            applyTextStyle(pendingText);
        }
    };
    public Runnable labelRunnable = new Runnable() {
        @Override
        public void run()
        {
            applyLabel(pendingLabel);
        }
    };
    public Runnable stateRunnable = new Runnable() {
        @Override
        public void run()
        {
            applyState(pendingState);
        }
    };

    /**
     * Posts on every call, even when the value has not changed.
     */
    public void scheduleBackground(int p2)
    {
        pendingBackground = p2;
        stepButton.post(backgroundRunnable);
    }

    /**
     * 0, 1 and 2 select backgroundStep0 to backgroundStep2; other values leave the background as
     * it is.
     */
    public void applyBackground(int p2)
    {
        switch (p2) {
            case 0:
                stepButton.setBackground(backgroundStep0);
                break;
            case 1:
                stepButton.setBackground(backgroundStep1);
                break;
            case 2:
                stepButton.setBackground(backgroundStep2);
                break;
        }
    }

    /**
     * Compares against the last requested value, not the toggle's current checked state, so
     * repeating a request is skipped even if the button has changed since.
     */
    public void scheduleChecked(boolean p2)
    {
        if (p2 != pendingChecked)
        {
            pendingChecked = p2;
            toggleButton.post(checkRunnable);
        }
    }

    public void scheduleTextStyle(int p2)
    {
        pendingText = p2;
        dotsButton.post(textStyleRunnable);
    }

    /**
     * Only style 1 allows two lines of text; styles 0 and 2 use one line.
     */
    public void applyTextStyle(int p2)
    {
        switch (p2) {
            case 0:
                dotsButton.setMaxLines(1);
                dotsButton.setText(dotsLabel0);
                break;
            case 1:
                dotsButton.setMaxLines(2);
                dotsButton.setText(dotsLabel1);
                break;
            case 2:
                dotsButton.setMaxLines(1);
                dotsButton.setText(dotsLabel2);
                break;
        }
    }

    /**
     * Labels 1 to 22 are supported. Labels 3 and 4 are limited to one line and the rest to two; 0
     * or any other value changes nothing.
     */
    public void applyLabel(int p2)
    {
        switch (p2) {
            case 1:
                labelView.setText(labelStep1);
                labelView.setMaxLines(2);
                break;
            case 2:
                labelView.setText(labelStep2);
                labelView.setMaxLines(2);
                break;
            case 3:
                labelView.setText(labelStep3);
                labelView.setMaxLines(1);
                break;
            case 4:
                labelView.setText(labelStep4);
                labelView.setMaxLines(1);
                break;
            case 5:
                labelView.setText(labelStep5);
                labelView.setMaxLines(2);
                break;
            case 6:
                labelView.setText(labelStep6);
                labelView.setMaxLines(2);
                break;
            case 7:
                labelView.setText(labelStep7);
                labelView.setMaxLines(2);
                break;
            case 8:
                labelView.setText(labelStep8);
                labelView.setMaxLines(2);
                break;
            case 9:
                labelView.setText(labelStep9);
                labelView.setMaxLines(2);
                break;
            case 10:
                labelView.setText(labelStep10);
                labelView.setMaxLines(2);
                break;
            case 11:
                labelView.setText(labelStep11);
                labelView.setMaxLines(2);
                break;
            case 12:
                labelView.setText(labelStep12);
                labelView.setMaxLines(2);
                break;
            case 13:
                labelView.setText(labelStep13);
                labelView.setMaxLines(2);
                break;
            case 14:
                labelView.setText(labelStep14);
                labelView.setMaxLines(2);
                break;
            case 15:
                labelView.setText(labelStep15);
                labelView.setMaxLines(2);
                break;
            case 16:
                labelView.setText(labelStep16);
                labelView.setMaxLines(2);
                break;
            case 17:
                labelView.setText(labelStep17);
                labelView.setMaxLines(2);
                break;
            case 18:
                labelView.setText(labelStep18);
                labelView.setMaxLines(2);
                break;
            case 19:
                labelView.setText(labelStep19);
                labelView.setMaxLines(2);
                break;
            case 20:
                labelView.setText(labelStep20);
                labelView.setMaxLines(2);
                break;
            case 21:
                labelView.setText(labelStep21);
                labelView.setMaxLines(2);
                break;
            case 22:
                labelView.setText(labelStep22);
                labelView.setMaxLines(2);
                break;
            default:
                break;
        }
    }

    public void scheduleLabel(int p2)
    {
        pendingLabel = p2;
        labelView.post(labelRunnable);
    }

    /**
     * Posts through mode3Button, although applyState updates all three mode buttons.
     */
    public void scheduleState(int p2)
    {
        pendingState = p2;
        mode3Button.post(stateRunnable);
    }

    /**
     * States 3, 4 and 5 each turn exactly one button on and the other two off. Background and
     * virtualOn are set together so they stay consistent; any other value keeps the previous
     * state.
     */
    public void applyState(int p2)
    {
        switch (p2) {
            case 3:
                mode3Button.setBackground(mode3OnBackground);
                mode4Button.setBackground(mode4OffBackground);
                mode5Button.setBackground(mode5OffBackground);
                mode3Button.setVirtualOn(true);
                mode4Button.setVirtualOn(false);
                mode5Button.setVirtualOn(false);
                break;
            case 4:
                mode3Button.setBackground(mode3OffBackground);
                mode4Button.setBackground(mode4OnBackground);
                mode5Button.setBackground(mode5OffBackground);
                mode3Button.setVirtualOn(false);
                mode4Button.setVirtualOn(true);
                mode5Button.setVirtualOn(false);
                break;
            case 5:
                mode3Button.setBackground(mode3OffBackground);
                mode4Button.setBackground(mode4OffBackground);
                mode5Button.setBackground(mode5OnBackground);
                mode3Button.setVirtualOn(false);
                mode4Button.setVirtualOn(false);
                mode5Button.setVirtualOn(true);
                break;
            default:
                break;
        }
    }
}
