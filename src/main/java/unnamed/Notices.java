/*
 * Writes the pref before the dialog is shown, so the notice counts as seen even if the dialog is
 * closed at once. The OK button has no listener.
 */
package unnamed;

import android.content.Context;

/**
 * A notice shown once: the pref under key is set to false, so callers that check it skip it later.
 */
public abstract class Notices
{
    public static void showOnce(Context context, String title, String message, String key) {
        PrefsFactory.forContext(context).edit().putBoolean(key, false).apply();
        new DialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
