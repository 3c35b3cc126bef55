/*
 * Holds integer resource ids as static fields for lookup through Resources. The first group and
 * the three label fields are plain ints set to fixed values. The last group are final copies of
 * R.string entries. labelNeutral, labelSettings and labelRetry supply the button texts of the
 * permission rationale dialog.
 */
package unnamed;

public abstract class ResourceIds16 {
    /**
     * These fields are not final, so any code can reassign them at run time, and readers see
     * whatever value was last stored.
     */
    public static int resIdLowerA = 2131492871;
    public static int resIdLowerB = 2131492884;
    public static int resIdLowerC = 2131492887;
    public static int resIdLowerD = 2131492933;
    public static int resIdLowerE = 2131492934;
    public static int resIdLowerF = 2131492935;
    public static int resIdLowerG = 2131492936;
    public static int resIdLowerH = 2131492937;
    public static int resIdLowerJ = 2131492960;
    public static int resIdLowerK = 2131492961;
    public static int resIdLowerL = 2131492962;
    public static int resIdLowerM = 2131492963;
    public static int resIdLowerN = 2131493026;
    public static int resIdLowerP = 2131493086;
    public static int resIdLowerQ = 2131493087;
    public static int resIdLowerR = 2131493088;
    public static int resIdLowerS = 2131493089;
    public static int resIdLowerT = 2131493090;
    public static int resIdLowerU = 2131493091;
    public static int resIdLowerV = 2131493155;
    public static int resIdLowerW = 2131493304;
    public static int resIdLowerX = 2131493305;
    public static int resIdLowerY = 2131493315;
    public static int resIdLowerZ = 2131493791;
    public static int resIdUpperA = 2131493819;
    public static int resIdUpperB = 2131493843;
    public static int resIdUpperC = 2131493871;
    public static int resIdUpperD = 2131493885;
    public static int resIdUpperE = 2131493901;
    public static int resIdUpperG = 2131494109;
    public static int resIdUpperH = 2131494110;
    public static int resIdUpperI = 2131494227;

    /**
     * Read by PermissionRequest.showRationaleDialog for its neutral, settings and retry buttons.
     */
    public static int labelNeutral = 2131493075;
    public static int labelSettings = 2131492959;
    public static int labelRetry = 2131493970;

    /**
     * Final fields taken from R.string, so unlike the groups above they cannot be reassigned.
     */
    public static final int agreeCheckboxFormat = R.string.agreeCheckboxFormat;
    public static final int agreementRequiredMessage = R.string.agreementRequiredMessage;
    public static final int agreementRequiredTitle = R.string.agreementRequiredTitle;
    public static final int combinedTextFormat = R.string.combinedTextFormat;
    public static final int declineLabel = R.string.declineLabel;
    public static final int disabledHintButton = R.string.disabledHintButton;
    public static final int disabledHintMessage = R.string.disabledHintMessage;
    public static final int disabledHintTitle = R.string.disabledHintTitle;
    public static final int encodedPolicy = R.string.encodedPolicy;
    public static final int fallbackVersionName = R.string.fallbackVersionName;
    public static final int okLabel = R.string.okLabel;
    public static final int policyMessage = R.string.policyMessage;
    public static final int policyTitle = R.string.policyTitle;
    public static final int privacyPolicyLabel = R.string.privacyPolicyLabel;
}
