/*
 * Holds DEFAULT_VALUE, set to 0; the static block also fetches the class loader and discards it.
 */
package unnamed;

public abstract class Constants
{
    public static final int DEFAULT_VALUE;
    
    static {
        DEFAULT_VALUE = 0;
        Constants.class.getClassLoader();
    }
}
