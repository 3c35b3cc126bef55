/*
 * Base for helpers that work under a GstBaseActivity. It offers static shortcuts to
 * DialogScreenController lookups and a completion listener that close detaches.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.jalvilix.gstompercommon.GstBaseActivity;

public abstract class ViewHelper {
	/**
	 * Shares BaseScreen.cancelListener for dialogs opened by any helper.
	 */
	public static final DialogInterface.OnClickListener clickListener = BaseScreen.cancelListener;
	
	public GstBaseActivity activity;
	public ProgressDialogHelper controller;
	public ParameterPanel host;
	public Listener listener;
	
	/**
	 * Static, so it is filled once by the first getLabels call and reused by every instance
	 * afterwards.
	 */
	public static String[] cachedLabels = null;
	
	public interface Listener {
		void onComplete();
	}
	
	public ViewHelper(GstBaseActivity activity, ProgressDialogHelper controller, Listener listener) {
		this.activity = activity;
		this.controller = controller;
		this.listener = listener;
		// MidiHost.instance must be a ParameterPanel when a helper is built, or the cast throws
		// ClassCastException.
		this.host = (ParameterPanel) MidiHost.instance;
	}

	public static void prepareView(View view) {
		DialogScreenController.applyFrameBackground(view);
	}
	
	public static String getString(int resId) {
		return DialogScreenController.shortLabelOf(resId);
	}

	public static String getDescription(int resId) {
		return DialogScreenController.formatOf(resId);
	}

	public static String getTooltip(int resId) {
		return DialogScreenController.hexOf(resId);
	}
	
	public static void showDialog(Context context, String title, String msg, String caption) {
		Dialogs.showMessage(context, title, msg, caption);
	}
	
	public String[] getLabels() {
		// The four labels come from the resources of whichever instance calls first; later calls
		// return the same array.
		if (cachedLabels == null) {
			Resources res = getResources();
			cachedLabels = new String[] {
					res.getString(R.string.can_not_play_name),
					res.getString(R.string.decoder_load_name),
					res.getString(R.string.fx_not_available_offline_name),
					res.getString(R.string.export_media_link_name)
			};
		}
		return cachedLabels;
	}
	
	public Resources getResources() {
		// Needs a non-null activity, which the constructor stores as given.
		return activity.getResources();
	}
	
	public String getLabelText(int resId) {
		return DialogScreenController.suffixLabelOf(resId);
	}
	
	/**
	 * After close the helper no longer holds the listener, so completion is no longer reported.
	 */
	public void close() {
		listener = null;
	}
	
	/**
	 * Does nothing after close or when no listener was given.
	 */
	public void notifyListener() {
		if (listener != null)
			listener.onComplete();
	}
}
