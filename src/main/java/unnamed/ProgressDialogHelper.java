/*
 * Shows a progress dialog for work whose progress is kept in static fields that every instance
 * shares. Producers call the static setters while a polling thread copies progressValue into the
 * dialog every 150 ms. beginProgress, or showDialog and showProgressDialog, sets running.
 * startProgressThread then builds the dialog and one polling thread, registered in progressThread.
 * When resetProgress clears running, polling ends and a RepeatingTimer tick sends message 0, whose
 * handler closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * Shows a progress dialog and refreshes it from a polling thread
 */
public class ProgressDialogHelper {

    /**
     * Marks an unknown value or maximum; startProgressThread picks the indeterminate dialog
     * whenever progressMax is negative.
     */
    private static final int NO_PROGRESS = -1;
    
	public static boolean running;
	public static int progressValue = NO_PROGRESS;
	public static int progressMax = NO_PROGRESS;
	
	public static Thread progressThread;

	public Activity activity;
	public Drawable icon;
	public CharSequence message;
	public BaseDialog dialog;

    /**
     * Holds the helper weakly, so a queued message does not keep it and its Activity reachable;
     * once the helper is cleared, messages are dropped.
     */
    public static class ProgressHandler extends MessageHandlerBase {

    	public final WeakReference owner;
    	
    	public ProgressHandler(ProgressDialogHelper owner) {
    		this.owner = new WeakReference(owner);
    	}
		
		@Override
		public void handleMessage(Message msg) {
	    	final ProgressDialogHelper owner = (ProgressDialogHelper)this.owner.get();
	    	if(owner == null) {
	    		return;
	    	}

			switch(msg.what) {
			case 0: {
				owner.closeDialog(false);
				break;
			}
			}
		}
    }
    
    public ProgressDialogHelper(Activity activity, Drawable icon) {
    	this.activity = activity;
    	this.icon = icon;
    	final String dialogVerb = activity.getResources().getString(StringResources.progressMessage);
    	this.message = dialogVerb;
    }
    
	public static void addProgress(int progress) {
		progressValue += progress;
	}
	
	public static void beginProgress(int progressMax) {
		ProgressDialogHelper.progressMax = progressMax;
		progressValue = 0;
		running = true;
	}
	
	public static void resetProgress() {
		running = false;
		progressMax = NO_PROGRESS;
		progressValue = NO_PROGRESS;
	}
	
	/**
	 * Clearing the field is the stop signal: the polling loop checks it on each pass and returns
	 * when it is null. The thread is not interrupted.
	 */
	public static void stopThread() {
		if(progressThread != null) {
			progressThread = null;
		}
	}

	public static void setProgressValue(int progress) {
		progressValue = progress;
	}
	
	public static void setProgressMax(int progressMax) {
		ProgressDialogHelper.progressMax = progressMax;
	}
	
	public void startProgressThread() {
		// Does nothing unless progress is running and no polling thread is registered, so repeated
		// calls create a single dialog and thread.
		if(!(running)) {
			return;
		}
		Thread _progressThread = progressThread;
		if(_progressThread != null) {
			return;
		}
		final int progressMax = ProgressDialogHelper.progressMax;
		if(progressMax < 0) {
			createDialog(false);
		} else {
			createProgressDialog(progressMax, false);
		}
		final Handler handler = new ProgressHandler(this);
		_progressThread = ThreadUtils.createThreadWithPriority(3, new Runnable() {
			
			@Override
			public void run() {
				// The loop ends in one of two ways. If running goes false, it falls through to the
				// timer that closes the dialog. If progressThread is cleared, it returns without
				// closing anything.
				while(running) {
					if(progressThread == null) {
						return;
					}
					applySetProgress(progressValue, false);
					try {
						Thread.sleep(150);
					} catch(InterruptedException ignored) {
					}
				}
				new RepeatingTimer(600, new TickListener() {
					
					@Override
					public void tick() {
						handler.sendEmptyMessage(0);
					}
					
				});
			}
			
		});
		// The field is assigned before start because the thread checks it first; a null value
		// would make the thread exit at once.
		progressThread = _progressThread;
		_progressThread.start();
	}
	
	public void dismissDialog() {
		closeDialog(false);
	}
	
	public void dismissAndReset() {
		closeDialog(true);
	}

	/**
	 * Dismiss failures are swallowed and the dialog reference is cleared in any case. reset also
	 * clears the static progress, and the polling thread is always signalled to stop.
	 */
	public void closeDialog(boolean reset) {
		if(dialog != null) {
			try {
				dialog.dismiss();
			} catch(Exception ignored) {
			} finally {
				dialog = null;
			}
		}
		if(reset) {
			resetProgress();
		}
		stopThread();
	}
	
	public void updateProgress(int progress) {
		applyProgress(progress, true);
	}
	
