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
    public Drawable defaultTextStyle;
    public Drawable disabledBackground;
    public Drawable disabledBg;
    public Drawable disabledDrawable;
    public Drawable effectActiveDrawable;
    public CustomButton effectButton;
    public Drawable effectDisabledDrawable;
    public Drawable effectDrawable;
    public String firstOutputLabel;
    public Drawable labelColor;
    public VerticalProgressBar levelMeter;
    public VerticalSeekBar levelSlider;
    public Drawable muteBackground;
    public Drawable muteBg;
    public CustomToggleButton muteButton;
    public Drawable muteDisabledDrawable;
    public Drawable muteDrawable;
    public DynamicTextView nameLabel;
    public String noOutputLabel;
    public Drawable offBackground;
    public Drawable offBg;
    public Drawable offDrawable;
    public Drawable offSelectedDrawable;
    public Drawable onAndMuteBackground;
    public Drawable onAndSoloBackground;
    public Drawable onBackground;
    public Drawable onBg;
    public Drawable onDrawable;
    public Drawable onMuteBg;
    public Drawable onSelectedDrawable;
    public Drawable onSoloBg;
    public Drawable primaryActiveDrawable;
    public CustomButton primaryButton;
    public Drawable primaryDisabledDrawable;
    public Drawable primaryDrawable;
    public String secondOutputLabel;
    public CustomButton selectButton;
    public Drawable soloBackground;
    public Drawable soloBg;
    public CustomToggleButton soloButton;
    public Drawable soloDisabledDrawable;
    public Drawable soloDrawable;
    public Drawable textStyle;
    public String thirdOutputLabel;
    public DynamicSolidTwWithToolTip toolTipView;
    public Drawable valueBinding;
    public Drawable valueBox;
    public String valueFormat;
    public DynamicSolidTwWithToolTip valueLabel;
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
        this.button.setEnabled(enabled);
        this.button.setBackground(enabled ? this.offBackground : this.disabledBackground);
    }

    public void setLabel(String label) {
        this.button.setText(label);
    }
}
