/*
 * Shows the confirmation dialog for a newly found Bluetooth MIDI device; it is posted to the main
 * handler as a Runnable. The dialog is tracked in the registry's btDialogs map under the device
 * address while it is shown. If the user presses OK, BluetoothConnectClickListener sends the
 * device back through the registry, which opens it. If button styling is enabled, a
 * ButtonCountdown runs on the OK button while the dialog is open.
 */
package unnamed;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

public class BluetoothConnectPrompt implements Runnable
{
	public final String address;
	public final String name;
	public final BluetoothDevice device;
	public final String fallbackName;
	public final Context context;

	public BluetoothConnectPrompt(String address, String name, BluetoothDevice device,
		String fallbackName, Context context) {
		this.address = address;
		this.name = name;
		this.device = device;
		this.fallbackName = fallbackName;
		this.context = context;
	}

	@Override
	public void run() {
		// The countdown is created only when button styling is enabled; when it is null, both
		// listeners skip the countdown steps.
		final ButtonCountdown countdown =
			FeatureFlags.buttonStylingEnabled ? new ButtonCountdown() : null;
		new DialogBuilder(MidiDeviceRegistry.activity)
			.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Keyed by Bluetooth address, so the registry's dismissDialogs, which the
					// scanner's address callback calls, can close this prompt.
					MidiDeviceRegistry.btDialogs.put(address, dialog);
					if (countdown != null) {
						try {
							// A RuntimeException from the countdown is swallowed, so the dialog is
							// still shown without it.
							countdown.start((AlertDialog)dialog, MidiDeviceRegistry.
								activity.getString(Strings.ok), 9);
						} catch (RuntimeException e) {}
					}
				}
			})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Removing the entry keeps btDialogs limited to open dialogs, and cancelling
					// stops the countdown once the dialog is gone.
					MidiDeviceRegistry.btDialogs.remove(address);
					if (countdown != null) {
						countdown.cancel();
					}
				}
			})
			.setTitle(MidiDeviceRegistry.activity.
				getString(Strings.connectDeviceTitle))
			.setMessage(MidiDeviceRegistry.activity.
				getString(Strings.connectDeviceMessage, name, AppTheme.userName))
			.setCancelable(false)
			.setPositiveButton(
				MidiDeviceRegistry.activity.getString(Strings.ok),
				new BluetoothConnectClickListener(this))
			.setNegativeButton(
				MidiDeviceRegistry.activity.getString(Strings.cancel),
				new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog; the address stays in pendingAddresses.
					@Override
					public void onClick(DialogInterface dialog, int which) {}
			})
			.show();
	}
}
