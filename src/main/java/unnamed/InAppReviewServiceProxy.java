/*
 * Client-side binder proxy for the in-app review service interface descriptor. requestReviewFlow
 * writes a string, a bundle and a callback binder into a request parcel and sends them as
 * transaction code 2.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InAppReviewServiceProxy extends InAppReviewServiceBase implements ReviewService {
    public InAppReviewServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }

    @Override
    public final void requestReviewFlow(String str, Bundle bundle, BundleCallback bundleCallback) throws RemoteException {
        Parcel parcel = createRequestParcel();
        parcel.writeString(str);

        int i = ParcelHelper.initMarker;
        // The 1 before the bundle marks a present parcelable, so the service reads the bundle that
        // follows.
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);

        // The callback travels as a binder, so the service can call back into this process.
        parcel.writeStrongBinder((IBinder) bundleCallback);
        transactAndRecycle(2, parcel);
    }
}
