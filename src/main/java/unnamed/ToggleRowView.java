/*
 * A plain holder with public fields only. The building screen assigns every view and drawable, and
 * nothing here checks that they are set.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * View holder a screen fills while it builds its views.
 */
public class ToggleRowView {
    public View channelArea;
    /**
     * The drawables come in plain and Sel pairs: channel, effect1 to effect3, effectNone,
     * effectToggle and panic.
     */
    public Drawable channelDrawable;
    public Drawable channelSelDrawable;
    public DynamicTextView channelText;
    public CustomToggleButton channelToggle;
    public Drawable effect1Drawable;
    public Drawable effect1SelDrawable;
    public Drawable effect2Drawable;
    public Drawable effect2SelDrawable;
    public Drawable effect3Drawable;
    public Drawable effect3SelDrawable;
    public CustomPaddingButton effectButton;
    public Drawable effectNoneDrawable;
    public Drawable effectNoneSelDrawable;
    public CustomToggleButton effectToggle;
    public Drawable effectToggleDrawable;
    public Drawable effectToggleSelDrawable;
    public CustomButton nextChannelButton;
    public CustomPaddingButton panicButton;
    public Drawable panicDrawable;
    public Drawable panicSelDrawable;
    public CustomButton prevChannelButton;
    /**
     * The screen pair is disabled and normal rather than plain and Sel, and it has no matching
     * view field here.
     */
    public Drawable screenDisabledDrawable;
    public Drawable screenDrawable;
}
