package unnamed;

/**
 * One slot of a PatchHolder. Subclasses (CoreOptionsBase) hold what a slot keeps.
 */
public abstract class Patch {
}
