package unnamed;

import java.io.Serializable;

/**
 * Base class for integer-backed value types.
 */
public abstract class BaseIntValue implements Tagged, Serializable {

    /** The integer value stored in this instance. */
    public final int value;

    /**
     * Constructs a BaseIntValue holder.
     */
    public BaseIntValue(int value) {
        // The field is final, so the value is fixed once constructed.
        this.value = value;
    }

    /**
     * Returns a string representation of this instance.
     */
    @Override
    public String toString() {
        return ReflectionHelper.typeToString(this);
    }
}
