/*
 * Activity base built around a ControlPanel2 project engine. It reports busy state to BaseActivity
 * and ties engine start and stop to the activity lifecycle. onStart resets the engine and either
 * marks a refresh as pending or posts work that opens a pending URI or restores the autosave.
 * onStop consumes that pending-refresh flag, then closes the engine or watches for the keyguard
 * while playback continues. It coordinates with other classes through static flags on BaseActivity
 * and DialogScreenController.
 */
package com.jalvilix.gstompercommon;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

import com.jalvilix.audio.efx.Effect;

import unnamed.AblLinkManager;
import unnamed.AppTheme;
import unnamed.AudioEngine;
import unnamed.BaseActivity2;
import unnamed.Callback;
import unnamed.ControlPanel;
import unnamed.ControlPanel2;
import unnamed.DeviceSetup;
import unnamed.DialogScreenController;
import unnamed.Dialogs;
import unnamed.ParamIdTable;
import unnamed.RepeatingTimer;
import unnamed.SampleFiles;
import unnamed.ServiceHolder;
import unnamed.ServiceHolder2;
import unnamed.StorageAccessException;
import unnamed.StorageDirs;
import unnamed.TickListener;

public abstract class GprdBaseActivity extends BaseActivity {

/**
 * May be null; isBusy, onStart and onStop check it first, but isLimitedVersion does not.
 */
public ControlPanel2 projectEngine;

@Override
public boolean isLimitedVersion() {
	return projectEngine.hasArmedTrack();
}

@Override
public boolean isAudioBusy() {
	return BaseActivity2.isFlagH();
}

@Override
public boolean isDiskBusy() {
	return BaseActivity2.isFlagG();
}

/**
 * Reads as not busy while no engine exists.
 */
@Override
public boolean isBusy() {
	return projectEngine != null ? projectEngine.playing : false;
}

/**
 * The cleanup steps run in a fixed order, ending with the static resets and the link shutdown.
 */
@Override
public void onFinishRequested() {
	GprdBaseActivity activity = this;
	// A failure during autosave cleanup is dropped so that the service stop and the static resets
	// below still run.
	try {
		StorageDirs.deleteOldAutosaves(activity.getPackageName());
		activity.cleanupPackageCache();
	} catch (RuntimeException ignore) {
	}
	AudioPlaybackService.stop(activity.getApplicationContext());
	DeviceSetup.enableAudioIfPermitted(activity.getApplicationContext(), activity);
	ServiceHolder2.release();
	Effect.clearBufferCache();
	AppTheme.reset();
	ParamIdTable.clearAllLists();
	AblLinkManager.shutdown();
}

@Override
public void autoSave(final boolean thenFinish) {
	// Every caught failure falls through to the finishDelayed call below, so a requested finish
	// happens whether or not the save went through.
	try {
		this.ensureStorageReady();
		final String autoSaveDirPath = StorageDirs.getAutosaveDir(this.getPackageName()).getAbsolutePath();
		SampleFiles.joinPath(autoSaveDirPath, "autosave" + SampleFiles.getFolderExtensionOpt(19, true));
		final String pn = projectEngine.songName;
		final String fn = projectEngine.projectPath;
		new Callback() {
			@Override
			public void run() {
				GprdBaseActivity.this.writeAutoSaveOrigin(pn, fn, autoSaveDirPath);
				if (thenFinish) {
					GprdBaseActivity.this.finishDelayed();
				}
			}
		}.run();
		return;
	} catch (StorageAccessException ignore) {
	} catch (NullPointerException ignore) {
	} catch (RuntimeException ignore) {
	}
	if (thenFinish) {
		this.finishDelayed();
	}
}

public BaseActivity2 ensureStorageReady() {
	// always fails with a NullPointerException
	if (AppTheme.ready) {
		try {
			throw null;
		} catch (RuntimeException ignore) {
			throw null;
		}
	}
	try {
		throw null;
	} catch (RuntimeException ignore) {
		throw null;
	}
}

/**
 * Both branches show the demo prompt; only when AppTheme.ready is false is a NullPointerException
 * from it ignored.
 */
public void stopEngineSafely() {
	if (AppTheme.ready) {
		showDemoPrompt();
		return;
	}
	try {
		showDemoPrompt();
	} catch (NullPointerException ignore) {
	}
}

/**
 * Stops any running watch first, so at most one keyguard timer exists.
 */
public void startKeyguardWatch() {
	stopKeyguardWatch();
	// When a tick sees the keyguard locked, it stops the watch before calling onStop. Calling
	// onStop first could otherwise start yet another watch.
	keyguardTimer = new RepeatingTimer(700, 1, new TickListener() {
		@Override
		public void onTick() {
			KeyguardManager km = (KeyguardManager) GprdBaseActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
			if (km.isKeyguardLocked()) {
				GprdBaseActivity.this.stopKeyguardWatch();
				GprdBaseActivity.this.onStop();
			}
		}
	}, true);
}

public void stopKeyguardWatch() {
	if (keyguardTimer != null) {
		keyguardTimer.cancel();
		keyguardTimer = null;
	}
}

public RepeatingTimer keyguardTimer = null;

/**
 * Clears the pending URI and name before using them, so a failure below does not make the next
 * onStart try the same URI again. Callers must make sure pendingUri is non-null, since getScheme
 * is called on it directly.
 */
public int handleIntentUri() {
	getResources();
	int ret = -999;
	Uri uri = BaseActivity.pendingUri;
	BaseActivity.pendingUri = null;
	BaseActivity.pendingName = null;
	String protocol = uri.getScheme();
	if ("file".equals(protocol)) {
		try {
			this.ensureStorageReady();
		} catch (RuntimeException ignore) {
		}
	} else if ("content".equals(protocol)) {
		try {
			this.getDisplayName(uri);
			this.ensureStorageReady();
		} catch (RuntimeException ignore) {
		}
	}
	return ret;
}

public void restoreAutosave() {
	// Runs at most once per time cleanupDone is set, because the flag is cleared before the work
	// starts.
	if (BaseActivity.cleanupDone) {
		BaseActivity.cleanupDone = false;
		try {
			this.ensureStorageReady();
			final String autoSaveDirPath = StorageDirs.getAutosaveDir(this.getPackageName()).getAbsolutePath();
			final String file = SampleFiles.joinPath(autoSaveDirPath, "autosave" + SampleFiles.getFolderExtensionOpt(19, true));
			if (new File(file).exists()) {
				new Callback() {
					@Override
					public void run() {
						String pn = GprdBaseActivity.this.readAutoSaveName(autoSaveDirPath);
						// The path is read only when a name was found; otherwise both engine
						// fields end up null.
						String fn = pn != null ? GprdBaseActivity.this.readAutoSavePath(autoSaveDirPath) : null;
						projectEngine.songName = pn;
						projectEngine.projectPath = fn;
					}
				}.run();
			}
		} catch (RuntimeException ignore) {
		}
	}
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The callback is created enabled, so it takes every back press. Without a ready engine the
	// press is simply ignored instead of finishing the activity.
	getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			GprdBaseActivity activity = GprdBaseActivity.this;
			if (activity.projectEngine != null && activity.projectEngine.ready) {
				activity.stopEngineSafely();
			}
		}
	});
}

