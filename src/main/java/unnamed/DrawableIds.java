package unnamed;

public abstract class DrawableIds {
    /**
     * Six consecutive values, each one greater than the one before.
     */
    public static int drawableId1 = 2130837504;
    public static int drawableId2 = 2130837505;
    public static int drawableId3 = 2130837506;
    public static int drawableId4 = 2130837507;
    public static int drawableId5 = 2130837508;
    public static int drawableId6 = 2130837509;
}
