/*
 * Editor panel that creates a progress overlay at construction and, once given a container, hands
 * that container to a dialog built by DemoDialog.create2.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

public class DemoPanel extends EfxEditorPanel {
    public DemoPanel(GstBaseActivity activity, int panelIndex) {
        super(activity, panelIndex);
        createProgressOverlay();
    }

    @Override
    public void setContainer(ViewGroup inner) {
        super.setContainer(inner);

        delegate = DemoDialog.create2(activity, progressOverlay);
        delegate.setContainer(inner);
    }
}
