package unnamed;

/** A group of sources (sourceGroups). */
public class SourceGroup {
}
