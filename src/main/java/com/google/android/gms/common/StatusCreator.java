/*
 * Deserializes a SafeParcelable object from a Parcel. It validates the object header to get the
 * end offset, reads tagged fields in a loop, and dispatches on each field id to fill five locals.
 * Finally it builds a zzr from those locals in a fixed argument order.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean flag = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Any field missing from the parcel keeps its default: false, null or 0, or -1 for the
        // long in field 5.
        long longValue = -1;
        String text = null;
        int firstInt = 0;
        int secondInt = 0;
        // Reading stops at the end offset from the header, so fields of an enclosing object are
        // not consumed.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    text = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    longValue = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Unrecognised field ids are skipped by their encoded length instead of
                    // failing the whole read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that the reads finished exactly at the end offset recorded by
        // validateObjectHeader.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzr(flag, text, firstInt, secondInt, longValue);
    }

    @Override
    public final Object[] newArray(int i) {
        // Gives the framework a typed zzr array of the requested length for reading parcelable
        // arrays.
        return new zzr[i];
    }
}
