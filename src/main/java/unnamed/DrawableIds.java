/*
 * Holds drawable resource ids: six mutable numeric fields and five final constants copied from
 * R.drawable.
 */
package unnamed;

public abstract class DrawableIds {
    /**
     * These fields are not final, so any code can reassign them, unlike the constants below.
     */
    public static int drawableId1 = 2130837504;
    public static int drawableId2 = 2130837505;
    public static int drawableId3 = 2130837506;
    public static int drawableId4 = 2130837507;
    public static int drawableId5 = 2130837508;
    public static int drawableId6 = 2130837509;

    public static final int a = R.drawable.panel_icon;
    public static final int appNameRes = R.drawable.app_name_res;
    public static final int app_icon = R.drawable.app_icon;
    public static final int errorMessageRes = R.drawable.error_message_res;
    public static final int okButtonRes = R.drawable.ok_button_res;
}
