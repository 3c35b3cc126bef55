package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public final class StatusCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields 1 to 4 map to the Status constructor arguments in order. Absent fields stay 0 or
        // null, unknown ids are skipped, and a repeated id keeps its last value.
        int cStart = ParcelReader.readHeaderEnd(parcel);
        int value = 0;
        String dataString = null;
        PendingIntent resolution = null;
        ConnectionResult connectionResult = null;
        while (parcel.dataPosition() < cStart) {
            int h = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(h)) {
                case 1:
                    value = ParcelReader.readInt(parcel, h);
                    break;
                case 2:
                    dataString = ParcelReader.readString(parcel, h);
                    break;
                case 3:
                    resolution = (PendingIntent) ParcelReader.readParcelable(parcel, h, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = (ConnectionResult) ParcelReader.readParcelable(parcel, h, ConnectionResult.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, h);
            }
        }
        ParcelReader.finishHeader(parcel, cStart);
        return new Status(value, dataString, resolution, connectionResult);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
