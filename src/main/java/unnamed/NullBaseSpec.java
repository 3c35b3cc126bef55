/*
 * Abstract BaseSpec whose constructor passes null for both superclass arguments.
 */
package unnamed;

public abstract class NullBaseSpec extends BaseSpec {
    protected NullBaseSpec() {
        super(null, null);
    }
}
