/*
 * Rebuilds a RootTelemetryConfiguration from a SafeParcel-encoded Parcel by reading tagged fields
 * in any order up to the object's end position, then passing them to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RootTelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the end position of this object's data; the loop below reads until the parcel
        // reaches it.
        int beginObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults of 0 and false.
        int version = 0;
        boolean logTelemetryOptIn = false;
        boolean logTelemetryFirstParty = false;
        int maxMethodInvocationsInBatch = 0;
        int methodInvocationTelemetryEnabledSampleRate = 0;

        while (parcel.dataPosition() < beginObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            // Each field starts with a header carrying its id and size; ids 1 to 5 map to the
            // constructor arguments in order.
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            switch (fieldId) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    logTelemetryOptIn = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 3:
                    logTelemetryFirstParty = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 4:
                    maxMethodInvocationsInBatch = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 5:
                    methodInvocationTelemetryEnabledSampleRate = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                // Unknown ids are skipped using the size from their header, so parcels with extra
                // fields still decode.
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
            }
        }

        // Checks that reading ended exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, beginObjectHeader);
        return new RootTelemetryConfiguration(version, logTelemetryOptIn, logTelemetryFirstParty, maxMethodInvocationsInBatch, methodInvocationTelemetryEnabledSampleRate);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RootTelemetryConfiguration[size];
    }
}
