package unnamed;

import androidx.lifecycle.LiveData;

/**
 * LiveData subclass that makes the inherited value update method public.
 */
public class SettableLiveData extends LiveData {
    /**
     * Makes the inherited h public. It only calls through to super.
     */
    @Override
    public void h(Object value) {
        super.h(value);
    }
}
