/*
 * Updates an Android control panel through View.post, so the setters can be called from any
 * thread. Each setter stores its values in fields and posts a prebuilt Runnable to one of the
 * panel's views. That Runnable later reads the fields and changes the widgets on the UI thread.
 * The Runnables are created once in the instance initializer and reused, so if the same one is
 * posted twice before it runs, both runs show the latest stored values. The widget fields must be
 * assigned before any setter is called, because both the post target and the Runnable bodies
 * dereference them.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * Panel whose controls are updated on the UI thread through posted runnables.
 */
public class OscillatorControls extends SequencerPanel {
    public CustomPaddingButton actionButton;
    public CustomButton decButton;
    public CustomButton downButton;
    public CustomPaddingButton firstPadButton;
    public CustomButton gridButton1;
    public CustomButton gridButton10;
    public String gridButton10AltLabel;
    public String gridButton10Label;
    public Drawable gridButton10Off;
    public Drawable gridButton10On;
    public CustomButton gridButton11;
    public String gridButton11AltLabel;
    public String gridButton11Label;
    public Drawable gridButton11Off;
    public Drawable gridButton11On;
    public CustomButton gridButton12;
    public String gridButton12AltLabel;
    public String gridButton12Label;
    public Drawable gridButton12Off;
    public Drawable gridButton12On;
    public String gridButton1AltLabel;
    public String gridButton1Label;
    public Drawable gridButton1Off;
    public Drawable gridButton1On;
    public CustomButton gridButton2;
    public String gridButton2AltLabel;
    public String gridButton2Label;
    public Drawable gridButton2Off;
    public Drawable gridButton2On;
    public CustomButton gridButton3;
    public String gridButton3AltLabel;
    public String gridButton3Label;
    public Drawable gridButton3Off;
    public Drawable gridButton3On;
    public CustomButton gridButton4;
    public String gridButton4AltLabel;
    public String gridButton4Label;
    public Drawable gridButton4Off;
    public Drawable gridButton4On;
    public CustomButton gridButton5;
    public String gridButton5AltLabel;
    public String gridButton5Label;
    public Drawable gridButton5Off;
    public Drawable gridButton5On;
    public CustomButton gridButton6;
    public String gridButton6AltLabel;
    public String gridButton6Label;
    public Drawable gridButton6Off;
    public Drawable gridButton6On;
    public CustomButton gridButton7;
    public String gridButton7AltLabel;
    public String gridButton7Label;
    public Drawable gridButton7Off;
    public Drawable gridButton7On;
    public CustomButton gridButton8;
    public String gridButton8AltLabel;
    public String gridButton8Label;
    public Drawable gridButton8Off;
    public Drawable gridButton8On;
    public CustomButton gridButton9;
    public String gridButton9AltLabel;
    public String gridButton9Label;
    public Drawable gridButton9Off;
    public Drawable gridButton9On;
    public CustomButton incButton;
    public CustomButton leftButton;
    public VerticalSeekBar modSlider;
    public DynamicTextView panelValueLabel;
    public CustomButton rightButton;
    public VerticalSeekBar screenSlider;
    public DynamicTextView statusLabel;
    public DynamicTextView stepLabel;
    /**
     * Fixed at 12 entries, the same count as the gridButton1 to gridButton12 fields.
     */
    public ToggleStyle[] toggleStyles = new ToggleStyle[12];
    public CustomButton upButton;
    public DynamicTextView valueLabel;
    public VerticalSeekBar volumeSlider;
    public View zoneView;
    public VerticalSeekBar levelSlider;
    public DynamicTextView levelText;
    public HorizontalSeekBar sliderFirst;
    public DynamicTextView labelFirst;
    public HorizontalSeekBar sliderSecond;
    public DynamicTextView labelSecond;
    public HorizontalSeekBar sliderThird;
    public DynamicTextView labelThird;
    public View container;
    public View panel;
    public CustomButton prevButton;
    public DynamicTextView textValue;
    public CustomButton nextButton;
    /**
     * Title text applied by labelRunnable. setLabelForMode replaces it with shortLabel,
     * mediumLabel or longLabel.
     */
    public CharSequence labelText;
    public CharSequence mediumLabel;
    public CharSequence longLabel;
    public CharSequence shortLabel;
    public Drawable onIcon;
    public Drawable offIcon;

    public CustomButton iconButton;
    public boolean iconActive;
    /**
     * Status string built by setStatus and read by textRunnable when it runs.
     */
    public String statusText2;
    public boolean slidersEnabled;
    public DynamicTextView titleText;
    /**
     * level and the four index fields below are cached by setLevel and setParams. levelRunnable
     * and refreshRunnable2 read them when they run, not when they are posted.
     */
    public float level;
    public int shapeIndex;
    public int sourceIndex;
    public int rangeIndex;
    public int modeIndex;
    public Runnable iconRunnable;
    public Runnable textRunnable;
    public Runnable enableRunnable;
    public Runnable levelRunnable;
    public Runnable labelRunnable;
    public CustomPaddingButton grid00;
    public Runnable refreshRunnable2;
    public CustomPaddingButton scanButton;

