/*
 * Holds resource ids: a run of mutable numeric fields plus final constants aliasing R.string
 * entries named for permission and notice prompts.
 */
package unnamed;

public abstract class ResourceIds2 {
    /**
     * These public static fields are not final, so any code can reassign them at run time; the
     * final R.string aliases below cannot change.
     */
    public static int resourceId01 = 2131493010;
    public static int resourceId02 = 2131493011;
    public static int resourceId03 = 2131493012;
    public static int resourceId04 = 2131493013;
    public static int resourceId05 = 2131493014;
    public static int resourceId06 = 2131493015;
    public static int resourceId07 = 2131493026;
    public static int resourceId08 = 2131493723;
    public static int resourceId09 = 2131493724;
    public static int resourceId10 = 2131493725;
    public static int resourceId11 = 2131493726;
    public static int resourceId12 = 2131493752;
    public static int resourceId13 = 2131493753;
    public static int resourceId14 = 2131493754;
    public static int resourceId15 = 2131493755;
    public static int resourceId16 = 2131493819;
    public static int resourceId17 = 2131493863;
    public static int resourceId18 = 2131494216;
    public static int resourceId19 = 2131494217;
    public static int resourceId20 = 2131494218;
    public static int resourceId21 = 2131494219;

    /**
     * Each constant equals its R.string id, so code can use either name for the same string
     * resource; reading one needs the matching format arguments.
     */
    public static final int confirmLabel = R.string.confirmLabel;
    public static final int initialPermissionMessage = R.string.initialPermissionMessage;
    public static final int initialPermissionTitle = R.string.initialPermissionTitle;
    // one argument (the user name), unlike ResourceIds.noticeMessage
    public static final int noticeMessage = R.string.bluetoothNoticeMessage;
    public static final int noticeTitle = R.string.noticeTitle;
    public static final int permissionMessage = R.string.permissionMessage;
    public static final int permissionTitle = R.string.permissionTitle;
}
