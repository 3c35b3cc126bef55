/*
 * Keeps shared-preference flags recording whether the app has switched to isolated storage. It
 * also builds the confirmation dialogs shown before loading from shared storage or saving to
 * isolated storage. Each dialog builds a title from the folder label, an optional file name and an
 * optional prefix. It builds a message from a warning and an addition, then passes a preference
 * key to Dialogs.showMessageWithCallback. The should methods read those same keys with a default
 * of true.
 */
package unnamed;

import android.content.res.Resources;

import com.jalvilix.gstompercommon.BaseActivity;

public abstract class IsolatedStorageHelper {
	/**
	 * Returns true once switched. With launchCounter 3, the first call finds
	 * usedIsolatedStorageOnLastStart false, so it sets both flags and returns true. With
	 * launchCounter 1, the first call only sets usedIsolatedStorageOnLastStart, so every later
	 * call finds it true and returns false. Any exception gives false.
	 */
	public static boolean migrateToIsolatedStorage(BaseActivity baseActivity, int launchCounter) {
		try {
			PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(baseActivity);
			boolean switchedToIsolatedStorage = prefs.getBoolean("switchedToIsolatedStorage", false);
			if (switchedToIsolatedStorage) {
				return true;
			}
		
			boolean usedIsolatedStorageOnLastStart = prefs.getBoolean("usedIsolatedStorageOnLastStart", false);
			PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
			
			// This flag is written before the check, so it is set even when no switch happens; the
			// same editor then also carries the switched flag.
			editor.putBoolean("usedIsolatedStorageOnLastStart", true);
			editor.apply();
	
			if (!usedIsolatedStorageOnLastStart && launchCounter > 1) {
				editor.putBoolean("switchedToIsolatedStorage", true);
				editor.apply();
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
		 
		return false;
	}
	
	/**
	 * An exception while reading the preferences counts as not switched.
	 */
	public static boolean isSwitchedToIsolatedStorage(BaseActivity baseActivity) {
		try {
			PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(baseActivity);
			return prefs.getBoolean("switchedToIsolatedStorage", false);
		} catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean shouldShowSaveIsolatedConfirm(BaseActivity baseActivity) {
		return PrefsFactory.forContext(baseActivity).getBoolean("showSaveIsolatedStorageConfirm", true);
	}

	public static boolean shouldShowSharedConfirm(BaseActivity baseActivity, int type) {
		return PrefsFactory.forContext(baseActivity).getBoolean(getSharedConfirmKey(type), true);
	}
	
	/**
	 * The shared-storage notice of this type is still to be shown.
	 */
	public static boolean isRestricted(BaseActivity baseActivity, int type) {
		return shouldShowSharedConfirm(baseActivity, type);
	}

	/**
	 * The shared-storage notice with a prefix after the title and no file name.
	 */
	public static void showNotice(BaseActivity baseActivity, int folderType, String prefix, int fileType, Callback callback) {
		showSharedStorageDialog(baseActivity, folderType, null, prefix, fileType, callback);
	}

	/**
	 * Types 0, 1 and 2 map to their own preference keys; any other type gives null.
	 */
	public static String getSharedConfirmKey(int type) {
		switch (type) {
		case 0:
			return "showLoadSharedStorageConfirm";
		case 1:
			return "showLoadSmpSharedStorageConfirm";
		case 2:
			return "showImpSharedStorageConfirm";
		}
		return null;
	}
	
	public static void showLoadSharedDialog(BaseActivity baseActivity, int folderType, int fileType, Callback callback) {
		showSharedStorageDialog(baseActivity, folderType, null, null, fileType, callback);
	}
	
	public static void showLoadSharedDialogNamed(BaseActivity baseActivity, int folderType, String fileName, int fileType, Callback callback) {
		showSharedStorageDialog(baseActivity, folderType, fileName, null, fileType, callback);
	}
	
	/**
	 * fileType picks the texts. Type 2 uses the import warning plus a save-first hint. Type 0 uses
	 * the sample-load warning plus the same hint. Type 1 uses the sample-load warning with an
	 * empty addition. Any other type returns without showing a dialog.
	 */
	public static void showSharedStorageDialog(BaseActivity baseActivity, int folderType, String fileName, String prefix, int fileType, Callback callback) {
		final Resources resources = baseActivity.getResources();
		final String folder = SampleFiles.getFolderLabel(folderType);
		String warning = null;
		String addition = "";
		// A null fileName fills its format slot with an empty string; a prefix, when given, is
		// appended after a space.
		String title = resources.getString(ResourceIds.loadSharedTitle, folder, fileName == null ? "" : fileName);
		if (prefix != null) {
			title = title + " " + prefix;
		}
		switch (fileType) {
		case 2:
			warning = resources.getString(ResourceIds.importWarning);
			addition = resources.getString(ResourceIds.saveFirstHint, resources.getString(ResourceIds.saveFirstSubject));
			break;
		case 0:
			warning = resources.getString(ResourceIds.sampleLoadWarning) + resources.getString(ResourceIds.sampleLoadAddition);
			addition = resources.getString(ResourceIds.saveFirstHint, resources.getString(ResourceIds.saveFirstSubject));
			break;
		case 1:
			warning = resources.getString(ResourceIds.sampleLoadWarning) + resources.getString(ResourceIds.sampleLoadAddition);
			break;
		default:
			return;
		}
		
		final String message = resources.getString(ResourceIds.confirmRequestFormat, warning, addition);
		final String key = getSharedConfirmKey(fileType);
		
		Dialogs.showMessageWithCallback(baseActivity
			, title
			, message
			, key
			, callback);
	}
	
	public static void showSaveIsolatedDialog(BaseActivity baseActivity, int folderType, Callback callback) {
		showSaveIsolatedDialogFull(baseActivity, folderType, null, null, callback);
	}

	public static void showSaveIsolatedDialogNamed(BaseActivity baseActivity, int folderType, String fileName, Callback callback) {
		showSaveIsolatedDialogFull(baseActivity, folderType, fileName, null, callback);	
	}
	
	/**
	 * Same assembly as showSharedStorageDialog, but with fixed save texts and the key that
	 * shouldShowSaveIsolatedConfirm reads.
	 */
	public static void showSaveIsolatedDialogFull(BaseActivity baseActivity, int folderType, String fileName, String prefix, Callback callback) {
		final Resources resources = baseActivity.getResources();
		final String folder = SampleFiles.getFolderLabel(folderType);
		String title = resources.getString(ResourceIds.saveIsolatedTitle, folder, fileName == null ? "" : fileName);
		String warning = resources.getString(ResourceIds.saveIsolatedWarning);
		String addition = resources.getString(ResourceIds.saveIsolatedAddition);
		final String message = resources.getString(ResourceIds.confirmRequestFormat, warning, addition);
		
		if (prefix != null) {
			title = title + " " + prefix;
		}
		
		Dialogs.showMessageWithCallback(baseActivity
				, title
				, message
				, "showSaveIsolatedStorageConfirm"
				, callback);
	}
}
