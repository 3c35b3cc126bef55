/*
 * Two static arranger options, a snap mode number and a grid-line switch, read and written
 * directly.
 */
package unnamed;

/**
 * Arranger options loaded at start-up.
 */
public abstract class ArrangerSettings
{
    public static int beatTimeSnapInMode = 0;
    public static boolean showGridLines = true;
}
