/*
 * Shows a panel dialog built for half the usable width and a quarter of the usable height, then
 * reads the size its window ends up with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A panel's editor dialog takes the given share of the usable screen when it is shown. */
@RunWith(RobolectricTestRunner.class)
public class PanelDialogBuilderTest {

	@Test
	public void dialogIsSizedToShareOfUsableScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The display facts are static fields set by hand before the dialog is built; the
		// expectation reads the getters, so it holds for whatever they make of these values.
		DisplayInfo.hasInsets = false;
		DisplayInfo.shortSidePx = 1000;
		DisplayInfo.longSidePx = 2000;
		DisplayInfo.usableWidthPx = 0f;
		DisplayInfo.usableHeightPx = 0f;

		Dialog dialog = new PanelDialogBuilder(activity, 0.5f, 0.25f, StyleIds.dialogTheme, false)
			.setView(new FrameLayout(activity)).create();
		dialog.show();
		// Runs work that show posted to the main thread before the window's size is read; the
		// (int) casts truncate, so a usable width of 999 would expect 499.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		assertEquals((int) (DisplayInfo.getUsableWidthPx() * 0.5f), params.width);
		assertEquals((int) (DisplayInfo.getUsableHeightPx() * 0.25f), params.height);
	}
}
