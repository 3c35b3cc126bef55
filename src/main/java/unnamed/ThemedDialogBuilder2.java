/*
 * Adds nothing to DialogBuilder; the constructor only passes the context on.
 */
package unnamed;

import android.content.Context;

/**
 * The app's dialog builder under the name the list and copy dialogs use.
 */
public class ThemedDialogBuilder2 extends DialogBuilder {
    public ThemedDialogBuilder2(Context context) {
        super(context);
    }
}
