package unnamed;

/**
 * Starts work on a new thread with a given priority (as ThreadUtils.startThreadWithPriority).
 */
public final class Threads extends ThreadUtils {

    public static void startWithPriority(int priority, Runnable task) {
        startThreadWithPriority(priority, task);
    }
}
