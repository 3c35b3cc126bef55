package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * A toggle, a five-button row driven by applySelection and a seven-button row driven by
 * applyState. The set methods only record the value and post a runnable, so the views change when
 * the posted runnable runs on the UI thread.
 */
public class ButtonGroupPanel extends BaseRow {
    public CustomButton filterTypeButton1;
    public CustomButton filterTypeButton2;
    public CustomButton filterTypeButton3;
    public CustomButton filterTypeButton4;
    public CustomButton filterTypeButton5;
    public CustomButton filterTypeButton6;
    public CustomButton filterTypeButton7;
    public Drawable filterTypeOffDrawable1;
    public Drawable filterTypeOffDrawable2;
    public Drawable filterTypeOffDrawable3;
    public Drawable filterTypeOffDrawable4;
    public Drawable filterTypeOffDrawable5;
    public Drawable filterTypeOffDrawable6;
    public Drawable filterTypeOffDrawable7;
    public Drawable filterTypeOnDrawable1;
    public Drawable filterTypeOnDrawable2;
    public Drawable filterTypeOnDrawable3;
    public Drawable filterTypeOnDrawable4;
    public Drawable filterTypeOnDrawable5;
    public Drawable filterTypeOnDrawable6;
    public Drawable filterTypeOnDrawable7;
    public DynamicTextView filterTypeText;
    public DynamicTextView noiseText;
    public CustomToggleButton noiseToggle;
    public CustomButton noiseTypeButton1;
    public CustomButton noiseTypeButton2;
    public CustomButton noiseTypeButton3;
    public CustomButton noiseTypeButton4;
    public CustomButton noiseTypeButton5;
    public Drawable noiseTypeOffDrawable1;
    public Drawable noiseTypeOffDrawable2;
    public Drawable noiseTypeOffDrawable3;
    public Drawable noiseTypeOffDrawable4;
    public Drawable noiseTypeOffDrawable5;
    public Drawable noiseTypeOnDrawable1;
    public Drawable noiseTypeOnDrawable2;
    public Drawable noiseTypeOnDrawable3;
    public Drawable noiseTypeOnDrawable4;
    public Drawable noiseTypeOnDrawable5;

    public DynamicTextView titleView;
    public DynamicTextView valueView;
    public CustomToggleButton toggleButton;
    public CustomButton leftButton;
    public CustomButton leftMidButton;
    public CustomButton centerButton;
    public CustomButton rightMidButton;
    public CustomButton rightButton;
    public CustomButton firstButton;
    public CustomButton secondButton;
    public CustomButton thirdButton;
    public CustomButton fourthButton;
    public CustomButton fifthButton;
    public CustomButton sixthButton;
    public CustomButton seventhButton;
    public Drawable leftDefault;
    public Drawable leftMidDefault;
    public Drawable centerDefault;
    public Drawable rightMidDefault;
    public Drawable rightDefault;
    public Drawable leftActive;
    public Drawable leftMidActive;
    public Drawable centerActive;
    public Drawable rightMidActive;
    public Drawable rightActive;
    public Drawable firstDefault;
    public Drawable secondDefault;
    public Drawable thirdDefault;
    public Drawable fourthDefault;
    public Drawable fifthDefault;
    public Drawable sixthDefault;
    public Drawable seventhDefault;
    public Drawable firstPressed;
    public Drawable secondPressed;
    public Drawable thirdPressed;
    public Drawable fourthPressed;
    public Drawable fifthPressed;
    public Drawable sixthPressed;
    public Drawable seventhPressed;
    public boolean checked;
    public int pendingState;
    public int pendingSelection;

    /**
     * Reads pendingState when it runs, not when posted, so the latest value wins if several calls
     * land before it runs.
     */
    public Runnable valueUpdater = new Runnable() {
        public void run() {
            applyState(pendingState);
        }
    };

    /**
     * Reads checked at run time, so it applies the value current then.
     */
    public Runnable checkedUpdater = new Runnable() {
        public void run() {
            toggleButton.setChecked(checked);
        }
    };

    /**
     * Reads pendingSelection at run time, so the latest value wins if several calls land before it
     * runs.
     */
    public Runnable selectionUpdater = new Runnable() {
        public void run() {
            applySelection(pendingSelection);
        }
    };

