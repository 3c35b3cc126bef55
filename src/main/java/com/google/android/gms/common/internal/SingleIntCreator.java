/*
 * Rebuilds an object from a safe-parcel Parcel by walking field headers up to the object's end,
 * keeping the int in field 1 and skipping every other field, then wrapping that int in a zzai; if
 * field 1 is absent, the value is 0.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class SingleIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int cStart = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < cStart) {
            int h = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(h) != 1) {
                SafeParcelReader.skipUnknownField(parcel, h);
            } else value = SafeParcelReader.readInt(parcel, h);
        }
        SafeParcelReader.ensureAtEnd(parcel, cStart);
        return new zzai(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzai[size];
    }
}
