/*
 * Fits an array to size: returns a fresh, empty array when it is too short, otherwise nulls slot
 * size in place.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class ArrayResizer {
	public static Object[] resize(Object[] n,int size)
	{
		if(n.length<size)
		{
			return (Object[])Array.newInstance(n.getClass().getComponentType(),size);
		}
		else if(n.length>size)
		{
			n[size]=null;		
		}		
		return n;
	}
}
