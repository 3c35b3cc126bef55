/*
 * Holds a meter panel's widgets as public fields and keeps its toggle button in step with a
 * checked flag. setChecked stores the flag and posts syncToggleTask to the toggle's queue, so the
 * toggle is updated later on the UI thread with whatever checked holds when the task runs.
 */
package unnamed;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseAwareButton;
import com.jalvilix.audio.view.SpectrumVisualizer;
import com.jalvilix.audio.view.StereoPhaseScopeVisualizer;

public class MeterPanelView extends BasePanel
{
    public VerticalProgressBar levelBar;
    public SpectrumVisualizer spectrumLeft;
    public SpectrumVisualizer spectrumRight;
    public StereoPhaseScopeVisualizer phaseScope;
    public HorizontalProgressBar balanceBar;
    public ReleaseAwareButton button;
    public CustomToggleButton toggle;
    public DynamicTextView labels[];
    public DynamicTextView valueLabels[];
    /**
     * Starts at -1, and nothing in this class changes it.
     */
    public int selectedIndex = -1;
    public boolean checked;
    public Runnable syncToggleTask = new Runnable() {
        @Override
        public void run() {
            toggle.setChecked(checked);
        }
    };

    public void setChecked(boolean flag)
    {
        // Only a change posts the task, so setting the same value twice queues nothing.
        if(flag != checked)
        {
            checked = flag;
            toggle.post(syncToggleTask);
        }
    }

}
