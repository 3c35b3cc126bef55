/*
 * Shows the about page: the constructor creates the progress overlay, and setContainer later
 * builds an editor delegate around that overlay and wires the page's buttons through it.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The about page: its editor delegate wires the version, settings and link buttons of the page's
 * own layout.
 */
public class EffectDetailPanel extends BaseEditor {
    public EffectDetailPanel(GstBaseActivity activity, int layoutId) {
        super(activity, layoutId);
        // Must run here, before setContainer hands progressOverlay to the delegate.
        createProgressOverlay();
    }

    @Override
    public void setContainer(ViewGroup group) {
        super.setContainer(group);
        // Each call replaces the delegate, so the buttons end up wired to the one built last.
        this.delegate = DemoDialog.create2(this.activity, this.progressOverlay);
        this.delegate.setContainer(group);
        this.delegate.setupAboutButtons(this.rootView);
    }
}
