package unnamed;

/**
 * A row of labels (topLabels, bottomLabels). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class LabelGroup {
}
