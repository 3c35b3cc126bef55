/*
 * Holds two progress bars, both null until something assigns them.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * A parameter display with two bars: the main value and a second one.
 */
public class ParamView {

    public CustomProgressBar primaryBar;
    public CustomProgressBar secondaryBar;
}
