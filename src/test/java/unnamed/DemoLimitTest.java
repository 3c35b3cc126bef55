/*
 * Builds the demo activity, asks a ParamSelectionScreen for its select dialog, and checks that the
 * result is the not-available notice. The notice has no list view, shows the notice text in the
 * app's message view and keeps its positive button hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.vabeastdemo.GstomperMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In the demo the parameter select/reset checklist is not available: the user gets a notice with
 * only a cancel button instead of the list (the
 * app's DialogBuilder shows the message in its own view).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLimitTest {

	@Test
	public void demoShowsNoticeInsteadOfTheParameterChecklist() {
		GstomperMain activity = Robolectric.buildActivity(GstomperMain.class).get();
		// onFlagChanged is overridden to do nothing, so the test runs without any flag handling.
		ParamSelectionScreen screen = new ParamSelectionScreen(activity, null) {
			@Override
			public void onFlagChanged(int flag, boolean on) {
			}
		};

		Dialog dialog = screen.createSelectDialog(0, 0);
		// The dialog is shown first so that its list view, message view and buttons exist for the
		// checks.
		dialog.show();

		AlertDialog alert = (AlertDialog) dialog;
		assertNull(alert.getListView());
		assertEquals(activity.getString(StringIds.notAvailableMessage),
				((TextView) alert.findViewById(ViewIds.MESSAGE_TEXT)).getText().toString());
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}
}
