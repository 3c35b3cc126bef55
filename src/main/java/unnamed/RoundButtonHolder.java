/*
 * Holds one round button, its tooltip text view and the drawables it can show. A screen fills the
 * fields after construction, and button and tooltipText must be set before setActive or
 * setValueText is called.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;

/**
 * View holder of one round option button: the button, its tooltip text and the backgrounds it
 * switches between.
 */
public class RoundButtonHolder {
    public CustomButton button;
    public Drawable disabledDrawable;
    public Drawable labelBackground;
    public Drawable muteDrawable;
    public Drawable offDrawable;
    public Drawable onDrawable;
    public Drawable onMuteDrawable;
    public Drawable onSoloDrawable;
    public Drawable soloDrawable;
    public Drawable tooltipBackground;
    public DynamicSolidTwWithToolTip tooltipText;
    /**
     * The button's kind, given by the screen that builds it.
     */
    public final int type;

    public RoundButtonHolder(int type) {
        this.type = type;
    }

    /**
     * An inactive button is disabled and shows the disabled background.
     */
    public void setActive(boolean active) {
        // Enabling always shows offDrawable, whatever on, mute or solo background was shown
        // before.
        this.button.setEnabled(active);
        this.button.setBackground(active ? this.offDrawable : this.disabledDrawable);
    }

    public void setValueText(String text) {
        // Only the tooltip text changes; the button is left alone.
        this.tooltipText.setText(text);
    }
}
