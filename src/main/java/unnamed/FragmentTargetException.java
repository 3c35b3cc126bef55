/*
 * An error whose message reports an attempt to get the target fragment from the given fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentTargetException extends FragmentHolder {
   public FragmentTargetException(Fragment fragment) {
      super(fragment, "Attempting to get target fragment from fragment " + fragment);
   }
}
