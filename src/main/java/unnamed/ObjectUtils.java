/*
 * Helpers for equals, hashCode and toString implementations. hashAll hashes its arguments with
 * Arrays.hashCode, equal treats two nulls as equal, and toStringHelper returns a builder that
 * collects name=value strings through add and joins them in toString as SimpleName{a=1, b=2}.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectUtils {
    public static int hashAll(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self, null);
    }

    public static boolean equal(Object value1, Object value2) {
        return value1 == value2 || (value1 != null && value1.equals(value2));
    }

    public static final class ToStringHelper {
        public final Object instance;
        public final List entries;

        public ToStringHelper(Object instance, byte[] ignored) {
            Checks.checkNotNull(instance);
            this.instance = instance;
            entries = new ArrayList();
        }

        public ObjectUtils.ToStringHelper add(String fieldName, Object value) {
            Checks.checkNotNull(fieldName);
            // String.valueOf turns a null value into the text null instead of failing.
            String fieldValue = String.valueOf(value);
            int nameLength = fieldName.length();
            int valueLength = fieldValue.length();
            // Capacity is exact: name, one '=' and the value.
            String entry = (new StringBuilder(nameLength + 1 + valueLength)).append(fieldName).append("=").append(fieldValue).toString();
            entries.add(entry);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(100);
            builder.append(instance.getClass().getSimpleName()).append('{');
            int index = 0;

            // The separator goes only between entries, so no entries give SimpleName{} and one
            // entry gives SimpleName{a=1}.
            for(int size = entries.size(); index < size; ++index) {
                builder.append((String)entries.get(index));
                if (index < size - 1) {
                    builder.append(", ");
                }
            }

            return builder.append('}').toString();
        }
    }
}
