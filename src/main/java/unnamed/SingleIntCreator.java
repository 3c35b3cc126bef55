package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzai;

public final class SingleIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads fields up to the end offset and keeps only field 1. Other ids are skipped, and a
        // missing field leaves the value at 0.
        int cStart = ParcelReader.readHeaderEnd(parcel);
        int value = 0;
        while (parcel.dataPosition() < cStart) {
            int h = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(h) != 1) {
                ParcelReader.skipField(parcel, h);
            } else value = ParcelReader.readInt(parcel, h);
        }
        ParcelReader.finishHeader(parcel, cStart);
        return new zzai(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzai[size];
    }
}
