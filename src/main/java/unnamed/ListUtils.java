package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils 
{
   public static List emptyList() {
      return (List)(new BuildableList(0, 1, null));
   }	
   
   public static List singletonList(Object t) {
      List list = Collections.singletonList(t);
      return list;
   }
   
   public static List unwrap(List list) {
      // The list must be a BuildableList, or this throws ClassCastException.
      return (List)((BuildableList)list).build();
   }
   
	public static Object[] clearAt(int at,Object[] n)
	{
		if(at<n.length)
		{
			n[at]=null;
		}
		return n;
	}		
	
	   public static final Object[] copyArray(Object[] array, boolean allowSame) {
	      // The same array is returned only when allowSame is set and its runtime type is exactly
	      // Object[]. Otherwise it is copied as Object[].
	      if (!allowSame || !GeneralUtils.equalsNullSafe(array.getClass(), Object[].class)) {
	         Object[] copy = Arrays.copyOf(array, array.length, Object[].class);
	         array = copy;
	      }

	      return array;
	   }
}
