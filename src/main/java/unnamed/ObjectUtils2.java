/*
 * Static helpers that wrap java.util.Objects equality and hashing, plus null checks that throw
 * NullPointerException, with or without a message, and otherwise return the value unchanged.
 */
package unnamed;

import java.util.Objects;

    public abstract class ObjectUtils2 {
        public static boolean objectsEqual(Object patchParam1, Object param2) {
            return Objects.equals(patchParam1, param2);
        }
        public static int hashOf(Object... values) {
            // The whole varargs array is hashed element by element, so the result depends on every
            // value and on their order.
            return Objects.hash(values);
        }
        public static Object requireNonNull(Object value) {
            if (value == null) throw new NullPointerException();
            return value;
        }
        public static Object requireNonNullWithMessage(Object value, String message) {
            if (value == null) {
                throw new NullPointerException(message);
            }
            return value;
        }
    }
