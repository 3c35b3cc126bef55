/*
 * Holds the views and drawables of one strip, all assigned by the screen that builds it, and
 * switches backgrounds by state. Track strips use button and the optional toolTipView. Mixer
 * strips use setActive, which needs the slider and all five buttons set. lit, indicator and key
 * all drive the button's virtual on look. setLit only records a change, tick applies it, and
 * setIndicator and setKey apply at once.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * View holder of one channel or track strip: its views and the backgrounds it switches
 * between.
 */
public class ChannelStrip {
    public CustomButton button;
    /**
     * Tooltip background of the selected strip; textStyle is used for the others.
     */
    public Drawable defaultTextStyle;
    public Drawable disabledBackground;
    public Drawable disabledDrawable;
    public Drawable effectActiveDrawable;
    public CustomButton effectButton;
    public Drawable effectDisabledDrawable;
    public Drawable effectDrawable;
    public String firstOutputLabel;
    public VerticalProgressBar levelMeter;
    public VerticalSeekBar levelSlider;
    public Drawable muteBackground;
    public CustomToggleButton muteButton;
    public Drawable muteDisabledDrawable;
    public Drawable muteDrawable;
    public DynamicTextView nameLabel;
    public String noOutputLabel;
    public Drawable offBackground;
    public Drawable offDrawable;
    public Drawable offSelectedDrawable;
    public Drawable onAndMuteBackground;
    public Drawable onAndSoloBackground;
    public Drawable onBackground;
    public Drawable onDrawable;
    public Drawable onSelectedDrawable;
    public Drawable primaryActiveDrawable;
    public CustomButton primaryButton;
    public Drawable primaryDisabledDrawable;
    public Drawable primaryDrawable;
    public String secondOutputLabel;
    public CustomButton selectButton;
    public Drawable soloBackground;
    public CustomToggleButton soloButton;
    public Drawable soloDisabledDrawable;
    public Drawable soloDrawable;
    public Drawable textStyle;
    public String thirdOutputLabel;
    public DynamicSolidTwWithToolTip toolTipView;
    public String valueFormat;
    /**
     * The strip's kind, given by the screen that builds it.
     */
    public final int type;

    public ChannelStrip(int type) {
        this.type = type;
    }

    /**
     * A disabled track strip shows the disabled background.
     */
    public void setEnabled(boolean enabled) {
        // button must already be assigned; the same holds for setLabel, setStatus and tick.
        this.button.setEnabled(enabled);
        // The enabled look is offBackground, the same one setStatus shows for an unselected strip
        // that is neither muted nor soloed.
        this.button.setBackground(enabled ? this.offBackground : this.disabledBackground);
    }

    public void setLabel(String label) {
        this.button.setText(label);
    }

    /**
     * Track button background for the track's state; the selected track also lights its label
     * box.
     */
    public void setStatus(boolean muted, boolean soloed, boolean selected) {
        Drawable background;
        if (selected) {
            // Solo takes precedence over mute. For example, selected, muted and soloed gives
            // onAndSoloBackground.
            background = soloed ? onAndSoloBackground : muted ? onAndMuteBackground : onBackground;
        } else {
            background = soloed ? soloBackground : muted ? muteBackground : offBackground;
        }
        this.button.setBackground(background);
        // The tooltip view is optional here, unlike in setValueText.
        if (this.toolTipView != null) {
            this.toolTipView.setBackground(selected ? defaultTextStyle : textStyle);
        }
    }

    public void setTrackState(boolean soloed, boolean muted, boolean selected) {
        // The arguments are in a different order from setStatus: soloed comes first here.
        setStatus(muted, soloed, selected);
    }

    /**
     * A mixer strip of an unused channel: its buttons and slider are disabled and show the
     * disabled backgrounds.
     */
    public void setActive(boolean active) {
        this.levelSlider.setEnabled(active);
        this.muteButton.setEnabled(active);
        this.muteButton.setBackground(active ? muteDrawable : muteDisabledDrawable);
        this.soloButton.setEnabled(active);
        this.soloButton.setBackground(active ? soloDrawable : soloDisabledDrawable);
        this.selectButton.setEnabled(active);
        this.selectButton.setBackground(active ? offDrawable : disabledDrawable);
        this.primaryButton.setEnabled(active);
        this.primaryButton.setBackground(active ? primaryDrawable : primaryDisabledDrawable);
        this.effectButton.setEnabled(active);
        this.effectButton.setBackground(active ? effectDrawable : effectDisabledDrawable);
    }

    public void setValueText(String text) {
        // toolTipView must be set, because unlike setStatus this method does not check for null.
        this.toolTipView.setText(text);
    }

    /**
     * Whether the strip's track is sounding. setLit may come from the audio side, so it only
     * records the state; the panel's animation tick shows it on the button.
     */
    public boolean lit;
    /**
     * Set while the shown light differs from lit; the panel ticks only animating strips.
     */
    public boolean animating;

    public void setLit(boolean lit) {
        // Setting the same value again does not mark the strip for another tick.
        if (lit != this.lit) {
            this.lit = lit;
            this.animating = true;
        }
    }

    /**
     * Lights the button (its on look, without a touch) while the track sounds or its indicator is
     * on. now is the panel's tick time in nanoseconds.
     */
    public void tick(long now) {
        // Virtual on is shown while either lit or indicator is true. Clearing animating lets the
        // panel stop ticking this strip.
        this.button.setVirtualOn(this.lit || this.indicator);
        this.animating = false;
    }

    /**
     * Whether the track plays and is heard (the panel blinks it while recording); shown, as lit
     * is, by the button's on look.
     */
    public boolean indicator;

    public void setIndicator(boolean on) {
        this.indicator = on;
        // Applied at once rather than on the next tick, and combined with lit as in tick.
        this.button.setVirtualOn(on || this.lit);
    }

    /**
     * The pad's key look: 0 stopped, 1 playing, 2 recording. A playing or recording pad shows its
     * button on.
     */
    public int key;

    public void setKey(int key) {
        this.key = key;
        // The look follows key alone and ignores lit and indicator until the next tick or
        // setIndicator recomputes it.
        this.button.setVirtualOn(key != 0);
    }
}
