/*
 * Abstract FragmentStateException subtype whose constructor only forwards fragment and string.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class FragmentHolder extends FragmentStateException {

    public FragmentHolder(Fragment fragment, String str) {
        super(fragment, str);
    }
}
