package unnamed;

/** The panel layout (layout). */
public class PanelLayout {
}
