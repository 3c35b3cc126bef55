package unnamed;

public abstract class LayoutIds {
    /**
     * Non-final, so code elsewhere can swap in a different layout id at runtime.
     */
    public static int layoutResId = R.layout.activity_input_picker;
}
