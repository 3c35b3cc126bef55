/*
 * Builds its progress overlay when constructed, then, whenever a container is set, creates a
 * DemoDialog delegate around that overlay and hands it the same container.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

public class ActivityPanel extends MainScreenDialogs {

	public ActivityPanel(GstBaseActivity activity,
			int layoutId) {
		super(activity, layoutId);
		createProgressOverlay();
	}
	
	@Override
	public void setContainer(ViewGroup paramViewGroup)
	{
		super.setContainer(paramViewGroup);
		delegate = DemoDialog.create2(activity, progressOverlay);
		delegate.setContainer(paramViewGroup);
	}
}
