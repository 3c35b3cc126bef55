/*
 * Rebuilds a zzp object from a Parcel written in the SafeParcel layout. It reads the object header
 * to find where the object's data ends, then walks the field headers one by one, storing each
 * known field id in a local and skipping any other id. A field that is absent from the parcel
 * keeps its default of null or false. newArray supplies typed arrays to the Parcelable machinery.
 */
package com.google.android.gms.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class ZzpParcelCreator implements Parcelable.Creator {
    @Override

    public final Object createFromParcel(Parcel parcel) {
        // end is the parcel position just past this object's data, and the loop runs until the
        // read position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String string = null;
        boolean flag2 = false;
        boolean flag3 = false;
        IBinder readBinder = null;
        boolean flag5 = false;
        boolean flag6 = false;
        boolean flag8 = false;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // There is no case for id 7, so that id, like any other unlisted one, is skipped and
            // not read.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    string = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    flag2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    flag3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    readBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 5:
                    flag5 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    flag6 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    flag8 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field ids 1, 2, 3, 4, 5, 6 and 8 in that order.
        return new zzp(string, flag2, flag3, readBinder, flag5, flag6, flag8);
    }

    @Override

    public final Object[] newArray(int i) {
        return new zzp[i];
    }
}
