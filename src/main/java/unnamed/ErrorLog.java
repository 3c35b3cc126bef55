/*
 * Binds Logger to TAG; the private constructor stops other classes creating one.
 */
package unnamed;

/**
 * The app's Logger under another name.
 */
public final class ErrorLog extends Logger {

    private ErrorLog() {
        super(TAG);
    }
}
