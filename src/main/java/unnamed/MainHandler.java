/*
 * A Handler on the given looper that also keeps the main looper in a field.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
  public final Looper mMainLooper = Looper.getMainLooper();

  public MainHandler(Looper looper) {
    super(looper);
  }
}
