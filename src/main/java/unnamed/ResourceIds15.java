package unnamed;

/**
 * The control icon view ids, and the layouts of the about, policy and checkbox dialogs and of the
 * tooltip.
 */
public abstract class ResourceIds15 {
    public static int firstIconId = R.id.control_first_icon;
    public static int aboutDialogLayout = R.layout.control_second_icon;
    public static int thirdIconId = R.id.control_third_icon;
    public static int policyDialogLayout = R.layout.control_fourth_icon;
    public static int fifthIconId = R.id.control_fifth_icon;
    public static int sixthIconId = R.id.control_sixth_icon;
    public static int checkboxDialogLayout = R.layout.control_seventh_icon;
    public static int tooltipLayout = R.layout.control_eighth_icon;
}
