/*
 * Binder base that registers itself under a descriptor. For app call codes it checks the caller's
 * interface token before handing the parcels to dispatchTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base remote stub that handles Binder parcel setup before dispatch.
 */
public abstract class RemoteStubBase extends Binder implements IInterface {

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    public RemoteStubBase(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 16777215 go to Binder's own handling first. If Binder declines them, the
        // subclass still receives them, but without the interface check.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the token at the head of data does not match this
            // stub's descriptor.
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.dispatchTransaction(code, data, reply, flags);
    }
}
