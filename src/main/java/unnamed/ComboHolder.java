/*
 * Groups a combo control's views and its two drawables, all public and null until the building
 * screen assigns them; this class neither reads nor sets them.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * View holder a screen fills while it builds its views.
 */
public class ComboHolder {
    public View comboContainer;
    public Drawable comboDisabled;
    public DynamicTextView comboLabel;
    public CustomButton comboLeft1;
    public CustomButton comboLeft2;
    public Drawable comboNormal;
    public CustomButton comboRight1;
    public CustomButton comboRight2;
}
