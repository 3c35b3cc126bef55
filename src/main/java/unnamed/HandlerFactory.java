/*
 * Static helpers that build Handlers bound to the calling thread's looper, the main looper or a
 * given looper, and that start a named HandlerThread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public abstract class HandlerFactory {
  public static Handler newCurrentHandler() {
    return new Handler(Looper.myLooper());
  }

  public static Handler newHandler(Looper looper) {
    return new Handler(looper);
  }

  public static Handler newHandlerWithCallback(Looper looper, Handler.Callback callback) {
    return new Handler(looper, callback);
  }

  /** A handler on the calling thread's looper. */
  public static Handler create() {
    return newCurrentHandler();
  }

  public static Handler create(Looper looper, Handler.Callback callback) {
    return newHandlerWithCallback(looper, callback);
  }

  public static Handler newMainHandler() {
    return new Handler(Looper.getMainLooper());
  }

  public static HandlerThread newHandlerThread(String name) {
    // Appending "-" and System.nanoTime() makes repeated calls with one name produce distinct
    // thread names; -19 is passed as the thread priority, and the thread is started before it is
    // returned.
    HandlerThread handlerThread = new HandlerThread(name + "-" + String.valueOf(System.nanoTime()), -19);
    handlerThread.start();
    return handlerThread;
  }
}
