/*
 * Holds a layout resource id in a static field that code can read or reassign.
 */
package unnamed;

public abstract class ResourceIds9 {
    public static int layoutResId = R.layout.site_photo_instructions;
}
