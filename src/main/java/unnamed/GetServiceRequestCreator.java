package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GetServiceRequest;

public final class GetServiceRequestCreator implements Parcelable.Creator {
  
    /**
     * Field ids must match the cases in createFromParcel. If an id changes, the reader skips that
     * field and falls back to its default. Id 9 is never written.
     */
    public static void writeToParcel(GetServiceRequest getServiceRequest, Parcel dest, int flags) {
      
        // finish must be given the position that begin returned, and only after every field is
        // written.
        int start = ParcelWriter.begin(dest);
        int version = getServiceRequest.a_4;
        ParcelWriter.writeInt(dest, 1, version);
        int id = getServiceRequest.b_3;
        ParcelWriter.writeInt(dest, 2, id);
        int clientVersion = getServiceRequest.c;
        ParcelWriter.writeInt(dest, 3, clientVersion);
        String text = getServiceRequest.d;
        ParcelWriter.writeString(dest, 4, text, false);
        IBinder binder = getServiceRequest.e;
        ParcelWriter.writeBinder(dest, 5, binder, false);
        Scope[] scopes = getServiceRequest.f;
        ParcelWriter.writeTypedArray(dest, 6, scopes, flags, false);
        Bundle bundle = getServiceRequest.g;
        ParcelWriter.writeBundle(dest, 7, bundle, false);
        Account account = getServiceRequest.h;
        ParcelWriter.writeParcelable(dest, 8, account, flags, false);
        Feature[] features = getServiceRequest.i;
        ParcelWriter.writeTypedArray(dest, 10, features, flags, false);
        Feature[] otherFeatures = getServiceRequest.j;
        ParcelWriter.writeTypedArray(dest, 11, otherFeatures, flags, false);
        boolean flag = getServiceRequest.k;
        ParcelWriter.writeBoolean(dest, 12, flag);
        int value = getServiceRequest.l;
        ParcelWriter.writeInt(dest, 13, value);
        boolean flag2 = getServiceRequest.m;
        ParcelWriter.writeBoolean(dest, 14, flag2);
        // Field 15 comes from a() rather than from a field.
        String extra = getServiceRequest.a();
        ParcelWriter.writeString(dest, 15, extra, false);
        ParcelWriter.finish(dest, start);
    }

    @Override
    public final Object[] newArray(int n) {
        return new GetServiceRequest[n];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        // Defaults for absent fields: scopes and both feature arrays use the shared
        // GetServiceRequest arrays, the bundle is a new empty one, and the rest are null, zero or
        // false.
        Scope[] scopes = GetServiceRequest.o;
        Bundle bundle = new Bundle();
        Feature[] features = GetServiceRequest.p;
        // otherFeatures takes the default before any field is read. So a parcel with field 10 but
        // no field 11 leaves it at GetServiceRequest.p, not at the features just read.
        Feature[] otherFeatures = features;
        String text = null;
        IBinder binder = null;
        Account account = null;
        String extra = null;
        int version = 0;
        int id = 0;
        int clientVersion = 0;
        boolean flag = false;
        int value = 0;
        boolean flag2 = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                // Unknown ids, including 9, are skipped rather than rejected. Fields may arrive in
                // any order.
                default: {
                    ParcelReader.skipField(parcel, header);
                    break;
                }
                case 15: {
                    extra = ParcelReader.readString(parcel, header);
                    break;
                }
                case 14: {
                    flag2 = ParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 13: {
                    value = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 12: {
                    flag = ParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 11: {
                    otherFeatures = (Feature[])ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                    break;
                }
                case 10: {
                    features = (Feature[])ParcelReader.readTypedArray(parcel, header, Feature.CREATOR);
                    break;
                }
                case 8: {
                    account = (Account)ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                    break;
                }
                case 7: {
                    bundle = ParcelReader.readBundle(parcel, header);
                    break;
                }
                case 6: {
                    scopes = (Scope[])ParcelReader.readTypedArray(parcel, header, Scope.CREATOR);
                    break;
                }
                case 5: {
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                }
                case 4: {
                    text = ParcelReader.readString(parcel, header);
                    break;
                }
                case 3: {
                    clientVersion = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    id = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 1: {
                    version = ParcelReader.readInt(parcel, header);
                    break;
                }
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new GetServiceRequest(version, id, clientVersion, text, binder, scopes, bundle, account, features, otherFeatures, flag, value, flag2, extra);
    }
}
