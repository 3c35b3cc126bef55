/*
 * A Parcelable.Creator for ApiMetadata, shared through DEFAULT and getDefault(). DEFAULT wraps a
 * MetadataCreator, and matching parcels are read through MetadataCreator's static readMetadata.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiMetadata;

public final class SafeCreator implements Parcelable.Creator {
    public static final SafeCreator DEFAULT = new SafeCreator(new MetadataCreator());
    public final Parcelable.Creator delegate;

    public SafeCreator(Parcelable.Creator creator) {
        this.delegate = creator;
    }

    public static SafeCreator getDefault() {
        return DEFAULT;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int dataPosition = parcel.dataPosition();
        // A parcel starting with this marker int is read by MetadataCreator. Any other parcel
        // yields ApiMetadata.getEmptyInstance().
        if (parcel.readInt() == -204102970) {
            return MetadataCreator.readMetadata(parcel);
        }
        dataPosition -= 4;
        parcel.setDataPosition(dataPosition);
        return ApiMetadata.getEmptyInstance();
    }

    @Override
    public final Object[] newArray(int i) {
        // The array is typed ApiMetadata and every slot starts null.
        return new ApiMetadata[i];
    }
}
