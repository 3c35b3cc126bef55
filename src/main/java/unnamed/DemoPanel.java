package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

public class DemoPanel extends EfxEditorPanel {
    public DemoPanel(GstBaseActivity activity, int panelIndex) {
        super(activity, panelIndex);
    }

    @Override
    public void attachView(ViewGroup inner) {
        super.attachView(inner);

        // Created only after the superclass has attached its view, then placed in the same
        // container.
        dialog = DemoDialog.create2(activity, sequencerState);
        dialog.attachView(inner);
    }
}
