/*
 * Holds one CustomToggleButton in a public field; it is null until assigned.
 */
package unnamed;

import com.jalvilix.android.common.view.CustomToggleButton;

/**
 * A toggle button styled by MainScreenDialogs.styleToggleButton.
 */
public class ToggleStyle {
    public CustomToggleButton button;
}
