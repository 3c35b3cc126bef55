/*
 * Holds int constants and int arrays in public static fields: kind values 0 through 7 plus
 * unusedKind, and twelve arrays of int ids. None is final, so any code can reassign a field or
 * change an array's elements.
 */
package unnamed;

public abstract class StyleableAttrs {

    /**
     * Has no initializer, so it holds 0, as does unusedKind.
     */
    public static int unsetKind; //0x0

    public static int kindOne = 1; // 0x1

    public static int kindTwo = 2; // 0x2

    public static int kindThree = 3; // 0x3

    public static int kindFour = 4; // 0x4

    public static int kindFive = 5; // 0x5

    public static int kindSix = 6; // 0x6

    public static int kindSeven = 7; // 0x7

    public static int unusedKind;

    /**
     * Every array lists its values in ascending numeric order; keep that order when adding one.
     */
    public static int[] shrinkAttrs = new int[]{
        0x7f03000f,
        0x7f030010
    };

    public static int[] textAppearanceAttrs = new int[]{
        0x010101a5,
        0x0101031f,
        0x01010647,
        0x7f030000,
        0x7f03000d
    };

    public static int[] hostAttrs = new int[]{
        0x7f030002,
        0x7f030003,
        0x7f030004,
        0x7f030005,
        0x7f030006,
        0x7f030007,
        0x7f030008,
        0x7f030009
    };

    public static int[] layoutAttrs = new int[]{
        0x01010532,
        0x01010533,
        0x0101053f,
        0x0101056f,
        0x01010570,
        0x7f030001,
        0x7f03000a,
        0x7f03000b,
        0x7f03000c,
        0x7f030011
    };

    /**
     * Shares two values with hostAttrs and one with layoutAttrs, yet each array is a separate
     * object, so editing one leaves the others unchanged.
     */
    public static int[] toolbarAttrs = new int[]{
        0x7f030008,
        0x7f030009,
        0x7f03000b
    };

    public static int[] dialogAttrs = new int[]{
        0x01010003,
        0x010100d0,
        0x010100d1
    };

    /**
     * The same values as dialogAttrs without its middle entry.
     */
    public static int[] switchAttrs = new int[]{
        0x01010003,
        0x010100d1
    };

    public static int[] compoundAttrs = new int[]{
        0x0101019d,
        0x0101019e,
        0x010101a1,
        0x010101a2,
        0x010101a3,
        0x010101a4,
        0x01010201,
        0x0101020b,
        0x01010510,
        0x01010511,
        0x01010512,
        0x01010513
    };

    public static int[] pickerAttrs = new int[]{
        0x010101a5,
        0x01010514
    };

    public static int[] colorAttrs = new int[]{
        0x0101011f,
        0x01010120,
        0x01010136,
        0x01010137,
        0x01010138,
        0x0101013c,
        0x0101013f,
        0x01010140
    };

    public static int[] gradientAttrs = new int[]{
        0x01010142,
        0x01010143
    };

    public static int[] checkedAttrs = new int[]{
        0x01010033
    };
}
