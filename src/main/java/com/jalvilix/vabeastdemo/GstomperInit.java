/*
 * Splash activity that prepares the app before the main screen opens. startInit resets the audio
 * device state, applies a one-time cap on the synth track preference, initializes and checks the
 * license. onLayoutReady starts a thread that steps a progress bar and a worker thread that sets
 * up storage and audio and loads a demo pattern into the current track. The worker reports back
 * through InitHandler: code 99 saves state and calls launchMain, and code 3 shows the error and
 * finishes. launchMain passes on any ACTION_VIEW data as a pending uri, finishes this activity and
 * starts GstomperMain.
 */
package com.jalvilix.vabeastdemo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvilix.gstompercommon.GstBaseActivity;
import com.jalvilix.gstompercommon.GstBaseInitActivity;

import java.lang.ref.WeakReference;

import unnamed.AppTheme;
import unnamed.AudioDeviceState;
import unnamed.ButtonDrawables;
import unnamed.DataBundle;
import unnamed.IntentFactory;
import unnamed.InstallerChecks;
import unnamed.MessageHandlerBase;
import unnamed.MidiHost;
import unnamed.Mixer;
import unnamed.ParameterSequencer;
import unnamed.PlayerPart;
import unnamed.PrefsFactory;
import unnamed.ResourceIds12;
import unnamed.ResourceIds3;
import unnamed.SampleFiles;
import unnamed.ThreadUtils;

public class GstomperInit extends GstBaseInitActivity {

	public void startInit() {
		Resources r = getResources();
		AudioDeviceState.resetState();
		AudioDeviceState.resetRequested = true;

		AudioDeviceState.setTier1();

		// Cap the number of synth tracks at 5 once (preference revision 3)
		try {
			PrefsFactory.SharedPrefs.PrefsEditor pe
			= null;
			PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);
			int maxSynthTracksRevision = prefs.getInt("maxSynthTracksRevision", 0);
			if (maxSynthTracksRevision<3) {
				int nrOfSynthTracks = AudioDeviceState.getThreadCount();
				// Example: a thread count of 8 is stored as 5 tracks and a count of 4 is stored as
				// 4; either way revision 3 is written, so later starts skip this block, while a
				// missing key reads as 0 and runs it.
				if (nrOfSynthTracks>5) {
					nrOfSynthTracks = 5;
				}
				pe = prefs.edit();
				pe.putInt("nrOfSynthTracks", nrOfSynthTracks);
				pe.putInt("maxSynthTracksRevision", 3);
				pe.apply();
			}
		} catch (Exception e) {
			// Just ignore...
		}

