/*
 * Opens the tempo page in the started app and clicks its step, up, down and fine buttons, checking
 * the engine's tempo after each group against the tempo read on arrival. The next button cycles
 * the step through 1, 5 and 10, so each expected value is a running sum of the clicks so far.
 * Finally the page's two text fields are compared with the last step size and with the final tempo
 * as FormatUtils formats it.
 */
package com.jalvilix.vabeastdemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.MidiHost;
import unnamed.ParameterPanel;
import unnamed.ResourceIds11;
import unnamed.ViewIds;

/**
 * From the start, on the tempo page the step buttons choose a step of 1, 5 or 10 BPM and the
 * up and down buttons move the song's tempo by it, the fine buttons by 0.1 BPM; the page shows the
 * tempo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class TempoPageTest {

	@Test
	public void stepButtonsSetTheTempo() {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			ParameterPanel engine = (ParameterPanel) MidiHost.instance;
			main.findViewById(ViewIds.tenthPageButton).performClick();
			StartApp.idleFor(main, 300);
			// Every expectation is relative to this reading, so the test holds whatever tempo the
			// song starts with.
			float start = engine.getTempo();
			main.findViewById(ResourceIds11.up_button).performClick();
			assertEquals(start + 1, engine.getTempo(), 0.01f);
			main.findViewById(ResourceIds11.next_button).performClick();
			main.findViewById(ResourceIds11.up_button).performClick();
			// The step is now 5: start + 1 + 5 = start + 6.
			assertEquals(start + 6, engine.getTempo(), 0.01f);
			main.findViewById(ResourceIds11.next_button).performClick();
			main.findViewById(ResourceIds11.down_button).performClick();
			main.findViewById(ResourceIds11.down_button).performClick();
			// At a step of 10, two downs: start + 6 - 20 = start - 14.
			assertEquals(start - 14, engine.getTempo(), 0.01f);
			main.findViewById(ResourceIds11.fine_up_button).performClick();
			main.findViewById(ResourceIds11.fine_up_button).performClick();
			main.findViewById(ResourceIds11.fine_down_button).performClick();
			// The fine buttons ignore the step size: -14 + 0.1 + 0.1 - 0.1 = -13.9; the 0.01
			// tolerance absorbs float rounding.
			assertEquals(start - 13.9f, engine.getTempo(), 0.01f);
			// Idles before the labels are read so the page's text updates have run.
			StartApp.idleFor(main, 100);
			assertEquals("Step size: 10", ((android.widget.TextView) main.findViewById(ResourceIds11.screen_value)).getText().toString());
			assertEquals(unnamed.FormatUtils.format(start - 13.9f), ((android.widget.TextView) main.findViewById(ResourceIds11.value_text)).getText().toString());
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
