/*
 * Converts key/value pairs into a Bundle by testing each value's runtime type in a fixed order and
 * calling the matching typed put method. The order matters: boxed primitives, Bundle, CharSequence
 * and Parcelable are tested before arrays, and plain Serializable only after arrays, so an array
 * of Serializable elements is stored whole as one Serializable. A value that matches no branch
 * aborts the whole call with IllegalArgumentException, and the partly filled Bundle is not
 * returned.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;

import java.io.Serializable;

public abstract class BundleBuilder {
    public static final Bundle toBundle(
            ValuePair... kvPairs) {
        // The pair count is only a capacity hint; a repeated key overwrites the earlier entry.
        Bundle bundle = new Bundle(kvPairs.length);
        for (ValuePair kvPair : kvPairs) {
            // A key that is not a String fails here with ClassCastException.
            String key = (String) kvPair.first();
            Object value = kvPair.second();
            // A null value is stored as a null String, so the key is still present in the Bundle.
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Byte) {
                // Each boxed number is unboxed through its own accessor; for example, Byte 7 is
                // stored as byte 7 through putByte.
                bundle.putByte(key, ((Number) value).byteValue());
            } else if (value instanceof Character) {
                bundle.putChar(key, (Character) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Float) {
                bundle.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof Integer) {
                bundle.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Short) {
                bundle.putShort(key, ((Number) value).shortValue());
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof CharSequence) {
                bundle.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof boolean[]) {
                bundle.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof byte[]) {
                bundle.putByteArray(key, (byte[]) value);
            } else if (value instanceof char[]) {
                bundle.putCharArray(key, (char[]) value);
            } else if (value instanceof double[]) {
                bundle.putDoubleArray(key, (double[]) value);
            } else if (value instanceof float[]) {
                bundle.putFloatArray(key, (float[]) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                bundle.putLongArray(key, (long[]) value);
            } else if (value instanceof short[]) {
                bundle.putShortArray(key, (short[]) value);
            } else if (value instanceof Object[]) {

                // The element type comes from the array's class, not its contents, so a String[]
                // holding only nulls is still stored as a String array.
                Class<?> type = value.getClass().getComponentType();
                type.getClass();
                if (Parcelable.class.isAssignableFrom(type)) {
                    bundle.putParcelableArray(key, (Parcelable[]) value);
                } else if (String.class.isAssignableFrom(type)) {
                    // String is tested before CharSequence, so a String[] uses putStringArray
                    // rather than the more general CharSequence array form.
                    bundle.putStringArray(key, (String[]) value);
                } else if (CharSequence.class.isAssignableFrom(type)) {
                    bundle.putCharSequenceArray(key, (CharSequence[]) value);
                } else if (Serializable.class.isAssignableFrom(type)) {
                    bundle.putSerializable(key, (Serializable) value);
                } else {
                    String valueType = type.getCanonicalName();
                    throw new IllegalArgumentException(
                            "Illegal value array type " + valueType + " for key \"" + key + "\"");
                }
            } else if (value instanceof Serializable) {
                // Reached only by non-array values that no earlier branch took, such as an
                // ArrayList.
                bundle.putSerializable(key, (Serializable) value);
            } else if (value instanceof IBinder) {
                bundle.putBinder(key, (IBinder) value);
            } else if (value instanceof Size) {
                bundle.putSize(key, (Size) value);
            } else if (value instanceof SizeF) {
                bundle.putSizeF(key, (SizeF) value);
            } else {
                String valueType = value.getClass().getCanonicalName();
                throw new IllegalArgumentException(
                        "Illegal value type " + valueType + " for key \"" + key + "\"");
            }
        }
        return bundle;
    }
}
