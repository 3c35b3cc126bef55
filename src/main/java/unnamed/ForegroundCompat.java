/*
 * Starts a Service in the foreground using the startForeground overload that fits the running SDK
 * level. Levels 34 and up and levels 29 to 33 pass a service type masked to a level-specific bit
 * set, while older levels call the two-argument form with no type.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

/**
 * Isolates Android API Level specific code.
 */
public abstract class ForegroundCompat {

	public static void startForegroundCompat(Service service, int id, Notification notification, int foregroundServiceType) {
		final int sdkInt = Build.VERSION.SDK_INT;
		if(sdkInt >= 34) {
			Api34.startForegroundApi34(service, id, notification, foregroundServiceType);
			return;
		}
		if(sdkInt >= 29) {
			Api29.startForegroundApi29(service, id, notification, foregroundServiceType);
			return;
		}
		service.startForeground(id, notification);
	}

	public static abstract class Api34 {
		public static void startForegroundApi34(Service service, int id, Notification notification, int foregroundServiceType) {
			// The values 0 and -1 pass through unchanged; any other value keeps only the bits in
			// 0x40000fff. For example, 0x1100 becomes 0x100.
			if(foregroundServiceType != 0 && foregroundServiceType != -1) {
				foregroundServiceType &= 0x40000fff;
			}
			service.startForeground(id, notification, foregroundServiceType);
		}
	}

	public static abstract class Api29 {
		public static void startForegroundApi29(Service service, int id, Notification notification, int foregroundServiceType) {
			// Only the low eight bits survive here, so 0x140 stays 0x40 while 0x1040 also becomes
			// 0x40.
			if(foregroundServiceType != 0 && foregroundServiceType != -1) {
				foregroundServiceType &= 0xff;
			}
			service.startForeground(id, notification, foregroundServiceType);
		}
	}

}
