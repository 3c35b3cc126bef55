/*
 * Keeps one static flag, false until some code sets it.
 */
package unnamed;

/** Global switch read by the engine. */
public class MonitorState {
    public static boolean enabled;
}
