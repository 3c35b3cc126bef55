/*
 * Holds one mixer channel's widgets and mirrors four state flags into them. Each setter stores its
 * flag and posts a Runnable to a view, so the widget change runs on the UI thread later, whichever
 * thread the setter ran on. The runnables read the fields when they run, so each queued run
 * applies the latest value.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class MixerChannelView extends BasePanel {
    public CustomToggleButton toggleButton;
    public VerticalProgressBar primaryProgressBar;
    public VerticalProgressBar secondaryProgressBar;
    public VerticalSeekBar primarySeekBar;
    public VerticalSeekBar secondarySeekBar;
    public CustomButton virtualButton;
    public DynamicTextView primaryLabel;
    public DynamicTextView secondaryLabel;
    public CustomPaddingToggleButton paddingToggleButton;

    /**
     * These flags are read by the runnables below, not by the setters.
     */
    public boolean virtualOn;
    public boolean toggleChecked;
    public boolean paddingChecked;
    public boolean linkedOn;
    public CustomButton primaryButton;
    public CustomButton secondaryButton;
    /**
     * The runnables install these paired backgrounds; a null drawable would clear a button's
     * background.
     */
    public Drawable virtualOnBackground;
    public Drawable virtualOffBackground;
    public Drawable primaryActiveBackground;
    public Drawable primaryInactiveBackground;
    public Drawable secondaryActiveBackground;
    public Drawable secondaryInactiveBackground;

    /**
     * The toggle and padding setters post only when the value changes, while the virtual and
     * linked setters post on every call.
     */
    public void setToggleChecked(boolean checked) {
        if(checked!= toggleChecked) {
            toggleChecked = checked;
            toggleButton.post(toggleUpdater);
        }
    }

    public void setPaddingChecked(boolean checked) {
        if(checked!= paddingChecked) {
            paddingChecked = checked;
            paddingToggleButton.post(paddingToggleUpdater);
        }
    }

    public void setVirtualOn(boolean on) {
        virtualOn=on;
        virtualButton.post(virtualUpdater);
    }

    public void setLinkedOn(boolean on) {
        linkedOn=on;
        // Posted through secondaryButton even though the runnable updates both buttons; the view
        // only chooses the message queue.
        secondaryButton.post(buttonsUpdater);
    }

    public Runnable virtualUpdater=new Runnable(){

        @Override
        public void run() {
            // The background and the button's virtual state both follow virtualOn.
            Drawable bg = virtualOn?virtualOnBackground:virtualOffBackground;
            virtualButton.setBackground(bg);
            virtualButton.setVirtualOn(virtualOn);
        }
    };
    public Runnable toggleUpdater=new Runnable(){

        @Override
        public void run() {
            toggleButton.setChecked(toggleChecked);
        }
    };
    public Runnable buttonsUpdater=new Runnable(){

        @Override
        public void run() {
            // Exactly one of the two buttons is marked active: secondary when linked, primary
            // otherwise.
            if(linkedOn) {
                primaryButton.setBackground(primaryInactiveBackground);
                primaryButton.setVirtualOn(false);
                secondaryButton.setBackground(secondaryActiveBackground);
                secondaryButton.setVirtualOn(true);
            } else {
                primaryButton.setBackground(primaryActiveBackground);
                primaryButton.setVirtualOn(true);
                secondaryButton.setBackground(secondaryInactiveBackground);
                secondaryButton.setVirtualOn(false);
            }
        }
    };
    public Runnable paddingToggleUpdater=new Runnable(){

        @Override
        public void run() {
            paddingToggleButton.setChecked(paddingChecked);
        }
    };
}
