/*
 * Gathers many string ids under one class. Each constant takes the value of the R.string field
 * with the same name, so renaming a resource means renaming its constant here too. The class is
 * abstract and has only static members, so it cannot be instantiated.
 */
package unnamed;

/**
 * String resource ids.
 */
public abstract class Strings {

    /**
     * The constants are sorted by plain character order. That is why rowLabel11 comes before
     * rowLabel2 and trackName10 comes before trackName2; a new id goes in by name.
     */
    public static final int cancel = R.string.cancel;
    /**
     * Dialog texts come in Title and Message pairs: connectDevice, deviceLimit, openFailed and
     * tooManyDevices each have both.
     */
    public static final int connectDeviceMessage = R.string.connectDeviceMessage;
    public static final int connectDeviceTitle = R.string.connectDeviceTitle;
    public static final int deviceLimitMessage = R.string.deviceLimitMessage;
    public static final int deviceLimitTitle = R.string.deviceLimitTitle;
    public static final int effectButtonLabel = R.string.effectButtonLabel;
    public static final int effectEditLabel = R.string.effectEditLabel;
    public static final int exitLabel = R.string.exitLabel;
    /**
     * The action labels are first, second, third and last; there is no fourth.
     */
    public static final int firstActionLabel = R.string.firstActionLabel;
    /**
     * Header labels run from 1 to 4 with no gaps.
     */
    public static final int headerLabel1 = R.string.headerLabel1;
    public static final int headerLabel2 = R.string.headerLabel2;
    public static final int headerLabel3 = R.string.headerLabel3;
    public static final int headerLabel4 = R.string.headerLabel4;
    public static final int lastActionLabel = R.string.lastActionLabel;
    public static final int menuLabel = R.string.menuLabel;
    public static final int mixerLabel = R.string.mixerLabel;
    public static final int modeLabel = R.string.modeLabel;
    public static final int noteSettingsLabel = R.string.noteSettingsLabel;
    public static final int ok = R.string.ok;
    public static final int openFailedMessage = R.string.openFailedMessage;
    public static final int openFailedTitle = R.string.openFailedTitle;
    public static final int optionToggleLabel = R.string.optionToggleLabel;
    /**
     * Row label ids exist only for indices 0, 2, 4, 5, 7, 9 and 11; no constant here covers the
     * other indices.
     */
    public static final int rowLabel0 = R.string.rowLabel0;
    public static final int rowLabel11 = R.string.rowLabel11;
    public static final int rowLabel2 = R.string.rowLabel2;
    public static final int rowLabel4 = R.string.rowLabel4;
    public static final int rowLabel5 = R.string.rowLabel5;
    public static final int rowLabel7 = R.string.rowLabel7;
    public static final int rowLabel9 = R.string.rowLabel9;
    public static final int secondActionLabel = R.string.secondActionLabel;
    public static final int selectViewLabel = R.string.selectViewLabel;
    public static final int settingsLabel = R.string.settingsLabel;
    /**
     * State labels cover 1 to 3 only.
     */
    public static final int stateLabel1 = R.string.stateLabel1;
    public static final int stateLabel2 = R.string.stateLabel2;
    public static final int stateLabel3 = R.string.stateLabel3;
    public static final int tabsLabel = R.string.tabsLabel;
    public static final int tabsTitle = R.string.tabsTitle;
    public static final int thirdActionLabel = R.string.thirdActionLabel;
    public static final int tooManyDevicesMessage = R.string.tooManyDevicesMessage;
    public static final int tooManyDevicesTitle = R.string.tooManyDevicesTitle;
    public static final int trackButtonFormat = R.string.trackButtonFormat;
    /**
     * Track names run from 1 to 12 with every number present, but they are listed by character
     * order rather than by number.
     */
    public static final int trackName1 = R.string.trackName1;
    public static final int trackName10 = R.string.trackName10;
    public static final int trackName11 = R.string.trackName11;
    public static final int trackName12 = R.string.trackName12;
    public static final int trackName2 = R.string.trackName2;
    public static final int trackName3 = R.string.trackName3;
    public static final int trackName4 = R.string.trackName4;
    public static final int trackName5 = R.string.trackName5;
    public static final int trackName6 = R.string.trackName6;
    public static final int trackName7 = R.string.trackName7;
    public static final int trackName8 = R.string.trackName8;
    public static final int trackName9 = R.string.trackName9;
}
