/*
 * Holds the transport panel's views and defers changes to them onto the UI thread. Each setter
 * stores the requested value in a field and posts a reusable Runnable to one of the views. That
 * Runnable reads the field only when it runs, so several calls made before it runs collapse to the
 * last value. setPlaying and setCounter skip posting when the value is unchanged, while the other
 * setters always post. The view fields must be assigned before any setter is called.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class TransportButtons extends BasePanel {
    public Drawable effect1Bg;
    public Drawable effect1SelBg;
    public Drawable effect2Bg;
    public Drawable effect2SelBg;
    public Drawable effect3Bg;
    public Drawable effect3SelBg;
    public Drawable effectOffBg;
    public Drawable effectOffSelBg;
    public CustomButton fifthButton;
    public CustomButton firstButton;
    public String firstLabel;
    public View firstMarkerView;
    public CustomButton fourthButton;
    public CustomButton lastButton;
    public CustomButton panDownButton;
    public CustomButton panUpButton;
    public CustomButton secondButton;
    public String secondLabel;
    public View secondMarkerView;
    public CustomPaddingButton specialButton;
    public CustomButton stateButton;
    public CustomButton thirdButton;
    public String thirdLabel;
    public DynamicTextView valueLabel;
    public CustomButton loopButton;
    public CustomButton modeButton;
    public CustomPaddingButton indexButton;
    public CustomButton overdubButton;
    public CustomButton extraButton;
    public CustomButton leftButton;
    public CustomButton rightButton;
    public CustomButton pauseButton;
    public CustomButton stopButton;
    public CustomToggleButton toggleButton;
    public CustomButton centerButton;
    public DynamicTextView counterText;
    public View upperPanel;
    public View lowerPanel;

    /**
     * Button texts that applyMode shows for modes 0, 1 and 2.
     */
    public CharSequence mode0Text;
    public CharSequence mode1Text;
    public CharSequence mode2Text;
    /**
     * Icons for index -1; the modeA, modeB and modeC icons below serve indices 0, 1 and 2 in
     * applyIcon.
     */
    public Drawable defaultIcon;
    public Drawable defaultVirtualIcon;
    public Drawable modeAIcon;
    public Drawable modeBIcon;
    public Drawable modeCIcon;

    public Drawable modeAVirtualIcon;
    public Drawable modeBVirtualIcon;
    public Drawable modeCVirtualIcon;

    public CustomButton panelTarget; // corresponding to panelVisible

    public boolean playing;
    public Runnable stopEnabledUpdate = new Runnable() {
        @Override
        public void run() {
            stopButton.setEnabled(playing);
        }
    };

    public void setPlaying(boolean arg) {
        // An unchanged value posts nothing, so repeated calls queue no work.
        if (arg != playing) {
            playing = arg;
            stopButton.post(stopEnabledUpdate);
        }
    }

    public boolean checkedState;
    public Runnable checkedUpdate = new Runnable() {
        @Override
        public void run() {
            toggleButton.setChecked(checkedState);
        }
    };

    public void setChecked(boolean arg) {
        checkedState = arg;
        toggleButton.post(checkedUpdate);
    }


    public int pendingMode;
    public Runnable modeUpdate = new Runnable() {
        @Override
        public void run() {
            applyMode(pendingMode);
        }
    };

    public void setMode(int mode) {
        pendingMode = mode;
        modeButton.post(modeUpdate);
    }

    /**
     * Only 0, 1 and 2 change the button, and mode 2 also narrows the text to 95% width; any other
     * value leaves the text as it was.
     */
    public void applyMode(int mode) {
        switch (mode) {
            case 0:
                modeButton.setText(mode0Text);
                modeButton.setTextScaleX(1.0f);
                break;
            case 1:
                modeButton.setText(mode1Text);
                modeButton.setTextScaleX(1.0f);
                break;
            case 2:
                modeButton.setText(mode2Text);
                modeButton.setTextScaleX(0.95f);
                break;
            default:
                break;
        }
    }

    public boolean panelVisible = false;

    public Runnable panelVisibilityUpdate = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the panels' layout space; the left and right buttons are disabled
            // exactly while the panels are shown.
            upperPanel.setVisibility(panelVisible ? View.VISIBLE : View.INVISIBLE);
            lowerPanel.setVisibility(panelVisible ? View.VISIBLE : View.INVISIBLE);

            rightButton.setEnabled(!panelVisible);
            leftButton.setEnabled(!panelVisible);
        }
    };

    public void setVisibleGroup(boolean arg) {
        panelVisible = arg;
        panelTarget.post(panelVisibilityUpdate);
    }

    /**
     * Starts at -1, which applyIcon draws as the default icon.
     */
    public int indexValue = -1;
    public Runnable indexUpdate = new Runnable() {
        @Override
        public void run() {
            // Reads both indexValue and pendingVirtual when it runs, so queued setIndex and
            // setIndexVirtual calls apply the later values.
            applyIcon(indexValue, pendingVirtual);
        }
    };

    /**
     * Keeps the last pendingVirtual, so the flag from an earlier setIndexVirtual still applies.
     */
    public void setIndex(int n) {
        indexValue = n;
        indexButton.post(indexUpdate);
    }

    public boolean pendingVirtual;

    public void setIndexVirtual(int n, boolean virtual) {
        indexValue = n;
        pendingVirtual = virtual;
        indexButton.post(indexUpdate);
    }

    /**
     * Starts at -1, so setCounter(-1) made before any other value posts nothing and the text keeps
     * its initial content.
     */
    public int counterValue = -1;
    public Runnable counterUpdate = new Runnable() {
        @Override
        public void run() {
            counterText.setText(String.valueOf(counterValue));
        }
    };

    public void setCounter(int n) {
        if (n != counterValue) {
            counterValue = n;
            counterText.post(counterUpdate);
        }
    }

    /**
     * -1 draws a default icon with the virtual marker off, and 0 to 2 draw their mode icon with it
     * on; virtual picks the virtual variant in each case, and any other index changes nothing.
     */
    public void applyIcon(int index, boolean virtual) {
        switch (index) {
            case -1:
                if (virtual) {
                    indexButton.setBackground(defaultVirtualIcon);
                    indexButton.setVirtualOn(false);
                } else {
                    indexButton.setBackground(defaultIcon);
                    indexButton.setVirtualOn(false);
                }
                break;
            case 0:
                if (virtual) {
                    indexButton.setBackground(modeAVirtualIcon);
                    indexButton.setVirtualOn(true);
                } else {
                    indexButton.setBackground(modeAIcon);
                    indexButton.setVirtualOn(true);
                }
                break;
            case 1:
                if (virtual) {
                    indexButton.setBackground(modeBVirtualIcon);
                    indexButton.setVirtualOn(true);
                } else {
                    indexButton.setBackground(modeBIcon);
                    indexButton.setVirtualOn(true);
                }
                break;
            case 2:
                if (virtual) {
                    indexButton.setBackground(modeCVirtualIcon);
                    indexButton.setVirtualOn(true);
                } else {
                    indexButton.setBackground(modeCIcon);
                    indexButton.setVirtualOn(true);
                }
                break;
        }
    }
}
