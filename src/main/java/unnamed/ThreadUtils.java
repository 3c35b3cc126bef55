/*
 * Creates and starts plain threads, optionally with a priority. runAsync and startBackgroundThread
 * use priority 3, below the normal priority of 5.
 */
package unnamed;

public abstract class ThreadUtils {
   public static void startBackgroundThread(Runnable runnable) {
      createThreadWithPriority(3, runnable).start();
   }

   public static void startThreadWithPriority(int priority, Runnable runnable) {
      createThreadWithPriority(priority, runnable).start();
   }

   public static void startThread(Runnable runnable) {
      createThread(runnable).start();
   }

   public static Thread createThreadWithPriority(int priority, Runnable runnable) {
      Thread thread = new Thread(runnable);
      // The priority must be 1 to 10, or setPriority throws IllegalArgumentException.
      thread.setPriority(priority);
      return thread;
   }

   public static Thread createThread(Runnable runnable) {
      return new Thread(runnable);
   }

   /** Runs the task on a new background thread. */
   public static void runAsync(Runnable runnable) {
      startBackgroundThread(runnable);
   }

   /** Same as sleepQuietly. */
   public static void sleep(long millis) {
      sleepQuietly(millis);
   }

   public static void sleepQuietly(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
