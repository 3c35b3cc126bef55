/*
 * Rebuilds a ComplianceOptions from a SafeParcel-encoded Parcel. It reads fields by id until the
 * end position given by the object header, then passes the ints from fields 1, 2 and 3 and the
 * boolean from field 4 to the constructor, in that order.
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class ComplianceOptionsCreator implements Parcelable.Creator {
  @Override // android.os.Parcelable.Creator
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int i = 0;
    int i2 = 0;
    // If field 4 is absent the boolean stays true, while each missing int stays 0.
    boolean z = true;
    int i3 = 0;
    // Fields may arrive in any order; reading stops at the end position from validateObjectHeader.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId == 1) {
        i = SafeParcelReader.readInt(parcel, header);
      } else if (fieldId == 2) {
        i2 = SafeParcelReader.readInt(parcel, header);
      } else if (fieldId == 3) {
        i3 = SafeParcelReader.readInt(parcel, header);
      } else if (fieldId != 4) {
        // Ids other than 1 to 4 are skipped rather than rejected.
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        z = SafeParcelReader.readBoolean(parcel, header);
      }
    }
    // Checks that reading stopped exactly at the header's end position.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ComplianceOptions(i, i2, i3, z);
  }

  @Override // android.os.Parcelable.Creator
  public final Object[] newArray(int size) {
    return new ComplianceOptions[size];
  }
}
