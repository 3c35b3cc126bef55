/*
 * Declares no constructor and no logic, so every button and background stays null until the
 * building screen assigns it. It holds the humanise and panic buttons and a normal and a selected
 * background for the panic button and each level.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import com.jalvilix.android.common.view.CustomPaddingButton;

/**
 * View holder a screen fills while it builds its views.
 */
public class BottomButtons {
    public CustomPaddingButton humaniseButton;
    public Drawable levelNoneBackground;
    public Drawable levelNoneSelectedBackground;
    public Drawable levelOneBackground;
    public Drawable levelOneSelectedBackground;
    public Drawable levelThreeBackground;
    public Drawable levelThreeSelectedBackground;
    public Drawable levelTwoBackground;
    public Drawable levelTwoSelectedBackground;
    public Drawable panicBackground;
    public CustomPaddingButton panicButton;
    public Drawable panicSelectedBackground;
}
