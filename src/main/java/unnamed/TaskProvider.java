/*
 * Declares submit, which takes a SettingsHolder and returns a com.google.android.gms Task.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface TaskProvider
{
    Task submit(final SettingsHolder p0);
}