	/**
	 * With add set, the amount goes to both the dialog and the static counter; without it, only
	 * the dialog changes.
	 */
	public void applyProgress(int progress, boolean add) {
		BaseDialog progressDialog = dialog;
		if(progressDialog != null && !progressDialog.isClosed()) {
			progressDialog.incrementProgressBy(progress);
		}
		if(add) {
			addProgress(progress);
		}
	}
	
	/**
	 * Grows the maximum by progress, or starts it at progress when none is set. For example, -1
	 * with 50 gives 50, then 50 with 30 gives 80.
	 */
	public void advanceProgress(int progress) {
		final int progressMax = ProgressDialogHelper.progressMax;
		final int _progressMax;
		if(progressMax >= 0) {
			_progressMax = progressMax + progress;
		} else {
			_progressMax = progress;
		}
		publishProgress(_progressMax);
	}
	
	public boolean isDialogShowing() {
		return dialog != null;
	}
	
	public void showDialog() {
		createDialog(true);
	}
	
	/**
	 * An existing dialog is first dismissed with a reset, which clears running. Only start true
	 * calls beginProgress again, so the call from startProgressThread leaves the flags alone.
	 */
	public void createDialog(boolean start) {
		final BaseDialog progressDialog = dialog;
		if(progressDialog != null) {
			dismissAndReset();
		}
		final BaseDialog _progressDialog = new SystemUiDialog(activity);
		dialog = _progressDialog;
		_progressDialog.setMessage(message);
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(false);
		try {
			Dialogs.showDialog(_progressDialog, activity);
		} catch(RuntimeException exception) {
			if(SystemUiDialog.suppressed) {
				throw exception;
			}
			SystemUiDialog.suppressed = true;
			createDialog(start);
			return;
		}
		if(start) {
			beginProgress(NO_PROGRESS);
		}
	}
	
	public void showProgressDialog(int progressMax) {
		createProgressDialog(progressMax, true);
	}
	
	public void createProgressDialog(int progressMax, boolean start) {
		final BaseDialog innerDialog = this.dialog;
		if(innerDialog != null) {
			dismissAndReset();
		}
		final BaseDialog progressDialog = new SystemUiDialog(activity);
		this.dialog = progressDialog;
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(1);
		progressDialog.setMax(progressMax);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		try {
			Dialogs.showDialog(progressDialog, activity);
		} catch(RuntimeException exception) {
			if(SystemUiDialog.suppressed) {
				throw exception;
			}
			SystemUiDialog.suppressed = true;
			createProgressDialog(progressMax, start);
			return;
		}
		try {
			BaseDialog dialog = this.dialog;
			// Sets the icon as the progress bar's drawable; any failure here is ignored.
			ProgressBar progressBar = (ProgressBar)dialog.findViewById(ResourceIds10.progressBar);
			Drawable icon = this.icon;
			if(icon != null) {
				progressBar.setProgressDrawable(icon);
			}
		} catch(Exception ignored) {
		}
		if(start) {
			beginProgress(progressMax);
		}
	}

	public void setProgress(int progress) {
		applySetProgress(progress, true);
	}
	
	public void applySetProgress(int progress, boolean justice) {
		BaseDialog dialog = this.dialog;
		// Dialog progress only ever rises, so a lower value is ignored. When justice is true, the
		// value is also stored statically.
		if(dialog != null && !dialog.isClosed() && progress > dialog.getProgress()) {
			dialog.setProgress(progress);
		}
		if(justice) {
			setProgressValue(progress);
		}
	}
	
	/**
	 * A closed dialog is recreated through waitForProgress, which can block. In every case the new
	 * maximum is stored statically.
	 */
	public final void publishProgress(int progressMax) {
		BaseDialog dialog = this.dialog;
		if(dialog != null) {
			if(dialog.isClosed()) {
				waitForProgress(progressMax);
			} else {
				dialog.setMax(progressMax);
				try {
					ProgressBar progressBar = (ProgressBar)dialog.findViewById(ResourceIds10.progressBar);
					progressBar.postInvalidate();
				} catch(Exception ignored) {
				}
			}
		}
		setProgressMax(progressMax);
	}
	
	/**
	 * Posts the dialog's recreation to the decor view, then polls this.dialog. While the field is
	 * null the loop retries without sleeping. Once the field is set, each poll sleeps 100 ms and
	 * the loop gives up after 10 polls, or returns as soon as the dialog is open and showing. The
	 * field may still hold the closed dialog until the posted call replaces it.
	 */
	public final void waitForProgress(final int progressMax) {
		final View decorView = activity.getWindow().getDecorView();
		if(decorView != null) {
			decorView.post(new Runnable() {
				
				@Override
				public void run() {
					showProgressDialog(progressMax);
				}
				
			});
			// wait until the recreated dialog is showing, at most 10 polls once it exists
			int retry = 0;
			while(true) {
				BaseDialog dialog = this.dialog;
				if(dialog != null) {
					if(!dialog.isClosed() && dialog.isShowing()) {
						return;
					}
					ThreadUtils.sleepQuietly(100L);
					if(++retry > 10) {
						return;
					}
				}
			}
		}
	}

}
