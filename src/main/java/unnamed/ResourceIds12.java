/*
 * Holds resource ids: five mutable ints with literal values and five constants taken from the
 * generated R.id class.
 */
package unnamed;

public abstract class ResourceIds12 {
    /**
     * These five can be reassigned at runtime, unlike the R.id constants below.
     */
    public static int resIdOne = 2131165242;
    public static int resIdTwo = 2131166490;
    public static int resIdThree = 2131166491;
    public static int resIdFour = 2131166617;
    public static int resIdFive = 2131166686;

    public static final int splashProgress = R.id.splash_progress;
    public static final int demoListItemText = R.id.demoListItemText;
    public static final int demoMessageText = R.id.demoMessageText;
    public static final int demoTitleText = R.id.demoTitleText;
    public static final int splashAppImage = R.id.splash_app_image;
}
