package unnamed;

import com.google.android.gms.tasks.Task;

/**
 * Delegate class that handles age signal requests by forwarding them to the AgeSignalsClient.
 */
public final class AgeSignalsDelegate implements TaskProvider {

  /** Reference to the AgeSignalsClient that handles the actual age signal requests. */
  public final AgeSignalsClient client;

  /**
   * Constructs an AgeSignalsDelegate with the specified AgeSignalsClient.
   *
   * @param client The AgeSignalsClient to use for handling requests
   */
  public AgeSignalsDelegate(AgeSignalsClient client) {
    this.client = client;
  }

  @Override
  public final Task submit(SettingsHolder settings) {
    // A missing or outdated Play services install comes back from the client as a failed Task, not
    // a thrown exception.
    return client.requestAgeSignals(settings);
  }
}
