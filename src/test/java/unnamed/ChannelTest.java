package unnamed;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A step LED is yellow on the first step of a beat, red elsewhere, and lit while its step plays. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void stepLedFollowsBeatAndPlayback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Channel led = new Channel(new View(activity));
		led.yellowOn = new ColorDrawable(1);
		led.yellowOff = new ColorDrawable(2);
		led.redOn = new ColorDrawable(3);
		led.redOff = new ColorDrawable(4);

		led.setBeatMarker(true);
		assertSame(led.yellowOff, led.view.getBackground());
		led.markPlaying();
		assertSame(led.yellowOn, led.view.getBackground());
		led.setBeatMarker(false);
		assertSame(led.redOn, led.view.getBackground());
		led.unmarkPlaying();
		assertSame(led.redOff, led.view.getBackground());
	}
}
