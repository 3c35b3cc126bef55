/*
 * Main screen activity: onCreate sends the user back to GstomperInit when MidiHost is not
 * initialized, and otherwise sets up the layout with an AlternateFactory when AppTheme.ready is
 * set or an EffectFactory when it is not. The demo prompt and the exit dialog both go through
 * showExitDialog.
 */
package com.jalvilix.vabeastdemo;

import android.os.Bundle;

import com.jalvilix.gstompercommon.GstBaseActivity;

import unnamed.AlternateFactory;
import unnamed.AppTheme;
import unnamed.EffectFactory;
import unnamed.IntentFactory;
import unnamed.MidiHost;
import unnamed.ScreenFactory;

public class GstomperMain extends GstBaseActivity {

	@Override
	public void showDemoPrompt() {
		showDemoDialog(true);
	}

	/**
	 * The exit dialog (Exit, Save and exit, Cancel), on back at the root page and the Exit button.
	 */
	public void showDemoDialog(boolean firstStartUp) {
		showExitDialog(firstStartUp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null instead of savedInstanceState, so no saved state is restored.
		super.onCreate(null);

		if (!MidiHost.isInitialized()) {
			finishActivity();
			startActivity ( IntentFactory.createExplicitIntent ( this , GstomperInit.class ) );
			return;
		}

		if (AppTheme.ready) {
			setupLayout (GstomperInit.class, GstomperMain.class, null, new AlternateFactory (this), ScreenFactory.preferredDimens);
		}
		else {
			setupLayout(GstomperInit.class, GstomperMain.class, new EffectFactory(this), null, ScreenFactory.preferredDimens);
		}
	}

}
