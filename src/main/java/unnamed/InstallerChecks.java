/*
 * Decides whether the installer of this app, or of a companion package named with the key suffix,
 * is acceptable, and keeps the decision in cachedResult for every later call. checkInstallSource
 * lowercases the installer name, matches it by substring against the rejected and accepted
 * constants, records a short outcome code in installerSource and falls back to a stored counter
 * when the installer is unknown or absent. The lookup helpers wrap PackageManager calls so that
 * any thrown exception becomes null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;

public abstract class InstallerChecks {
	public static final String KEY_SUFFIX = "key";

	public static final String PLAY_STORE_PACKAGE = "com.android.vending";
	public static final String FEEDBACK_PACKAGE = "com.google.android.feedback";
	public static final String GOOGLE_INSTALLER = "google";

	// accepted alternative stores
	public static final String AMAZON_INSTALLER = "amazon";
	public static final String SLIDEME_INSTALLER = "slideme";
	// rejected stores
	public static final String APTOIDE_INSTALLER = "aptoide";
	public static final String BLACKMART_INSTALLER = "blackmart";
	public static final String UTORRENT_INSTALLER = "utorrent";

	public static final String COUNTER_KEY = "ipsCount";

	/**
	 * null means no decision yet; once setCachedResult runs, that value is returned for every
	 * later call, keyed or not.
	 */
	public static Boolean cachedResult = null;
	// "-" until a check has run
	public static String installerSource = "-";

	public static String getInstallerPackageName(final Context context) {
		try {
			return context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkLicense(final Context context) {
		// runs the unkeyed check for its side effects only
		checkInstallSource(context, false);
		return true;
	}

	public static String getKeyedPackageName(final Context context) {
		// For a package named a.b the companion looked up is a.bkey, with no separator.
		return context.getPackageName() + KEY_SUFFIX;
	}

	public static PackageInfo getPackageInfo(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static PackageInfo getKeyedPackageInfo(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(getKeyedPackageName(context), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getKeyedInstallerName(final Context context) {
		try {
			return context.getPackageManager().getInstallerPackageName(getKeyedPackageName(context));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean setCachedResult(final boolean result) {
		cachedResult = result;
		return result;
	}

	public static boolean getCachedResult() {
		// Reads as false before any check has stored a result.
		return cachedResult != null ? cachedResult : false;
	}

	public static boolean checkInstallSource(final Context context, final boolean keyedPackage) {
		// The cache ignores keyedPackage, so whichever variant runs first decides the answer for
		// both.
		if (cachedResult != null) {
			return getCachedResult();
		}
		String logSuffix = null;
		try {
			final String installerName;
			if (keyedPackage) {
				final PackageInfo keyInfo = getKeyedPackageInfo(context);
				if (keyInfo != null) {
					installerName = getKeyedInstallerName(context);
					logSuffix = "k";
					// A companion with version code below 7 is rejected, and that rejection is
					// cached.
					if (getVersionCodeLong(keyInfo) < 7) {
						installerSource = "kfo";
						return setCachedResult(false);
					}
				} else {
					// A missing companion returns false without caching and resets installerSource
					// to null, so a later call checks again.
					installerSource = null;
					cachedResult = null;
					return false;
				}
			} else {
				installerName = getInstallerPackageName(context);
				logSuffix = "";
			}

			final String installerNameLower;
			if (installerName != null) {
				installerNameLower = installerName.toLowerCase(LocaleConstants.defaultLocale);
				// Rejected names are tested before accepted ones, so a name containing both a
				// rejected and an accepted constant is rejected.
				if (installerNameLower.indexOf(APTOIDE_INSTALLER) >= 0) {
					installerSource = logSuffix + "fa";
					return setCachedResult(false);
				} else if (installerNameLower.indexOf(BLACKMART_INSTALLER) >= 0) {
					installerSource = logSuffix + "fb";
					return setCachedResult(false);
				} else if (installerNameLower.indexOf(UTORRENT_INSTALLER) >= 0) {
					installerSource = logSuffix + "fu";
					return setCachedResult(false);
				} else if (installerNameLower.indexOf(PLAY_STORE_PACKAGE) >= 0
						|| installerNameLower.indexOf(FEEDBACK_PACKAGE) >= 0
						|| installerNameLower.indexOf(GOOGLE_INSTALLER) >= 0) {
					installerSource = logSuffix + "vg";
					return setCachedResult(true);
				} else if (installerNameLower.indexOf(AMAZON_INSTALLER) >= 0) {
					installerSource = logSuffix + "va";
					return setCachedResult(true);
				} else if (installerNameLower.indexOf(SLIDEME_INSTALLER) >= 0) {
					installerSource = logSuffix + "vs";
					return setCachedResult(true);
				} else {
					installerSource = logSuffix + "uk";
				}
			} else {
				installerSource = logSuffix + "nl";
			}
			// unknown or missing installer: passes only while the counter stays low
			return setCachedResult(checkAndIncrementCounter(context, keyedPackage));
		} catch (Exception e) {
			// Any exception thrown inside the checks is cached as a pass.
			installerSource = logSuffix + "ve";
			return setCachedResult(true);
		}
	}

	public static long getVersionCodeLong(PackageInfo packageInfo) {
		// From API 28 the long version code is read; older releases only have the int versionCode
		// field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return packageInfo.getLongVersionCode();
		} else {
			return packageInfo.versionCode;
		}
	}

	public static String getVersionName(final Context context) {
		Resources resources = context.getResources();
		String versionName;
		PackageInfo packageInfo = getPackageInfo(context);
		// A null PackageInfo throws on the field read and, like a null versionName, falls back to
		// the resource string.
		try {
			versionName = packageInfo.versionName;
			if (versionName == null) versionName = resources.getString(ResourceIds16.fallbackVersionName);
		} catch (Exception e) {
			versionName = resources.getString(ResourceIds16.fallbackVersionName);
		}
		return versionName;
	}

	public static boolean checkAndIncrementCounter(final Context context, final boolean keyedPackage) {
		try {
			// Keyed and unkeyed checks keep separate counters, the keyed one under kipsCount.
			final String key = keyedPackage ? "k" + COUNTER_KEY : COUNTER_KEY;
			final PrefsFactory.SharedPrefs sprefs = PrefsFactory.forContext(context);
			// The stored value defaults to 1 and is incremented on each pass: reads of 1 through 5
			// pass and store 2 through 6, so the sixth counted run reads 6 and fails from then on.
			int ipsTimes = sprefs.getInt(key, 1);
			if (ipsTimes > 5) {
				return false;
			} else {
				final PrefsFactory.SharedPrefs.PrefsEditor editor = sprefs.edit();
				editor.putInt(key, ipsTimes + 1);
				editor.apply();
				return true;
			}
		} catch (Exception e) {
			// A failure reading or writing preferences counts as a pass.
			return true;
		}
	}
}
