/*
 * An error for a fragment reused under an earlier ID; it keeps that ID in fragmentId and names
 * both in its message.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentStateException {
   public final String fragmentId;

   public FragmentReuseException(Fragment fragment, String fragmentId) {
      super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + fragmentId);
      this.fragmentId = fragmentId;
   }
}
