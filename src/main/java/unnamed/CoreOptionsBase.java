/*
 * Adds nothing to Patch and acts as a shared abstract supertype.
 */
package unnamed;

public abstract class CoreOptionsBase extends Patch {
}
