/*
 * Single-permission request contract for the AndroidX Activity Result API that reports whether the
 * permission was granted. getSynchronousResult returns TRUE at once when the permission is already
 * held. Otherwise it returns null, so the framework launches the intent from createIntent, built
 * by the helper on PermissionRequestContract, and later hands the result to parseResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;

public final class PermissionRequestContract2 extends ActivityResultContract<String, Boolean> {
   @Override
   public Intent createIntent(Context context, String input){
      return buildPermissionIntent(context, input);
   }

   @Override
   public ActivityResultContract.SynchronousResult<Boolean> getSynchronousResult(Context context, String input){
      return checkPermission(context, input);
   }

   @Override
   public Boolean parseResult(int resultCode, Intent intent){
      // A cancelled result or a missing intent counts as not granted.
      if(intent != null && resultCode == Activity.RESULT_OK){
         int[] grantedPermissions = intent.getIntArrayExtra(
               "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
         );
         boolean anyGranted = false;
         if(grantedPermissions != null){
            for(int grantResult : grantedPermissions){
               // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so any granted entry
               // makes the result true, and an absent or empty array gives false.
               if(grantResult == 0){
                  anyGranted = true;
                  break;
               }
            }
         }
         return anyGranted;
      }
      return Boolean.FALSE;
   }

   public Intent buildPermissionIntent(Context context, String permission){
      // The single permission is wrapped in a one-element array for the helper's multi-permission
      // request intent.
      return PermissionRequestContract.helper.buildRequestIntent(new String[]{permission});
   }

   /**
    * A zero result from checkSelfPermission yields an immediate TRUE result; any other value yields null.
    */
   public ActivityResultContract.SynchronousResult<Boolean> checkPermission(Context context, String permission){
      if(ContextCompat.checkSelfPermission(context, permission) == 0){
         return new ActivityResultContract.SynchronousResult<>(Boolean.TRUE);
      }
      return null;
   }
}
