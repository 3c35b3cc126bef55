package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class RootTelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object ends; fields are read until the parcel reaches
        // it.
        int beginObjectHeader = ParcelReader.beginObject(parcel);
        int version = 0;
        boolean logTelemetryOptIn = false;
        boolean logTelemetryFirstParty = false;
        int maxMethodInvocationsInBatch = 0;
        // Fields absent from the parcel keep these defaults of 0 and false.
        int methodInvocationTelemetryEnabledSampleRate = 0;

        while (parcel.dataPosition() < beginObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(readHeader);
            switch (fieldId) {
                case 1:
                    version = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    logTelemetryOptIn = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 3:
                    logTelemetryFirstParty = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 4:
                    maxMethodInvocationsInBatch = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 5:
                    methodInvocationTelemetryEnabledSampleRate = ParcelReader.readInt(parcel, readHeader);
                    break;
                default:
                    // Unknown field ids are skipped, so parcels with extra fields still decode.
                    ParcelReader.skipField(parcel, readHeader);
            }
        }

        ParcelReader.finishObject(parcel, beginObjectHeader);
        return new RootTelemetryConfiguration(version, logTelemetryOptIn, logTelemetryFirstParty, maxMethodInvocationsInBatch, methodInvocationTelemetryEnabledSampleRate);
    }

    @Override
    public final Object[] newArray(int size) {
        // A typed array, so callers can cast it to RootTelemetryConfiguration[].
        return new RootTelemetryConfiguration[size];
    }
}
