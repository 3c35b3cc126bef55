/*
 * Shows a signed pending adjustment built up from plus and minus presses, and holds a
 * RepeatingTimer whose tick sets it back to zero. Text and enabled-state changes are posted to
 * views, so these methods can be called off the UI thread.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class VolumeControl extends BasePanel {
    public CustomButton minusButton;
    public CustomButton plusButton;
    public int pendingValue = 0;
    public View backgroundView;
    public Drawable enabledBackground;
    public Drawable disabledBackground;
    public DynamicTextView valueText;
    public String displayText;
    public RepeatingTimer timer;
    public boolean enabled = true;
    public Runnable updateEnabledState = new Runnable() {
        @Override
        public void run() {
            minusButton.setEnabled(enabled);
            plusButton.setEnabled(enabled);

            // The background view is optional; without it, only the buttons change.
            if (backgroundView != null) {
                backgroundView.setBackground(enabled ? enabledBackground : disabledBackground);
            }
        }
    };
    public TickListener timerCallback = new TickListener() {
        @Override
        public void tick() {
            resetValue();

            // Clearing the field makes the next change create a new timer.
            timer = null;
        }
    };
    public Runnable updateText = new Runnable() {
        @Override
        public void run() {
            valueText.setText(displayText);
        }
    };

    public void refreshText() {
        // Positive values get an explicit plus sign: 3 shows "+3", -2 shows "-2" and 0 shows "0".
        final String valueString = pendingValue > 0 ? "+" + String.valueOf(pendingValue) :
                String.valueOf(pendingValue);
        this.displayText = valueString;
        // The posted runnable reads displayText when it runs, so quick changes may show only the
        // latest text.
        this.valueText.post(updateText);
    }

    public void startTimer() {
        // An existing timer is flushed rather than replaced; a new one is created only when none
        // is held.
        if (timer != null) {
            timer.flush();
        } else {
            timer = new RepeatingTimer(3000, 1, timerCallback);
        }
    }

    public void resetValue() {
        this.pendingValue = 0;
        refreshText();
    }

    /**
     * Drops the pending adjustment and its timer.
     */
    public void reset() {
        if (timer != null) {
            // Cancelled and dropped before resetting, so the next change starts a fresh timer.
            timer.cancel();
            timer = null;
        }
        resetValue();
    }

    public void setButtonsEnabled(boolean enabled) {
        this.enabled = enabled;
        minusButton.post(updateEnabledState);
    }

    public void decrement() {
        subtract(1);
    }

    public void subtract(int by) {
        this.pendingValue -= by;
        refreshText();
        startTimer();
    }

    public void increment() {
        add(1);
    }

    public void add(int by) {
        this.pendingValue += by;
        refreshText();
        startTimer();
    }
}