@Override
public void onPreInit() {
	// Registers intent launchers under these request codes; results arrive in onIntentResult.
	registerIntentLauncher(2846);
	registerIntentLauncher(100);
	registerIntentLauncher(101);
	registerIntentLauncher(102);
	registerIntentLauncher(103);
	registerIntentLauncher(104);
	registerIntentLauncher(105);
	registerIntentLauncher(106);
	registerIntentLauncher(121);
	registerIntentLauncher(122);
	registerIntentLauncher(123);
	registerIntentLauncher(124);
}

@Override
public void onPostInit() {
	// Codes 4 and 5 are registered only on API level 31 (Android 12) and newer.
	if (Build.VERSION.SDK_INT >= 31) {
		registerBooleanLauncher(4);
		registerBooleanLauncher(5);
	}
	registerBooleanLauncher(2);
	registerBooleanLauncher(6);
}

@Override
public void onBooleanResult(int requestCode, boolean result) {
	super.onBooleanResult(requestCode, result);
}

@Override
public void onIntentResult(int requestCode, int resultCode, Intent data) {
	super.onIntentResult(requestCode, resultCode, data);
}

@Override
public void onDestroy() {
	// Timers are cancelled before the base teardown runs.
	cancelTimers();

	super.onDestroy();
}

@Override
public void onStart() {
	// Coming back to the foreground ends any keyguard watch that onStop started.
	stopKeyguardWatch();
	super.onStart();
	AblLinkManager.setEnabled(true);
	ControlPanel2.setForceStop(true);
	if (projectEngine != null) {
		projectEngine.resetAll();
		// While the engine runs in the background, a pending URI is discarded and pendingRefresh
		// is set. onStop consumes that flag the next time it runs.
		if (projectEngine.isBackgroundActive()) {
			DialogScreenController.pendingRefresh = true;
			BaseActivity.pendingUri = null;
			BaseActivity.pendingName = null;
		} else {
			// Posted to the handler so the URI handling or autosave restore runs after onStart has
			// returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A pending URI takes precedence over restoring the autosave.
					if (BaseActivity.pendingUri != null) {
						try {
							int ret = handleIntentUri();
							if (ret == 1 || ret == 17 || ret == 19) {
								cleanupPackageCache();
							}
						} catch (RuntimeException ignore) {
							Dialogs.showFatalError(GprdBaseActivity.this);
						}
					} else {
						restoreAutosave();
					}
				}
			});
		}
	}
}

