/*
 * Builds the synth page as a SynthPanelScreen; on each setContainer it adds an editor delegate
 * that shares the screen's container and progress view.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The synth page: the panel screen with its editor delegate in the same container.
 */
public class EffectPanel extends SynthPanelScreen {
    public EffectPanel(GstBaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void setContainer(ViewGroup group) {
        // The screen's own container setup runs first, then the delegate gets the same group.
        super.setContainer(group);
        // Each call builds a new delegate for the container, as the other pages do.
        this.sampleEditor = DemoDialog.create2(this.activity, this.progress);
        this.sampleEditor.setContainer(group);
    }
}
