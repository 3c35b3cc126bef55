/*
 * Static helpers on object arrays: a linear search that can also match null, copying of non-null
 * elements into a collection, and list conversion that picks the list type by size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ArrayUtils2 extends ArrayUtils {

	public static final boolean contains(Object[] arr, Object value) {
		return indexOf(arr, value) >= 0;
	}

	/**
	 * Nulls are dropped, so {a, null, b} gives [a, b].
	 */
	public static List toList(Object [] arr) {
		return (List) addNonNulls(arr, new ArrayList());
	}

	/**
	 * Appends in array order and returns destination itself; a null argument throws
	 * NullPointerException.
	 */
	public static final Collection addNonNulls(Object [] array, Collection destination) {
		Objects.requireNonNull(array);
		Objects.requireNonNull(destination);
		for (Object element : array) {
			if (element != null) {
				destination.add(element);
			}
		}
		return destination;
	}

	public static final int lastIndex(Object [] array) {
		Objects.requireNonNull(array);
		return array.length - 1;
	}

	/**
	 * Returns the first match or -1. A null element matches a null slot; otherwise elements are
	 * compared with equals.
	 */
	public static final int indexOf(Object [] array, Object element) {
		Objects.requireNonNull(array);
		int index = 0;
		if (element == null) {
			int length = array.length;
			while (index < length) {
				if (array[index] == null) {
					return index;
				}
				index++;
			}
		} else {
			int length = array.length;
			while (index < length) {
				if (Intrinsics.areEqual(element, array[index])) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	/**
	 * Length 0 gives emptyList2(), length 1 a single-element list, longer arrays an ArrayList
	 * copy. Unlike toList, nulls are kept.
	 */
	public static List asList2(Object[] array) {
		Objects.requireNonNull(array);
		switch (array.length) {
			case 0:
				return CollectionUtils.emptyList2();
			case 1:
				return CollectionsKt.listOf(array[0]);
			default:
				return toArrayList(array);
		}
	}

	public static final List toArrayList(Object[] array) {
		Objects.requireNonNull(array);
		return new ArrayList(CollectionUtils.asCollectionDefault(array, false, 1, null));
	}

}
