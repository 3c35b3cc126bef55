package unnamed;

/**
 * The app's Logger under another name.
 */
public final class LogIntHolder extends Logger {

    private LogIntHolder() {
        super(TAG);
    }
}