    /**
     * checked is updated at once, so repeated calls with the same value post nothing.
     */
    public void setChecked(boolean on) {
        if (on != checked) {
            checked = on;
            toggleButton.post(checkedUpdater);
        }
    }

    /**
     * Posts on every call, even for an unchanged index.
     */
    public void setState(int index) {
        pendingState = index;
        firstButton.post(valueUpdater);
    }

    // -1 clears all highlights; 0..6 highlight exactly one of the seven buttons
    public void applyState(int mode) {
        // The order is not positional: 0 fourth, 1 fifth, 2 sixth, 3 third, 4 second, 5 first, 6
        // seventh. Any other value leaves every button as it was.
        switch (mode) {
            case -1:
                // Each case sets both the drawable and the virtual-on flag of all seven buttons,
                // so the two stay in step.
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            case 0:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthPressed);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(true);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            case 1:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthPressed);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(true);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            case 2:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthPressed);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(true);
                seventhButton.setVirtualOn(false);
                break;

            case 3:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdPressed);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(true);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            case 4:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondPressed);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(true);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            case 5:
                firstButton.setBackground(firstPressed);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                firstButton.setVirtualOn(true);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            case 6:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhPressed);

                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(true);
                break;

        }
    }

    /**
     * Posts on every call, even for an unchanged selection.
     */
    public void setSelection(int selection) {
        pendingSelection = selection;
        centerButton.post(selectionUpdater);
    }

    // 254 and 255 are handled like -2 and -1
    public void applySelection(int selection) {
        // -2 left, -1 left-middle, 0 centre, 1 right-middle, 2 right. 254 and 255 are -2 and -1
        // read as unsigned 8-bit values. Other values change nothing.
        switch (selection) {
            case -2:
            case 254:
                // Each case sets both the drawable and the virtual-on flag of all five buttons, so
                // the two stay in step.
                leftButton.setBackground(leftActive);
                leftMidButton.setBackground(leftMidDefault);
                centerButton.setBackground(centerDefault);
                rightMidButton.setBackground(rightMidDefault);
                rightButton.setBackground(rightDefault);

                leftButton.setVirtualOn(true);
                leftMidButton.setVirtualOn(false);
                centerButton.setVirtualOn(false);
                rightMidButton.setVirtualOn(false);
                rightButton.setVirtualOn(false);
                break;

            case -1:
            case 255:
                leftButton.setBackground(leftDefault);
                leftMidButton.setBackground(leftMidActive);
                centerButton.setBackground(centerDefault);
                rightMidButton.setBackground(rightMidDefault);
                rightButton.setBackground(rightDefault);

                leftButton.setVirtualOn(false);
                leftMidButton.setVirtualOn(true);
                centerButton.setVirtualOn(false);
                rightMidButton.setVirtualOn(false);
                rightButton.setVirtualOn(false);
                break;

            case 0:
                leftButton.setBackground(leftDefault);
                leftMidButton.setBackground(leftMidDefault);
                centerButton.setBackground(centerActive);
                rightMidButton.setBackground(rightMidDefault);
                rightButton.setBackground(rightDefault);

                leftButton.setVirtualOn(false);
                leftMidButton.setVirtualOn(false);
                centerButton.setVirtualOn(true);
                rightMidButton.setVirtualOn(false);
                rightButton.setVirtualOn(false);
                break;

            case 1:
                leftButton.setBackground(leftDefault);
                leftMidButton.setBackground(leftMidDefault);
                centerButton.setBackground(centerDefault);
                rightMidButton.setBackground(rightMidActive);
                rightButton.setBackground(rightDefault);

                leftButton.setVirtualOn(false);
                leftMidButton.setVirtualOn(false);
                centerButton.setVirtualOn(false);
                rightMidButton.setVirtualOn(true);
                rightButton.setVirtualOn(false);
                break;

            case 2:
                leftButton.setBackground(leftDefault);
                leftMidButton.setBackground(leftMidDefault);
                centerButton.setBackground(centerDefault);
                rightMidButton.setBackground(rightMidDefault);
                rightButton.setBackground(rightActive);

                leftButton.setVirtualOn(false);
                leftMidButton.setVirtualOn(false);
                centerButton.setVirtualOn(false);
                rightMidButton.setVirtualOn(false);
                rightButton.setVirtualOn(true);
                break;

        }
    }
}