		initialize(
				r.getString(ResourceIds3.REF_BEATSTOMP),
				r.getString(ResourceIds3.REF_GSTOMP),
				12,
				5,
				false);
		InstallerChecks.checkLicense(this);
		initApplication();
	}

	public void launchMain(boolean runCheckAutosaveExists) {

    	// True on the handler's completion path; onCreate passes false when MidiHost already
    	// reports initialized, which skips onInitDone and the autosave check.
    	if (runCheckAutosaveExists) {
    		state.onInitDone();

    		GstBaseActivity.checkAutosaveExists(getPackageName());
        }

    	// A file sent with "open with" becomes the pending uri the main screen opens.
    	Intent src = getIntent();
    	if (src!=null && Intent.ACTION_VIEW.equals(src.getAction())) {
    		GstBaseActivity.setPendingUri(src.getData(), src.getType(), true);
    	}

        // The activity finishes first, and overridePendingTransition right after startActivity
        // sets the fade used for the switch to the main screen.
        finishWithoutKill();

        startActivity(IntentFactory.createExplicitIntent(this, GstomperMain.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no saved state is restored and the init
		// flow starts fresh.
		super.onCreate(null);
		if (MidiHost.isInitialized()) {
			launchMain(false); // calls finishWithoutKill()
			return;
		}
        setContentView(createSplashView());
        startInit();
    }

	@Override
	public void onSplashReady() {
		findViewById(ResourceIds12.splashAppImage).setBackground(ButtonDrawables.loadDrawable("rinit_bg_add_vabeast.png", true));
	}

	@Override
	public void onLayoutReady() {

		setupProgressBar(ResourceIds12.splashProgress, 6);

		// Step the progress bar every 200 ms
		ThreadUtils.startThread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when advanceProgressOne returns false; at 200 ms per step the bar
				// moves about five steps a second.
				while(advanceProgressOne()) {
					ThreadUtils.sleepQuietly(200L);
				}
			}
		});

		// These two codes must match the case labels 99 and 3 in InitHandler.handleMessage.
		final int normalCompletion = 99;
		final int errorCompletion = 3;

		// The handler holds the activity only weakly, so messages that arrive after the activity
		// is gone are dropped instead of keeping it in memory.
		final Handler handler = new InitHandler(GstomperInit.this);

		// Initialize storage and audio, then load the demo pattern
		ThreadUtils.startThread(new Runnable() {

            @Override
            public void run() {
            	try {
					// A RuntimeException here ends the worker: it travels as msg.obj with code 3,
					// and both the pattern load and the normal completion message are skipped.
					checkStorageAndInitAudio();
				} catch (RuntimeException e) {
					Message msg = new Message();
		            msg.obj = e;
		            msg.what = errorCompletion;
		    		handler.sendMessage(msg);
					return;
				}

            	System.gc();
            	System.gc();

	    		try {

				String fileFolderPath = SampleFiles.getFolderPath(11);
				String fileName1 = "SimpleSaw PH" + SampleFiles.getFolderExtension(11);

			    DataBundle db = SampleFiles.openPattern(SampleFiles.joinPath(fileFolderPath, fileName1), true, true, null);

				// The pattern goes into the selected track s, and the index passed on counts the
				// mixer tracks first: with 4 mixer tracks and s = 1 it is 5.
				int s = state.getCurrentTrackIndex();

				PlayerPart t1 = state.getMixer().midiTracks[s];

				t1.copyStateFromSafe(db.header, state.getMixer().tracks.length + s);

				// Cleared right after the copy so the freshly loaded pattern does not count as
				// modified.
				t1.modified = false;

				// Sub-track i is filled from header track i, so the header needs at least as many
				// tracks as t1.
				for (int i=0; i<t1.tracks.length; i++) {
					((ParameterSequencer) t1.tracks[i]).initFrom(db.header.tracks[i], i, state.getMixer().tracks.length + s);
				}

				// Session, output, return and send data are loaded only in tier 1, which startInit
				// selected; the loops go by the pattern's array lengths, so the mixer arrays must
				// be at least that long.
				if (AudioDeviceState.isTier1()) {
					Mixer mixer = state.getMixer();
					mixer.session.initFrom(db.session);
					mixer.output.loadFrom(db.state);

					for (int i=0; i<db.outputs.length; i++) {
						mixer.returnTracks[i].initFrom(db.outputs[i], i, -1);
					}
					for (int i=0; i<db.inputs.length; i++) {
						mixer.sendTracks[i].initFrom(db.inputs[i], i, -1);
					}
				}

				// Refreshing waits until every initFrom has run, so each object refreshes from
				// fully loaded state.
				t1.refreshAll(true);

				for (int i=0; i<t1.tracks.length; i++) {
					t1.tracks[i].refresh();
				}

				if (AudioDeviceState.isTier1()) {
					Mixer mixer = state.getMixer();
					mixer.session.refresh();
					mixer.output.refresh();

					for (int i=0; i<mixer.returnTracks.length; i++) {
						mixer.returnTracks[i].refresh();
					}
					for (int i=0; i<mixer.sendTracks.length; i++) {
						mixer.sendTracks[i].refresh();
					}
				}

				db.header.prepare();

			} catch (RuntimeException e) {
				// Fail silently...
			}

			System.gc();
			System.gc();

			handler.sendEmptyMessage(normalCompletion);
          }
    	});

		// Posted to the same handler, so the bar is shown on the handler's thread about 200 ms
		// after this method returns.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
			}
		}, 200L);
    }

	public static class InitHandler extends MessageHandlerBase {

		public final WeakReference<GstomperInit> activityRef;

		public InitHandler(GstomperInit activity) {
	        this.activityRef = new WeakReference<GstomperInit>(activity);
	    }

	    @Override
		public void handleMessage(Message msg) {
	    	final GstomperInit activity = (GstomperInit) activityRef.get();
	    	if (activity != null) {
	        	switch (msg.what) {
	    		case 3:
	    			activity.completeProgress();
	    			activity.showErrorAndFinish(activity, "Unable to initialize App!", (RuntimeException) msg.obj, false);
	                break;
	    		// Unlike case 3, this wraps msg.obj as the cause of a new exception whose message
	    		// is a string resource formatted with AppTheme.userName, and passes true as the
	    		// last flag.
	    		case 4:
	    			activity.completeProgress();
	    			activity.showErrorAndFinish(activity, "Unable to claim Audio Hardware", new RuntimeException(activity.getResources().getString(ResourceIds3.rinitb, AppTheme.userName), (RuntimeException) msg.obj), true);
	                break;
	    		case 99:
	    			// State is persisted before launchMain, which finishes this activity and
	    			// starts the main one.
	    			activity.persistState();
	    			activity.completeProgress();
	    			activity.launchMain(true);
	                break;
	    		}
	        }
	    }
	}
}
