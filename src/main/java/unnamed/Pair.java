/*
 * Pairs two values in final fields, with equality and hashing that accept null elements, so a pair
 * can serve as a map key or set element. getLeft and getRight return the same fields as getFirst
 * and getSecond.
 */
package unnamed;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public final Object getLeft() {
        return this.first;
    }

    public final Object getRight() {
        return this.second;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair data = (Pair) obj;
        // Each element is compared through GeneralUtils.equalsNullSafe, so null elements can be
        // compared.
        if (!GeneralUtils.equalsNullSafe(this.first, data.first)) {
            return false;
        }
        return GeneralUtils.equalsNullSafe(this.second, data.second);
    }

    /**
     * Computes 31 * hash(first) + hash(second), using 0 for a null element, which stays consistent
     * with equals; for example, (null, null) hashes to 0.
     */
    public final int hashCode() {
        Object obj = this.first;
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.second;
        return hashCode + (obj2 != null ? obj2.hashCode() : 0);
    }

    public final String toString() {
        // Elements are printed through string concatenation, so a null element appears as null.
        return "(" + this.first + ", " + this.second + ")";
    }
}
