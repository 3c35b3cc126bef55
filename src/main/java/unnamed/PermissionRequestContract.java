/*
 * Implements an ActivityResultContract that asks for several runtime permissions at once and
 * reports which were granted. The intent built here carries the same action and extra keys that
 * parseResult reads back.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contract that requests a set of permissions. createIntent builds the request intent,
 * getSynchronousResult checks in advance whether a request is needed, and parseResult turns the
 * activity result into a permission-to-granted map.
 */
public final class PermissionRequestContract extends ActivityResultContract<String[], Map<String, Boolean>> {

    /**
     * One stateless builder shared by every instance; the marker constructor just delegates to the
     * no-arg one.
     */
    public static final PermissionRequestContract.IntentBuilder helper = new PermissionRequestContract.IntentBuilder(null);

    @Override
    public Intent createIntent(Context ctx, String[] o) {
      return buildIntent(ctx, o);
   }

    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context ctx, String[] o) {
      return checkGranted(ctx, o);
   }

    public Intent buildIntent(Context context, String[] input) {
      // Calling getClass() on a null reference throws NullPointerException, so these lines reject
      // null arguments before any work.
      context.getClass();
      input.getClass();
      return helper.buildRequestIntent(input);
   }

    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> checkGranted(Context context, String[] input) {
      context.getClass();
      input.getClass();
      // Nothing to request, so an empty result is returned at once and no activity is launched.
      if (input.length == 0) {
         return new ActivityResultContract.SynchronousResult<>(MapsKt.emptyMap());
      } else {
         for(String permission : input) {
            // 0 is PackageManager.PERMISSION_GRANTED. A single missing permission returns null,
            // which tells the caller the activity must be launched.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
               return null;
            }
         }

         // Sized from the input length but never below 16.
         int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
         Map<String, Boolean> map = new LinkedHashMap<>(capacity);

         // LinkedHashMap keeps input order, and a name listed twice ends up as one entry.
         for(String permission : input) {
            Pair<String, Boolean> pair = TuplesKt.to(permission, Boolean.TRUE);
            map.put(pair.getFirst(), pair.getSecond());
         }

         return new ActivityResultContract.SynchronousResult<>(map);
      }
   }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
      // -1 is Activity.RESULT_OK. Any other code, a null intent or a missing extra returns an empty map.
      if (resultCode != -1) {
         return MapsKt.emptyMap();
      } else if (intent == null) {
         return MapsKt.emptyMap();
      } else {
         String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] results = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         if (results == null || permissions == null) {
            return MapsKt.emptyMap();
         } else {
            // A grant code of 0 becomes true and any other code becomes false.
            Collection<Boolean> granted = new ArrayList<>(results.length);

            for(int result : results) {
               granted.add(result == 0);
            }

            // Null names are removed, then names and flags are paired in order. zip stops at the
            // shorter list, and toMap keeps the last flag for a repeated name.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), granted));
         }
      }
   }

   public static final class IntentBuilder {

      public IntentBuilder() {
      }

      public IntentBuilder(DefaultConstructorMarker marker) {
         this();
      }

      public final Intent buildRequestIntent(String[] permissions) {
         // The permission array is attached under the extra key that parseResult reads.
         permissions.getClass();
         // These action and extra keys must match the ones parseResult reads back.
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
         intent.getClass();
         return intent;
      }
   }
}
