/*
 * Wraps a binder for the in-app review service. Callers get a parcel stamped with the interface
 * token, fill it, then hand it back to be transacted and recycled.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InAppReviewServiceBase implements IInterface {
   public final IBinder binder;
   public final String descriptor;

   public InAppReviewServiceBase(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
   }

   public final Parcel createRequestParcel() {
      Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   public final void transactAndRecycle(int code, Parcel parcel) throws RemoteException {
      try {
         // Always sent as transaction 2, one-way
         this.binder.transact(2, parcel, null, 1);
      } finally {
         // The recycle sits in finally, so the parcel is released even when transact throws;
         // callers must not touch it afterwards.
         parcel.recycle();
      }

   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }
}
