package unnamed;

/**
 * SparseIntArrays map integers to integers.  Unlike a normal array of integers,
 * there can be gaps in the indices.
 */
public class SparseIntArray2 implements Cloneable
{
	/**
	 * keys stay sorted ascending within [0,size), and values is parallel to them. Slots past size
	 * are stale.
	 */
	public int[] keys;
	public int[] values;

	/**
	 * The current number of items in the array. There are {@link #size} elements
	 * in use in {@link #keys} and {@link #values}.
	 */
	public int size;

	/**
	 * Create a new empty SparseIntArray.
	 */
	public SparseIntArray2()
	{
		this(30);
	}

	/**
	 * Creates a new SparseIntArray containing no mappings that
	 * will not need to grow before the given number of mappings
	 * are added.  If you supply an initial capacity of 0, the
	 * sparse array will be initialized with a light-weight
	 * representation not requiring any additional array allocations.
	 */
	public SparseIntArray2(int initialCapacity)
	{
		if (initialCapacity == 0)
		{
			// The shared empty array is never written: put replaces it first, since size 0 >=
			// length 0.
			keys = values = IntArrayUtil.EMPTY_INTS;
		}
		else
		{
			keys = new int[initialCapacity];
			values = new int[initialCapacity];
		}
		size = 0;
	}

	@Override
	public SparseIntArray2 clone()
	{
		SparseIntArray2 clone = null;
		try
		{
			clone = (SparseIntArray2) super.clone();
			// Arrays are copied so the clone shares no storage. The catch cannot trigger, since
			// the class implements Cloneable.
			clone.keys = keys.clone();
			clone.values = values.clone();
		}
		catch (CloneNotSupportedException e)
		{
			/* ignore */
		}
		return clone;
	}

	/**
	 * Removes the mapping from the specified key, if there was any.
	 */
	public void delete(int key)
	{
		int index = IntArrayUtil.binarySearch(keys, size, key);
		if (index >= 0)
		{
			removeAt(index);
		}
	}

	/**
	 * Gets the int mapped from the specified key, or the specified value
	 * if no such mapping has been made.
	 */
	public int get(int key, int valueIfKeyNotFound)
	{
		int index = IntArrayUtil.binarySearch(keys, size, key);
		if (index < 0)
		{
			return valueIfKeyNotFound;
		}
		else
		{
			return values[index];
		}
	}

	/**
	 * Returns the new capacity for growing from the given size.
	 */
	public final int growSize(int requiredCapacity)
	{
		// Grows by 1.8x; the +1 covers truncation, so 0 gives 1, 1 gives 2, and 10 gives 18.
		int nc = (int) (requiredCapacity * 1.8f);
		if (nc == requiredCapacity)
		{
			nc++;
			return nc;
		}
		else
		{
			return nc;
		}
	}

	/**
	 * Adds a mapping from the specified key to the specified value,
	 * replacing the previous mapping from the specified key if there
	 * was one.
	 */
	public void put(int key, int value)
	{
		int index = IntArrayUtil.binarySearch(keys, size, key);

		if (index >= 0)
		{
			values[index] = value;
		}
		else
		{
			// A negative search result is taken as the complement of the insertion point.
			index = ~index;

			// Grows only when full; existing entries are copied before the shift.
			if (size >= keys.length)
			{
				int n = growSize(size);
				int[] nk = new int[n];
				int[] nv = new int[n];
				System.arraycopy(keys, 0, nk, 0, keys.length);
				System.arraycopy(values, 0, nv, 0, values.length);
				keys = nk;
				values = nv;

			}

			if (size - index != 0)
			{
				System.arraycopy(keys, index, keys, index + 1, size - index);
				System.arraycopy(values, index, values, index + 1, size - index);
			}
			keys[index] = key;
			values[index] = value;
			size++;
		}
	}

	/**
	 * Removes the mapping at the given index.
	 */
	public void removeAt(int index)
	{
		// Unchecked: index must be in [0,size).
		System.arraycopy(keys, index + 1, keys, index, size - (index + 1));
		System.arraycopy(values, index + 1, values, index, size - (index + 1));
		size--;
	}

	@Override
	public String toString()
	{
		if (size <= 0)
		{
			return "{}";
		}

		// Capacity guess of 28 characters per entry.
		int buffer = size * 28;
		StringBuilder buffer2 = new StringBuilder(buffer);
		buffer2.append('{');
		for (int i = 0; i < size; i++)
		{
			if (i > 0)
			{
				buffer2.append(", ");
			}
			int one = keys[i];
			buffer2.append(one);
			buffer2.append('=');
			int value = values[i];
			buffer2.append(value);
		}
		buffer2.append('}');
		return buffer2.toString();
	}
}
