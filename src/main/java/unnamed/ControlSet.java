package unnamed;

/**
 * The master track's controls. Its settings (storeValue) are not declared yet: no class in this
 * commit stores control values that way.
 */
public class ControlSet {
}