@Override
public void onStop() {
	// Read once at the start, because the refresh branch below depends on the value it has at stop
	// time.
	boolean pendingUpdate = DialogScreenController.pendingUpdate;
	if (pleaseWaitPending) {
	} else if (DialogScreenController.pendingRefresh) {
		// Consumed here, so only the first onStop after onStart takes this branch.
		DialogScreenController.pendingRefresh = false;
		if (projectEngine != null && projectEngine.ready && projectEngine.playing && !projectEngine.suspended) {
			if (projectEngine.isBackgroundActive()) {
				ServiceHolder.engine.close();
			}
			// Playback keeps going, and the keyguard watch calls onStop again once the screen
			// locks.
			if (pendingUpdate) {
				startKeyguardWatch();
			}
		}
	} else {
		// The engine is closed only when it is idle or suspended.
		if (projectEngine != null && projectEngine.ready) {
			if (!projectEngine.playing || projectEngine.suspended) {
				ServiceHolder.engine.close();
			}
		}

		// The link and forced stop are switched off only when nothing is playing.
		if (projectEngine == null || !projectEngine.playing) {
			AblLinkManager.setEnabled(false);
			ControlPanel2.setForceStop(false);
		}

		try {
			// A running sample processor is checked first; the driver effect is handled only when
			// no sample processor is running.
			if (ServiceHolder.engine != null
					&& ServiceHolder.engine.sampleProcessor != null
					&& ServiceHolder.engine.sampleProcessor.isRunning()) {
				if (projectEngine != null) {
					this.ensureStorageReady();
					projectEngine.loadInstantRecording(null);
				} else {
					ServiceHolder.engine.sampleProcessor.stopExport();
				}
			} else if (AudioEngine.driver != null && AudioEngine.driver.effect != null && AudioEngine.driver.effect.isRunning()) {
				if (projectEngine != null) {
					this.ensureStorageReady();
					projectEngine.saveInstantRecording(null);
				} else {
					AudioEngine.driver.effect.stopExport();
				}
			}
		} catch (RuntimeException ignore) {
		}
	}
	super.onStop();
}

}
