/*
 * Binder callback for an age-signals service: the Stub unmarshals incoming transactions, sending
 * code 1 to onResult and code 3 to onError, each with the Bundle read from the request parcel.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

public interface AgeSignalsCallback extends IInterface {
    void onResult(Bundle bundle);

    void onError(Bundle bundle);

    public abstract class Stub extends RemoteStubBase implements AgeSignalsCallback {
        public Stub() {
            super("com.google.android.play.agesignals.protocol.IAgeSignalsServiceCallback");
        }

        @Override // unnamed.RemoteStubBase
        public boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
            if (i == 1) {
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.finishRead(parcel);
                onResult(bundle);
            } else if (i != 3) {
                return false;
            } else {
                Bundle bundle2 = (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR);
                ParcelHelper.finishRead(parcel);
                onError(bundle2);
            }
            return true;
        }
    }
}
