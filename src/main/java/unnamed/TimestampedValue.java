/*
 * Pairs a ByteMessage with a long timestamp; both fields are public and mutable, with plain
 * getters.
 */
package unnamed;

public class TimestampedValue {
	public ByteMessage value;
	public long timestamp;
	
	public TimestampedValue(ByteMessage value, long timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}
	
	public ByteMessage getValue() {
		return value;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
}
