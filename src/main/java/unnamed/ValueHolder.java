package unnamed;

/**
 * Adds setValue to the read access inherited from ValueProvider2.
 */
public interface ValueHolder extends ValueProvider2
{
	@Override
	Object getValue();

	/**
	 * Sets a new value for the underlying data item.
	 * @param value new value
	 */
	void setValue(Object value);
}
