/*
 * Bluetooth helpers that ask the user to switch Bluetooth on through an activity result. They
 * reach the adapter through the system BluetoothManager and check for null at each step.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.jalvilix.android.common.activity.AbsActivity;

public abstract class BluetoothUtils {
   public static void requestEnable(AbsActivity activity) {
      // The enable request is started with request code 2846.
      activity.startForResult(IntentFactory.createActionOnly("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2846);
   }

   public static BluetoothAdapter getAdapter(Context c) 
   {
		BluetoothManager mgr=(BluetoothManager)c.getSystemService("bluetooth");
		if(mgr==null)
		{
			return null;
		}
		return mgr.getAdapter();
   }

   /**
    * Returns true only when the device reports Bluetooth LE and, on API 31 or later, an adapter
    * exists, so below 31 the result is always false. Any Throwable, such as a null manager on the
    * cast-and-call path, yields false.
    */
   public static boolean isBluetoothAvailable(Context c) {
      try {
         if (!FeatureChecks.hasBluetoothLe(c)) {
            return false;
         }
         // the adapter is only queried from API level 31 on
         BluetoothAdapter adapter = Build.VERSION.SDK_INT >= 31
               ? ((BluetoothManager)c.getSystemService("bluetooth")).getAdapter() : null;
         if (adapter != null) {
            return true;
         }
      } catch (Throwable e) {
      }
      return false;
   }

   /**
    * Each step guards against null, so a missing manager, a missing adapter or a disabled adapter
    * all give false, and true needs all three to succeed.
    */
   public static boolean isBluetoothEnabled(Context c) {
	      boolean result = false;
	      BluetoothManager mgr=(BluetoothManager)c.getSystemService("bluetooth");
	      BluetoothAdapter adapter=null;
	      if(mgr!=null)
	      {
	    	  adapter=mgr.getAdapter();
	      }
	      boolean enabled=false;
	      if(adapter!=null)
	      {
	    	  enabled=adapter.isEnabled();
	      }
	      if(enabled)
	      {
	    	  result=true;
	      }
	      return result;
	   }
}
