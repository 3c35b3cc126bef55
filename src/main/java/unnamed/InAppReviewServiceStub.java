/*
 * Binder stub base that turns an IBinder into an InAppReviewService: null gives null, a local
 * object implementing the interface is returned as is, and any other binder is wrapped in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InAppReviewServiceStub extends DescriptorBinder implements InAppReviewService {
    public static InAppReviewService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
            return localInterface instanceof InAppReviewService ? (InAppReviewService) localInterface : new InAppReviewServiceProxy(binder);
        }
    }

    protected InAppReviewServiceStub() {
        super(null);
    }
}
