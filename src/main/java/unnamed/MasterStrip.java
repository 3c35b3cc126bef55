/*
 * Holds a screen's buttons, toggles, text label, drawables and Handler as public fields with no
 * behavior, so code holding the strip reaches them directly. Nothing is created or checked here:
 * each field stays null until the screen assigns it. The drawables are kept under paired names, a
 * plain and a Selected one, or On and Off, beside the button or toggle of the same stem.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * View holder a screen fills while it builds its views.
 */
public class MasterStrip {
    public CustomButton downButton;
    public CustomButton drumButton;
    public CustomButton firstActionButton;
    public Drawable focusDrawable;
    public Drawable focusSelectedDrawable;
    public CustomToggleButton focusToggle;
    public Handler handler;
    public Drawable linkDrawable;
    public Drawable linkSelectedDrawable;
    public CustomToggleButton linkToggle;
    public CustomPaddingToggleButton lockMasterToggle;
    public CustomPaddingToggleButton lockToggle;
    public CustomPaddingButton menuButton;
    public Drawable multiMuteDrawable;
    public Drawable multiMuteSelectedDrawable;
    public CustomPaddingToggleButton multiMuteToggle;
    public CustomButton primaryButton;
    /**
     * The primary button has four drawables, on and off each with a selected form, while the
     * secondary one has only on and off.
     */
    public Drawable primaryOffDrawable;
    public Drawable primaryOffSelectedDrawable;
    public Drawable primaryOnDrawable;
    public Drawable primaryOnSelectedDrawable;
    public Drawable screenDisabledDrawable;
    public Drawable screenDrawable;
    public View screenView;
    public CustomButton secondActionButton;
    public CustomButton secondaryButton;
    public Drawable secondaryOffDrawable;
    public Drawable secondaryOnDrawable;
    public DynamicTextView titleLabel;
    public CustomButton upButton;
}
