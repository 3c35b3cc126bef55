package unnamed;

/**
 * The instrument a drum track plays, named by its label.
 */
public class TrackInstrument {

    public String label;

    public String getLabel() {
        return label;
    }
}
