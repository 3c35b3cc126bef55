package unnamed;

/** A row of labels (topLabels, bottomLabels). */
public class LabelGroup {
}
