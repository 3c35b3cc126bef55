package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ComplianceOptions;

public final class ComplianceOptionsCreator implements Parcelable.Creator {
  @Override // android.os.Parcelable.Creator
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.r(parcel);
    int i = 0;
    int i2 = 0;
    // Field 4 defaults to true when absent; fields 1 to 3 default to zero.
    boolean z = true;
    int i3 = 0;
    // Fields may arrive in any order; reading stops at the end position from ParcelReader.r.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.k(parcel);
      int fieldId = ParcelReader.h(header);
      if (fieldId == 1) {
        i = ParcelReader.m(parcel, header);
      } else if (fieldId == 2) {
        i2 = ParcelReader.m(parcel, header);
      } else if (fieldId == 3) {
        i3 = ParcelReader.m(parcel, header);
      } else if (fieldId != 4) {
        ParcelReader.q(parcel, header);
      } else {
        z = ParcelReader.i(parcel, header);
      }
    }
    ParcelReader.g(parcel, end);
    return new ComplianceOptions(i, i2, i3, z);
  }

  @Override // android.os.Parcelable.Creator
  public final Object[] newArray(int size) {
    return new ComplianceOptions[size];
  }
}
