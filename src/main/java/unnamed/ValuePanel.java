/*
 * Groups text views, buttons and drawables in public fields so that code other than the building
 * screen can reach them; every field stays null until the screen assigns it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * View holder a screen fills while it builds its views.
 */
public class ValuePanel {
    public DynamicTextView amountText;
    public DynamicTextView attackText;
    public DynamicTextView decayText;
    public Drawable expDrawable;
    public Drawable linearDrawable;
    public CustomToggleButton linkToggle;
    public Drawable offsetDrawable;
    public DynamicTextView releaseText;
    public CustomButton shapeButton;
    public DynamicTextView sustainText;
}
