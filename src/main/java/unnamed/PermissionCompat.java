/*
 * Requests runtime permissions after dropping the notification permission on API levels below 33.
 * Activity and intent-sender starts are passed straight to the Activity methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionCompat extends ContextCompat {
   public static void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
      Set<Integer> skipped = new HashSet<>();

      for(int index = 0; index < permissions.length; ++index) {
         // A null or empty entry aborts the whole request with an IllegalArgumentException.
         if (TextUtils.isEmpty(permissions[index])) {
            throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
         }

         // Notification permission does not exist before API 33
         if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[index], "android.permission.POST_NOTIFICATIONS")) {
            skipped.add(index);
         }
      }

      int skippedCount = skipped.size();
      // Example: [CAMERA, POST_NOTIFICATIONS] on API 31 skips index 1 and requests [CAMERA],
      // keeping the order. With nothing skipped, the original array is passed on as it is.
      String[] filtered = skippedCount > 0 ? new String[permissions.length - skippedCount] : permissions;
      if (skippedCount > 0) {
         // If every entry was skipped, nothing is requested and the listener is not called.
         if (skippedCount == permissions.length) {
            return;
         }

         int target = 0;

         for(int source = 0; source < permissions.length; ++source) {
            if (!skipped.contains(source)) {
               filtered[target] = permissions[source];
               ++target;
            }
         }
      }

      // An activity implementing PermissionResultListener is given the request code before the
      // request is made.
      if (activity instanceof PermissionResultListener) {
         ((PermissionResultListener)activity).onPermissionResult(requestCode);
      }

      activity.requestPermissions(filtered, requestCode);
   }

   public static void startActivityForResultCompat(Activity activity, Intent intent, int requestCode, Bundle options) {
      activity.startActivityForResult(intent, requestCode, options);
   }

   public static void startIntentSenderForResultCompat(Activity activity, IntentSender sender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
      activity.startIntentSenderForResult(sender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
   }

   public interface PermissionResultListener {
      void onPermissionResult(int requestCode);
   }
}
