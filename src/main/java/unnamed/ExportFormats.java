/*
 * Picks the starting export format for a request: index 0, whatever the id.
 */
package unnamed;

/**
 * The export format a request starts with: the first of the three.
 */
public abstract class ExportFormats
{
    public static int defaultIndex(int requestId) {
        return 0;
    }
}
