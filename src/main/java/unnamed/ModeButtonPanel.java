/*
 * Holds the views and drawables of a panel with eight mode buttons, toggles, a label and three
 * swappable areas, and updates them by posting fixed Runnables to the views, which can be done
 * from any thread. Each setter stores the wanted value in a field and posts its Runnable, which
 * reads that field when it runs, so several calls before it runs end with the last value.
 * applyMode marks one of the eight buttons as selected, with its active background and virtual-on
 * state, and picks the default or the alternate label and key. The public view and drawable fields
 * must be assigned before any setter is called.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class ModeButtonPanel extends BasePanel {
    public DynamicTextView cutoffText;
    public CustomToggleButton dualToggle;
    public CustomToggleButton keyTrackToggle;
    public View modeArea1;
    public View modeArea2;
    public View modeArea3;
    public String modeLabel1;
    public String modeLabel2;
    public String modeLabel3;
    public String modeLabel4;
    public String modeLabel5;
    public DynamicTextView resonanceText;
    public CustomToggleButton trackToggle;
    public CustomButton typeButton1;
    public CustomButton typeButton2;
    public CustomButton typeButton3;
    public CustomButton typeButton4;
    public CustomButton typeButton5;
    public CustomButton typeButton6;
    public CustomButton typeButton7;
    public CustomButton typeButton8;
    public Drawable typeOffDrawable1;
    public Drawable typeOffDrawable2;
    public Drawable typeOffDrawable3;
    public Drawable typeOffDrawable4;
    public Drawable typeOffDrawable5;
    public Drawable typeOffDrawable6;
    public Drawable typeOffDrawable7;
    public Drawable typeOffDrawable8;
    public Drawable typeOnDrawable1;
    public Drawable typeOnDrawable2;
    public Drawable typeOnDrawable3;
    public Drawable typeOnDrawable4;
    public Drawable typeOnDrawable5;
    public Drawable typeOnDrawable6;
    public Drawable typeOnDrawable7;
    public Drawable typeOnDrawable8;

    /**
     * Also the view that visibilityRunnable is posted through.
     */
    public CustomToggleButton autoToggle;
    public DynamicTextView labelText;
    public CustomToggleButton toggleTwo;
    public CustomToggleButton toggleThree;
    public DynamicTextView secondaryLabel;
    /**
     * panelA and panelB are shown together and panelC is their alternative; visibilityRunnable
     * makes one side VISIBLE and the other GONE.
     */
    public View panelB;
    public View panelA;
    public View panelC;
    /**
     * Modes 1 to 4 select buttonFour down to buttonOne in reverse order, and modes 5 to 8 select
     * buttonFive to buttonEight.
     */
    public CustomButton buttonOne;
    public CustomButton buttonEight;
    public CustomButton buttonSeven;
    public CustomButton buttonSix;
    public CustomButton buttonFive;
    public CustomButton buttonFour;
    public CustomButton buttonThree;
    public CustomButton buttonTwo;

    // Backgrounds for the selected buttons
    public Drawable activeBgOne;
    public Drawable activeBgSix;
    public Drawable activeBgTwo;
    public Drawable activeBgThree;
    public Drawable activeBgFour;
    public Drawable activeBgFive;
    public Drawable activeBgSeven;
    public Drawable activeBgEight;

    // Backgrounds for the unselected buttons
    public Drawable defaultBgOne;
    public Drawable defaultBgFive;
    public Drawable defaultBgSix;
    public Drawable defaultBgSeven;
    public Drawable defaultBgEight;
    public Drawable defaultBgTwo;
    public Drawable defaultBgThree;
    public Drawable defaultBgFour;
    /**
     * Set by applyMode to altKey for modes 5 and 6 and to defaultKey for the other modes 0 to 8;
     * any other mode leaves it as it was.
     */
    public String currentKey;
    public String altKey;
    public String defaultKey;
    public String extraKey;
    /**
     * Shown in labelText together with altKey for modes 5 and 6; defaultLabel goes with
     * defaultKey.
     */
    public String altLabel;
    public String defaultLabel;

    /**
     * Posts only when the value changes, so repeating the same value does no view work.
     */
    public void setAutoChecked(boolean checked) {
        if (checked!=autoChecked) {
            autoChecked = checked;
            autoToggle.post(checkAutoRunnable);
        }
    }
    /**
     * The runnable reads this when it runs, not when it was posted.
     */
    public boolean autoChecked;

    /**
     * Same change-only rule as setAutoChecked, posted through toggleTwo.
     */
    public void setToggleTwoChecked(boolean checked) {
        if (checked!=toggleTwoChecked) {
            toggleTwoChecked = checked;
            toggleTwo.post(toggleTwoRunnable);
        }
    }
    public boolean toggleTwoChecked;
    public boolean toggleThreeChecked;

    /**
     * Same change-only rule, posted through toggleThree.
     */
    public void setToggleThreeChecked(boolean checked) {
        if (checked!=toggleThreeChecked) {
            toggleThreeChecked = checked;
            toggleThree.post(toggleThreeRunnable);
        }
    }
    public boolean altVisible;

    /**
     * Unlike the toggle setters, this posts every time, even when the value is unchanged.
     */
    public void setAltVisible(boolean visible) {
        altVisible = visible;
        autoToggle.post(visibilityRunnable);
    }
    /**
     * Only the latest request is kept; if requestMode runs twice before the post runs, both posted
     * runnables apply the last mode.
     */
    public int pendingMode;

    /**
     * Posted through buttonOne so applyMode runs on that view's thread.
     */
    public void requestMode(int mode) {
        pendingMode = mode;
        buttonOne.post(modeRunnable);
    }

    /**
     * Sets all eight backgrounds and virtual-on states in every handled case, so only one button
     * ends up selected. Example: mode 5 gives buttonFive activeBgFive and virtual-on, the other
     * seven their default backgrounds, labelText altLabel and currentKey altKey; a mode outside 0
     * to 8 changes nothing.
     */
    public void applyMode(int mode) {
        switch (mode) {
            // Mode 0 selects no button and uses the default label and key.
            case 0:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
            // Mode 1 selects buttonFour.
            case 1:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(activeBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(true);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
            // Mode 2 selects buttonThree.
            case 2:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(activeBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(true);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
            // Mode 3 selects buttonTwo.
            case 3:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(activeBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(true);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
            // Mode 4 selects buttonOne.
            case 4:
                buttonOne.setBackground(activeBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(true);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
            case 5:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(activeBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(true);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                // The alternate label and key are used for modes 5 and 6.
                labelText.setText(altLabel);
                currentKey = altKey;
                break;
            case 6:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(activeBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(true);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(false);
                labelText.setText(altLabel);
                currentKey = altKey;
                break;
            case 7:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(activeBgSeven);
                buttonEight.setBackground(defaultBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(true);
                buttonEight.setVirtualOn(false);
                // From mode 7 on, the default label and key apply again.
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
            case 8:
                buttonOne.setBackground(defaultBgOne);
                buttonTwo.setBackground(defaultBgTwo);
                buttonThree.setBackground(defaultBgThree);
                buttonFour.setBackground(defaultBgFour);
                buttonFive.setBackground(defaultBgFive);
                buttonSix.setBackground(defaultBgSix);
                buttonSeven.setBackground(defaultBgSeven);
                buttonEight.setBackground(activeBgEight);
                buttonOne.setVirtualOn(false);
                buttonTwo.setVirtualOn(false);
                buttonThree.setVirtualOn(false);
                buttonFour.setVirtualOn(false);
                buttonFive.setVirtualOn(false);
                buttonSix.setVirtualOn(false);
                buttonSeven.setVirtualOn(false);
                buttonEight.setVirtualOn(true);
                labelText.setText(defaultLabel);
                currentKey = defaultKey;
                break;
        }
    }
    /**
     * Each runnable is created once per panel and posted again on every change, reading the shared
     * fields when it runs.
     */
    public Runnable checkAutoRunnable = new Runnable() {
        @Override
        public void run() {
            autoToggle.setChecked(autoChecked);
        }
    };

    public Runnable visibilityRunnable = new Runnable() {
        @Override
        public void run() {
            // altVisible true hides A and B and shows C; false does the reverse.
            if (altVisible) {
                panelA.setVisibility(View.GONE);
                panelB.setVisibility(View.GONE);
                panelC.setVisibility(View.VISIBLE);
            } else {
                panelA.setVisibility(View.VISIBLE);
                panelB.setVisibility(View.VISIBLE);
                panelC.setVisibility(View.GONE);
            }
        }
    };
    public Runnable modeRunnable = new Runnable() {
        @Override
        public void run() {
            applyMode(pendingMode);
        }
    };

    public Runnable toggleTwoRunnable = new Runnable() {
        @Override
        public void run() {
            toggleTwo.setChecked(toggleTwoChecked);
        }
    };

    public Runnable toggleThreeRunnable = new Runnable() {
        @Override
        public void run() {
            toggleThree.setChecked(toggleThreeChecked);
        }
    };
}
