package com.jalvilix.vabeastdemo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AudioOutputShadow;
import stubs.PacedAudioTrackShadow;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN, shadows = {AudioOutputShadow.class, PacedAudioTrackShadow.class})
public class SampleEditorProbeTmpTest {
	@Test
	public void probe() throws Exception {
		StartApp.mountStorage();
		ActivityController<GstomperMain> controller = StartApp.startMain(60_000);
		GstomperMain main = controller.get();
		try {
			StartApp.idleFor(main, 200);
			File dir = StorageDirs.getUserSamplesDir();
			short[] ramp = new short[800];
			for (int i = 0; i < ramp.length; i++) ramp[i] = (short) (i * 40 - 16000);
			SampleLoadTest.write(new File(dir, "ramp.wav"), SampleLoadTest.wav(ramp));
			SampleEditorBase editor = ((BaseEditor) main.secondaryPanel.currentScreen).delegate;
			editor.showRecordingDialog(0, -1, SampleLibrary.loadFromFile(new File(dir, "ramp.wav").getPath()));
			StartApp.idleFor(main, 800);
			System.out.println("PROBE " + StartApp.dialogText());
			SampleEditor se = editor.patternPanel;
			System.out.println("PROBE se " + se + " sample " + (se == null ? null : se.currentSample));
			if (se != null && se.currentSample != null) {
				WavetableReader r = new WavetableReader(se.currentSample);
				System.out.println("PROBE frames " + se.currentSample.totalFrames + " v0 " + r.interpolateValue(0, 0, false) + " start " + se.getStartPos() + " end " + se.getEndPos());
				editor.applyEditOperation(23);
				StartApp.idleFor(main, 800);
				r = new WavetableReader(se.currentSample);
				System.out.println("PROBE after invert frames " + se.currentSample.totalFrames + " v0 " + r.interpolateValue(0, 0, false));
				System.out.println("PROBE " + StartApp.dialogText());
			}
			org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
			org.robolectric.Shadows.shadowOf(main.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE, true);
			android.app.Dialog ed = (android.app.Dialog) DialogScreenController.activeDialog;
			android.view.View rec = ed.findViewById(ResourceIds11.recordButton);
			rec.performClick();
			StartApp.idleFor(main, 300);
			System.out.println("PROBE rec1 " + StartApp.dialogText() + " driver " + AudioEngine.driver);
			rec.performClick();
			StartApp.idleFor(main, 300);
			System.out.println("PROBE rec2 " + StartApp.dialogText());
			android.app.Dialog top = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (top != ed && top instanceof android.app.AlertDialog) { ((android.app.AlertDialog) top).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); }
			StartApp.idleFor(main, 1500);
			System.out.println("PROBE rec3 " + StartApp.dialogText() + " captured " + editor.engine.getCapturedSample() + " active " + editor.engine.recordActive);
			ed.findViewById(ResourceIds11.stopButton).performClick();
			StartApp.idleFor(main, 1000);
			System.out.println("PROBE stopped " + StartApp.dialogText() + " active " + editor.engine.recordActive);
			SampleEditor se2 = editor.patternPanel;
			System.out.println("PROBE se2 " + (se2 == null ? null : se2.currentSample == null ? "nosample" : se2.currentSample.totalFrames + " file " + se2.isSampleFile()));
		} finally {
			main.finish();
			controller.pause().stop().destroy();
		}
	}
}
