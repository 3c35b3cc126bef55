package unnamed;

/** Saved layout of the panel (layoutState). */
public class LayoutState {
}
