/*
 * Builds a TaskProvider by wrapping a new AgeSignalsClient for the context in an
 * AgeSignalsDelegate.
 */
package unnamed;

import android.content.Context;

public abstract class ContextFactory {

    public static TaskProvider create(Context context) {
        return new AgeSignalsDelegate(new AgeSignalsClient(context));
    }
}
