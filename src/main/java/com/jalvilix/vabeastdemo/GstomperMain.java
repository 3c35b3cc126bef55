package com.jalvilix.vabeastdemo;

import android.os.Bundle;

import com.jalvilix.gstompercommon.GstBaseActivity;

import unnamed.AlternateFactory;
import unnamed.AppTheme;
import unnamed.DemoDialog;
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
	 * Shown through the current page's editor, which is the demo dialog.
	 */
	public void showDemoDialog(boolean isFull) {
		((DemoDialog) getActiveController()).createDialog(isFull).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);

		if (!MidiHost.isInitialized()) {
			finishActivity();
			startActivity ( IntentFactory.createExplicitIntent ( this , GstomperInit.class ) );
			return;
		}

		// Exactly one of the two factories is passed, chosen by AppTheme.ready.
		if (AppTheme.ready) {
			setupLayout (GstomperInit.class, GstomperMain.class, null, new AlternateFactory (this), ScreenFactory.preferredDimens);
		}
		else {
			setupLayout(GstomperInit.class, GstomperMain.class, new EffectFactory(this), null, ScreenFactory.preferredDimens);
		}
	}

}
