package unnamed;

/**
 * Holds a resource id constant.
 */
public abstract class ResourceIds6 {
    /**
     * Not final, so this value can be reassigned at run time.
     */
    public static int defaultResourceId = 2131689472;
}
