/*
 * Holds the state of one toggle button and its label, and maps it to drawables and text. Setters
 * update fields on the caller's side, then post Runnables to the button or label, which read the
 * fields when they run. The latest values at run time are the ones applied. updateBackground
 * chooses a background drawable and the virtual-on flag from the locked, active and pressed flags.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;

public class ToggleButtonState extends BaseRow {
    public CustomButton button;
    public DynamicSolidTwWithToolTip label;
    public boolean enabledState;
    public boolean activeState;
    public boolean pressedState;
    public boolean lockedState;
    public Drawable currentDrawable;
    public Drawable normalDrawable;
    public Drawable highlightOnDrawable;
    public Drawable highlightOffDrawable;
    public Drawable pressedDrawable;
    public Drawable activeDrawable;
    public Drawable inactiveDrawable;
    public Drawable dimmedDrawable;
    public Drawable disabledDrawable;
    public Drawable offDrawable;
    public String fullText;
    public String shortText;
    /**
     * Limit that setText passes to TextUtils2.ellipsize.
     */
    public int maxTextLength;
    public boolean highlighted;
    public boolean virtualOn;

    public ToggleButtonState(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }

    public void setStateFlags(boolean active, boolean pressed, boolean locked) {
        this.activeState = active;
        this.pressedState = pressed;
        this.lockedState = locked;
        this.updateBackground();
    }

    public void setHighlight(boolean highlighted) {
        this.highlighted = highlighted;
        this.label.post(this.highlightRunnable);
    }

    public void setEnabledState(boolean enabled) {
        this.enabledState = enabled;
        // When enabled, the background follows the state flags; when disabled, offDrawable is
        // shown whatever the flags are.
        if (enabled) {
            this.updateBackground();
        } else {
            this.currentDrawable = this.offDrawable;
            this.button.post(this.backgroundRunnable);
        }
        this.button.post(this.enableRunnable);
        // The label highlight is posted again because highlightRunnable checks enabledState.
        this.label.post(this.highlightRunnable);
    }

    // Shows the complete text as tool tip when the label is shortened.
    public void applyLabel() {
        String fullText = this.fullText;
        // The tool tip is set only when the two texts differ. After setText, shortText holds the
        // escaped untruncated text and fullText the ellipsized one.
        if (fullText != null && !fullText.equals(this.shortText)) {
            this.label.setToolTip(this.shortText);
        }
    }

    public void updateBackground() {
        // Locked: active gives activeDrawable, pressed gives inactiveDrawable, and neither gives
        // dimmedDrawable. Unlocked: active gives disabledDrawable, pressed gives pressedDrawable,
        // and neither gives normalDrawable. virtualOn is false only in the two neither cases.
        if (this.lockedState) {
            if (this.activeState) {
                this.currentDrawable = this.activeDrawable;
                this.virtualOn = true;
            } else if (!this.pressedState) {
                this.currentDrawable = this.dimmedDrawable;
                this.virtualOn = false;
            } else {
                this.currentDrawable = this.inactiveDrawable;
                this.virtualOn = true;
            }
        } else if (this.activeState) {
            this.currentDrawable = this.disabledDrawable;
            this.virtualOn = true;
        } else if (!this.pressedState) {
            this.currentDrawable = this.normalDrawable;
            this.virtualOn = false;
        } else {
            this.currentDrawable = this.pressedDrawable;
            this.virtualOn = true;
        }

        this.button.post(this.backgroundRunnable);
    }

    public void setText(String text) {
        // For example, maxTextLength 6 and "Reverb Mix" give "Re..ix" in fullText, which is what
        // the label shows.
        String shortText = TextUtils2.ellipsize(text, this.maxTextLength, "..");
        this.fullText = shortText;
        this.shortText = TextUtils2.escapeSpaces(text);
        this.label.post(this.textRunnable);
    }

    /**
     * The Runnables read fields when run, not when posted, so several quick changes before they
     * run apply only the last values.
     */
    public Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            button.setEnabled(enabledState);
        }
    };

    public Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            button.setBackground(currentDrawable);
            button.setVirtualOn(virtualOn);
        }
    };

    public Runnable highlightRunnable = new Runnable() {
        @Override
        public void run() {
            // The highlight shows only while the button is enabled.
            Drawable background = highlighted && enabledState ? highlightOnDrawable : highlightOffDrawable;
            label.setBackground(background);
        }
    };

    public Runnable textRunnable = new Runnable() {
        @Override
        public void run() {
            label.setText(fullText);
        }
    };
}
