/*
 * Runs one age-signals check against a bound remote service as a CompletionRunnable task. runTask
 * gets the service from the client's service connection and sends the caller's package name with a
 * bundle holding version code 3. Results go to an AgeSignalsResultCallback tied to the result
 * source. A RemoteException is logged with the request and becomes AgeSignalsException(-100) on
 * the result source. failTask turns ServiceBindException into AgeSignalsException(-5) before the
 * base failure handling.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class AgeSignalsCall extends CompletionRunnable {
    public final AgeSignalsClient client;
    public final TaskCompletionSource argument;
    public final AgeSignalsRequest completionSource2;

    /**
     * There are two completion sources: the first goes to the base class, and the second, stored
     * as argument, gets the callback's outcome or the -100 failure.
     */
    public AgeSignalsCall(AgeSignalsClient ageSignalsClient, TaskCompletionSource taskCompletionSource, TaskCompletionSource resultSource, AgeSignalsRequest request) {
        super(taskCompletionSource);
        this.client = ageSignalsClient;
        this.argument = resultSource;
        this.completionSource2 = request;
        Objects.requireNonNull(ageSignalsClient);
    }

    @Override
    public final void failTask(Exception exc) {
        if (exc instanceof ServiceBindException) {
            super.failTask(new AgeSignalsException(-5));
        } else {
            super.failTask(exc);
        }
    }

    @Override
    public final void runTask() {
        try {
            AgeSignalsClient ageSignalsClient = this.client;
            AgeSignalsService ageSignalsService = (AgeSignalsService) ageSignalsClient.serviceClient.getService();
            String packageName = AgeSignalsClient.getContext(ageSignalsClient).getPackageName();
            Bundle bundle = new Bundle();
            bundle.putInt("playcore.version.code", 3);
            ageSignalsService.checkAgeSignals(packageName, bundle, new AgeSignalsResultCallback(ageSignalsClient, this.argument));
        } catch (RemoteException e) {
            AgeSignalsClient.getLogger().error(e, "checkAgeSignals(%s)", new Object[]{this.completionSource2});
            this.argument.trySetException(new AgeSignalsException(-100));
        }
    }
}
