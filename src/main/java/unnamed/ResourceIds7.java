/*
 * Holds one static, modifiable integer resource identifier.
 */
package unnamed;

public abstract class ResourceIds7 {
    public static int resourceId = 2131099661;
}
