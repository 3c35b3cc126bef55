/*
 * Requests age signals through a ServiceClient and hands back a Task. The constructor creates the
 * ServiceClient only when PlayServicesUtils reports Play services as available. requestAgeSignals
 * fails fast with an AgeSignalsException task, code -2 when there is no client or -6 when the
 * version code is below 82380000. Otherwise it runs an AgeSignalsCall, and that call completes the
 * returned task.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/**
 * Client for handling age signal requests.
 */
public final class AgeSignalsClient {

  public static final Logger LOGGER = new Logger("AgeSignalsService");

  // --- Fields ---
  public final Context context;
  public final ServiceClient serviceClient;

  // --- Constructor ---

  /**
   * Constructs an AgeSignalsClient for the given context.
   *
   * @param context the application or module context
   */
  public AgeSignalsClient(Context context) {
    this.context = context;
    if (PlayServicesUtils.isAvailable(context)) {
      serviceClient =
          new ServiceClient(
              context, LOGGER, "AgeSignalsService", AgeVerificationIntents.ageVerificationIntent, new AgeSignalsDispatcher(), null);
    } else {
      // A null client here is what makes requestAgeSignals return the -2 failure.
      serviceClient = null;
    }
  }

  public static Context getContext(AgeSignalsClient client) {
    return client.context;
  }

  public static Logger getLogger() {
    return LOGGER;
  }

  /**
   * Logs the code and returns an already-failed Task, so callers see every error through the Task.
   */
  public static Task onError2(int errcode) {
    Logger access8;
    access8 = LOGGER;
    access8.log("onError(%d)", errcode);
    return Tasks.forException(new AgeSignalsException(errcode));
  }

  public final Task requestAgeSignals(SettingsHolder options) {
    Task errorTask;
    ServiceClient serviceClient;
    int playVersion;
    TaskCompletionSource taskSource;

    serviceClient = this.serviceClient;
    if (serviceClient != null) {
      playVersion = PlayServicesUtils.getVersionCode(this.context);
      // A version code of 82379999 gets -6, while 82380000 goes on to the call.
      if (playVersion < 82380000)
        errorTask = onError2(-6);
      else {
        taskSource = new TaskCompletionSource<>();
        serviceClient.execute(
            new AgeSignalsCall(
                this, taskSource, taskSource, options), taskSource);
        // The returned Task completes only when the call finishes taskSource.
        errorTask = taskSource.getTask();
      }
    } else
      errorTask = onError2(-2);
    return errorTask;
  }
}
