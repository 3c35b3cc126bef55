package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzr;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // These defaults stand for absent fields: false, null, 0, 0 and -1.
        boolean flag = false;
        int end = ParcelReader.readObjectEnd(parcel);
        long longValue = -1;
        String text = null;
        int firstInt = 0;
        int secondInt = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // Fields are matched by id, not by order. Unknown ids are skipped, and a repeated id
            // keeps the last value.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    flag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    text = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    firstInt = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    secondInt = ParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    longValue = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Confirms reading stopped exactly at the object's end.
        ParcelReader.checkEnd(parcel, end);
        return new zzr(flag, text, firstInt, secondInt, longValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzr[i];
    }
}
