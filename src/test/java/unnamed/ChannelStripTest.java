package unnamed;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.jalvilix.android.common.view.CustomButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A track button shows the track's state: the selected track combines its solo or mute look. */
@RunWith(RobolectricTestRunner.class)
public class ChannelStripTest {

	@Test
	public void trackButtonShowsSoloMuteAndSelection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelStrip strip = new ChannelStrip(10);
		strip.button = new CustomButton(activity, null);
		strip.offBackground = new ColorDrawable(1);
		strip.onBackground = new ColorDrawable(2);
		strip.soloBackground = new ColorDrawable(3);
		strip.muteBackground = new ColorDrawable(4);
		strip.onAndSoloBackground = new ColorDrawable(5);
		strip.onAndMuteBackground = new ColorDrawable(6);

		strip.setStatus(false, true, true);
		assertSame(strip.onAndSoloBackground, strip.button.getBackground());
		strip.setStatus(true, false, false);
		assertSame(strip.muteBackground, strip.button.getBackground());
	}
}
