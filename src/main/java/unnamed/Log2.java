/*
 * Logger subclass that cannot be built from outside and adds nothing, so it only reaches Logger's
 * static methods under another name.
 */
package unnamed;

/**
 * The app's Logger under another name.
 */
public final class Log2 extends Logger {

    private Log2() {
        super(TAG);
    }
}
