/*
 * Holds one process-wide flag that is false until something sets it.
 */
package unnamed;

/** Global switch read by the engine. */
public class EngineState {
    public static boolean enabled;
}
