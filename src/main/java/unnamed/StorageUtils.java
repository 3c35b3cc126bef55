/*
 * Helpers for the app's external storage. They build document URIs under the primary
 * external-storage provider, pick the app's external files directory with a fallback across
 * volumes, report free space in megabytes via StatFs, and test whether that directory's volume is
 * mounted writable.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;

import java.io.File;

public abstract class StorageUtils {
    /**
     * Standard public directory names from Environment, exposed as static fields.
     */
    public static String ringtoneDirectory = Environment.DIRECTORY_RINGTONES;
    public static String alarmDirectory = Environment.DIRECTORY_ALARMS;
    public static String notificationDirectory = Environment.DIRECTORY_NOTIFICATIONS;
    public static String musicDirectory = Environment.DIRECTORY_MUSIC;

    public static Uri buildPrimaryUri(String path) {
        Uri uri = null;

        // A null path builds the URI for the primary volume's root document, "primary:" with
        // nothing after it.
        if (path == null) {
            uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:");
        } else {
            uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + path);
        }

        return uri;
    }

    public static int getAvailableMegabytes(Context context) {
        return toMegabytes(createStatFs(context));
    }

    public static int toMegabytes(StatFs statFs) {
        // Both values are longs, so the byte product does not overflow before the division.
        long block_size = statFs.getBlockSizeLong();
        long available_blocks = statFs.getAvailableBlocksLong();
        // Integer division rounds down to whole MiB. For example, 1000 free blocks of 4096 bytes
        // are 4,096,000 bytes, which gives 3.
        return (int) ((available_blocks * block_size) / (1024 * 1024));
    }

    public static File getPrimaryExternalDir(Context context) {
        // The primary external files directory is preferred. Otherwise the first non-null entry
        // from getExternalFilesDirs is used, and null is returned when none exists.
        File primaryExternalDir = getExternalFilesDir(context);

        if (primaryExternalDir != null) {
            return primaryExternalDir;
        }

        File[] externalFilesDirs = getExternalFilesDirs(context);
        for (int i = 0; i < externalFilesDirs.length; i++) {
            if (externalFilesDirs[i] != null) {
                return externalFilesDirs[i];
            }
        }

        return null;
    }

    public static StatFs createStatFs(Context context) {
        // The statistics describe the volume holding the directory chosen by
        // getPrimaryExternalDir.
        return new StatFs(getPrimaryExternalDir(context).getAbsolutePath());
    }

    public static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File[] getExternalFilesDirs(Context context) {
        return context.getExternalFilesDirs(null);
    }

    public static boolean isExternalStorageMounted(Context context) {
        return isMountedWritable(getPrimaryExternalDir(context));
    }

    public static boolean isMountedWritable(File primaryExternalStorage) {
        boolean mounted = false;
        boolean writable = false;

        // The state is looked up for the volume holding this path, not only for primary storage.
        String state = Environment.getExternalStorageState(primaryExternalStorage);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
            writable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mounted = true;
        }

        // Only MEDIA_MOUNTED returns true; a read-only mount and every other state return false.
        return (mounted && writable);
    }
}
