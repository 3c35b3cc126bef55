/*
 * An activity with a layout built in code: a spinner above the please_wait text, both centred.
 */
package com.jalvilix.gstompercommon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.R;

/**
 * Shown while the main activity finishes and is started again (after a skin or layout change),
 * so the task keeps a screen in between. It goes away once the restarted activity covers it.
 */
public class PleaseWait extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(this));
		TextView text = new TextView(this);
		text.setText(R.string.please_wait);
		layout.addView(text);
		setContentView(layout);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop takes it off the back stack as soon as another screen covers it, so
		// back never returns to it.
		finish();
	}
}
