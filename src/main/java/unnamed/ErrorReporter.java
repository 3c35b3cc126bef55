/*
 * Binds Logger to TAG; the private constructor stops other classes creating one.
 */
package unnamed;

/**
 * The app's Logger under another name.
 */
public final class ErrorReporter extends Logger {

    private ErrorReporter() {
        super(TAG);
    }
}
