/*
 * List and array helpers: an empty mutable list backed by Kotlin's ListBuilder and later finished
 * with unwrap, a singleton list, nulling one slot, and copying into a plain Object[].
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.collections.builders.ListBuilder;

public abstract class ListUtils 
{
   public static List emptyList() {
      return (List)(new ListBuilder());
   }	
   
   public static List singletonList(Object t) {
      List list = Collections.singletonList(t);
      return list;
   }
   
   public static List unwrap(List list) {
      // The list must be a ListBuilder, or this throws ClassCastException.
      return (List)((ListBuilder)list).build();
   }
   
	public static Object[] clearAt(int at,Object[] n)
	{
		// Indices at or past the end leave the array unchanged.
		if(at<n.length)
		{
			n[at]=null;
		}
		return n;
	}		
	
	   public static final Object[] copyArray(Object[] array, boolean allowSame) {
	      // Copies unless allowSame is true and the runtime type is exactly Object[]; a String[]
	      // is always copied into a new Object[].
	      if (!allowSame || !GeneralUtils.equalsNullSafe(array.getClass(), Object[].class)) {
	         Object[] copy = Arrays.copyOf(array, array.length, Object[].class);
	         array = copy;
	      }

	      return array;
	   }
}
