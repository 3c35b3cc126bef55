/*
 * Rebuilds a Status from a safe-parcel byte stream and makes Status arrays for the Parcelable
 * framework. createFromParcel reads the object header to learn where the object ends. It then
 * walks tagged fields up to that offset and checks the final position before building the result.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields 1 to 4 map to the Status constructor arguments in order. Absent fields stay 0 or
        // null, unknown ids are skipped, and a repeated id keeps its last value.
        int cStart = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        String dataString = null;
        PendingIntent resolution = null;
        ConnectionResult connectionResult = null;
        // cStart is the end offset returned by the header check, not a start. Each field read
        // moves dataPosition forward, so the loop stops once the object's bytes are used up.
        while (parcel.dataPosition() < cStart) {
            int h = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(h)) {
                case 1:
                    value = SafeParcelReader.readInt(parcel, h);
                    break;
                case 2:
                    dataString = SafeParcelReader.createString(parcel, h);
                    break;
                case 3:
                    resolution = (PendingIntent) SafeParcelReader.createParcelable(parcel, h, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(parcel, h, ConnectionResult.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, h);
            }
        }
        // Checks that reading stopped exactly at the end offset before any Status is built.
        SafeParcelReader.ensureAtEnd(parcel, cStart);
        return new Status(value, dataString, resolution, connectionResult);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of nulls typed as Status, matching the objects createFromParcel
        // produces.
        return new Status[size];
    }
}
