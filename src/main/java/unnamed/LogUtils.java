package unnamed;

/**
 * The app's Logger under another name.
 */
public final class LogUtils extends Logger {

    private LogUtils() {
        super(TAG);
    }
}
