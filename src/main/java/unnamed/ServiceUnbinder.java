/*
 * Task that releases one use of a shared service binding. Under the client's lock it decrements
 * the bind count. While other calls still hold the connection it only logs. Otherwise it unbinds
 * any bound service, clears the client's service state and calls finishUnbind.
 */
package unnamed;

import java.util.Objects;

public final class ServiceUnbinder extends CompletionRunnable {
    public final ServiceClient connection;

    public ServiceUnbinder(ServiceClient serviceClient) {
        Objects.requireNonNull(serviceClient);
        this.connection = serviceClient;
    }

    @Override // unnamed.CompletionRunnable
    public final void runTask() {
        ServiceClient serviceClient = this.connection;
        synchronized (ServiceClient.getLock(serviceClient)) {
            // Example: a count of 2 drops to 1 and the connection stays open. A count of 1 drops
            // to 0, and a count already at 0 is not decremented; both of these unbind.
            if (ServiceClient.getBindCount(serviceClient).get() <= 0 || ServiceClient.getBindCount(serviceClient).decrementAndGet() <= 0) {
                if (ServiceClient.getService(serviceClient) != null) {
                    ServiceClient.getLogger(serviceClient).log("Unbind from service.");
                    ServiceClient.getContext(serviceClient).unbindService(ServiceClient.getServiceConnection(serviceClient));
                    ServiceClient.setBound(serviceClient, false);
                    ServiceClient.setService(serviceClient, null);
                    ServiceClient.setServiceConnection(serviceClient, null);
                }
                ServiceClient.finishUnbind(serviceClient);
            } else {
                ServiceClient.getLogger(serviceClient).log("Leaving the connection open for other ongoing calls.");
            }
        }
    }
}
