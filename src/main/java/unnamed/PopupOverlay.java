package unnamed;

/**
 * A single popup shown over the panel.
 */
public class PopupOverlay extends Overlay {
}
