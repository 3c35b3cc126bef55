/*
 * Converts a GetServiceRequest to and from a Parcel in the SafeParcel layout, where each value is
 * written under its own numeric field id. writeToParcel wraps every field in one object header,
 * and createFromParcel reads field headers up to that header's end, choosing the target by id. Any
 * field missing from the parcel keeps a default before all values go to the GetServiceRequest
 * constructor. The ids in the two methods must stay paired, or values land in the wrong fields.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class GetServiceRequestCreator implements Parcelable.Creator {
  
    public static void writeToParcel(GetServiceRequest getServiceRequest, Parcel dest, int flags) {
      
        // The returned start position is passed to finishObjectHeader at the end, which fills in
        // the object's length. Every field write must stay between these two calls so the reader's
        // validateObjectHeader covers it.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        int version = getServiceRequest.zzc;
        SafeParcelWriter.writeInt(dest, 1, version);
        int id = getServiceRequest.zzd;
        SafeParcelWriter.writeInt(dest, 2, id);
        int clientVersion = getServiceRequest.zze;
        SafeParcelWriter.writeInt(dest, 3, clientVersion);
        String text = getServiceRequest.zzf;
        // The false argument means a null string is left out entirely rather than written, so the
        // reader keeps its default for field 4.
        SafeParcelWriter.writeString(dest, 4, text, false);
        IBinder binder = getServiceRequest.zzg;
        SafeParcelWriter.writeIBinder(dest, 5, binder, false);
        Scope[] scopes = getServiceRequest.zzh;
        // flags are passed through to each Scope's own parcel writing.
        SafeParcelWriter.writeTypedArray(dest, 6, scopes, flags, false);
        Bundle bundle = getServiceRequest.zzi;
        SafeParcelWriter.writeBundle(dest, 7, bundle, false);
        Account account = getServiceRequest.zzj;
        SafeParcelWriter.writeParcelable(dest, 8, account, flags, false);
        Feature[] features = getServiceRequest.zzk;
        SafeParcelWriter.writeTypedArray(dest, 10, features, flags, false);
        Feature[] otherFeatures = getServiceRequest.zzl;
        SafeParcelWriter.writeTypedArray(dest, 11, otherFeatures, flags, false);
        boolean flag = getServiceRequest.zzm;
        SafeParcelWriter.writeBoolean(dest, 12, flag);
        int value = getServiceRequest.zzn;
        SafeParcelWriter.writeInt(dest, 13, value);
        boolean flag2 = getServiceRequest.zzo;
        SafeParcelWriter.writeBoolean(dest, 14, flag2);
        // Field 15 comes from getAttributionTag() rather than from a field.
        String extra = getServiceRequest.getAttributionTag();
        SafeParcelWriter.writeString(dest, 15, extra, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    @Override
    public final Object[] newArray(int n) {
        return new GetServiceRequest[n];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end position bounds the read loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Scope[] scopes = GetServiceRequest.zza;
        // A fresh Bundle, not null, is passed when field 7 is absent.
        Bundle bundle = new Bundle();
        Feature[] features = GetServiceRequest.zzb;
        // otherFeatures takes the default before any field is read. So a parcel with field 10 but
        // no field 11 leaves it at GetServiceRequest.zzb, not at the features just read.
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
        // Fields may arrive in any order, since each one is picked by the id in its header.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    // Ids that no case handles are skipped by their recorded size, so parcels
                    // carrying extra fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 15: {
                    extra = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 14: {
                    flag2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 13: {
                    value = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 12: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 11: {
                    otherFeatures = (Feature[])SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                    break;
                }
                case 10: {
                    features = (Feature[])SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                    break;
                }
                case 8: {
                    account = (Account)SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    break;
                }
                case 7: {
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                }
                case 6: {
                    scopes = (Scope[])SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    break;
                }
                case 5: {
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                }
                case 4: {
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 3: {
                    clientVersion = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    id = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 1: {
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                }
            }
        }
        // Checks that reading stopped exactly at the header's end position, and fails otherwise.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order must match the GetServiceRequest constructor, which is not the order
        // of the field ids.
        return new GetServiceRequest(version, id, clientVersion, text, binder, scopes, bundle, account, features, otherFeatures, flag, value, flag2, extra);
    }
}
