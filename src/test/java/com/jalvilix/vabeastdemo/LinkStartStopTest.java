/*
 * Drives start and stop both ways between a Link session, played here by the LinkPeer stub, and
 * the started app's song. Preferences are written before the activity starts, so the app reads
 * them at launch. The session's start and stop are polled for on the song's playing flag. The
 * app's transport buttons are checked on the peer at once, with no wait.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.LinkPeer;
import stubs.PacedAudioTrackShadow;
import unnamed.ParameterPanel;
import unnamed.ResourceIds11;

/**
 * With Link and its start/stop sync enabled in the settings, the started app's song starts and
 * stops with the session, and the app's play and stop buttons start and stop the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class LinkStartStopTest {

	@Test
	public void startStopFollowsTheSessionBothWays() {
		Context app = RuntimeEnvironment.getApplication();
		// Written to the default shared-preferences file before startMain, because the settings
		// are read at launch; commit rather than apply, so they are stored before the app starts.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("audioSystem", 1)
				.putBoolean("ablLinkEnabled", true).putBoolean("ablLinkStartStopSync", true).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			ParameterPanel engine = main.song;
			LinkPeer.setPlaying(true);
			UsbMidiPlayTest.waitFor(main, 10_000, () -> engine.playing);
			assertTrue("the session's start does not start the song", engine.playing);
			LinkPeer.setPlaying(false);
			UsbMidiPlayTest.waitFor(main, 10_000, () -> !engine.playing);
			assertFalse("the session's stop does not stop the song", engine.playing);

			// No wait follows these clicks: the assertions expect the click itself to have told
			// the peer.
			main.findViewById(ResourceIds11.transportPlay).performClick();
			assertTrue("the app's play does not reach the session", LinkPeer.isPlaying());
			main.findViewById(ResourceIds11.transportStop).performClick();
			assertFalse("the app's stop does not reach the session", LinkPeer.isPlaying());
		} finally {
			// Runs even when an assertion fails, so the activity is always torn down through
			// pause, stop and destroy.
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
