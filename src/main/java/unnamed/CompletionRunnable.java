package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Runs runTask and hands any Exception to the completion source. With the no-argument constructor
 * there is no source, so failures are dropped.
 */
public abstract class CompletionRunnable implements Runnable {
   public final TaskCompletionSource completionSource;

   public CompletionRunnable(TaskCompletionSource completionSource) {
      this.completionSource = completionSource;
   }

   public CompletionRunnable() {
      this.completionSource = null;
   }

   /**
    * trySetException does not throw if the task has already completed.
    */
   public void failTask(Exception exception) {
      if (this.completionSource != null) {
         this.completionSource.trySetException(exception);
      }
   }

   public abstract void runTask();

   public final TaskCompletionSource getCompletionSource() {
      return this.completionSource;
   }

   @Override
   public final void run() {
      try {
         this.runTask();
      } catch (Exception exception) {
         this.failTask(exception);
      }

   }
}
