/*
 * Plain container for the views and drawables a screen fills while building its layout: a
 * container, left, right and toggle buttons, two arrays of LED views, and on and off drawables in
 * several colours. It holds no logic, and the screen that fills it decides which fields get set.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomLinearLayout;
import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * View holder a screen fills while it builds its views.
 */
public class AutoCloneHolder {
    public CustomLinearLayout container;
    public CustomButton leftButton;
    public Drawable onAltDrawable;
    public Drawable onDrawable;
    public Drawable purpleOffDrawable;
    public Drawable purpleOnDrawable;
    public View[] redLeds;
    public Drawable redOffCloneDrawable;
    public Drawable redOffDrawable;
    public Drawable redOnDrawable;
    public CustomButton rightButton;
    public CustomToggleButton toggleButton;
    public View[] yellowLeds;
    public Drawable yellowOffDrawable;
    public Drawable yellowOnDrawable;
}
