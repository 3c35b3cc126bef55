package unnamed;

/**
 * Maps a value onto the 0..9790 seek bars of the editors, along the same curve as the BPM bar.
 */
public final class GainScale {

    private GainScale() {
    }

    public static int floatToSetting(float value) {
        return DeviceSetup.floatToSetting(value);
    }
}
