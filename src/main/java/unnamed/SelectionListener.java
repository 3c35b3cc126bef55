package unnamed;

/**
 * Paired callbacks for a PortEvent being selected and deselected.
 */
public interface SelectionListener {
    void onSelected(PortEvent event);

    void onDeselected(PortEvent event);
}
