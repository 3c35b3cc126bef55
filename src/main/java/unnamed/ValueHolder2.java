package unnamed;

import java.io.Serializable;

/**
 * Container for a single mutable value.
 */
public final class ValueHolder2 implements Serializable {
	public Object value;
	
	@Override
	public String toString() {
		// Returns "null" when value is null.
		return String.valueOf(value);
	}
}
