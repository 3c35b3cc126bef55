/*
 * Something that has a lifecycle and supplies an OnBackPressedDispatcher for back-press handling.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public interface OnBackPressedOwner extends LifecycleProvider {
    public abstract OnBackPressedDispatcher getOnBackPressedDispatcher();
}
