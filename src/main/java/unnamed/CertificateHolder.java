/*
 * Holds a 25-byte certificate and compares it with any r90, checking the hash first and then the
 * bytes fetched through an object wrapper. Subclasses supply the bytes through getBytes. The hash
 * is computed once in the constructor from the array passed in and serves as both c() and
 * hashCode().
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

public abstract class CertificateHolder extends q90 {
   public final int certificateHash;

   public CertificateHolder(byte[] certificate) {
      fs.a(certificate.length == 25);
      this.certificateHash = Arrays.hashCode(certificate);
   }

   public abstract byte[] getBytes();

   @Override
   public final IObjectWrapper a() {
      return ObjectWrapper.wrap(this.getBytes());
   }

   @Override
   public final int c() {
      return this.certificateHash;
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof r90)) {
         return false;
      }
      try {
         r90 certificate = (r90)other;
         // The cheap hash check comes first, so a mismatch returns false without fetching the
         // other side's bytes.
         if (certificate.c() != this.certificateHash) {
            return false;
         }

         IObjectWrapper wrapper = certificate.a();
         if (wrapper != null) {
            byte[] bytes = (byte[])ObjectWrapper.unwrap(wrapper);
            return Arrays.equals(this.getBytes(), bytes);
         } else {
            return false;
         }
      } catch (RemoteException exception) {
         Log.e("GoogleCertificates", "Failed to get Google certificates from remote", exception);
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Returns the same value fixed at construction as c().
      return this.certificateHash;
   }
}
