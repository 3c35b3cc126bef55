/*
 * Exception reporting that a fragment was placed inside a parent fragment's view through a
 * container id without using the parent's childFragmentManager; it keeps the parent and the id as
 * fields.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FragmentNestingException extends FragmentStateException {
  public final Fragment parentFragment;
  public final int containerId;

  public FragmentNestingException(
      Fragment fragment,
      Fragment parent, int containerId) {
    // Both fragments are null-checked while the message is built, so a null argument throws
    // NullPointerException before the superclass constructor runs.
    super(
        Objects.requireNonNull(fragment),
        "Attempting to nest fragment "
            + fragment
            + " within the view of parent fragment "
            + Objects.requireNonNull(parent)
            + " via container with ID "
            + containerId
            + " without using parent's childFragmentManager");
    this.parentFragment = parent;
    this.containerId = containerId;
  }
}
