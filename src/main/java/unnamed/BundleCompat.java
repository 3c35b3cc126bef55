/*
 * Reads a Parcelable from a Bundle with a type check on every platform level: API 34 and above use
 * the typed framework lookup, and older levels use the untyped one and filter the result.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Helper for accessing features in {@link Bundle}.
 */
public abstract class BundleCompat {

    public static Object getParcelableCompat(Bundle bundle, String key, Class clazz) {
        if (Build.VERSION.SDK_INT >= 34) {
            return BundleApi33Impl.getParcelable(bundle, key, clazz);
        } else {
            Parcelable parcelable = bundle.getParcelable(key);
            // isInstance is false for null, so a missing key and a value of the wrong class both
            // yield null.
            if (clazz.isInstance(parcelable)) {
                return parcelable;
            }
            return null;
        }
    }

    public abstract static class BundleApi33Impl {
        public static Object getParcelable(Bundle bundle, String key, Class clazz) {
            return bundle.getParcelable(key, clazz);
        }
    }
}
