/*
 * Callbacks for a menu's life cycle: creating it with an inflater, preparing it, destroying it,
 * and handling item clicks.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuCallbacks {
   void onCreateMenu(Menu menu, MenuInflater inflater);

   void onPrepareMenu(Menu menu);

   void onDestroyMenu(Menu menu);

   boolean onMenuItemClicked(MenuItem item);
}
