/*
 * Holds public references to one panel's buttons, text views, drawables and label strings. It has
 * no logic, so whatever builds the views assigns each field, and other code reads the fields
 * directly.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * View holder a screen fills while it builds its views.
 */
public class ModePanel2 {
    public CustomButton attackButton;
    public DynamicTextView delayText;
    public DynamicTextView depthText;
    /**
     * The three attack drawables are plain fields; nothing here ties any of them to attackButton.
     */
    public Drawable expAttackDrawable;
    public CustomButton firstModeButton;
    /**
     * Each of the three mode buttons has its own on and off drawable, and nothing here chooses
     * between them.
     */
    public Drawable firstModeOffDrawable;
    public Drawable firstModeOnDrawable;
    public Drawable linearAttackDrawable;
    public CustomToggleButton linkToggle;
    public Drawable offsetAttackDrawable;
    public DynamicTextView rateText;
    public CustomButton secondModeButton;
    public Drawable secondModeOffDrawable;
    public Drawable secondModeOnDrawable;
    public CustomButton shapeButton;
    /**
     * The three shape labels and twenty-two target labels are separate fields rather than arrays,
     * so code that picks a label by index must map that index to a field itself.
     */
    public String shapeLabel1;
    public String shapeLabel2;
    public String shapeLabel3;
    public CustomButton targetButton;
    /**
     * The fields are sorted as text, so targetLabel10 to targetLabel19 sit between targetLabel1
     * and targetLabel2; only the number tells them apart.
     */
    public String targetLabel1;
    public String targetLabel10;
    public String targetLabel11;
    public String targetLabel12;
    public String targetLabel13;
    public String targetLabel14;
    public String targetLabel15;
    public String targetLabel16;
    public String targetLabel17;
    public String targetLabel18;
    public String targetLabel19;
    public String targetLabel2;
    public String targetLabel20;
    public String targetLabel21;
    public String targetLabel22;
    public String targetLabel3;
    public String targetLabel4;
    public String targetLabel5;
    public String targetLabel6;
    public String targetLabel7;
    public String targetLabel8;
    public String targetLabel9;
    public CustomButton thirdModeButton;
    public Drawable thirdModeOffDrawable;
    public Drawable thirdModeOnDrawable;
}
