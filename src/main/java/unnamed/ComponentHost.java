/*
 * Holds keyed components, finds them by key and type, and exposes its Activity.
 */
package unnamed;

import android.app.Activity;

public interface ComponentHost {
    void addComponent(String key, Component component);

    Activity getActivity();

    Component findComponent(String key, Class type);
}
