/*
 * Looks up the NotificationManager through the context's "notification" system service and answers
 * whether notifications are enabled, delegating to the nested NotificationManagerApi. Each call to
 * from builds a fresh helper.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class NotificationHelper {
   public final Context context;
   public final NotificationManager notificationManager;
   public static final Object lock = new Object();
   public static Set cachedSet = new HashSet<>();
   public static final Object cacheLock = new Object();

   public NotificationHelper(Context context) {
      this.context = context;
      this.notificationManager = (NotificationManager)context.getSystemService("notification");
   }

   public static NotificationHelper from(Context context) {
      return new NotificationHelper(context);
   }

   public boolean areNotificationsEnabled() {
      return NotificationHelper.NotificationManagerApi.isEnabled(this.notificationManager);
   }

   public abstract static class NotificationManagerApi {
      /**
       * NotificationManager.areNotificationsEnabled requires API level 24 or later.
       */
      public static boolean isEnabled(NotificationManager manager) {
         return manager.areNotificationsEnabled();
      }
   }
}
