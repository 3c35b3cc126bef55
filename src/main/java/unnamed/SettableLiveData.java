package unnamed;

import androidx.lifecycle.LiveData;

/**
 * LiveData subclass that makes the inherited value update method public.
 */
public class SettableLiveData extends LiveData {
    /**
     * Makes the inherited setValue public. It only calls through to super.
     */
    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }
}
