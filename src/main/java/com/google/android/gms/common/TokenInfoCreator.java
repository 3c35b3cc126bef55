/*
 * Rebuilds a zzt from a parcel in the safe-parcel format. The object header gives the end offset,
 * the loop reads tagged fields up to that offset, and the four decoded values go to the zzt
 * constructor. newArray gives the Parcelable framework arrays of the right type.
 */
package com.google.android.gms.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;


public final class TokenInfoCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Fields may arrive in any order. Ids other than 1 to 4 are skipped, and absent fields keep
      // null or false.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      String text = null;
      IBinder binder = null;
      boolean firstFlag = false;
      boolean secondFlag = false;

      // Each pass reads one header, and its id picks the reader; if an id repeats, the later value
      // overwrites the earlier one.
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  if (fieldId != 4) {
                     SafeParcelReader.skipUnknownField(parcel, header);
                  } else {
                     secondFlag = SafeParcelReader.readBoolean(parcel, header);
                  }
               } else {
                  firstFlag = SafeParcelReader.readBoolean(parcel, header);
               }
            } else {
               binder = SafeParcelReader.readIBinder(parcel, header);
            }
         } else {
            text = SafeParcelReader.createString(parcel, header);
         }
      }

      // Checks that reading stopped exactly at the declared end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      // Argument order follows the field ids: 1 text, 2 binder, 3 and 4 the two flags.
      return new zzt(text, binder, firstFlag, secondFlag);
   }

   @Override
   public final Object[] newArray(int size) {
      // Elements start as null until the caller fills them.
      return new zzt[size];
   }
}
