package unnamed;

import android.os.Bundle;
import android.os.IInterface;

// Callback that receives a result as a Bundle
public interface BundleCallback extends IInterface {
    /**
     * As an IInterface, implementations also supply asBinder() for Binder calls.
     */
    public void onResult(Bundle bundle);
}
