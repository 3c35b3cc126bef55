package unnamed;

/**
 * A group of sources (sourceGroups). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class SourceGroup {
}
