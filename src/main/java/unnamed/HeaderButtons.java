/*
 * Bag of public fields that a screen sets while building its header and reads back later: labels,
 * drawables and three CustomButton references. Nothing here copies or checks them.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.view.CustomButton;

/**
 * View holder a screen fills while it builds its views.
 */
public class HeaderButtons {
    /**
     * The String fields hold display text and the Drawable fields hold backgrounds and icons for
     * each button state. All of them start null.
     */
    public String arpLabel;
    public String envLabel;
    public String firstLabel;
    public String fourthLabel;
    public String generalLabel;
    public CustomButton headerButton;
    public String lfoLabel;
    public Drawable muteBackground;
    public Drawable muteDrawable;
    public String muteLabel;
    public String offLabel;
    public Drawable onBackground;
    public Drawable onDrawable;
    public String onLabel;
    public Drawable onSelDrawable;
    public Drawable onSelectedBackground;
    public String secondLabel;
    public Drawable selDrawable;
    public CustomButton selectorButton;
    public Drawable soloBackground;
    public CustomButton soloButton;
    public Drawable soloDrawable;
    public String soloLabel;
    public String thirdLabel;
}
