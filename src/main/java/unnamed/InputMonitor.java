/*
 * A single static flag, false until some code sets it, shared by every reader.
 */
package unnamed;

/** Global switch read by the engine. */
public class InputMonitor {
    public static boolean active;
}