    {
        iconRunnable = new Runnable() {

            @Override
            public void run() {
                Drawable icon;
                // Chooses onIcon or offIcon from iconActive as it stands when the Runnable runs,
                // not when it was posted.
                if (iconActive) {
                    icon = onIcon;
                } else {
                    icon = offIcon;
                }
                iconButton.setBackground(icon);
            }
        };
        textRunnable = new Runnable() {

            @Override
            public void run() {
                textValue.setText(statusText2);
            }
        };
        enableRunnable = new Runnable() {

            @Override
            public void run() {
                // All three sliders and their three labels share the single slidersEnabled flag.
                sliderFirst.setEnabled(slidersEnabled);
                labelFirst.setEnabled(slidersEnabled);
                sliderThird.setEnabled(slidersEnabled);
                labelThird.setEnabled(slidersEnabled);
                sliderSecond.setEnabled(slidersEnabled);
                labelSecond.setEnabled(slidersEnabled);
            }
        };
        levelRunnable = new Runnable() {

            @Override
            public void run() {
                updateLevelText(level);
            }
        };
        labelRunnable = new Runnable() {

            @Override
            public void run() {
                titleText.setText(labelText);
            }
        };
        refreshRunnable2 = new Runnable() {

            @Override
            public void run() {
                // Replays all five values stored by setParams in one UI pass instead of five
                // separate posts.
                updateLevelText(level);
                setStatusText(shapeIndex);
                setValueTwoDigits(sourceIndex);
                setCounterText(rangeIndex);
                applyPadMode(modeIndex);
            }
        };
    }

    // Formats the supplied meter result into the status text and posts it.
    public void setStatus(MeterUtils.MeterResult result) {
        String status;
        // With no result the format still gets three arguments: "?" for beats, "?" for the beat
        // unit and an empty suffix.
        if (result == null) {
            status = textValue.getResources().getString(
                    StringResIds.meterFormat,
                    "?",
                    "?",
                    "");
        } else {
            // Each part that is present gets a leading thin space (U+2009). Label x with detail y
            // gives thin-space x thin-space y, detail alone gives thin-space y, and neither gives
            // an empty suffix.
            String label = result.label != null ? "\u2009" + result.label : "";
            if (result.detail != null) {
                label = label + ("\u2009" + result.detail);
            }
            status = textValue.getResources().getString(
                    StringResIds.meterFormat,
                    String.valueOf(result.beats),
                    String.valueOf(result.beatUnit),
                    label);
        }
        statusText2 = status;
        // Posted to textValue, the same view whose text textRunnable sets.
        textValue.post(textRunnable);
    }

    // Updates the icon button's active state.
    public void setIconActive(boolean active) {
        iconActive = active;
        iconButton.post(iconRunnable);
    }

    // Enables or disables the three sliders and their labels.
    public void setSlidersEnabled(boolean enabled) {
        slidersEnabled = enabled;
        // One post to sliderFirst is enough, because the Runnable updates all six views.
        sliderFirst.post(enableRunnable);
    }

    // Picks the title label for modes 1, 5 and 10; other modes keep the current label.
    public void setLabelForMode(int mode) {
        // Modes other than 1, 5 and 10 leave labelText unchanged. The Runnable is still posted and
        // re-applies that text.
        switch (mode) {
            case 1: {
                labelText = shortLabel;
                break;
            }
            case 5: {
                labelText = mediumLabel;
                break;
            }
            case 10: {
                labelText = longLabel;
                break;
            }
        }
        titleText.post(labelRunnable);
    }

    // Stores the level and refreshes its label.
    public void setLevel(float level) {
        this.level = level;
        levelText.post(levelRunnable);
    }

    // Writes the level label text.
    public void updateLevelText(float value) {
        // Sets the text directly, so it must run on the UI thread. Within this class it is called
        // only from levelRunnable and refreshRunnable2.
        String level = FormatUtils.format(value);
        levelText.setText(level);
    }

    // Stores all parameters and posts one full refresh.
    public void setParams(float level, int shapeIndex, int sourceIndex, int rangeIndex, int modeIndex) {
        this.level = level;
        this.shapeIndex = shapeIndex;
        this.sourceIndex = sourceIndex;
        this.rangeIndex = rangeIndex;
        this.modeIndex = modeIndex;
        // The values are stored before posting, so the Runnable sees this call's values, or a
        // later call's values if another setParams arrives first.
        statusText.post(refreshRunnable2);
    }
}
