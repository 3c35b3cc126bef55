/*
 * Runs a permission flow for an AbsActivity through chained PermissionRequest prompts, and
 * subclasses receive the outcome through onConfirmed. When Bluetooth is enabled, showPrompt()
 * opens showInstallPrompt, whose first callback opens showRestartPrompt, whose first callback runs
 * confirmAndFinish. When it is not, showRebootPrompt's first callback asks BluetoothUtils to
 * enable Bluetooth. A later handleActivityResult with code 2846 and a success result restarts
 * showPrompt. The dialog field holds the prompt in progress; callbacks clear it, and
 * handlePermissionResult forwards results to it.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;

import com.jalvilix.android.common.activity.AbsActivity;

public abstract class DialogFlow {
	public AbsActivity activity;
	/**
	 * The PermissionRequest in progress, or null when there is none.
	 */
	public PermissionRequest dialog = null;

	public DialogFlow(AbsActivity activity) {
		this.activity = activity;
	}

	public void dispose() {
		finishSetup(false);
	}

	public void showRestartPrompt(boolean showNotice) {
		Resources resources = this.activity.getResources();
		String title = resources.getString(ResourceIds2.permissionTitle);
		String message = resources.getString(ResourceIds2.permissionMessage, AppTheme.userName);
		// Arguments are the request int 5 and a callback that clears dialog and then finishes.
		// Next comes a rationale whose callback only clears dialog. When showNotice is true, a
		// last callback shows a yes/no notice whose confirm button issues the same request again.
		PermissionRequest dialog = new PermissionRequest(this.activity, 5,
				new Callback() {
					@Override
					public void run() {
						DialogFlow.this.dialog = null;
						confirmAndFinish();
					}
				}, new PermissionRequest.PermissionRationale(title, message, new Callback() {
			@Override
			public void run() {
				DialogFlow.this.dialog = null;
			}
		}), showNotice ? new Callback() {
			@Override
			public void run() {
				Resources rightResources = activity.getResources();
				Dialogs.showYesNo(activity,
						rightResources.getString(ResourceIds2.noticeTitle),
						rightResources.getString(ResourceIds2.noticeMessage, AppTheme.userName),
						true,
						rightResources.getString(ResourceIds2.confirmLabel),
						new Callback() {
							@Override
							public void run() {
								DialogFlow.this.dialog.request();
							}
						},
						null);
			}
		} : null);
		// Stored before request(), because the notice's confirm callback calls request() on
		// this.dialog and handlePermissionResult forwards to it.
		this.dialog = dialog;
		dialog.request();
	}

	public void showRebootPrompt(boolean showNotice) {
		Resources resources = this.activity.getResources();
		String title = resources.getString(ResourceIds2.permissionTitle);
		String message = resources.getString(ResourceIds2.permissionMessage, AppTheme.userName);
		// Same layout as showRestartPrompt, but the first callback asks BluetoothUtils to enable
		// Bluetooth instead of finishing.
		PermissionRequest dialog = new PermissionRequest(this.activity, 5,
				new Callback() {
					@Override
					public void run() {
						DialogFlow.this.dialog = null;
						BluetoothUtils.requestEnable(activity);
					}
				}, new PermissionRequest.PermissionRationale(title, message, new Callback() {
			@Override
			public void run() {
				DialogFlow.this.dialog = null;
			}
		}), showNotice ? new Callback() {
			@Override
			public void run() {
				Resources rightResources = activity.getResources();
				Dialogs.showYesNo(activity,
						rightResources.getString(ResourceIds2.noticeTitle),
						rightResources.getString(ResourceIds2.noticeMessage, AppTheme.userName),
						true,
						rightResources.getString(ResourceIds2.confirmLabel),
						new Callback() {
							@Override
							public void run() {
								DialogFlow.this.dialog.request();
							}
						},
						null);
			}
		} : null);
		this.dialog = dialog;
		dialog.request();
	}

	public void showInstallPrompt(boolean showNotice) {
		Resources resources = this.activity.getResources();
		String title = resources.getString(ResourceIds2.initialPermissionTitle);
		String message = resources.getString(ResourceIds2.initialPermissionMessage, AppTheme.userName);
		// Uses the initial title and message and request int 4. Its first callback continues with
		// showRestartPrompt without the notice.
		PermissionRequest dialog = new PermissionRequest(this.activity, 4,
				new Callback() {
					@Override
					public void run() {
						DialogFlow.this.dialog = null;
						showRestartPrompt(false);
					}
				}, new PermissionRequest.PermissionRationale(title, message, new Callback() {
			@Override
			public void run() {
				DialogFlow.this.dialog = null;
			}
		}), showNotice ? new Callback() {
			@Override
			public void run() {
				Resources rightResources = activity.getResources();
				Dialogs.showYesNo(activity,
						rightResources.getString(ResourceIds2.noticeTitle),
						rightResources.getString(ResourceIds2.noticeMessage, AppTheme.userName),
						true,
						rightResources.getString(ResourceIds2.confirmLabel),
						new Callback() {
							@Override
							public void run() {
								DialogFlow.this.dialog.request();
							}
						},
						null);
			}
		} : null);
		this.dialog = dialog;
		dialog.request();
	}

	public void showPrompt(boolean showNotice) {
		if (BluetoothUtils.isBluetoothEnabled(this.activity)) {
			showInstallPrompt(showNotice);
		} else {
			showRebootPrompt(showNotice);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode -1 is Activity.RESULT_OK; any other code or result is ignored.
		if (requestCode == 2846 && resultCode == -1) {
			showPrompt(false);
		}
	}

	public void handlePermissionResult(int requestCode, boolean success) {

		// Results that arrive when no prompt is held, including after a callback cleared it, are
		// dropped.
		if (this.dialog != null) {
			this.dialog.onRequestResult(requestCode, success);
		}
	}

	public abstract void onConfirmed(boolean z);

	public void confirmAndFinish() {
		// Pairing starts first, with a callback that reports onConfirmed(false). onConfirmed(true)
		// follows as soon as startPairing returns.
		MidiDeviceRegistry.startPairing(new Callback() {
			@Override
			public void run() {
				DialogFlow.this.onConfirmed(false);
			}
		});
		onConfirmed(true);
	}

	public void finishSetup(boolean result) {
		// Pairing is always stopped. onConfirmed(false) follows only when result is true, and
		// dispose() passes false.
		MidiDeviceRegistry.stopPairing();
		if (result) {
			onConfirmed(false);
		}
	}
}
