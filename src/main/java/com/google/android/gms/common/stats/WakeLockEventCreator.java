/*
 * Rebuilds a WakeLockEvent from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to learn where the object ends, then walks field headers up to that position. Each known
 * field id is decoded into a local, while id 3 and any unrecognized id are skipped. Fields that
 * never appear keep their zero, null or false defaults. newArray supplies typed arrays for the
 * Parcelable framework.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class WakeLockEventCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // r is the end position of this object in the parcel; the loop must stop there, and
        // ensureAtEnd checks that reading landed exactly on it.
        int r = SafeParcelReader.validateObjectHeader(parcel);
        long j = 0;
        int i = 0;
        String str = null;
        int i2 = 0;
        ArrayList list = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        float f = 0.0f;
        long j3 = 0;
        boolean z = false;
        long j4 = 0;
        int i3 = 0;
        int i4 = 0;
        while (parcel.dataPosition() < r) {
            // The header packs the field id together with the field's size; the id picks the
            // reader, and each reader uses the size in k to consume exactly that field.
            int k = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(k)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, k);
                    break;
                case 2:
                    j = SafeParcelReader.readLong(parcel, k);
                    break;
                case 3:
                default:
                    SafeParcelReader.skipUnknownField(parcel, k);
                    break;
                case 4:
                    str = SafeParcelReader.createString(parcel, k);
                    break;
                case 5:
                    i2 = SafeParcelReader.readInt(parcel, k);
                    break;
                case 6:
                    list = SafeParcelReader.createStringList(parcel, k);
                    break;
                case 8:
                    j3 = SafeParcelReader.readLong(parcel, k);
                    break;
                case 10:
                    str4 = SafeParcelReader.createString(parcel, k);
                    break;
                case 11:
                    i3 = SafeParcelReader.readInt(parcel, k);
                    break;
                case 12:
                    str3 = SafeParcelReader.createString(parcel, k);
                    break;
                case 13:
                    str5 = SafeParcelReader.createString(parcel, k);
                    break;
                case 14:
                    i4 = SafeParcelReader.readInt(parcel, k);
                    break;
                case 15:
                    f = SafeParcelReader.readFloat(parcel, k);
                    break;
                case 16:
                    j4 = SafeParcelReader.readLong(parcel, k);
                    break;
                case 17:
                    str2 = SafeParcelReader.createString(parcel, k);
                    break;
                case 18:
                    z = SafeParcelReader.readBoolean(parcel, k);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, r);
        // Arguments are not in field-id order: for example, the int from field 11 is third and the
        // string from field 4 is fourth. A new field must therefore be placed by constructor
        // position, not by id.
        return new WakeLockEvent(i, j, i3, str, i2, list, str3, j3, i4, str4, str5, f, j4, str2, z);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new WakeLockEvent[i];
    }
}
