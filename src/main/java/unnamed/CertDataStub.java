/*
 * Server side of the ICertData binder interface: incoming transactions are routed by code to the
 * abstract getWrapper and getLength methods, and each result is written into the reply parcel.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CertDataStub extends BinderBase implements CertData {

	public CertDataStub() {
		super("com.google.android.gms.common.internal.ICertData");
	}

	/**
	 * Returns the local CertData of the binder, or a proxy to it.
	 *
	 * @param binder the remote binder
	 */
	public static CertData asInterface(IBinder binder) {
		IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
		// In the same process the local object is used directly; otherwise calls go through a
		// proxy over the binder.
		return local instanceof CertData ? (CertData) local : new CertDataProxy(binder);
	}

	@Override
	public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case 1:
				final WrappedObject result = this.getWrapper();
				// The no-exception marker is written before the payload, which is the order in
				// which a reader checks the reply.
				reply.writeNoException();
				ParcelUtil.writeWrapper(reply, result);
				return true;
			case 2:
				final int length = this.getLength();
				reply.writeNoException();
				reply.writeInt(length);
				return true;
			default:
				return false;
		}
	}
}
