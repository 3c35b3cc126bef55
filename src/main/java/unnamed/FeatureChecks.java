/*
 * Answers whether the device declares each of five features by asking the Context's PackageManager
 * with the matching feature constant. Nothing is cached, so every call queries the package manager
 * again, and an undeclared feature returns false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class FeatureChecks {
    public static boolean hasLowLatencyAudio(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }
    public static boolean hasBluetoothLe(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }
    public static boolean hasMicrophone(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_MICROPHONE);
    }
	public static boolean hasMidi(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_MIDI);
    }
	public static boolean hasUsbHost(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_USB_HOST);
	}
}
