/*
 * Handles the OK button of a Bluetooth connect prompt by sending the prompt's device, fallback
 * name and context back to the registry with autoOpen set to true.
 */
package unnamed;

import android.content.DialogInterface;

public class BluetoothConnectClickListener implements DialogInterface.OnClickListener
{
	public final BluetoothConnectPrompt prompt;

	public BluetoothConnectClickListener(BluetoothConnectPrompt prompt) {
		this.prompt = prompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MidiDeviceRegistry.handleBluetoothDevice(prompt.device, prompt.fallbackName, prompt.context, true);
	}
}
