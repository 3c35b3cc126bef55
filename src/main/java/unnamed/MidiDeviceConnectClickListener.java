/*
 * Handles the OK button of a MIDI device connect prompt by sending the prompt's device info and
 * context back to the registry with autoOpen set to true.
 */
package unnamed;

import android.content.DialogInterface;

public class MidiDeviceConnectClickListener implements DialogInterface.OnClickListener
{
	public final MidiDeviceConnectPrompt prompt;

	public MidiDeviceConnectClickListener(MidiDeviceConnectPrompt prompt) {
		this.prompt = prompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MidiDeviceRegistry.handleMidiDevice(prompt.info, prompt.context, true);
	}
}
