/*
 * Drives a row of widgets whose highlighted choice is set from outside: a toggle, a set of seven
 * buttons and a set of five buttons. Each of the three setters stores the requested value in a
 * field and posts a Runnable through one of the widgets. The Runnable reads that field when it
 * runs, not when it was posted, so several calls before it runs all end in the last value.
 * applyState and applySelection do the actual work, giving each button either its default or its
 * active drawable together with a matching setVirtualOn flag. A value with no case leaves every
 * button as it was.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class ButtonGroupPanel extends BaseRow {
    public CustomButton modTypeButton1;
    public CustomButton modTypeButton2;
    public CustomButton modTypeButton3;
    public CustomButton modTypeButton4;
    public CustomButton modTypeButton5;
    public CustomButton modTypeButton6;
    public CustomButton modTypeButton7;
    public Drawable modTypeOffDrawable1;
    public Drawable modTypeOffDrawable2;
    public Drawable modTypeOffDrawable3;
    public Drawable modTypeOffDrawable4;
    public Drawable modTypeOffDrawable5;
    public Drawable modTypeOffDrawable6;
    public Drawable modTypeOffDrawable7;
    public Drawable modTypeOnDrawable1;
    public Drawable modTypeOnDrawable2;
    public Drawable modTypeOnDrawable3;
    public Drawable modTypeOnDrawable4;
    public Drawable modTypeOnDrawable5;
    public Drawable modTypeOnDrawable6;
    public Drawable modTypeOnDrawable7;
    public DynamicTextView modTypeText;
    public DynamicTextView noiseText;
    public CustomToggleButton noiseToggle;
    public CustomButton octaveShiftButton1;
    public CustomButton octaveShiftButton2;
    public CustomButton octaveShiftButton3;
    public CustomButton octaveShiftButton4;
    public CustomButton octaveShiftButton5;
    public Drawable octaveShiftOffDrawable1;
    public Drawable octaveShiftOffDrawable2;
    public Drawable octaveShiftOffDrawable3;
    public Drawable octaveShiftOffDrawable4;
    public Drawable octaveShiftOffDrawable5;
    public Drawable octaveShiftOnDrawable1;
    public Drawable octaveShiftOnDrawable2;
    public Drawable octaveShiftOnDrawable3;
    public Drawable octaveShiftOnDrawable4;
    public Drawable octaveShiftOnDrawable5;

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
    /**
     * Last value passed to setChecked. checkedUpdater copies it to toggleButton, and setChecked
     * compares against it to skip repeats. It starts false, so a first call with false posts
     * nothing.
     */
    public boolean checked;
    /**
     * Mode that valueUpdater reads at run time, so a later setState overwrites a mode that has not
     * been applied yet.
     */
    public int pendingState;
    /**
     * Selection that selectionUpdater reads at run time, with the same last-value-wins rule as
     * pendingState.
     */
    public int pendingSelection;

    /**
     * One instance serves every setState call; if it is posted twice before it runs, it applies
     * the latest pendingState both times.
     */
    public Runnable valueUpdater = new Runnable() {
        public void run() {
            applyState(pendingState);
        }
    };

    /**
     * Posted only by setChecked, and only when the value actually changed.
     */
    public Runnable checkedUpdater = new Runnable() {
        public void run() {
            toggleButton.setChecked(checked);
        }
    };

    /**
     * One instance serves every setSelection call and always applies the current pendingSelection.
     */
    public Runnable selectionUpdater = new Runnable() {
        public void run() {
            applySelection(pendingSelection);
        }
    };

    /**
     * checked is updated at once, but the toggle changes only when the posted checkedUpdater runs,
     * so reading toggleButton right after this call may still show the old state.
     */
    public void setChecked(boolean on) {
        if (on != checked) {
            checked = on;
            toggleButton.post(checkedUpdater);
        }
    }

    /**
     * Posts through firstButton. The mode is range-checked only by applyState's switch, which
     * ignores anything outside -1..6.
     */
    public void setState(int index) {
        pendingState = index;
        firstButton.post(valueUpdater);
    }

    // -1 clears all highlights; 0..6 highlight exactly one of the seven buttons
    public void applyState(int mode) {
        // Modes do not run left to right. 0 lights the fourth button, 1 the fifth, 2 the sixth, 3
        // the third, 4 the second, 5 the first and 6 the seventh. Each case rewrites all seven
        // backgrounds and all seven virtual-on flags, so a valid mode leaves no earlier highlight
        // behind.
        switch (mode) {
            case -1:
                firstButton.setBackground(firstDefault);
                secondButton.setBackground(secondDefault);
                thirdButton.setBackground(thirdDefault);
                fourthButton.setBackground(fourthDefault);
                fifthButton.setBackground(fifthDefault);
                sixthButton.setBackground(sixthDefault);
                seventhButton.setBackground(seventhDefault);

                // The virtual-on flags are cleared along with the drawables so the two stay in
                // step.
                firstButton.setVirtualOn(false);
                secondButton.setVirtualOn(false);
                thirdButton.setVirtualOn(false);
                fourthButton.setVirtualOn(false);
                fifthButton.setVirtualOn(false);
                sixthButton.setVirtualOn(false);
                seventhButton.setVirtualOn(false);
                break;

            // Mode 0 picks the fourth button, the middle one of the seven.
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

            // Mode 1 is one step right of mode 0, on the fifth button.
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

            // Mode 2 moves two steps right of the middle, to the sixth button.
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

            // Modes 3, 4 and 5 walk left from the middle: third, then second, then first button.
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

            // Mode 4 lights the second button.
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

            // Mode 5 lights the first button, the leftmost.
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

            // Mode 6 lights the seventh button, the rightmost, which modes 0 to 2 stop short of.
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
     * Posts through centerButton. As with setState, a burst of calls applies only the last
     * selection.
     */
    public void setSelection(int selection) {
        pendingSelection = selection;
        centerButton.post(selectionUpdater);
    }

    // 254 and 255 are handled like -2 and -1
    public void applySelection(int selection) {
        // Selections map left to right: -2 is leftButton, -1 is leftMidButton, 0 is centerButton,
        // 1 is rightMidButton and 2 is rightButton. Any other value, such as 3 or -3, leaves all
        // five buttons untouched.
        switch (selection) {
            case -2:
            // As a byte, 254 has the same bits as -2: (byte) 254 == -2.
            case 254:
                leftButton.setBackground(leftActive);
                leftMidButton.setBackground(leftMidDefault);
                centerButton.setBackground(centerDefault);
                rightMidButton.setBackground(rightMidDefault);
                rightButton.setBackground(rightDefault);

                // The flags follow the drawables, so only the button with the active drawable gets
                // true.
                leftButton.setVirtualOn(true);
                leftMidButton.setVirtualOn(false);
                centerButton.setVirtualOn(false);
                rightMidButton.setVirtualOn(false);
                rightButton.setVirtualOn(false);
                break;

            case -1:
            // Likewise (byte) 255 == -1.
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

            // Zero lights only the centre button.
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

            // One step right of centre.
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

            // Two steps right of centre, the far right button.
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
