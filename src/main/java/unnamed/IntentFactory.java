/*
 * Thin static builders for Intents and IntentFilters. The package variants pin an intent to the
 * calling app's own package, so it resolves only to that app's components.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Intent and intent filter builders.
 */
public abstract class IntentFactory {

    public static Intent createChooser(Intent target, CharSequence title) {
        return Intent.createChooser(target, title);
    }

    public static Intent createPackageIntent(Context context, Class componentClass) {
        // The intent already names its component; setting the package as well limits it to this
        // app.
        return restrictToPackage(createExplicitIntent(context, componentClass), context);
    }

    public static Intent createActionIntent(String action, Context context) {
        // An action-only intent could match any app's filter; the package restriction keeps
        // resolution inside this app.
        return restrictToPackage(createActionOnly(action), context);
    }

    public static Intent createExplicitIntent(Context context, Class componentClass) {
        return new Intent(context, componentClass);
    }

    public static Intent createActionOnly(String action) {
        return new Intent(action);
    }

    public static Intent createDataIntent(String action, Uri data) {
        return new Intent(action, data);
    }

    /** Same as createTypedIntent. */
    public static Intent create(String action, String type) {
        return createTypedIntent(action, type);
    }

    public static Intent createTypedIntent(String action, String type) {
        return (new Intent(action)).setType(type);
    }

    public static IntentFilter createFilter(String action) {
        return new IntentFilter(action);
    }

    public static Intent restrictToPackage(Intent intent, Context context) {
        // Changes and returns the same Intent instead of a copy.
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
