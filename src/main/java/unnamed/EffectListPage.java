/*
 * Effect slots screen that creates a progress overlay at construction. When given a container, it
 * builds a delegate from the activity and that overlay and attaches it to the same container.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

public class EffectListPage extends EffectSlotsScreen {
    public EffectListPage(GstBaseActivity gstBaseActivity, int i) {
        super(gstBaseActivity, i);
        createProgressOverlay();
    }

    @Override
    public void setContainer(ViewGroup viewGroup) {
        super.setContainer(viewGroup);
        this.delegate = DemoDialog.create2(this.activity, this.progressOverlay);
        this.delegate.setContainer(viewGroup);
    }
}
