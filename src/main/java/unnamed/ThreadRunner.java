package unnamed;

/**
 * ThreadUtils under another name (the copy workers start through it).
 */
public final class ThreadRunner extends ThreadUtils {
}
