/*
 * Shows the confirmation dialog for a MIDI device reported by the MIDI service; it is posted to
 * the main handler as a Runnable. While shown, the dialog sits in the registry's btDialogs map
 * under the device id string, which is the key onMidiDeviceRemoved uses. That lets the dialog
 * close when the device goes away. If the user presses OK, MidiDeviceConnectClickListener opens
 * the device through the registry.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.midi.MidiDeviceInfo;

@SuppressWarnings("unused")
public class MidiDeviceConnectPrompt implements Runnable
{
	public final String key;
	public final String deviceName;
	public final MidiDeviceInfo info;
	public final Context context;

	public MidiDeviceConnectPrompt(String key, String deviceName, MidiDeviceInfo info, Context context) {
		this.key = key;
		this.deviceName = deviceName;
		this.info = info;
		this.context = context;
	}

	@Override
	public void run() {
		// The countdown is created only when button styling is enabled; when it is null, both
		// listeners skip it.
		final ButtonCountdown countdown = FeatureFlags.buttonStylingEnabled ? new ButtonCountdown() : null;
		new DialogBuilder(MidiDeviceRegistry.activity)
			.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Shares btDialogs with the Bluetooth prompts, but the key here is the numeric
					// device id as a string, not an address.
					MidiDeviceRegistry.btDialogs.put(key, dialog);
					if (countdown != null) {
						try {
							// Any RuntimeException from the countdown is ignored, so the dialog
							// still shows.
							countdown.start((AlertDialog)dialog, MidiDeviceRegistry.activity.getString(Strings.ok), 9);
						} catch (RuntimeException e) {}
					}
				}
				})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The entry is removed on every dismiss, whether from a button or from
						// onMidiDeviceRemoved.
						MidiDeviceRegistry.btDialogs.remove(key);
						if (countdown != null) {
							countdown.cancel();
						}
					}
			})
			.setTitle(MidiDeviceRegistry.activity.
				getString(Strings.connectDeviceTitle))
			.setMessage(MidiDeviceRegistry.activity.getString(Strings.connectDeviceMessage, deviceName, AppTheme.userName))
			.setCancelable(false)
			.setPositiveButton(
				MidiDeviceRegistry.activity.getString(Strings.ok),
				new MidiDeviceConnectClickListener(this))
			.setNegativeButton(
				MidiDeviceRegistry.activity.getString(Strings.cancel),
				new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, so nothing is opened.
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
			.show();
	}
}
