package com.jalvilix.abllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AblLinkManager;

/** The Link session (native stand-in, loaded from java.library.path) keeps time at the tempo set. */
@RunWith(RobolectricTestRunner.class)
public class AblLinkTest {

	@Test
	public void beatPhaseAdvancesWithTheClockAtTheTempoSet() throws Exception {
		assertTrue(AblLinkManager.initLink(120f, RuntimeEnvironment.getApplication()));
		AblLinkManager.notifyTempo(90f);
		AblLinkManager.tick(0);
		long t0 = System.nanoTime();
		double beat0 = AblLinkManager.getBeatTime();
		Thread.sleep(400);
		AblLinkManager.tick(0);
		double seconds = (System.nanoTime() - t0) / 1e9;
		double beat = AblLinkManager.getBeatTime();
		double phase = AblLinkManager.getPhase();
		float tempo = AblLinkManager.getTempo();
		AblLinkManager.shutdown();

		assertEquals(90f, tempo, 0f);
		// 90 bpm is 1.5 beats a second
		assertEquals(seconds * 1.5, beat - beat0, 0.02);
		assertEquals(beat % 4.0, phase, 1e-9);
	}
}
