/*
 * Checks tempo both ways between the started app and a Link session played by the LinkPeer stub.
 * Link is switched on in the settings before the activity starts. After the link is confirmed
 * active, the test opens the tempo page, sets a tempo on the peer and polls until the song carries
 * it. It then checks the page's text and pushes a change from the app back to the peer.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.LinkPeer;
import stubs.PacedAudioTrackShadow;
import unnamed.AblLinkManager;
import unnamed.FormatUtils;
import unnamed.ResourceIds11;
import unnamed.ViewIds;

/**
 * With Link enabled in the settings, the started app joins the session: a tempo another peer
 * sets reaches the song the sequencer plays, and the app's own tempo change reaches the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class LinkSyncTest {

	@Test
	public void tempoFollowsTheSessionBothWays() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putInt("audioSystem", 1).putBoolean("ablLinkEnabled", true).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			assertTrue("Link not active", AblLinkManager.isLinkActive());

			// the tempo page is open while the session's tempo changes
			main.findViewById(ViewIds.tenthPageButton).performClick();
			LinkPeer.setTempo(133.0);
			// Polls every 50 ms for up to 10 s; the exact float comparison works because 133 is
			// exactly representable, and on timeout the assertion below reports the failure.
			for (long end = System.currentTimeMillis() + 10_000; main.song.getTempo() != 133f && System.currentTimeMillis() < end; ) {
				StartApp.idleFor(main, 50);
			}
			assertEquals("the session's tempo does not reach the song", 133f, main.song.getTempo(), 0f);
			// Gives the open tempo page time to redraw before its text is read; the expected text
			// comes from the same formatter, so the test does not fix the number's layout.
			StartApp.idleFor(main, 200);
			assertEquals("the tempo page does not show the session's tempo", FormatUtils.format(133f),
					((TextView) main.findViewById(ResourceIds11.value_text)).getText().toString());

			// the tempo dialog's nudge button
			main.song.nudgeGain(2f);
			// 2 added to 133 gives 135, and the peer is read straight after with no wait, so the
			// change must reach the session within the call.
			assertEquals(135f, main.song.getTempo(), 0f);
			assertEquals("the app's tempo does not reach the session", 135.0, LinkPeer.getTempo(), 0.0);
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
