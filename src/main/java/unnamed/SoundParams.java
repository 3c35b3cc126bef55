/*
 * Holds a named theme preset made of colour arrays, flags, alpha and an image path, compares two
 * presets field by field, and renders a preset as text through ThemePresets.serialize.
 */
package unnamed;

/**
 * A display theme preset. The arrays are allocated at fixed sizes of three entries, and six for
 * accentColors.
 */
public class SoundParams {
    public String name;
    public int designId;
    public boolean invertedScheme;
    public int bgFilterColorAdd;
    public String bgImagePath;
    public int[] panelColors = new int[3];
    public int[] buttonBaseColors = new int[3];
    public int[] buttonPressedColors = new int[3];
    public int[] buttonSelectedColors = new int[3];
    public int[] buttonTextColors = new int[3];
    public int[] buttonBorderColors = new int[3];
    public int fgAlpha;
    public int filterColorAdd;
    public int[] accentColors = new int[6];

    /**
     * name is not compared, so presets that differ only in name are equal. Subclass instances can
     * match too. The int arrays are compared through IntArrays.arraysEqual, and any single
     * differing field returns false at once.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof SoundParams)) {
            SoundParams other = (SoundParams) obj;
            if (this.designId != other.designId) {
                return false;
            }
            if (this.invertedScheme != other.invertedScheme) {
                return false;
            }
            if (this.bgFilterColorAdd != other.bgFilterColorAdd) {
                return false;
            }
            // This local holds bgImagePath, not the name field. Two nulls match, while one null
            // against a string fails.
            String name = this.bgImagePath;
            if (name != null || other.bgImagePath != null) {
                if (name == null) {
                    return false;
                }
                String otherName = other.bgImagePath;
                if (otherName == null || !name.equals(otherName)) {
                    return false;
                }
            }
            if (!IntArrays.arraysEqual(this.panelColors, other.panelColors)) {
                return false;
            }
            if (this.fgAlpha != other.fgAlpha) {
                return false;
            }
            if (this.filterColorAdd != other.filterColorAdd) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.accentColors, other.accentColors)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.buttonBaseColors, other.buttonBaseColors)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.buttonPressedColors, other.buttonPressedColors)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.buttonSelectedColors, other.buttonSelectedColors)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.buttonTextColors, other.buttonTextColors)) {
                return false;
            }
            if (!IntArrays.arraysEqual(this.buttonBorderColors, other.buttonBorderColors)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The text form comes entirely from ThemePresets.serialize, so changes to that format
        // change this output.
        return ThemePresets.serialize(this);
    }
}
