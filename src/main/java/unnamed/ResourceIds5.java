/*
 * Ten int constants kept in public static fields for lookup by name; they are not final, so any
 * code can reassign them at runtime.
 */
package unnamed;

public abstract class ResourceIds5 {

    public static int appNameRes = 0x7f060000;

    public static int appIconRes = 0x7f060003;

    public static int appLabelRes = 0x7f060004;

    public static int appThemeRes = 0x7f060005;

    public static int errorMessageRes = 0x7f06000e;

    public static int okButtonRes = 0x7f06000f;

    public static int cancelButtonRes = 0x7f060023;

    public static int titleRes = 0x7f060024;

    public static int subtitleRes = 0x7f060029;

    public static int footerRes = 0x7f06002a;
}
