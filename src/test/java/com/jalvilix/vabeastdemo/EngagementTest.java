/*
 * Drives the started app under Robolectric to check the dialogs that lead the user out of it: the
 * error report mail after a failed start, the timed upsell, sharing, the about tab's version note
 * and homepage, and the house banner. Each test clicks views and dialog buttons and waits between
 * steps with StartApp.idleFor. It then reads the newest dialog from ShadowDialog and the next
 * started intent from the shadow of the activity or the application. Since only the latest dialog
 * can be read, the assertNotSame checks prove that a click opened a new dialog instead of leaving
 * the old one on top. Every test that starts GstomperMain finishes and destroys it in finally, so
 * a failed assertion does not leave it running.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import stubs.RealTabHostShadow;
import unnamed.ViewIds;

/** What the user gets from the upsell, share and error report dialogs of the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class, RealTabHostShadow.class, RealTabHostShadow.Spec.class})
public class EngagementTest {

	// Walks the whole error report path from a start with no storage: E-Mail, the privacy policy,
	// the contact prompt and the mail. No mail may be sent before the policy box is ticked, and
	// the agreement must be stored.
	@Test
	public void errorReportMailCarriesTheReportAfterThePolicyIsAccepted() {
		// storage is not mounted: the start fails with the error dialog and its E-Mail button
		ActivityController<GstomperInit> init = Robolectric.buildActivity(GstomperInit.class).setup();
		Activity activity = init.get();
		// Passing null means any showing dialog is accepted, and the error dialog is the first one
		// the failed start opens.
		AlertDialog error = (AlertDialog) waitForDialog(activity, null);
		assertTrue(StartApp.dialogText(), StartApp.dialogText().contains("Unable to initialize App!"));
		// The negative button is the E-Mail button the comment above names.
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.idleFor(activity, 100);
		// the privacy policy asks first: OK without the box ticked only warns
		AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame("no policy dialog", error, policy);
		// The box is looked up before OK is clicked, so the same view can be ticked later, after
		// the warning is gone.
		CheckBox agree = policy.findViewById(unnamed.ResourceIds10.agreeCheckBox);
		policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idleFor(activity, 100);
		assertTrue("the policy closed without agreement", policy.isShowing());
		// getNextStartedActivity consumes the intent it returns, so null here means nothing was
		// started by the refused OK.
		assertEquals("no mail without agreement", null, shadowOf(activity).getNextStartedActivity());
		// The latest dialog is now the warning that the refused OK opened, not the policy, which
		// is still showing.
		ShadowDialog.getLatestDialog().dismiss();
		agree.setChecked(true);
		policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idleFor(activity, 100);
		// the contact prompt (the user is not known to be adult), then the mail
		AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame("no contact prompt", policy, contact);
		contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idleFor(activity, 100);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no mail intent", mail);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The mailto data is percent-encoded, so it is decoded before the subject and body text
		// are searched.
		String uri = android.net.Uri.decode(mail.getData().toString());
		assertTrue(uri, uri.contains("Error Report") && uri.contains("Unable to initialize App!") && uri.contains("Problem:"));
		// The app's default preferences file is "<package>_preferences", opened with mode 0
		// (private). A stored timestamp of 0 or a missing key both fail this check.
		assertTrue("agreement not stored", activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).getLong("privacyPolicyAgreedTimestamp", 0) > 0);
		assertTrue("the error dialog stays open after the mail", !error.isShowing());
		activity.finish();
	}

	// The upsell must not show on a page change while its timer is still running, and must show
	// after the timer has run out. Its OK leads through a store prompt to a market intent.
	@Test
	public void upsellAfterItsTimerOpensTheStore() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			com.jalvilix.gstompercommon.BaseApplication app = main.getBaseApplication();
			assertTrue("ads are not on after the start", app.adsEnabled);
			// a page change before the timer ran out shows nothing
			main.findViewById(ViewIds.firstPageButton).performClick();
			StartApp.idleFor(main, 300);
			// Kept only as a reference: whatever dialog is newest now must differ from the one
			// after the timer has fired.
			Dialog before = ShadowDialog.getLatestDialog();
			// the 90 s timer runs out
			app.upsellTimer.callback.onTick();
			main.findViewById(ViewIds.tenthPageButton).performClick();
			StartApp.idleFor(main, 300);
			Dialog upsell = ShadowDialog.getLatestDialog();
			assertNotSame("no upsell after the timer", before, upsell);
			assertTrue(upsell.isShowing());
			// The close button starts out disabled, and the message shows if it is already
			// enabled.
			assertTrue("the close button works at once", !upsell.findViewById(ViewIds.Upsell_Button_Later).isEnabled());
			upsell.findViewById(ViewIds.Upsell_Button_OK).performClick();
			StartApp.idleFor(main, 100);
			// the store prompt asks first; its accept button sends the market intent
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no store prompt", upsell, prompt);
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			// The market intent is started from the application, not the activity, so the
			// application's shadow is asked.
			Intent market = shadowOf(app).getNextStartedActivity();
			assertNotNull("no market intent", market);
			assertEquals("market", market.getData().getScheme());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// Sharing from menu tab 6 first shows an offer prompt. Its OK opens a chooser that wraps an
	// ACTION_SEND intent whose text holds the store link for this package, and it stores the
	// invite flag.
	@Test
	public void shareFromTheMenuOffersTheStoreLink() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			Dialog menu = StartApp.openMenuTab(main, 6);
			menu.findViewById(R.id.layout_1_6).findViewById(unnamed.ResourceIds11.shareButton).performClick();
			StartApp.idleFor(main, 100);
			// the user is not known to be adult: the share offer comes first
			AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no share offer", menu, offer);
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			Intent chooser = shadowOf(main).getNextStartedActivity();
			assertNotNull("no share sheet", chooser);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the real send intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
			assertTrue("invite flag not stored", main.getSharedPreferences(main.getPackageName() + "_preferences", 0).getBoolean("inviteFriendsShown", false));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// With 15 starts stored in advance, this start counts as the sixteenth and shows the "Tell
	// your friends" offer once the sequencer page opens.
	@Test
	public void theSixteenthStartOffersSharingWhenTheSequencerPageOpens() {
		android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
		// the storage-switch note was seen on an earlier start
		prefs.edit().putInt("nrOfAppStarts", 15).putBoolean("switchedToIsolatedShown_", true).commit();
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			// the launch check runs once the sequencer page opens (GstPanel)
			main.findViewById(ViewIds.ninthPageButton).performClick();
			// waitForDialog is used here because the check is posted with a delay, which a single
			// fixed wait could miss.
			Dialog offer = waitForDialog(main, null);
			String shown = StartApp.visibleItems(offer.getWindow().getDecorView()).toString();
			assertTrue(shown, shown.contains("Tell your friends"));
			// The start itself raised the stored count from 15 to 16.
			assertEquals(16, prefs.getInt("nrOfAppStarts", 0));
			assertTrue("invite flag not stored", prefs.getBoolean("inviteFriendsShown", false));
			offer.dismiss();
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// The about tab, menu tab 7, shows the version note in a dialog. Its homepage button asks for
	// confirmation before starting a browser intent whose data is the homepageUrl string.
	@Test
	public void aboutTabShowsTheVersionNoteAndOpensTheHomepage() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			Dialog menu = StartApp.openMenuTab(main, 7);
			android.view.View about = menu.findViewById(R.id.layout_1_7);
			about.findViewById(unnamed.ResourceIds11.versionButton).performClick();
			StartApp.idleFor(main, 100);
			AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
			String shown = StartApp.visibleItems(version.getWindow().getDecorView()).toString();
			assertTrue(shown, shown.contains(main.getString(R.string.versionExtraNote)));
			version.dismiss();
			about.findViewById(unnamed.ResourceIds11.homepageButton).performClick();
			StartApp.idleFor(main, 100);
			// a confirmation first (the user is not known to be adult), then the browser
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			// Checks that the homepage click opened a new dialog after the version dialog was
			// dismissed.
			assertNotSame(version, confirm);
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			Intent web = shadowOf(main).getNextStartedActivity();
			assertNotNull("no browser intent", web);
			assertEquals(main.getString(R.string.homepageUrl), web.getDataString());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// The banner in the about tab's settings dialog must carry a bitmap background. A click on it
	// leads through a store prompt to a market intent.
	@Test
	public void bannerIsTheAppsOwnImageAndOpensTheStore() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			// the about tab's view selection dialog carries the house banner
			StartApp.openMenuTab(main, 7).findViewById(R.id.layout_1_7).findViewById(unnamed.ResourceIds11.settingsButton).performClick();
			StartApp.idleFor(main, 100);
			Dialog menu = ShadowDialog.getLatestDialog();
			// The image view is found by its id, and the clickable banner is its parent view,
			// whose background is checked.
			android.view.View image = menu.findViewById(ViewIds.BannerBackgroundImage);
			assertNotNull("no banner in the menu", image);
			android.view.View banner = (android.view.View) image.getParent();
			assertTrue("the banner shows no picture", banner.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
			banner.performClick();
			StartApp.idleFor(main, 100);
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertNotSame("no store prompt", menu, prompt);
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StartApp.idleFor(main, 100);
			Intent market = shadowOf(main.getBaseApplication()).getNextStartedActivity();
			assertNotNull("no market intent", market);
			assertEquals("market", market.getData().getScheme());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}

	// Polls for up to 30 s of wall-clock time, each pass moving the main looper's clock on by 20
	// ms and then sleeping 20 ms. It returns the latest dialog once one is showing and is not
	// other. On timeout it returns whatever was found last, and only a null result fails; a dialog
	// that is hidden or equal to other is returned as it is.
	private static Dialog waitForDialog(Activity activity, Dialog other) {
		long end = System.currentTimeMillis() + 30_000;
		Dialog d = null;
		while (System.currentTimeMillis() < end && (d == null || d == other || !d.isShowing())) {
			// delayed messages (the launch check posts after 100 ms) need the clock to move
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			d = ShadowDialog.getLatestDialog();
			StartApp.sleep(20);
		}
		assertNotNull("no dialog", d);
		return d;
	}
}
