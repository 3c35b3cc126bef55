/*
 * Starts the app and taps each page button in turn, checking that the secondary panel then shows
 * the matching page. Each row of pages pairs a button id with the page's layout id, and the test
 * compares resource entry names so a failure names the page. After each tap it waits out the
 * page's delayed showing, then checks the page is visible, has child views and sits in the page
 * container.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.BaseScreen;
import unnamed.ScreenFactory;
import unnamed.ViewIds;

/** Each page button of the started app's page switcher opens its page, whose views appear. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class PageSwitcherTest {

	@Test
	public void eachPageButtonOpensItsPage() {
		// the host is a tier-1 device: these seven buttons reach the seven pages
		int[][] pages = {
			{ViewIds.firstPageButton, ScreenFactory.firstPage},
			{ViewIds.secondPageButton, ScreenFactory.secondPage},
			{ViewIds.thirdPageButton, ScreenFactory.thirdPage},
			{ViewIds.fourthPageButton, ScreenFactory.fourthPage},
			{ViewIds.ninthPageButton, ScreenFactory.ninthPage},
			{ViewIds.eleventhPageButton, ScreenFactory.eleventhPage},
			{ViewIds.tenthPageButton, ScreenFactory.tenthPage},
		};
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 300);
			for (int[] page : pages) {
				// The entry name of the layout id is both the expected page and the label in each
				// failure message.
				String name = main.getResources().getResourceEntryName(page[1]);
				View button = main.findViewById(page[0]);
				assertNotNull("no button for " + name, button);
				// performClick returns false when the view has no click listener, so a button with
				// nothing wired fails here.
				assertTrue("button for " + name + " does nothing", button.performClick());
				StartApp.idleFor(main, 300);
				// the page's root shows 100 ms after it is added
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
				// The current screen is read only after the extra 150 ms, past the 100 ms delay,
				// since before it the root may still be hidden.
				BaseScreen shown = main.secondaryPanel.currentScreen;
				assertEquals("page shown after its button", name, main.getResources().getResourceEntryName(shown.layoutId));
				assertEquals(name + " stays hidden", View.VISIBLE, shown.rootView.getVisibility());
				assertTrue(name + " shows no views", shown.rootView instanceof ViewGroup && ((ViewGroup) shown.rootView).getChildCount() > 0);
				// The root's parent must be the page container itself, not a view nested inside
				// it.
				assertEquals(name + " is not in the page container", main.findViewById(ViewIds.pageContainer), shown.rootView.getParent());
			}
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
