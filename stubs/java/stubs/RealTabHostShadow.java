package stubs;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stands in for Robolectric's own TabHost shadow, which keeps tab specs in a list, shows no tab
 * content and answers getTabWidget() only for a TabHost inside an Activity's layout (null in a
 * dialog). With this one the framework's TabHost runs as on a device: tabs get their indicator
 * views in the TabWidget and selecting one shows its content view.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** With it the framework's TabSpec keeps its indicator and content (Robolectric's keeps them apart). */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
