/*
 * Holds one style id, copied from the R.style field of the same name.
 */
package unnamed;

/**
 * Style resource ids.
 */
public abstract class StyleIds {

    public static final int dialogTheme = R.style.dialogTheme;
}
