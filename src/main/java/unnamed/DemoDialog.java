/*
 * Builds the demo dialog: a message chosen by isFull and passed through textDecoder, and a title
 * that may be wrapped in a banner layout. Its buttons are a neutral one that loads a bundled demo
 * pattern, a cancel button, and a store button added only when AgeSignalsHelper.isEnabled() is
 * true. The neutral, store and cancel-listener paths each call removeBannerView on the
 * application. The store button goes through openStorePage.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilix.gstompercommon.BaseApplication;
import com.jalvilix.gstompercommon.GstBaseActivity;

public class DemoDialog extends SettingsDialogScreen {
	public DemoDialog(GstBaseActivity activity,
			ProgressDialogHelper proxy) {
		super(activity, proxy);
	}

	/**
	 * Factory that returns the dialog typed as SampleEditorBase.
	 */
	public static SampleEditorBase create2(
			GstBaseActivity activity, ProgressDialogHelper proxy) {
		return new DemoDialog(activity, proxy);
	}

	/**
	 * Shows a rate prompt first. On accept, the URL is the store base and path resources followed
	 * by the in-app suffix for these two tags, opened with an ACTION_VIEW intent. If no activity
	 * handles it, the exception is caught and nothing is shown.
	 */
	public final void openStorePage() {
		Dialogs.showRatePrompt(this.activity,
				new PromptCallback() {
					@Override
					public void onAccept() {
						Resources res = DemoDialog.this.getResources();
						try {
							final String appName = res.getString(
									ResourceIds3.storeUrlBase)
									+ res.getString(
											ResourceIds3.storeUrlPath)
									+ activity.getBaseApplication()
											.getInAppSuffix("inapp", "dmdlg");
							final Uri appUri = Uri.parse(appName);
							final Intent goToMarket = IntentFactory.createDataIntent(Intent.ACTION_VIEW,
									appUri);
							startActivityIntent(goToMarket);
						} catch (ActivityNotFoundException anfe) {
						}
					}
				});
	}

	@Override
	public Dialog createDialog(boolean isFull) {
		Resources res = this.getResources();
		LayoutInflater inflater = LayoutInflater
				.from(this.activity);
		View messageView = inflater.inflate(ResourceIds14.demoMessageLayout,
				null);
		View titleLayout = inflater.inflate(ResourceIds14.demoTitleLayout,
				null);

		TextView messageText = (TextView) messageView
				.findViewById(ResourceIds12.demoMessageText);
		TextView titleText = (TextView) titleLayout
				.findViewById(ResourceIds12.demoTitleText);
		titleText.setText(ResourceIds3.demoTitle);

		String message;
		if (isFull) {
			message = res.getString(ResourceIds3.demoMessageFull);
		} else {
			message = res.getString(ResourceIds3.demoMessage);
		}

		// The resource text is passed through the shared textDecoder, and the result is wrapped in
		// a new String before display.
		message = new String(ServiceHolder.textDecoder.decode(message));
		messageText.setText(message);

		BaseApplication app = activity.getBaseApplication();
		RelativeLayout adLayout = app.createBannerLayout(
				11, this.activity);
		// When the application supplies a banner layout, the title view becomes its first child
		// and the layout becomes the custom title; otherwise the plain title is used.
		if (adLayout != null) {
			adLayout.addView(titleLayout, 0);
			titleLayout = adLayout;
		}
		AlertDialog.Builder b = new DialogBuilder(
				activity).setCustomTitle(titleLayout).setView(
				messageView).setNeutralButton(
				res.getString(ResourceIds3.loadDemoFormat,
						res.getString(ResourceIds3.demoName)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.removeBannerView();
						float score = DeviceUtils.getPerformanceScore();
						// Devices scoring above 1 get a list of three demo files to choose from;
						// others load one fixed file directly.
						if (score > 1) {
							final String[] fileNames = new String[] {
									"G-Stomper-VA-Beast-5-Demo",
									"G-Stomper-VA-Beast-5-Piano-Demo",
									"Demo-VA-Beast-441" };
							ListView content = new ListView(
									DemoDialog.this.activity);
							content.setChoiceMode(ListView.CHOICE_MODE_NONE);
							content.setItemsCanFocus(false);
							content.setFastScrollEnabled(false);
							content.setCacheColorHint(0);
							content.setAdapter(new CheckableListAdapter(
									DemoDialog.this.activity,
									ResourceIds14.demoListItem, ResourceIds12.demoListItemText,
									fileNames));
							final Dialog po = new DialogBuilder(
									DemoDialog.this.activity).setTitle(
									res.getString(ResourceIds3.loadDemoFormat,
											res.getString(ResourceIds3.demoName)))
									.setView(content).create();
							content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView parent,
										View v, int position, long id) {

									// The picked name becomes an asset path, e.g. position 0 gives
									// assets:demo/ plus the first name plus .vap; the chooser
									// closes after loading.
									String fileName = "assets:demo/"
											+ fileNames[position] + ".vap";
									loadPattern(fileName, 1, 0, false);
									po.dismiss();
								}
							});
							Dialogs.showDialog(po, DemoDialog.this.activity);
						} else {
							final String fileName = "assets:demo/Demo-VA-Beast-441-Single.vap";
							loadPattern(fileName, 1, 0, false);
						}
					}
				}).setNegativeButton(
				res.getString(ResourceIds3.cancelLabel),
				DialogListeners.cancelListener);

		if (AgeSignalsHelper.isEnabled()) {
			b.setPositiveButton(res.getString(ResourceIds3.storeLabel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openStorePage();
							app.removeBannerView();
						}
					});
		}
		final Dialog po = b.create();
		// Cancelling fires this listener instead of a button listener, so the banner is removed
		// here as well.
		po.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				app.removeBannerView();
			}
		});

		return po;
	}
}
