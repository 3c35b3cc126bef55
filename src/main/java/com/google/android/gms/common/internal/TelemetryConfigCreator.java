/*
 * Rebuilds a zzj from a safe-parcel payload and makes zzj arrays for the Parcelable machinery.
 * createFromParcel reads the object header to get the end offset, then loops over tagged fields:
 * id 1 is a Bundle, 2 a Feature array, 3 an int and 4 a ConnectionTelemetryConfiguration. Any
 * field that is absent keeps its null or zero default.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        ConnectionTelemetryConfiguration configuration = null;
        int method_id = 0;
        Feature[] features = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                bundle = SafeParcelReader.createBundle(parcel, header);
            } else if (fieldId == 2) {
                features = (Feature[]) SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
            } else if (fieldId == 3) {
                method_id = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                configuration = (ConnectionTelemetryConfiguration) SafeParcelReader.createParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
            }
        }
        // Confirms the read position ended exactly at the offset taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzj(bundle, features, method_id, configuration);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzj[size];
    }
}
