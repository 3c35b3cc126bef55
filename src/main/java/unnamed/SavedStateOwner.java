package unnamed;

import androidx.savedstate.SavedStateRegistry;

/**
 * Adds access to the androidx SavedStateRegistry on top of BaseOwner.
 */
public interface SavedStateOwner extends BaseOwner {
    SavedStateRegistry getSavedStateRegistry();
}
