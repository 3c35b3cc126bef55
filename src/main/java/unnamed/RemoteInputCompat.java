/*
 * Converts RemoteInputCompat objects into platform RemoteInput objects through Api20Impl; a null
 * array gives null, otherwise each element is converted in order.
 */
package unnamed;

import android.app.RemoteInput;

public abstract class RemoteInputCompat {
    public static RemoteInput[] toRemoteInputs(RemoteInputCompat[] compat) {
        if (compat == null) {
            return null;
        }
        // Result has the same length and order as the input; a null element is passed on to
        // toRemoteInput as it is.
        RemoteInput[] remoteInputs = new RemoteInput[compat.length];
        for (int i = 0; i < compat.length; i++) {
            RemoteInputCompat remoteInputCompat = compat[i];

            remoteInputs[i] = toRemoteInput(remoteInputCompat);
        }
        return remoteInputs;
    }

    public static RemoteInput toRemoteInput(RemoteInputCompat remoteInputCompat) {
        return Api20Impl.toRemoteInput(remoteInputCompat);
    }

    public static abstract class Api20Impl {

        public static RemoteInput toRemoteInput(RemoteInputCompat remoteInputCompat) {
            throw null;
        }

    }

}
