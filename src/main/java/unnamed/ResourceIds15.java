package unnamed;

/**
 * The eight control icon view ids, in order from the first position to the eighth.
 */
public abstract class ResourceIds15 {
    public static int firstIconId = R.id.control_first_icon;
    public static int secondIconId = R.layout.control_second_icon;
    public static int thirdIconId = R.id.control_third_icon;
    public static int fourthIconId = R.layout.control_fourth_icon;
    public static int fifthIconId = R.id.control_fifth_icon;
    public static int sixthIconId = R.id.control_sixth_icon;
    public static int seventhIconId = R.layout.control_seventh_icon;
    public static int eighthIconId = R.layout.control_eighth_icon;
}
