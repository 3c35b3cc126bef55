package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzp;

/**
 * Builds a zzp from a block of tagged fields. Fields missing from the parcel keep null or false.
 */
public final class ZzpParcelCreator implements Parcelable.Creator {
    @Override

    public final Object createFromParcel(Parcel parcel) {
        // end is the block's end position. The loop reads one tag header per field until
        // dataPosition reaches it.
        int end = ParcelReader.beginBlock(parcel);
        String string = null;
        boolean flag2 = false;
        boolean flag3 = false;
        IBinder readBinder = null;
        boolean flag5 = false;
        boolean flag6 = false;
        boolean flag8 = false;

        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readTag(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    string = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    flag2 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    flag3 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    readBinder = ParcelReader.readBinder(parcel, header);
                    break;
                case 5:
                    flag5 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    flag6 = ParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    flag8 = ParcelReader.readBoolean(parcel, header);
                    break;
                // Unknown field ids, including 7, are skipped, so extra fields don't stop parsing.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }

        // Closes the block with the same end that bounded the loop.
        ParcelReader.endBlock(parcel, end);
        return new zzp(string, flag2, flag3, readBinder, flag5, flag6, flag8);
    }

    @Override

    public final Object[] newArray(int i) {
        return new zzp[i];
    }
}
