/*
 * Base for binder client proxies. It stores the remote IBinder and its interface descriptor,
 * builds request parcels that start with that descriptor, and sends them as one-way transactions.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceBase implements IInterface {

    public final IBinder binder;
    public final String descriptor;

    public RemoteInterfaceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token comes first, so the receiving side can check the parcel is meant for
        // this descriptor before reading arguments.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public final void transact(int code, Parcel data) throws RemoteException {
        try {
            // With FLAG_ONEWAY and no reply parcel, the call returns without waiting for the
            // remote side to handle it.
            binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel is recycled even if transact throws, so the caller must not touch data
            // after this call.
            data.recycle();
        }
    }
}
