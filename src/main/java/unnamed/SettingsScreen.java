/*
 * Builds the app's tabbed settings dialog and its MIDI route and mapping sub-dialogs, and commits
 * each control to SharedPrefs in the same listener that copies it into static fields of classes
 * such as AppLimits, DeviceSetup and MidiAddress. showMainDialogAt adds the tabs when the dialog
 * shows and sets each tab up the first time it is selected; later visits only refresh the shared
 * latency readout. On dismiss, checkRestartRequired compares stored values that need a restart
 * with the running ones. Learn buttons pass a Handler to the abstract capture methods, and two
 * self-stopping RepeatingTimers poll device rows and a latency statistic.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.common.seekbar.AbsHorizontalSeekBar;
import com.jalvilix.android.common.seekbar.AbsVerticalSeekBar;
import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.android.common.xypad.AbsXyPad;
import com.jalvilix.audio.AudioTrackThread;
import com.jalvilix.gstompercommon.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import unnamed.PrefsFactory.SharedPrefs;
import unnamed.PrefsFactory.SharedPrefs.PrefsEditor;

/**
 * Drives the settings UI on top of DialogScreenController. Concrete subclasses implement the
 * abstract hooks, which this class calls right after the setting they react to has changed. They
 * also implement the selectedDrumTrack and selectedSynthTrack queries that saveRoute uses for the
 * selected-track routes.
 */
public abstract class SettingsScreen extends DialogScreenController {

	/**
	 * Static, so it outlives each dialog. When the dialog was opened without an explicit tab,
	 * onTabChanged stores the tag of every tab change after the first. onShow reopens that tag the
	 * next time and falls back to tab 0 while it is null.
	 */
	public static String lastTabTag;

	/**
	 * Lazy cache for channelLabels(): 18 entries (none, any, then 16 channel labels), so channel c
	 * sits at index c + 2, as channelToSpinnerPos computes.
	 */
	public String[] channelLabels;

	/**
	 * Lazy cache for the default input cable spinner, with the same 18-entry layout as
	 * channelLabels, indexed by defaultInCabToSpinner.
	 */
	public String[] inCabDefaultLabels;

	/**
	 * Lazy cache of 19 input cable labels. Entries 1 to 18 are fixed once built; entry 0 is
	 * rewritten on every inCabLabelsList call so it names the current default cable.
	 */
	public String[] inCabLabels;

	/**
	 * Lazy cache for the default output cable spinner: none followed by 16 cable labels, with no
	 * any entry, indexed by defaultOutCabToSpinner.
	 */
	public String[] outCabDefaultLabels;

	/**
	 * Lazy cache of 18 output cable labels, laid out like inCabLabels but without the any entry;
	 * entry 0 is refreshed on each outCabLabelsList call.
	 */
	public String[] outCabLabels;

	/**
	 * Built once by sequencerTrackLabelsList from AppLimits.drumTrackCount at first use. Nothing
	 * here clears it, so the list keeps that first track count.
	 */
	public String[] sequencerTrackLabels;

	/**
	 * Same as sequencerTrackLabels for synth tracks, sized from AppLimits.synthTrackCount at first
	 * use.
	 */
	public String[] synthTrackLabels;

	// ignores the selection event fired while the design spinner is being populated
	public boolean skipNextSelect = false;

	/**
	 * Preset that was active when showMainDialogAt opened the dialog. The dismiss listener and
	 * designChanged compare against it, so designChanged must not run before the first
	 * showMainDialogAt call, while this is still null.
	 */
	public SoundParams currentDesign = null;

	/**
	 * Each of these five fields is non-null only while its dialog is open. The matching show
	 * method returns at once when it is set, and a dismiss or cancel listener clears it. The two
	 * timers also treat a null mainDialog as the signal to wind down.
	 */
	public Dialog mainDialog = null;
	public Dialog midiEditDialog = null;
	public Dialog ccMappingDialog = null;
	public Dialog noteMapDialog = null;
	public Dialog mappingListDialog = null;

	/**
	 * Timer that reruns rebuildTrackRows on each tick once the MIDI section is set up;
	 * startLayoutTimer replaces it and stopLayoutTimer clears it.
	 */
	public RepeatingTimer layoutTimer = null;
	/**
	 * Row count drawn by the last rebuildTrackRows pass. -1 forces the next pass to clear and
	 * inflate every row, which setupMidiSection relies on for a freshly inflated view.
	 */
	public int lastRowCount = -1;
	/**
	 * Bluetooth permission frame of the current dialog. setupMidiSection sets it only when MIDI
	 * and Bluetooth are both available, and the dismiss listener clears it; setRecordingIndicator
	 * does nothing while it is null.
	 */
	public View statusPanel = null;
	/**
	 * Created on the first rescan click and, on SDK 31 and later, disposed on dismiss.
	 * onActivityResult and onFlagChanged forward to it only while it is set.
	 */
	public DialogFlow permissionHelper = null;
	/**
	 * Timer that refreshes the latency statistic label; startMeterRefresh replaces it and
	 * stopMeterTimer clears it.
	 */
	public RepeatingTimer meterTimer = null;

	/**
	 * Passes null as the superclass's second argument and keeps the progress helper in
	 * progressOverlay instead.
	 */
	public SettingsScreen(BaseActivity activity, ProgressDialogHelper progressHelper) {
		super(activity, null);
		this.progressOverlay = progressHelper;
	}

	/**
	 * Returns the none label for any negative controller and otherwise zero-pads to three digits:
	 * 7 becomes "007", 42 becomes "042" and 120 stays "120". Types 1 and 4 format as a note and
	 * also pass Defaults.formatMidiValue(controller); every other type formats as a CC number.
	 */
	public static String formatSlotLabel(int controller, int mappingType, Resources res) {
		if (controller < 0) {
			return res.getString(R.string.none_value);
		}
		String controllerString;
		if (controller < 10) {
			controllerString = "00" + String.valueOf(controller);
		} else if (controller < 100) {
			controllerString = "0" + String.valueOf(controller);
		} else {
			controllerString = String.valueOf(controller);
		}
		if (mappingType != 1 && mappingType != 4) {
			return res.getString(R.string.midi_cc_x_cap, controllerString);
		}
		return res.getString(R.string.note_x_cap, controllerString, Defaults.formatMidiValue(controller));
	}

	/**
	 * Maps the five mapping types to their ParamIdTable table and returns null for any other type.
	 * The dialog and list code dereference the result, so callers must pass 0 to 4.
	 */
	public static SlotTable mappingForMode(int mappingType) {
		switch (mappingType) {
		case 0:
			return ParamIdTable.globalTable;
		case 1:
			return ParamIdTable.performanceTable;
		case 2:
			return ParamIdTable.sampleChannelTable;
		case 3:
			return ParamIdTable.synthChannelTable;
		case 4:
			return ParamIdTable.drumNoteTable;
		}
		return null;
	}

	/**
	 * headerResForMode, dialogTitleResForMode and messageResForMode share one rule: types 1 and 4
	 * use the note strings and every other type uses the CC strings, as formatSlotLabel does.
	 */
	public static int headerResForMode(int mappingType) {
		if (mappingType != 1 && mappingType != 4) {
			return R.string.midi_cc_mapping_header_x;
		}
		return R.string.note_mapping_header_x;
	}

	public static int dialogTitleResForMode(int mappingType) {
		if (mappingType != 1 && mappingType != 4) {
			return R.string.midi_cc_mapping_title_x;
		}
		return R.string.note_mapping_title_x;
	}

	/**
	 * Starts from formatSlotLabel. When slotOf finds the controller already assigned in the table,
	 * it appends " - " and the label of the owning slot. A controller of -1, or one slotOf reports
	 * as -1, returns the plain label. showSlotDialog uses this so each choice shows its current
	 * owner.
	 */
	public static String formatMappingLabel(int controller, SlotTable table, int mappingType, Resources res) {
		String mappingListLabel = formatSlotLabel(controller, mappingType, res);
		if (controller != -1) {
			int entryIndex = table.slotOf(controller);
			if (entryIndex != -1) {
				return mappingListLabel + " - " + table.labelAt(entryIndex);
			}
		}
		return mappingListLabel;
	}

	public static int messageResForMode(int mappingType) {
		if (mappingType != 1 && mappingType != 4) {
			return R.string.midi_cc_learn_info;
		}
		return R.string.note_learn_info;
	}

	/**
	 * Title for the mapping list dialog for types 0 to 4; any other type returns 0.
	 */
	public static int titleResForMode(int mappingType) {
		switch (mappingType) {
		case 0:
			return R.string.global_midi_mappings_title_cap;
		case 1:
			return R.string.keyb_midi_mappings_title_cap;
		case 2:
			return R.string.drum_midi_mappings_title_cap;
		case 3:
			return R.string.synth_midi_mappings_title_cap;
		case 4:
			return R.string.extra_keyb_midi_mappings_title_cap;
		}
		return 0;
	}

	/**
	 * These static forwarders are called from anonymous listeners and timer ticks and behave
	 * exactly like calling the instance method.
	 */
	public static void stopLayoutTimerFor(SettingsScreen screen) {
		screen.stopLayoutTimer();
	}

	public static void setupMidiSectionFor(SettingsScreen screen, View rootView, SharedPrefs sharedPrefs) {
		screen.setupMidiSection(rootView, sharedPrefs);
	}

	public static void stopMeterTimerFor(SettingsScreen screen) {
		screen.stopMeterTimer();
	}

	public static void setupLatencySpinnerFor(SettingsScreen screen, View rootView, SharedPrefs sharedPrefs) {
		screen.setupLatencySpinner(rootView, sharedPrefs);
	}

	/**
	 * All three resource accessors return the same getResources() result; nothing distinguishes
	 * them but the name.
	 */
	public static Resources activityResources(SettingsScreen screen) {
		return screen.getResources();
	}

	public static Resources dialogResources(SettingsScreen screen) {
		return screen.getResources();
	}

	public static Resources tabResources(SettingsScreen screen) {
		return screen.getResources();
	}

	/**
	 * Callers pass 100 minus the stored percent, so a stored 75 gives "From 25% to 100% (max)
	 * output level".
	 */
	public static String describeOutputLevel(int depth) {
		return "From " + String.valueOf(depth) + "% to 100% (max) output level";
	}

	/**
	 * The spinner position of channel c is c + 2: position 0 is none (-2), 1 is any (-1), 2 is
	 * channel 0 and 17 is channel 15.
	 */
	public final String[] channelLabels() {
		if (channelLabels == null) {
			channelLabels = new String[]{
				getResources().getString(R.string.track_none),
				getResources().getString(R.string.track_any),
				shortLabelOf(0),
				shortLabelOf(1),
				shortLabelOf(2),
				shortLabelOf(3),
				shortLabelOf(4),
				shortLabelOf(5),
				shortLabelOf(6),
				shortLabelOf(7),
				shortLabelOf(8),
				shortLabelOf(9),
				shortLabelOf(10),
				shortLabelOf(11),
				shortLabelOf(12),
				shortLabelOf(13),
				shortLabelOf(14),
				shortLabelOf(15),
			};
		}
		return channelLabels;
	}

	/**
	 * Inverse of defaultOutCabToSpinner: position 0 is none (-2) and position p is cable p - 1, so
	 * position 1 gives cable 0.
	 */
	public int spinnerToDefaultOutCab(int position) {
		if (position != 0) {
			return position - 1;
		}
		return -2;
	}

	/**
	 * Type 0 returns the single global route and ignores track. Type 1 selects the drum routes and
	 * type 2 the synth routes: track -1 gives the route for the currently selected track, and any
	 * other track indexes the array, so it must be in range. Any other type returns null. The
	 * result is the live shared route, which saveRoute changes in place.
	 */
	public MidiAddress routeFor(int type, int track) {
		if (type != 0) {
			if (type != 1) {
				if (type != 2) {
					return null;
				}
				if (track == -1) {
					return AppLimits.selectedSynthRoute;
				}
				return AppLimits.synthRoutes[track];
			}
			if (track == -1) {
				return AppLimits.selectedDrumRoute;
			}
			return AppLimits.drumRoutes[track];
		}
		return AppLimits.globalRoute;
	}

	/**
	 * Inverse of channelToSpinnerPos: 0 gives none (-2), 1 gives any (-1), and position p from 2
	 * up gives channel p - 2, so position 5 is channel 3.
	 */
	public int spinnerToChannelPos(int position) {
		if (position != 0) {
			if (position != 1) {
				return position - 2;
			}
			return -1;
		}
		return -2;
	}

	/**
	 * Uses the same type and track scheme as routeFor. It returns the global label for type 0 and
	 * the selected-track label for track -1. Otherwise it uses labelOf for drum tracks and
	 * suffixLabelOf for synth tracks, and returns null for any other type.
	 */
	public String routeTargetLabel(int type, int track, Resources res) {
		if (type != 0) {
			if (type != 1) {
				if (type != 2) {
					return null;
				}
				if (track == -1) {
					return res.getString(R.string.selected_synth_track);
				}
				return suffixLabelOf(track);
			}
			if (track == -1) {
				return res.getString(R.string.selected_drum_track);
			}
			return labelOf(track);
		}
		return res.getString(R.string.global_route_label);
	}

	/**
	 * Maps spinner positions to stored mode bytes: 0 (none) gives 0, 1 gives 16, 2 gives 1 and 3
	 * gives 17, which is 16 and 1 combined. Any other position gives 0, and midiModeToSpinnerPos
	 * is the inverse.
	 */
	public byte spinnerToMidiMode(int position) {
		int midiMode = 1;
		if (position != 1) {
			if (position != 2) {
				if (position != 3) {
					return 0;
				}
				midiMode = 17;
			}
			return (byte) midiMode;
		}
		return 16;
	}

	/**
	 * Returns the drum route list title for type 1 and the synth title for type 2, the same type
	 * codes as routeFor; other types return 0.
	 */
	public int routeListTitleRes(int type) {
		if (type != 1) {
			if (type != 2) {
				return 0;
			}
			return R.string.synth_track_routes_title_cap;
		}
		return R.string.drum_track_routes_title_cap;
	}

	/**
	 * Inverse of inCabToSpinnerPosition for the 19-entry inCabLabels list. Position 0 is default
	 * (-3), 1 is none (-2), 2 is any (-1), and position p from 3 up is cable p - 3, so position 4
	 * is cable 1.
	 */
	public int spinnerToInCab(int position) {
		if (position != 0) {
			if (position != 1) {
				if (position != 2) {
					return position - 3;
				}
				return -1;
			}
			return -2;
		}
		return -3;
	}

	/**
	 * The labels are none, first and all, with both added when withFourth is set.
	 * spinnerToMidiMode turns positions into mode bytes, so the three-entry clock and play/stop
	 * spinners can never store 17.
	 */
	public String[] midiModeLabels(boolean withFourth) {
		Resources res = getResources();
		String[] spinnerMidiModes = new String[withFourth ? 4 : 3];
		spinnerMidiModes[0] = res.getString(R.string.midi_mode_none);
		spinnerMidiModes[1] = res.getString(R.string.midi_mode_first);
		spinnerMidiModes[2] = res.getString(R.string.midi_mode_all);
		if (withFourth) {
			spinnerMidiModes[3] = res.getString(R.string.midi_mode_both);
		}
		return spinnerMidiModes;
	}

	/**
	 * Inverse of outCabToSpinnerPosition: 0 is default (-3), 1 is none (-2), and position p from 2
	 * up is cable p - 2. Output cables have no any entry.
	 */
	public int spinnerToOutCab(int position) {
		if (position != 0) {
			if (position != 1) {
				return position - 2;
			}
			return -2;
		}
		return -3;
	}

	/**
	 * Entries 1 to 18 are built once and shared with every adapter made from this array. Entry 0
	 * is rebuilt on each call from MidiAddress.midiInCabDefault, so a route dialog opened after
	 * the default changed shows the new default. For example, a default of -1 maps through
	 * defaultInCabToSpinner to index 1, the any label.
	 */
	public final String[] inCabLabelsList() {
		if (inCabLabels == null) {
			String[] list = new String[19];
			list[1] = getResources().getString(R.string.track_none);
			list[2] = getResources().getString(R.string.track_any);
			list[3] = shortLabelOf(0);
			list[4] = shortLabelOf(1);
			list[5] = shortLabelOf(2);
			list[6] = shortLabelOf(3);
			list[7] = shortLabelOf(4);
			list[8] = shortLabelOf(5);
			list[9] = shortLabelOf(6);
			list[10] = shortLabelOf(7);
			list[11] = shortLabelOf(8);
			list[12] = shortLabelOf(9);
			list[13] = shortLabelOf(10);
			list[14] = shortLabelOf(11);
			list[15] = shortLabelOf(12);
			list[16] = shortLabelOf(13);
			list[17] = shortLabelOf(14);
			list[18] = shortLabelOf(15);
			inCabLabels = list;
		}
		inCabLabels[0] = getResources().getString(R.string.label_default_x, inCabDefaultLabelsList()[defaultInCabToSpinner(MidiAddress.midiInCabDefault)]);
		return inCabLabels;
	}

	/**
	 * Cable value -3 means "use the default cable". It is shown with the label of the current
	 * default from MidiAddress.midiInCabDefault or MidiAddress.midiOutCabDefault. Channels have no -3 case. -2 is none
	 * and -1 is any.
	 */
	public String describeRoute(int type, int track, Resources res) {
		// A null route only comes from an unknown type and is described as none.
		MidiAddress route = routeFor(type, track);
		if (route == null) {
			return res.getString(R.string.none_value);
		}
		// MidiAddress fields hold the channel in key, the input cable in channel and the output
		// cable in group, the same assignment saveRoute writes to preferences.
		int channel = route.key;
		// Channel -2 reads none, -1 reads any, and anything else uses its short label; channels
		// have no default value.
		String channelLabel = channel != -2 ? channel != -1 ? shortLabelOf(channel) : res.getString(R.string.track_any) : res.getString(R.string.track_none);
		int inCable = route.channel;
		String inCableLabel;
		if (inCable != -3) {
			inCableLabel = inCable != -2 ? inCable != -1 ? shortLabelOf(inCable) : res.getString(R.string.track_any) : res.getString(R.string.track_none);
		} else {
			// -3 is shown with the label of the current default input cable, found through
			// defaultInCabToSpinner, so the summary follows the default without the route itself
			// changing.
			inCableLabel = getResources().getString(R.string.default_route_x, inCabDefaultLabelsList()[defaultInCabToSpinner(MidiAddress.midiInCabDefault)]);
		}
		int outCable = route.group;
		String outCableLabel;
		if (outCable != -3) {
			outCableLabel = outCable != -2 ? outCable != -1 ? shortLabelOf(outCable) : res.getString(R.string.track_any) : res.getString(R.string.track_none);
		} else {
			outCableLabel = getResources().getString(R.string.default_route_x, outCabDefaultLabelsList()[defaultOutCabToSpinner(MidiAddress.midiOutCabDefault)]);
		}
		return res.getString(R.string.route_summary_x, channelLabel, inCableLabel, outCableLabel);
	}

	/**
	 * Makes the device name bold only when it is not already, so the typeface is not replaced on
	 * every timer pass; rebuildTrackRows resets it to normal for its placeholder row. hasInput and
	 * hasOutput pick the state text: in and out, in only, out only, or none.
	 */
	public final void bindDeviceRow(MidiDeviceInfo device, TextView nameView, TextView stateView) {
		nameView.setText(device.getName());
		Typeface typeface = nameView.getTypeface();
		if (typeface == null) {
			nameView.setTypeface(null, Typeface.BOLD);
		} else if (!typeface.isBold()) {
			nameView.setTypeface(typeface, Typeface.BOLD);
		}
		boolean hasInput = device.hasInput();
		boolean hasOutput = device.hasOutput();
		if (hasInput && hasOutput) {
			stateView.setText(getResources().getString(R.string.midi_device_in_out));
			return;
		}
		if (hasInput) {
			stateView.setText(getResources().getString(R.string.midi_device_in));
			return;
		}
		if (hasOutput) {
			stateView.setText(getResources().getString(R.string.midi_device_out));
			return;
		}
		stateView.setText(getResources().getString(R.string.track_none));
	}

	/**
	 * Called when the keyboard flash follow option is unchecked, after DeviceSetup.keybFlashFollow
	 * has been set to false.
	 */
	public abstract void onKeybFlashOff();

	// Transport and MIDI commands the activity bridge carries out on the engine.
	public abstract void resumeTransport();

	public abstract void startRecording();

	public abstract void stopRecording();

	public abstract void clearMidiQueue();

	public abstract void attachHandler(Handler handler);

	public abstract void detachHandler(Handler handler);

	public abstract void notifyRefresh();

	public abstract void toggleLoop();

	public abstract void toggleMetronome();

	public abstract void onNoteModeChanged(int mode);

	public abstract void nextTrack();

	public abstract void onMidiRouteChanged(int route);

	public abstract void enableSync();

	public abstract void disableSync();

	public abstract void resetPosition();

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	/**
	 * Called on every change of the LED bar follow option, checked or not, after
	 * DeviceSetup.ledBarFollow has been updated.
	 */
	public abstract void onLedFollowOff();

	/**
	 * Built like inCabLabelsList but with 18 entries and no any label: entry 0 is the current
	 * default output cable, 1 is none, and 2 to 17 are cables 0 to 15.
	 */
	public final String[] outCabLabelsList() {
		if (outCabLabels == null) {
			String[] list = new String[18];
			list[1] = getResources().getString(R.string.track_none);
			list[2] = shortLabelOf(0);
			list[3] = shortLabelOf(1);
			list[4] = shortLabelOf(2);
			list[5] = shortLabelOf(3);
			list[6] = shortLabelOf(4);
			list[7] = shortLabelOf(5);
			list[8] = shortLabelOf(6);
			list[9] = shortLabelOf(7);
			list[10] = shortLabelOf(8);
			list[11] = shortLabelOf(9);
			list[12] = shortLabelOf(10);
			list[13] = shortLabelOf(11);
			list[14] = shortLabelOf(12);
			list[15] = shortLabelOf(13);
			list[16] = shortLabelOf(14);
			list[17] = shortLabelOf(15);
			outCabLabels = list;
		}
		outCabLabels[0] = getResources().getString(R.string.label_default_x, outCabDefaultLabelsList()[defaultOutCabToSpinner(MidiAddress.midiOutCabDefault)]);
		return outCabLabels;
	}

	/**
	 * Runs its work through runOnUiThread, so it may be called from any thread. Active disables
	 * the rescan button and shows the indicator; inactive reverses both. statusPanel is read only
	 * when the runnable executes, so a dismiss in between turns the call into a no-op.
	 */
	public void setRecordingIndicator(final boolean active) {
		activity2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View panel = SettingsScreen.this.statusPanel;
				if (panel != null) {
					if (active) {
						panel.findViewById(R.id.btRescan).setEnabled(false);
						panel.findViewById(R.id.permissionBluetoothIndicator).setVisibility(View.VISIBLE);
						return;
					}
					panel.findViewById(R.id.btRescan).setEnabled(true);
					panel.findViewById(R.id.permissionBluetoothIndicator).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Entry 0 is the selected synth track and entry i is synth track i - 1, so list position p
	 * maps to track p - 1, the value populateRouteList and showCcMappingDialog pass on.
	 */
	public final String[] synthTrackLabelsList() {
		if (synthTrackLabels == null) {
			Resources res = getResources();
			int count = AppLimits.synthTrackCount + 1;
			String[] list = new String[count];
			list[0] = res.getString(R.string.selected_synth_track);
			for (int i = 1; i < count; i++) {
				list[i] = suffixLabelOf(i - 1);
			}
			synthTrackLabels = list;
		}
		return synthTrackLabels;
	}

	/**
	 * refreshAudioLatency, refreshMidiLatency and refreshTempoLatency do the same thing, each on
	 * its own tab. The seek bar progress is the latency minus AppLimits.minLatency; if minLatency
	 * were 10, a latency of 25 ms would show as progress 15. They run when a tab is revisited,
	 * because the same value can be changed from another tab.
	 */
	public void refreshAudioLatency(View rootView) {
		int currentLatency = AppLimits.getLatencyMs();
		((SeekBar) rootView.findViewById(R.id.seekBarLatency)).setProgress(currentLatency - AppLimits.minLatency);
		((TextView) rootView.findViewById(R.id.labelLatency)).setText(FormatUtils.formatMs(currentLatency) + "ms");
	}

	/**
	 * True once the design spinner has written a design id other than the one captured in
	 * currentDesign when the dialog opened.
	 */
	public boolean designChanged() {
		return ButtonDrawables.designId != currentDesign.designId;
	}

	public void refreshMidiLatency(View rootView) {
		int currentLatency = AppLimits.getLatencyMs();
		((SeekBar) rootView.findViewById(R.id.seekBarLatency)).setProgress(currentLatency - AppLimits.minLatency);
		((TextView) rootView.findViewById(R.id.labelLatency)).setText(FormatUtils.formatMs(currentLatency) + "ms");
	}

	/**
	 * Reads the stored count rather than AppLimits.synthTrackCount, so repeated clicks keep
	 * counting before a restart applies them. A result above 12 is refused, so 12 stays 12. The
	 * value is written back even when unchanged and returned for the caller's label.
	 */
	public int incSynthTracks() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		int newValue = sharedPrefs.getInt("nrOfSynthTracks", AppLimits.synthTrackCount);
		int candidate = newValue + 1;
		if (candidate <= 12) {
			newValue = candidate;
		}
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("nrOfSynthTracks", newValue);
		sharedPrefsEditor.commit();
		return newValue;
	}

	public void refreshTempoLatency(View rootView) {
		int currentLatency = AppLimits.getLatencyMs();
		((SeekBar) rootView.findViewById(R.id.seekBarLatency)).setProgress(currentLatency - AppLimits.minLatency);
		((TextView) rootView.findViewById(R.id.labelLatency)).setText(FormatUtils.formatMs(currentLatency) + "ms");
	}

	/**
	 * Same pattern as incSynthTracks for the stored voice count, also capped at 12.
	 */
	public int incSynthVoices() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		int newValue = sharedPrefs.getInt("nrOfSynthVoices", AppLimits.synthVoiceCount);
		int candidate = newValue + 1;
		if (candidate <= 12) {
			newValue = candidate;
		}
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("nrOfSynthVoices", newValue);
		sharedPrefsEditor.commit();
		return newValue;
	}

	/**
	 * Lists every slot name of the type's table, with the assigned controller as subtitle. Slot
	 * ids 92 and 100 in type 0, and 201 in types 2 and 3, show fixed text instead, matching the
	 * info dialogs showSlotDialog opens for them. Because every call sets a new adapter, the
	 * method also serves as the refresh after a mapping changes.
	 */
	public void populateMappingList(ListView listView, final int mappingType) {
		final Resources res = getResources();
		final SlotTable table = mappingForMode(mappingType);
		final int[] ids = table.getOrder();
		final String[] entryNames = table.getNames();
		ArrayAdapter<String> mappingAdapter = new ArrayAdapter<String>(activity2, R.layout.list_item_two_values, entryNames) {
			// One inflater per adapter, taken from the activity, for rows that cannot reuse
			// convertView.
			public LayoutInflater inflater = LayoutInflater.from(SettingsScreen.this.activity2);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps its ViewHolder in the view tag, so only freshly inflated
				// rows call findViewById.
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item_two_values, null);
					holder = new ViewHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.labelItemName);
					holder.subtitleView = (TextView) convertView.findViewById(R.id.labelItemValue);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.titleView.setText(entryNames[position]);
				if (mappingType != 0) {
					if (mappingType != 2) {
						// In type 3 only slot 201 is special; other slots fall through to the
						// controller subtitle below.
						if (mappingType == 3 && ids[position] == 201) {
							holder.subtitleView.setText(res.getString(R.string.midi_cc_value_2_cap, "0", "63"));
							return convertView;
						}
					} else if (ids[position] == 201) {
						holder.subtitleView.setText(res.getString(R.string.midi_cc_value_2_cap, "0", "63"));
						return convertView;
					}
				} else {
					// Type 0 has two fixed-text slots; the values passed as format arguments are
					// the same ones showSlotDialog uses for them.
					int id = ids[position];
					if (id == 92) {
						holder.subtitleView.setText(res.getString(R.string.midi_cc_value_2_cap, "0", "63"));
						return convertView;
					}
					if (id == 100) {
						holder.subtitleView.setText(res.getString(R.string.running_clock_mode_note, Integer.valueOf(138), Integer.valueOf(1), Integer.valueOf(10)));
						return convertView;
					}
				}
				// keyAt returns the controller assigned to the slot; formatSlotLabel shows a
				// negative value as none.
				holder.subtitleView.setText(SettingsScreen.formatSlotLabel(table.keyAt(ids[position]), mappingType, res));
				return convertView;
			}
		};
		// Saves the first visible row and its pixel offset below the list padding before the
		// adapter swap, then restores them, so a refresh after an edit keeps the scroll position.
		// With no child row the offset is 0.
		int position = listView.getFirstVisiblePosition();
		View firstItemView = listView.getChildAt(0);
		int top = firstItemView != null ? firstItemView.getTop() - listView.getPaddingTop() : 0;
		listView.setAdapter(mappingAdapter);
		listView.setSelectionFromTop(position, top);
	}

	/**
	 * Same pattern as incSynthTracks for the stored sequencer track count, capped at 24.
	 */
	public int incSeqTracks() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		int newValue = sharedPrefs.getInt("nrOfSequencerTracks", AppLimits.drumTrackCount);
		int candidate = newValue + 1;
		if (candidate <= 24) {
			newValue = candidate;
		}
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("nrOfSequencerTracks", newValue);
		sharedPrefsEditor.commit();
		return newValue;
	}

	/**
	 * Called when pad flash follow is unchecked, after DeviceSetup.padFlashFollow has been
	 * cleared.
	 */
	public abstract void onPadFlashOff();

	/**
	 * Both checkboxes are enabled according to AblLinkManager.isReady at bind time. The peer count
	 * listener registered here keeps the label current and is removed in the main dialog's dismiss
	 * listener. The method ends by wiring the latency controls that share this tab.
	 */
	public void bindLinkToggles(View rootView, SharedPrefs sharedPrefs) {
		final Resources res = getResources();
		final CheckBox linkEnable = (CheckBox) rootView.findViewById(R.id.linkEnable);
		linkEnable.setEnabled(AblLinkManager.isReady());
		linkEnable.setChecked(AblLinkManager.isLinkActive());
		linkEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CompoundButton button = (CompoundButton) view;
				boolean checked = button.isChecked();
				// setLinkEnabled returns the state actually reached. When the result is off, the
				// label drops the peer count. If link was off before and is still off after the
				// call, a toast explains and the box is unchecked to match.
				boolean oldLinkEnabled = AblLinkManager.isLinkEnabled();
				boolean isEnabled = AblLinkManager.setLinkEnabled(checked);
				if (!isEnabled) {
					linkEnable.setText(res.getString(R.string.link_enable_name));
				}
				if (!oldLinkEnabled && !isEnabled) {
					Toast.makeText(SettingsScreen.this.activity2, res.getString(R.string.link_unavailable_info), Toast.LENGTH_SHORT).show();
					button.setChecked(false);
				}
			}
		});
		// An active link shows the current peer count in the label; otherwise the label is the
		// plain name.
		if (AblLinkManager.isLinkActive()) {
			linkEnable.setText(res.getString(R.string.link_enable_name_update, Integer.valueOf(AblLinkManager.getPeerCount())));
		} else {
			linkEnable.setText(res.getString(R.string.link_enable_name));
		}
		AblLinkManager.setPeerCountListener(new CountTextUpdater(this, linkEnable, res));
		CheckBox syncEnable = (CheckBox) rootView.findViewById(R.id.syncEnable);
		syncEnable.setEnabled(AblLinkManager.isReady());
		syncEnable.setChecked(AblLinkManager.isStartStopSync());
		syncEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AblLinkManager.setStartStopSync(((CompoundButton) view).isChecked());
			}
		});
		bindLatencySeekBar(rootView);
	}

	/**
	 * Type 1 lists drum track routes and any other type lists synth track routes. Row 0 is the
	 * selected-track route, passed to describeRoute as track -1, and row p is track p - 1. The
	 * scroll position survives the adapter swap as in populateMappingList.
	 */
	public void populateRouteList(ListView listView, final int type) {
		final Resources res = getResources();
		final String[] labels = type == 1 ? sequencerTrackLabelsList() : synthTrackLabelsList();
		ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(activity2, R.layout.list_item_two_values, labels) {
			public LayoutInflater inflater = LayoutInflater.from(SettingsScreen.this.activity2);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item_two_values, null);
					holder = new ViewHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.labelItemName);
					holder.subtitleView = (TextView) convertView.findViewById(R.id.labelItemValue);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.titleView.setText(labels[position]);
				holder.subtitleView.setText(SettingsScreen.this.describeRoute(type, position - 1, res));
				return convertView;
			}
		};
		int position = listView.getFirstVisiblePosition();
		View firstItemView = listView.getChildAt(0);
		int top = firstItemView != null ? firstItemView.getTop() - listView.getPaddingTop() : 0;
		listView.setAdapter(routeAdapter);
		listView.setSelectionFromTop(position, top);
	}

	/**
	 * Each toggle writes its static first, then calls its hook, then commits the preference. The
	 * pad flash option is bound and shown only when the edition has a sampler or uses the tablet
	 * layout, with its longer label on tablets. The keyboard option is bound and shown only with a
	 * synth. Listeners are set after setChecked, so binding writes nothing.
	 */
	public void bindFollowToggles(View view, final SharedPrefs sharedPrefs) {
		Resources res = getResources();
		CompoundButton rotatingXyPadThumbEnable = (CheckBox) view.findViewById(R.id.rotatingXyPadThumbEnable);
		rotatingXyPadThumbEnable.setChecked(AbsXyPad.autoHideEnabled);
		rotatingXyPadThumbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AbsXyPad.autoHideEnabled = isChecked;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("rotatingXyPadThumbs", isChecked);
				sharedPrefsEditor.commit();
			}
		});
		if (Edition.hasSampler() || Edition.usesTabletLayout()) {
			CheckBox padFlashFollowEnable = (CheckBox) view.findViewById(R.id.padFlashFollowEnable);
			padFlashFollowEnable.setText(res.getString(Edition.usesTabletLayout() ? R.string.pad_flash_follow_extended : R.string.pad_flash_follow));
			padFlashFollowEnable.setVisibility(View.VISIBLE);
			padFlashFollowEnable.setChecked(DeviceSetup.padFlashFollow);
			padFlashFollowEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DeviceSetup.padFlashFollow = isChecked;
					if (!isChecked) {
						SettingsScreen.this.onPadFlashOff();
					}
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("padFlashFollow", isChecked);
					sharedPrefsEditor.commit();
				}
			});
		}
		if (Edition.hasSynth()) {
			CheckBox keybFlashFollowEnable = (CheckBox) view.findViewById(R.id.keybFlashFollowEnable);
			keybFlashFollowEnable.setVisibility(View.VISIBLE);
			keybFlashFollowEnable.setChecked(DeviceSetup.keybFlashFollow);
			keybFlashFollowEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DeviceSetup.keybFlashFollow = isChecked;
					if (!isChecked) {
						SettingsScreen.this.onKeybFlashOff();
					}
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("keybFlashFollow", isChecked);
					sharedPrefsEditor.commit();
				}
			});
		}
		CompoundButton ledBarFollowEnable = (CheckBox) view.findViewById(R.id.ledBarFollowEnable);
		ledBarFollowEnable.setChecked(DeviceSetup.ledBarFollow);
		ledBarFollowEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DeviceSetup.ledBarFollow = isChecked;
				SettingsScreen.this.onLedFollowOff();
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("ledBarFollow", isChecked);
				sharedPrefsEditor.commit();
			}
		});
		CompoundButton vuMetersFollowEnable = (CheckBox) view.findViewById(R.id.vuMetersFollowEnable);
		vuMetersFollowEnable.setChecked(DeviceSetup.vuMetersFollow);
		vuMetersFollowEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// VU meter and parameter modulation follow both call their on or off hook to match
				// the new value before committing.
				DeviceSetup.vuMetersFollow = isChecked;
				SettingsScreen screen = SettingsScreen.this;
				if (isChecked) {
					screen.onVuMetersOn();
				} else {
					screen.onVuMetersOff();
				}
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("vuMetersFollow", isChecked);
				sharedPrefsEditor.commit();
			}
		});
		CompoundButton paramModFollowEnable = (CheckBox) view.findViewById(R.id.paramModFollowEnable);
		paramModFollowEnable.setChecked(DeviceSetup.paramModFollow);
		paramModFollowEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DeviceSetup.paramModFollow = isChecked;
				SettingsScreen screen = SettingsScreen.this;
				if (isChecked) {
					screen.onParamModOn();
				} else {
					screen.onParamModOff();
				}
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("paramModFollow", isChecked);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Called from the clock mode listener after the new mode is stored in AppLimits, right before
	 * onSyncChanged.
	 */
	public abstract void onClockDataChanged();

	/**
	 * Audio systems 0 and 3 allow the low latency level. With a performance score of at least 9
	 * they also allow the lowest level, while system 2 offers no choice. Levels are stored as -2
	 * lowest, -1 low, 0 normal and 1 high, and the spinner lists only the allowed ones, so one
	 * position means different levels: position 1 is -1 in the four-entry list and 0 in the
	 * three-entry list. setupSampleRateSection calls this again whenever the audio system changes.
	 */
	public final void setupLatencySpinner(View rootView, final SharedPrefs sharedPrefs) {
		Resources res = getResources();
		int audioSystem = sharedPrefs.getInt("audioSystem", AudioTrackThread.defaultSetting);
		boolean supportsLowLatency;
		if (audioSystem != 0 && audioSystem != 3) {
			supportsLowLatency = false;
		} else {
			supportsLowLatency = true;
		}
		boolean supportsLowest;
		if (supportsLowLatency && DeviceUtils.getPerformanceScore() >= 9.0F) {
			supportsLowest = true;
		} else {
			supportsLowest = false;
		}
		boolean isLatencyEnabled = audioSystem != 2;
		// Fallback used when no level is stored, and the default for the stored-value comparison
		// in the listener.
		final int currentLatencySetting = sharedPrefs.getInt("audioLatencyLevel", AudioTrackThread.latencySetting);
		if (isLatencyEnabled) {
			String[] spinnerLabels = supportsLowest
					? new String[]{res.getString(R.string.audio_latency_lowest), res.getString(R.string.audio_latency_low), res.getString(R.string.audio_latency_normal),
					res.getString(R.string.audio_latency_high)}
					: supportsLowLatency
					? new String[]{res.getString(R.string.audio_latency_low), res.getString(R.string.audio_latency_normal), res.getString(R.string.audio_latency_high)}
					: new String[]{res.getString(R.string.audio_latency_normal), res.getString(R.string.audio_latency_high)};
			Spinner spinnerAudioLatency = (Spinner) rootView.findViewById(R.id.spinnerAudioLatency);
			spinnerAudioLatency.setEnabled(true);
			ArrayAdapter<String> dataAdapterAudioLatency = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, spinnerLabels);
			dataAdapterAudioLatency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAudioLatency.setAdapter(dataAdapterAudioLatency);
			final boolean hasLowest = supportsLowest;
			final boolean hasLow = supportsLowLatency;
			spinnerAudioLatency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// Starting at -1 lets position 1 of the four-entry list and position 0 of the
					// three-entry list resolve to the low level without an explicit branch.
					int latencySetting = -1;
					if (hasLowest) {
						if (position == 0) {
							latencySetting = -2;
						} else if (position != 1) {
							if (position == 2 || position != 3) {
								latencySetting = 0;
							} else {
								latencySetting = 1;
							}
						}
					} else if (hasLow) {
						if (position != 0) {
							if (position == 1 || position != 2) {
								latencySetting = 0;
							} else {
								latencySetting = 1;
							}
						}
					} else if (position == 0 || position != 1) {
						latencySetting = 0;
					} else {
						latencySetting = 1;
					}
					// Compares with the stored level rather than the captured one, so reselecting
					// the current entry writes nothing.
					if (latencySetting != sharedPrefs.getInt("audioLatencyLevel", currentLatencySetting)) {
						PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
						sharedPrefsEditor.setInt("audioLatencyLevel", latencySetting);
						sharedPrefsEditor.commit();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			// Preselects the entry for the stored level. A level this list cannot show falls back
			// to normal, which is position 2, 1 or 0 depending on list length.
			if (supportsLowest) {
				if (currentLatencySetting == -2) {
					spinnerAudioLatency.setSelection(0);
					return;
				}
				if (currentLatencySetting == -1) {
					spinnerAudioLatency.setSelection(1);
					return;
				}
				if (currentLatencySetting == 0) {
					spinnerAudioLatency.setSelection(2);
					return;
				}
				if (currentLatencySetting == 1) {
					spinnerAudioLatency.setSelection(3);
					return;
				}
				spinnerAudioLatency.setSelection(2);
				return;
			}
			if (supportsLowLatency) {
				if (currentLatencySetting == -1) {
					spinnerAudioLatency.setSelection(0);
					return;
				}
				if (currentLatencySetting == 0) {
					spinnerAudioLatency.setSelection(1);
					return;
				}
				if (currentLatencySetting == 1) {
					spinnerAudioLatency.setSelection(2);
					return;
				}
				spinnerAudioLatency.setSelection(1);
				return;
			}
			if (currentLatencySetting == 0) {
				spinnerAudioLatency.setSelection(0);
				return;
			}
			if (currentLatencySetting == 1) {
				spinnerAudioLatency.setSelection(1);
				return;
			}
			spinnerAudioLatency.setSelection(0);
			return;
		}
		// System 2 path: a single not-available entry in a disabled spinner. The listener is
		// removed before the new adapter is set, so no level mapping runs on it, and the stored
		// level is forced to 0 (normal).
		String[] spinnerLabels = {res.getString(R.string.latency_na)};
		Spinner spinnerAudioLatency = (Spinner) rootView.findViewById(R.id.spinnerAudioLatency);
		spinnerAudioLatency.setOnItemSelectedListener(null);
		ArrayAdapter<String> dataAdapterAudioLatency = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, spinnerLabels);
		dataAdapterAudioLatency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAudioLatency.setAdapter(dataAdapterAudioLatency);
		spinnerAudioLatency.setSelection(0);
		spinnerAudioLatency.setEnabled(false);
		if (sharedPrefs.getInt("audioLatencyLevel", currentLatencySetting) != 0) {
			PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
			sharedPrefsEditor.setInt("audioLatencyLevel", 0);
			sharedPrefsEditor.commit();
		}
	}

	/**
	 * Called when a route dialog is dismissed and when a slot dialog is cancelled.
	 */
	public abstract void onRouteDialogClosed();

	/**
	 * Sets up the whole audio tab: latency level, start sample rate, latency controls, audio
	 * system choice, modulation interval and engine statistics. Phones get eight sample rates;
	 * tablets get the first six, without 22050 and 18000.
	 */
	public final void setupSampleRateSection(final View rootView, final SharedPrefs sharedPrefs) {
		Resources res = getResources();
		setupLatencySpinner(rootView, sharedPrefs);
		boolean isTablet = Edition.usesTabletLayout();
		final int currentSampleRateSetting = sharedPrefs.getInt("initSampleRate", AudioTrackThread.sampleRateSetting);
		int nativeSampleRate = ServiceHolder.engine.getNativeSampleRate();
		int count;
		if (!isTablet) {
			count = 8;
		} else {
			count = 6;
		}
		final String[] spinnerLabels = new String[count];
		spinnerLabels[0] = "96000Hz";
		spinnerLabels[1] = "88200Hz";
		spinnerLabels[2] = "64000Hz";
		spinnerLabels[3] = "48000Hz";
		spinnerLabels[4] = "44100Hz";
		spinnerLabels[5] = "32000Hz";
		if (!isTablet) {
			spinnerLabels[6] = "22050Hz";
			spinnerLabels[7] = "18000Hz";
		}
		// Appends " (native)" only to the first label whose number equals the engine's native
		// rate, so a native 48000 gives "48000Hz (native)". Parsing stops at "Hz", so the suffix
		// never disturbs later parsing.
		for (int i = 0; i < count; i++) {
			String label = spinnerLabels[i];
			if (Integer.parseInt(label.substring(0, label.indexOf("Hz"))) == nativeSampleRate) {
				spinnerLabels[i] = spinnerLabels[i] + " (native)";
				break;
			}
		}
		Spinner spinnerInitSampleRate = (Spinner) rootView.findViewById(R.id.spinnerInitSampleRate);
		ArrayAdapter<String> dataAdapterInitSampleRate = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, spinnerLabels);
		dataAdapterInitSampleRate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerInitSampleRate.setAdapter(dataAdapterInitSampleRate);
		spinnerInitSampleRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The rate is parsed back from the label text, so "44100Hz (native)" yields 44100;
				// the label array is the only source of the stored values.
				String label = spinnerLabels[position];
				int sampleRate = Integer.parseInt(label.substring(0, label.indexOf("Hz")));
				if (sampleRate != sharedPrefs.getInt("initSampleRate", currentSampleRateSetting)) {
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setInt("initSampleRate", sampleRate);
					sharedPrefsEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// A stored rate that is not in the list, or 22050 and 18000 on tablets, gets no explicit
		// selection.
		if (currentSampleRateSetting == 96000) {
			spinnerInitSampleRate.setSelection(0);
		} else if (currentSampleRateSetting == 88200) {
			spinnerInitSampleRate.setSelection(1);
		} else if (currentSampleRateSetting == 64000) {
			spinnerInitSampleRate.setSelection(2);
		} else if (currentSampleRateSetting == 48000) {
			spinnerInitSampleRate.setSelection(3);
		} else if (currentSampleRateSetting == 44100) {
			spinnerInitSampleRate.setSelection(4);
		} else if (currentSampleRateSetting == 32000) {
			spinnerInitSampleRate.setSelection(5);
		} else if (currentSampleRateSetting == 22050 && !isTablet) {
			spinnerInitSampleRate.setSelection(6);
		} else if (currentSampleRateSetting == 18000 && !isTablet) {
			spinnerInitSampleRate.setSelection(7);
		}
		bindLatencySeekBar(rootView);
		final SeekBar seekBarLatency = (SeekBar) rootView.findViewById(R.id.seekBarLatency);
		final TextView labelLatency = (TextView) rootView.findViewById(R.id.labelLatency);
		boolean hasAaudioMode = AudioTrackThread.highPerformanceMode;
		boolean hasExclusiveMode = AudioTrackThread.exclusiveMode;
		boolean hasOpenSlMode = AudioTrackThread.lowLatencyMode;
		// The system list is ordered exclusive, high performance, default, low latency. Each entry
		// is present only when its AudioTrackThread flag is set, except the default entry, which
		// is always present. With all three flags set the count is 4 and the labels sit at 0, 1, 2
		// and 3; spinnerToAudioSystem and audioSystemToSpinner recompute the same indices.
		int apiCount;
		if (hasAaudioMode) {
			apiCount = 2;
		} else {
			apiCount = 1;
		}
		if (hasExclusiveMode) {
			apiCount++;
		}
		if (hasOpenSlMode) {
			apiCount++;
		}
		String[] apiLabels = new String[apiCount];
		int index;
		if (hasExclusiveMode) {
			apiLabels[0] = res.getString(R.string.audio_api_ax);
			index = 1;
		} else {
			index = 0;
		}
		if (hasAaudioMode) {
			apiLabels[index] = res.getString(R.string.audio_api_at);
			index++;
		}
		int nextIndex = index + 1;
		apiLabels[index] = res.getString(R.string.audio_api_ad);
		if (hasOpenSlMode) {
			apiLabels[nextIndex] = res.getString(R.string.audio_api_sl);
		}
		// With only the default entry there is nothing to choose, so the latencyGroup frame is
		// hidden.
		boolean showApiChoice = apiCount > 1;
		rootView.findViewById(R.id.latencyGroup).setVisibility(showApiChoice ? View.VISIBLE : View.GONE);
		final int currentAudioSystem = sharedPrefs.getInt("audioSystem", AudioTrackThread.defaultSetting);
		Spinner spinnerAudioSystem = (Spinner) rootView.findViewById(R.id.spinnerAudioSystem);
		ArrayAdapter<String> dataAdapterAudioSystem = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, apiLabels);
		dataAdapterAudioSystem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAudioSystem.setAdapter(dataAdapterAudioSystem);
		spinnerAudioSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// A changed system is stored and the latency spinner is rebuilt for that system's
				// allowed levels. Leaving system 1 for any other system also resets the latency
				// compensation, its seek bar and its label to 0.
				int newSystem = SettingsScreen.this.spinnerToAudioSystem(position);
				int oldSystem = sharedPrefs.getInt("audioSystem", currentAudioSystem);
				if (newSystem != oldSystem) {
					if (newSystem != 0 && newSystem != 2 && newSystem != 3) {
						PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
						sharedPrefsEditor.setInt("audioSystem", newSystem);
						sharedPrefsEditor.commit();
						SettingsScreen.setupLatencySpinnerFor(SettingsScreen.this, rootView, sharedPrefs);
						return;
					}
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setInt("audioSystem", newSystem);
					sharedPrefsEditor.commit();
					SettingsScreen.setupLatencySpinnerFor(SettingsScreen.this, rootView, sharedPrefs);
					if (oldSystem == 1) {
						SettingsScreen.this.setDisplayLatencyComp(0);
						seekBarLatency.setProgress(0);
						labelLatency.setText(FormatUtils.formatMs(0) + "ms");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// audioSystemToSpinner places the stored system on the entry built for it above; a system
		// with no entry lands on the default entry.
		spinnerAudioSystem.setSelection(audioSystemToSpinner(currentAudioSystem));
		final int currentModApply = sharedPrefs.getInt("modApplyIntvLen", AudioEngine.bufferMultiplier);
		String[] modApplyLabels = {"Highest (at Sample Rate)", "High (1/4 Sample Rate)", "Medium (1/8 Sample Rate)",
				"Low (1/16 Sample Rate)", "Lowest (1/32 Sample Rate)"};
		Spinner spinnerModApply = (Spinner) rootView.findViewById(R.id.spinnerModParamApply);
		ArrayAdapter<String> dataAdapterModApply = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, modApplyLabels);
		dataAdapterModApply.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerModApply.setAdapter(dataAdapterModApply);
		spinnerModApply.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Positions 0 to 4 store 1, 4, 8, 16 and 32; any other position keeps the value
				// read when the tab was built.
				int newSetting = 1;
				if (position != 0) {
					if (position != 1) {
						if (position != 2) {
							if (position != 3) {
								if (position != 4) {
									newSetting = currentModApply;
								} else {
									newSetting = 32;
								}
							} else {
								newSetting = 16;
							}
						} else {
							newSetting = 8;
						}
					} else {
						newSetting = 4;
					}
				}
				if (newSetting != sharedPrefs.getInt("modApplyIntvLen", currentModApply)) {
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setInt("modApplyIntvLen", newSetting);
					sharedPrefsEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// A stored interval outside those five values gets no explicit selection.
		if (currentModApply == 1) {
			spinnerModApply.setSelection(0);
		} else if (currentModApply == 4) {
			spinnerModApply.setSelection(1);
		} else if (currentModApply == 8) {
			spinnerModApply.setSelection(2);
		} else if (currentModApply == 16) {
			spinnerModApply.setSelection(3);
		} else if (currentModApply == 32) {
			spinnerModApply.setSelection(4);
		}
		// Shows the latency statistic now; startMeterRefresh then refreshes it once per timer
		// tick.
		TextView initSampleRateLabel = (TextView) rootView.findViewById(R.id.initSampleRateLabel);
		initSampleRateLabel.setText(res.getString(R.string.latency_available_stats, Integer.valueOf(ServiceHolder.engine.getLatencyStat())));
		startMeterRefresh(initSampleRateLabel);
		((TextView) rootView.findViewById(R.id.initSampleFormatLabel))
				.setText(new StringBuilder().append(String.valueOf(ServiceHolder.engine.getInputBitDepth())).append("bit, ")
				.append(String.valueOf(ServiceHolder.engine.getInputSampleRate())).append("Hz, ").append(ServiceHolder.engine.getChannelCount() == 2 ? "Stereo" : "Mono").toString());
		((TextView) rootView.findViewById(R.id.initSampleRateLabelOutput))
				.setText(new StringBuilder().append(String.valueOf(ServiceHolder.engine.getOutputBitDepth())).append("bit, ")
				.append(String.valueOf(ServiceHolder.engine.getNativeSampleRate())).append("Hz, ").append(ServiceHolder.engine.getChannelCount() == 2 ? "Stereo" : "Mono").toString());
	}

	/**
	 * Passes to the activity whether the design now differs from the one the dialog opened with.
	 */
	public void notifyHostSettingChanged(boolean designChanged) {
		activity2.startPleaseWait(designChanged);
	}

	/**
	 * Uses click listeners rather than checked-change listeners, so only a user tap writes
	 * FileBrowserDialog.smallItemSize and its preference; the initial setChecked calls write
	 * nothing.
	 */
	public final void bindBrowserSizeRadios(View rootView, final SharedPrefs sharedPrefs) {
		boolean currentSmallSize = FileBrowserDialog.smallItemSize;
		RadioButton switchNormalItemSize = (RadioButton) rootView.findViewById(R.id.switchNormalItemSize);
		RadioButton switchSmallItemSize = (RadioButton) rootView.findViewById(R.id.switchSmallItemSize);
		switchNormalItemSize.setChecked(!currentSmallSize);
		switchSmallItemSize.setChecked(currentSmallSize);
		switchNormalItemSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FileBrowserDialog.smallItemSize = false;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("fileBrowserSmallItemSize", FileBrowserDialog.smallItemSize);
				sharedPrefsEditor.commit();
			}
		});
		switchSmallItemSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FileBrowserDialog.smallItemSize = true;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("fileBrowserSmallItemSize", FileBrowserDialog.smallItemSize);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Only when the new route differs from the live one does it call the track hook, copy the
	 * values into the live route and set the target's three preference keys. For drum track 3 the
	 * keys are midiChDrumTrack_3, midiInCabDrumTrack_3 and midiOutCabDrumTrack_3. The hook runs
	 * before the copy, so it sees the old values. type must be 0 to 2, since routeFor returns null
	 * for other types.
	 */
	public void saveRoute(int type, int track, MidiAddress route) {
		PrefsEditor sharedPrefsEditor = PrefsFactory.forContext(activity2).edit();
		MidiAddress current = routeFor(type, track);
		if (!current.matches(route)) {
			if (type != 0) {
				if (type != 1) {
					if (type == 2) {
						if (track == -1) {
							onSynthTrackSelected(selectedSynthTrack());
							current.copyFrom(route);
							sharedPrefsEditor.setInt("midiChSelSynthTrack", route.key);
							sharedPrefsEditor.setInt("midiInCabSelSynthTrack", route.channel);
							sharedPrefsEditor.setInt("midiOutCabSelSynthTrack", route.group);
						} else {
							// A track at or above the current synth track count still has its
							// route saved, but no selection hook is called for it.
							if (AppLimits.synthTrackCount > track) {
								onSynthTrackSelected(track);
							}
							current.copyFrom(route);
							sharedPrefsEditor.setInt("midiChSynthTrack_" + track, route.key);
							sharedPrefsEditor.setInt("midiInCabSynthTrack_" + track, route.channel);
							sharedPrefsEditor.setInt("midiOutCabSynthTrack_" + track, route.group);
						}
					}
				} else if (track == -1) {
					onDrumTrackSelected(selectedDrumTrack());
					current.copyFrom(route);
					sharedPrefsEditor.setInt("midiChSelDrumTrack", route.key);
					sharedPrefsEditor.setInt("midiInCabSelDrumTrack", route.channel);
					sharedPrefsEditor.setInt("midiOutCabSelDrumTrack", route.group);
				} else {
					if (AppLimits.drumTrackCount > track) {
						onDrumTrackSelected(track);
					}
					current.copyFrom(route);
					sharedPrefsEditor.setInt("midiChDrumTrack_" + track, route.key);
					sharedPrefsEditor.setInt("midiInCabDrumTrack_" + track, route.channel);
					sharedPrefsEditor.setInt("midiOutCabDrumTrack_" + track, route.group);
				}
			} else {
				onGlobalRouteChanged();
				current.copyFrom(route);
				sharedPrefsEditor.setInt("midiChGlobal", route.key);
				sharedPrefsEditor.setInt("midiInCabGlobal", route.channel);
				sharedPrefsEditor.setInt("midiOutCabGlobal", route.group);
			}
		}
		sharedPrefsEditor.commit();
	}

	/**
	 * Each change writes BackupSettings.autoBackupFiles and then commits its preference.
	 */
	public final void bindAutoBackup(View rootView, final SharedPrefs sharedPrefs) {
		CompoundButton autoBackupFiles = (CheckBox) rootView.findViewById(R.id.autoBackupFiles);
		autoBackupFiles.setChecked(BackupSettings.autoBackupFiles);
		autoBackupFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BackupSettings.autoBackupFiles = isChecked;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("autoBackupFiles", isChecked);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Types 0 to 3 each serialize their table under their own key; for any other type the commit
	 * runs with nothing set.
	 */
	public void saveMappings(int mappingType) {
		PrefsEditor sharedPrefsEditor = PrefsFactory.forContext(activity2).edit();
		if (mappingType != 0) {
			if (mappingType != 1) {
				if (mappingType != 2) {
					if (mappingType == 3) {
						sharedPrefsEditor.setString("synthMidiCcMappings", ParamIdTable.synthChannelTable.serialize());
					}
				} else {
					sharedPrefsEditor.setString("drumMidiCcMappings", ParamIdTable.sampleChannelTable.serialize());
				}
			} else {
				sharedPrefsEditor.setString("globalMidiKeyMappings", ParamIdTable.performanceTable.serialize());
			}
		} else {
			sharedPrefsEditor.setString("globalMidiCcMappings", ParamIdTable.globalTable.serialize());
		}
		sharedPrefsEditor.commit();
	}

	/**
	 * Stops any earlier meter timer before starting a new one, so repeated tab setups never leave
	 * two running. Each tick hands the text update to the label with View.post, which runs it on
	 * the UI thread.
	 */
	public final void startMeterRefresh(final TextView initSampleRateLabel) {
		final Resources res = getResources();
		final Runnable refreshUI = new Runnable() {
			@Override
			public void run() {
				initSampleRateLabel.setText(res.getString(R.string.latency_available_stats, Integer.valueOf(ServiceHolder.engine.getLatencyStat())));
			}
		};
		stopMeterTimer();
		final TextView initSampleRateLabelCopy = initSampleRateLabel;
		meterTimer = new RepeatingTimer(1000, 1, new TickListener() {
			public int tickCount = 0;

			@Override
			public void tick() {
				SettingsScreen screen = SettingsScreen.this;
				// stop a few ticks after the settings dialog has been closed
				if (screen.mainDialog == null && ++this.tickCount > 3) {
					// Because of the short-circuit, tickCount only advances while mainDialog is
					// null, so the timer stops on the fourth tick after the dialog is gone; the
					// three ticks before that still post a refresh.
					SettingsScreen.stopMeterTimerFor(screen);
					return;
				}
				initSampleRateLabelCopy.post(refreshUI);
			}
		}, true);
	}

	/**
	 * Recomputes the positions the label builder in setupSampleRateSection uses and maps them to
	 * stored systems. Exclusive gives 2, high performance gives 3 and low latency gives 0;
	 * anything else, including the default entry, gives 1. With all flags set, positions 0, 1, 2
	 * and 3 give 2, 3, 1 and 0.
	 */
	public int spinnerToAudioSystem(int position) {
		boolean hasAaudioMode = AudioTrackThread.highPerformanceMode;
		int exclusiveCount = AudioTrackThread.exclusiveMode ? 1 : 0;
		boolean hasOpenSlMode = AudioTrackThread.lowLatencyMode;
		int openSlIndex = -1;
		int exclusiveIndex = exclusiveCount != 0 ? 0 : -1;
		int defaultIndex;
		int aaudioIndex;
		if (hasAaudioMode) {
			defaultIndex = exclusiveCount + 1;
			aaudioIndex = exclusiveCount;
		} else {
			defaultIndex = exclusiveCount;
			aaudioIndex = -1;
		}
		int afterDefaultIndex = defaultIndex + 1;
		if (hasOpenSlMode) {
			openSlIndex = afterDefaultIndex;
		}
		if (exclusiveCount != 0 && position == exclusiveIndex) {
			return 2;
		}
		if (hasAaudioMode && position == aaudioIndex) {
			return 3;
		}
		if (hasOpenSlMode && position == openSlIndex) {
			return 0;
		}
		return 1;
	}

	/**
	 * Lists the presets by name. Choosing one applies it to the live theme statics and commits all
	 * of its values. skipNextSelect is set just before the initial setSelection, so the selection
	 * event that follows does not rewrite the current design. The reset button selects preset 0.
	 */
	public final void bindDesignSpinner(View rootView, final SharedPrefs sharedPrefs) {
		final Spinner spinnerSwitchDesign = (Spinner) rootView.findViewById(R.id.spinnerSwitchDesign);
		final SoundParams[] designs = ThemePresets.getPresets();
		String[] collectionNames = new String[designs.length];
		for (int i = 0; i < designs.length; i++) {
			collectionNames[i] = designs[i].name;
		}
		ArrayAdapter<String> dataAdapterDesign = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, collectionNames);
		dataAdapterDesign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSwitchDesign.setAdapter(dataAdapterDesign);
		spinnerSwitchDesign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				SettingsScreen screen = SettingsScreen.this;
				if (screen.skipNextSelect) {
					screen.skipNextSelect = false;
					return;
				}
				SoundParams selDesign = designs[position];
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				ButtonDrawables.designId = selDesign.designId;
				sharedPrefsEditor.setInt("designId:5", ButtonDrawables.designId);
				ButtonDrawables.invertedScheme = selDesign.invertedScheme;
				sharedPrefsEditor.setBoolean("invertedScheme:5", ButtonDrawables.invertedScheme);
				// A preset without a background image clears the background and stores the string
				// "NULL" in place of a path.
				String bgImagePath = selDesign.bgImagePath;
				if (bgImagePath != null) {
					BackgroundProvider.setBackgroundPath(bgImagePath);
					sharedPrefsEditor.setString("bgImagePath:5", selDesign.bgImagePath);
				} else {
					BackgroundProvider.clearBackground();
					sharedPrefsEditor.setString("bgImagePath:5", "NULL");
				}
				BackgroundProvider.setBackgroundTint(selDesign.bgFilterColorAdd);
				sharedPrefsEditor.setInt("bgFilterColorAdd:5", selDesign.bgFilterColorAdd);
				// Copies three panel colors, three sets of five button colors and six accent
				// colors, so each preset's arrays must be at least that long.
				for (int i = 0; i < 3; i++) {
					AppTheme.setPanelColor(i, selDesign.panelColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.panelColorKeys[i], selDesign.panelColors[i]);
				}
				for (int i = 0; i < 3; i++) {
					AppTheme.setButtonColors(i, selDesign.buttonBaseColors[i], selDesign.buttonPressedColors[i], selDesign.buttonSelectedColors[i],
							selDesign.buttonTextColors[i], selDesign.buttonBorderColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.buttonBaseColorKeys[i], selDesign.buttonBaseColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.buttonPressedColorKeys[i], selDesign.buttonPressedColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.buttonSelectedColorKeys[i], selDesign.buttonSelectedColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.buttonTextColorKeys[i], selDesign.buttonTextColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.buttonBorderColorKeys[i], selDesign.buttonBorderColors[i]);
				}
				for (int i = 0; i < 6; i++) {
					AppTheme.setAccentColor(i, selDesign.accentColors[i]);
					sharedPrefsEditor.setInt(ThemePresets.accentColorKeys[i], selDesign.accentColors[i]);
				}
				// The preset's foreground alpha goes to both ButtonDrawables.fgAlpha and
				// AbsVerticalSeekBar.maxAlpha.
				int fgAlpha = selDesign.fgAlpha;
				ButtonDrawables.fgAlpha = fgAlpha;
				AbsVerticalSeekBar.maxAlpha = fgAlpha;
				sharedPrefsEditor.setInt("fgAlpha:5", fgAlpha);
				ButtonDrawables.setFilterColorAdd(selDesign.filterColorAdd);
				sharedPrefsEditor.setInt("filterColorAdd:5", selDesign.filterColorAdd);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		skipNextSelect = true;
		int designsIndex = ThemePresets.indexOfPreset(currentDesign);
		if (designsIndex != -1) {
			spinnerSwitchDesign.setSelection(designsIndex);
		}
		rootView.findViewById(R.id.designResetBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinnerSwitchDesign.setSelection(0);
			}
		});
	}

	/**
	 * Called from the note mode listener when the chosen mode lacks the 0x10 bit.
	 */
	public abstract void onNoteDataChanged();

	/**
	 * The seek bar covers AppLimits.minLatency to 300 ms as progress 0 to 300 - minLatency. Only
	 * user drags apply a value, and only when it differs from the current latency. The minus and
	 * plus buttons step by 1 and clamp to that range; reset passes 0. The audio, tempo and MIDI
	 * tabs each call this with their own rootView.
	 */
	public void bindLatencySeekBar(View rootView) {
		int currentLatency = AppLimits.getLatencyMs();
		final TextView labelLatency = (TextView) rootView.findViewById(R.id.labelLatency);
		labelLatency.setText(FormatUtils.formatMs(currentLatency) + "ms");
		final SeekBar seekBarLatency = (SeekBar) rootView.findViewById(R.id.seekBarLatency);
		seekBarLatency.setMax(300 - AppLimits.minLatency);
		seekBarLatency.setProgress(currentLatency - AppLimits.minLatency);
		seekBarLatency.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					int newLatency = AppLimits.minLatency + progress;
					if (newLatency != AppLimits.getLatencyMs()) {
						SettingsScreen.this.setDisplayLatencyComp(newLatency);
						labelLatency.setText(FormatUtils.formatMs(newLatency) + "ms");
					}
				}
			}
		});
		rootView.findViewById(R.id.btnLatencyMinus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newLatency = AppLimits.getLatencyMs() - 1;
				int minLatency = AppLimits.minLatency;
				if (newLatency < minLatency) {
					newLatency = minLatency;
				}
				SettingsScreen.this.setDisplayLatencyComp(newLatency);
				seekBarLatency.setProgress(newLatency - AppLimits.minLatency);
				labelLatency.setText(FormatUtils.formatMs(newLatency) + "ms");
			}
		});
		rootView.findViewById(R.id.btnLatencyPlus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newLatency = AppLimits.getLatencyMs() + 1;
				if (newLatency > 300) {
					newLatency = 300;
				}
				SettingsScreen.this.setDisplayLatencyComp(newLatency);
				seekBarLatency.setProgress(newLatency - AppLimits.minLatency);
				labelLatency.setText(FormatUtils.formatMs(newLatency) + "ms");
			}
		});
		rootView.findViewById(R.id.btnLatencyReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsScreen.this.setDisplayLatencyComp(0);
				seekBarLatency.setProgress(0 - AppLimits.minLatency);
				labelLatency.setText(FormatUtils.formatMs(0) + "ms");
			}
		});
	}

	/**
	 * Both capture methods receive the learn Handler. The route dialog starts both; the mapping
	 * dialog starts one of them, depending on its type.
	 */
	public abstract void startMidiCapture(Handler handler);

	/**
	 * Each setup*Tab method styles its frames and runs its section setup. onTabChanged calls it
	 * once per dialog, the first time its tab is selected.
	 */
	public void setupAudioTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.audioSystemFrame));
		applyFrameBackground(rootView.findViewById(R.id.latencyGroup));
		applyFrameBackground(rootView.findViewById(R.id.sampleRateFrame));
		applyFrameBackground(rootView.findViewById(R.id.bufferSizeFrame));
		applyFrameBackground(rootView.findViewById(R.id.modApplyFrame));
		applyFrameBackground(rootView.findViewById(R.id.audioInfoFrame));
		setupSampleRateSection(rootView, sharedPrefs);
	}

	/**
	 * Applies the smoothing percent to AppLimits before storing it; every caller keeps it within 0
	 * to 100.
	 */
	public void setMidiClockSmoothing(int newValue) {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		AppLimits.setMidiClockSmoothPercent(newValue);
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("midiClockSmthPercent", newValue);
		sharedPrefsEditor.commit();
	}

	/**
	 * The backupLabelCb view is always hidden on this tab.
	 */
	public void setupBackupTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.tabBackupMain));
		rootView.findViewById(R.id.backupLabelCb).setVisibility(View.GONE);
		bindAutoBackup(rootView, sharedPrefs);
	}

	public abstract void startAltCapture(Handler handler);

	/**
	 * Device frames are shown only with MIDI support. The Bluetooth permission frame also requires
	 * Bluetooth, the same condition under which setupMidiSection sets statusPanel.
	 */
	public void setupMidiTab(View rootView, SharedPrefs sharedPrefs) {
		if (MidiSupport.isSupported(activity2)) {
			View midiDevicesFrame = rootView.findViewById(R.id.midiDevicesFrame);
			midiDevicesFrame.setVisibility(View.VISIBLE);
			applyFrameBackground(midiDevicesFrame);
			View midiDeviceOptionsFrame = rootView.findViewById(R.id.midiDeviceOptionsFrame);
			midiDeviceOptionsFrame.setVisibility(View.VISIBLE);
			applyFrameBackground(midiDeviceOptionsFrame);
		}
		if (MidiSupport.isSupported(activity2) && BluetoothUtils.isBluetoothAvailable(activity2)) {
			View permissionFrame = rootView.findViewById(R.id.permissionFrameBluetooth);
			permissionFrame.setVisibility(View.VISIBLE);
			applyFrameBackground(permissionFrame);
		}
		applyFrameBackground(rootView.findViewById(R.id.midiModeFrame));
		applyFrameBackground(rootView.findViewById(R.id.midiClockFrame));
		applyFrameBackground(rootView.findViewById(R.id.midiClockSmoothingFrame));
		applyFrameBackground(rootView.findViewById(R.id.midiLatencyFrame));
		applyFrameBackground(rootView.findViewById(R.id.midiLatencyCompFrame));
		applyFrameBackground(rootView.findViewById(R.id.midiTransposeFrame));
		applyFrameBackground(rootView.findViewById(R.id.velocityFrameSmp));
		applyFrameBackground(rootView.findViewById(R.id.velocityFrameSyn));
		applyFrameBackground(rootView.findViewById(R.id.midiCabDefaultFrame));
		applyFrameBackground(rootView.findViewById(R.id.midiGlobalMappingFrame));
		if (Edition.hasSampler()) {
			View drumMappingFrame = rootView.findViewById(R.id.midiDrumMappingFrame);
			drumMappingFrame.setVisibility(View.VISIBLE);
			applyFrameBackground(drumMappingFrame);
		}
		if (Edition.hasSynth()) {
			View synthMappingFrame = rootView.findViewById(R.id.midiSynthMappingFrame);
			synthMappingFrame.setVisibility(View.VISIBLE);
			applyFrameBackground(synthMappingFrame);
		}
		setupMidiSection(rootView, sharedPrefs);
	}

	public abstract void onSynthTrackRefresh(SharedPrefs sharedPrefs, Callback callback);

	public void setupTrackCountTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.trackCountFrame));
		applyFrameBackground(rootView.findViewById(R.id.sampleOverlapFrame));
		applyFrameBackground(rootView.findViewById(R.id.sampleVelocityFrame));
		setupTrackCountSection(rootView, sharedPrefs);
	}

	/**
	 * highPerformanceMode picks both the API name and the preference flag. The flag is set right
	 * after show, whatever the answer, so the dialog appears once per flag. Yes reopens the
	 * settings on the audio tab; showMainDialogAt does nothing if settings are already open.
	 * shouldShowSupportDialog decides when this is called.
	 */
	public void showSupportDialog() {
		final Resources res = getResources();
		boolean hasAaudioMode = AudioTrackThread.highPerformanceMode;
		String apiName = res.getString(hasAaudioMode ? R.string.audio_api_value_aaudio : R.string.audio_api_value_ax_trk);
		String pref = hasAaudioMode ? "aaudioSupportShown" : "openSlSupportShown";
		new DialogBuilder(activity2)
				.setTitle(res.getString(R.string.audio_api_support_override_title, apiName))
				.setMessage(res.getString(R.string.audio_api_support_override_note, apiName))
				.setPositiveButton(res.getString(R.string.support_audio_api_override_yes_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						SettingsScreen.this.showMainDialogAt(res.getString(R.string.tab_audio));
					}
				})
				.setNegativeButton(res.getString(R.string.cancel_btn), DialogListeners.cancelListener)
				.setCancelable(false)
				.show();
		PrefsEditor sharedPrefsEditor = PrefsFactory.forContext(activity2).edit();
		sharedPrefsEditor.setBoolean(pref, true);
		sharedPrefsEditor.commit();
	}

	/**
	 * The BPM section is set up before the link toggles, which also wire this tab's latency
	 * controls.
	 */
	public void setupTempoTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.bpmFrame));
		applyFrameBackground(rootView.findViewById(R.id.linkFrame));
		setupBpmSection(rootView, sharedPrefs);
		bindLinkToggles(rootView, sharedPrefs);
	}

	/**
	 * The builder gives both buttons the shared cancel listener; they are replaced after show,
	 * because the Button objects exist only once the dialog is shown, and a listener set directly
	 * on them keeps the dialog open on click. Tapping a row opens the slot dialog for that row's
	 * slot id.
	 */
	public void showMappingListDialog(final int mappingType) {
		if (mappingListDialog != null) {
			return;
		}
		Resources res = getResources();
		final SlotTable table = mappingForMode(mappingType);
		final ListView listView = new ListView(activity2);
		listView.setItemsCanFocus(false);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0);
		listView.setScrollbarFadingEnabled(false);
		populateMappingList(listView, mappingType);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int slotId = table.getOrder()[position];
				SettingsScreen.this.showSlotDialog(slotId, mappingType, listView);
			}
		});
		AlertDialog.Builder listDialogBuilder = new DialogBuilder(activity2).setTitle(res.getString(titleResForMode(mappingType))).setView(listView);
		AlertDialog listDialog = listDialogBuilder.setNegativeButton(res.getString(R.string.reset_all_btn), DialogListeners.cancelListener)
				.setPositiveButton(res.getString(R.string.save_btn), DialogListeners.cancelListener)
				.create();
		listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SettingsScreen.this.mappingListDialog = null;
			}
		});
		mappingListDialog = listDialog;
		listDialog.show();
		listDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveSettingsClickListener(this, res, mappingType, listView));
		listDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ResetSettingsClickListener(this, res, mappingType, table, listView));
	}

	public void setupSynthTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.synthTracksFrame));
		applyFrameBackground(rootView.findViewById(R.id.synthVelocityFrame));
		setupSynthSection(rootView, sharedPrefs);
	}

	/**
	 * Called by the MIDI settings button on the MIDI tab.
	 */
	public abstract void onSettingsAction();

	public void setupDiagnosticsTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.diagnosticsFrame));
		setupDiagnostics(rootView, sharedPrefs);
	}

	/**
	 * Opening without a tag lets the dialog restore, and keep recording, the last tab the user
	 * chose.
	 */
	public void showMainDialog() {
		showMainDialogAt(null);
	}

	/**
	 * The tonal grid frame is hidden for editions that hide sequencer extras, but its toggles are
	 * still bound.
	 */
	public void setupMainTab(View rootView, SharedPrefs sharedPrefs) {
		applyFrameBackground(rootView.findViewById(R.id.portraitFrame));
		applyFrameBackground(rootView.findViewById(R.id.designFrame));
		applyFrameBackground(rootView.findViewById(R.id.quickNavFrame));
		applyFrameBackground(rootView.findViewById(R.id.browserFrame));
		applyFrameBackground(rootView.findViewById(R.id.faderFrame));
		if (Edition.hidesSequencerExtras()) {
			rootView.findViewById(R.id.tonalGridFrame).setVisibility(View.GONE);
		} else {
			applyFrameBackground(rootView.findViewById(R.id.tonalGridFrame));
		}
		applyFrameBackground(rootView.findViewById(R.id.followFrame));
		setupPortraitSpinner(rootView, sharedPrefs);
		bindDesignSpinner(rootView, sharedPrefs);
		bindQuickNavBar(rootView, sharedPrefs);
		bindBrowserSizeRadios(rootView, sharedPrefs);
		bindFaderToggles(rootView, sharedPrefs);
		bindTonalGridToggles(rootView, sharedPrefs);
		bindFollowToggles(rootView, sharedPrefs);
	}

	/**
	 * Returns at once when the dialog is already open. The design and the stored view position are
	 * captured here so the dismiss listener can tell whether a relaunch is needed. Tabs are filled
	 * only when first selected, so a tab that is never visited never builds its spinners or
	 * listeners.
	 */
	public void showMainDialogAt(final String initialTab) {
		if (mainDialog != null) {
			return;
		}
		currentDesign = ThemePresets.currentPreset();
		Resources res = getResources();
		final String tabBackup = res.getString(R.string.tab_backup);
		final String tabMain = res.getString(R.string.tab_main);
		final String tabAudio = res.getString(R.string.tab_audio);
		final String tabSequencer = res.getString(R.string.tab_sequencer);
		final String tabSynth = res.getString(R.string.tab_synth);
		final String tabTempo = res.getString(R.string.tab_tempo);
		final String tabMidi = res.getString(R.string.tab_midi);
		final String tabDiagnostics = res.getString(R.string.tab_diagnostics);
		View dialogView = LayoutInflater.from(activity2).inflate(R.layout.settings_dialog, null);
		final View backupView = dialogView.findViewById(R.id.tabBackup);
		final View mainView = dialogView.findViewById(R.id.tabMain);
		final View audioView = dialogView.findViewById(R.id.tabAudio);
		final View sequencerView = dialogView.findViewById(R.id.tabSequencer);
		final View synthView = dialogView.findViewById(R.id.tabSynth);
		final View tempoView = dialogView.findViewById(R.id.tabTempo);
		final View midiView = dialogView.findViewById(R.id.tabMidi);
		final View diagnosticsView = dialogView.findViewById(R.id.tabDiagnostics);
		final SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		// Uses the same default rule as setupPortraitSpinner, so an unset preference compares
		// equal on dismiss.
		final int initialViewPos = sharedPrefs.getInt("portraitMainViewPos", Edition.usesTabletLayout() ? TabletLayout.defaultViewPos() : PhoneLayout.defaultViewPos());
		final CustomTabHost tabHost = (CustomTabHost) dialogView.findViewById(android.R.id.tabhost);
		CustomTabHost.OnTabChangedAdapter tabChangedAdapter = new CustomTabHost.OnTabChangedAdapter() {
			public boolean firstChangeSeen = false;
			// Belongs to this dialog instance, so each new dialog sets its tabs up again on first
			// view.
			public Set<String> initializedTabs = new HashSet<>();

			@Override
			public void onTabChanged(String tag) {
				// the first change comes from building the tabs and is not remembered
				if (this.firstChangeSeen) {
					// Tab changes are recorded only when no explicit tab was requested, so an
					// opening forced to the audio tab leaves the remembered tab alone.
					if (initialTab == null) {
						SettingsScreen.lastTabTag = tag;
					}
				} else {
					this.firstChangeSeen = true;
				}
				// A revisited audio, tempo or MIDI tab reloads its latency readout, since the same
				// latency can be changed on another of those tabs.
				if (this.initializedTabs.contains(tag)) {
					if (tabAudio.equals(tag)) {
						SettingsScreen.this.refreshAudioLatency(audioView);
						return;
					}
					if (tabTempo.equals(tag)) {
						SettingsScreen.this.refreshTempoLatency(tempoView);
						return;
					}
					if (tabMidi.equals(tag)) {
						SettingsScreen.this.refreshMidiLatency(midiView);
						return;
					}
				} else {
					this.initializedTabs.add(tag);
					if (tabBackup.equals(tag)) {
						SettingsScreen.this.setupBackupTab(backupView, sharedPrefs);
						return;
					}
					if (tabMain.equals(tag)) {
						SettingsScreen.this.setupMainTab(mainView, sharedPrefs);
						return;
					}
					if (tabAudio.equals(tag)) {
						SettingsScreen.this.setupAudioTab(audioView, sharedPrefs);
						return;
					}
					if (tabSequencer.equals(tag)) {
						SettingsScreen.this.setupTrackCountTab(sequencerView, sharedPrefs);
						return;
					}
					if (tabSynth.equals(tag)) {
						SettingsScreen.this.setupSynthTab(synthView, sharedPrefs);
						return;
					}
					if (tabTempo.equals(tag)) {
						SettingsScreen.this.setupTempoTab(tempoView, sharedPrefs);
						return;
					}
					if (tabMidi.equals(tag)) {
						SettingsScreen.this.setupMidiTab(midiView, sharedPrefs);
						return;
					}
					if (tabDiagnostics.equals(tag)) {
						SettingsScreen.this.setupDiagnosticsTab(diagnosticsView, sharedPrefs);
					}
				}
			}
		};
		tabHost.setOnTabChangedAdapter(tabChangedAdapter);
		Dialog dialog = new DialogBuilder(activity2).setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Tabs are cleared and added again on every show. hideTab indices 3 and 4 are the
				// sequencer and synth tabs in this add order, so they must change if the order
				// does.
				tabHost.clearTabs();
				tabHost.addTab(R.id.tabBackup, tabBackup, tabBackup);
				tabHost.addTab(R.id.tabMain, tabMain, tabMain);
				tabHost.addTab(R.id.tabAudio, tabAudio, tabAudio);
				tabHost.addTab(R.id.tabSequencer, tabSequencer, tabSequencer);
				tabHost.addTab(R.id.tabSynth, tabSynth, tabSynth);
				tabHost.addTab(R.id.tabTempo, tabTempo, tabTempo);
				tabHost.addTab(R.id.tabMidi, tabMidi, tabMidi);
				tabHost.addTab(R.id.tabDiagnostics, tabDiagnostics, tabDiagnostics);
				if (!Edition.hasSampler()) {
					tabHost.hideTab(3);
				}
				if (!Edition.hasSynth()) {
					tabHost.hideTab(4);
				}
				if (initialTab != null) {
					tabHost.setCurrentTabHostTabByTag(initialTab);
					return;
				}
				String lastTag = SettingsScreen.lastTabTag;
				if (lastTag == null) {
					tabHost.setCurrentTabHostTab(0);
					return;
				}
				tabHost.setCurrentTabHostTabByTag(lastTag);
			}
		}).setView(dialogView).create();
		mainDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				AblLinkManager.setPeerCountListener(null);
				// If the design, the view position and the pending page changes are all unchanged,
				// only a restart check runs. Otherwise the layout is relaunched unless relaunching
				// is disabled, pending page changes are applied, and the host is notified.
				if (ThemePresets.currentPreset().equals(SettingsScreen.this.currentDesign) && sharedPrefs.getInt("portraitMainViewPos", initialViewPos) == initialViewPos && !PageSwitcherBase.hasPendingChanges()) {
					SettingsScreen.this.checkRestartRequired();
				} else {
					if (!AppTheme.relaunchDisabled) {
						boolean isTablet = Edition.usesTabletLayout();
						DialogScreenController controller = SettingsScreen.this;
						if (isTablet) {
							TabletLayout.relaunch(controller.activity2);
						} else {
							PhoneLayout.relaunch(controller.activity2);
						}
					}
					if (PageSwitcherBase.hasPendingChanges()) {
						PageSwitcherBase.applyPendingChanges();
					}
					SettingsScreen screen = SettingsScreen.this;
					screen.notifyHostSettingChanged(screen.designChanged());
				}
				// The permission helper exists only for SDK 31 and later, matching
				// onActivityResult and onFlagChanged.
				if (Build.VERSION.SDK_INT >= 31) {
					DialogFlow helper = SettingsScreen.this.permissionHelper;
					if (helper != null) {
						helper.dispose();
						SettingsScreen.this.permissionHelper = null;
					}
				}
				// Clearing mainDialog last lets the layout and meter timers count down and stop,
				// and allows the dialog to be opened again.
				SettingsScreen screen = SettingsScreen.this;
				screen.statusPanel = null;
				screen.mainDialog = null;
			}
		});
		dialog.show();
	}

	/**
	 * Rebuilds the device rows at once and keeps them current with the layout timer. Each mode
	 * spinner stores its byte, through spinnerToMidiMode, into an AppLimits static and a
	 * preference. Buttons open the global route dialog, the route lists for types 1 and 2, and the
	 * mapping lists for types 0 to 3.
	 */
	public final void setupMidiSection(final View rootView, final SharedPrefs sharedPrefs) {
		final Resources res = getResources();
		LinearLayout midiRowsLayout = (LinearLayout) rootView.findViewById(R.id.midiRowsLayout);
		// -1 forces rebuildTrackRows to inflate rows into this view instead of reusing children of
		// an earlier one.
		lastRowCount = -1;
		rebuildTrackRows(midiRowsLayout);
		startLayoutTimer(midiRowsLayout);
		if (MidiSupport.isSupported(activity2)) {
			CheckBox allowAutoConnectMidiDevices = (CheckBox) rootView.findViewById(R.id.allowAutoConnectMidiDevices);
			allowAutoConnectMidiDevices.setText(res.getString(R.string.allow_auto_connect_midi_devices, String.valueOf(10)));
			allowAutoConnectMidiDevices.setChecked(FeatureFlags.allowAutoConnectMidiDevices);
			allowAutoConnectMidiDevices.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = FeatureFlags.allowAutoConnectMidiDevices = ((CompoundButton) v).isChecked();
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("allowAutoConnectMidiDevices", checked);
					sharedPrefsEditor.commit();
				}
			});
			CheckBox allowVirtualMidiDevices = (CheckBox) rootView.findViewById(R.id.allowVirtualMidiDevices);
			allowVirtualMidiDevices.setChecked(FeatureFlags.allowVirtualMidiDevices);
			allowVirtualMidiDevices.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = FeatureFlags.allowVirtualMidiDevices = ((CompoundButton) v).isChecked();
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("allowVirtualMidiDevices", checked);
					sharedPrefsEditor.commit();
				}
			});
		}
		if (MidiSupport.isSupported(activity2) && BluetoothUtils.isBluetoothAvailable(activity2)) {
			statusPanel = rootView.findViewById(R.id.permissionFrameBluetooth);
			((Button) rootView.findViewById(R.id.btRescan)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When AgeSignalsHelper.isNotUnder13 is true, a DialogFlow is created on first
					// use and reused; its onConfirmed result drives setRecordingIndicator.
					// Otherwise the install prompt is shown.
					boolean allowed = AgeSignalsHelper.isNotUnder13();
					SettingsScreen screen = SettingsScreen.this;
					if (allowed) {
						if (screen.permissionHelper == null) {
							screen.permissionHelper = new DialogFlow(screen.activity2) {
								@Override
								public void onConfirmed(boolean active) {
									SettingsScreen.this.setRecordingIndicator(active);
								}
							};
						}
						SettingsScreen.this.permissionHelper.showPrompt(true);
						return;
					}
					screen.showInstallPrompt(R.string.get_older_version_bluetooth_note);
				}
			});
		}
		rootView.findViewById(R.id.refreshMidiBtn).setOnClickListener(new RefreshClickListener(this, rootView, sharedPrefs));
		rootView.findViewById(R.id.settingMidiBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsScreen.this.onSettingsAction();
			}
		});
		byte currentNoteMode = AppLimits.midiNoteData;
		String[] noteModeLabels = midiModeLabels(true);
		Spinner spinnerMidiModeNote = (Spinner) rootView.findViewById(R.id.spinnerMidiModeNote);
		ArrayAdapter<String> dataAdapterNote = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, noteModeLabels);
		dataAdapterNote.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMidiModeNote.setAdapter(dataAdapterNote);
		spinnerMidiModeNote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// onNoteDataChanged runs only when the new mode lacks the 0x10 bit, that is for
				// none (0) and all (1), and it runs before the static is updated.
				byte midiMode = SettingsScreen.this.spinnerToMidiMode(position);
				if ((midiMode & 0x10) != 16) {
					SettingsScreen.this.onNoteDataChanged();
				}
				AppLimits.midiNoteData = midiMode;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiNoteData", midiMode);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		spinnerMidiModeNote.setSelection(midiModeToSpinnerPos(currentNoteMode));
		byte currentCtrlMode = AppLimits.midiCtrlData;
		String[] ctrlModeLabels = midiModeLabels(true);
		Spinner spinnerMidiModeCtrl = (Spinner) rootView.findViewById(R.id.spinnerMidiModeCtrl);
		ArrayAdapter<String> dataAdapterCtrl = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, ctrlModeLabels);
		dataAdapterCtrl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMidiModeCtrl.setAdapter(dataAdapterCtrl);
		spinnerMidiModeCtrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				byte midiMode = AppLimits.midiCtrlData = SettingsScreen.this.spinnerToMidiMode(position);
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiCtrlData", midiMode);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		spinnerMidiModeCtrl.setSelection(midiModeToSpinnerPos(currentCtrlMode));
		// The program change spinner is shown and bound only for editions with pattern or kit
		// program change.
		if (Edition.hasPatternProgramChange() || Edition.hasKitProgramChange()) {
			rootView.findViewById(R.id.midiPrgChangeFrame).setVisibility(View.VISIBLE);
			byte currentPrgChangeMode = AppLimits.midiProgramChangeData;
			String[] prgChangeModeLabels = midiModeLabels(true);
			Spinner spinnerMidiModePrgChange = (Spinner) rootView.findViewById(R.id.spinnerMidiModePrgChange);
			ArrayAdapter<String> dataAdapterPrgChange = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, prgChangeModeLabels);
			dataAdapterPrgChange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerMidiModePrgChange.setAdapter(dataAdapterPrgChange);
			spinnerMidiModePrgChange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					byte midiMode = AppLimits.midiProgramChangeData = SettingsScreen.this.spinnerToMidiMode(position);
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setInt("midiPrgChangeData", midiMode);
					sharedPrefsEditor.commit();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			spinnerMidiModePrgChange.setSelection(midiModeToSpinnerPos(currentPrgChangeMode));
		}
		byte currentClockMode = AppLimits.midiClockData;
		String[] clockModeLabels = midiModeLabels(false);
		Spinner spinnerMidiModeClock = (Spinner) rootView.findViewById(R.id.spinnerMidiModeClock);
		ArrayAdapter<String> dataAdapterClock = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, clockModeLabels);
		dataAdapterClock.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMidiModeClock.setAdapter(dataAdapterClock);
		spinnerMidiModeClock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// A clock change calls onClockDataChanged and then onSyncChanged, after the static
				// is updated and before the commit.
				byte midiMode = AppLimits.midiClockData = SettingsScreen.this.spinnerToMidiMode(position);
				SettingsScreen.this.onClockDataChanged();
				SettingsScreen.this.onSyncChanged();
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiClockData", midiMode);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		spinnerMidiModeClock.setSelection(midiModeToSpinnerPos(currentClockMode));
		byte currentPlayStopMode = AppLimits.midiStartStopContData;
		String[] playStopModeLabels = midiModeLabels(false);
		Spinner spinnerMidiModePlayStop = (Spinner) rootView.findViewById(R.id.spinnerMidiModePlayStop);
		ArrayAdapter<String> dataAdapterPlayStop = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, playStopModeLabels);
		dataAdapterPlayStop.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMidiModePlayStop.setAdapter(dataAdapterPlayStop);
		spinnerMidiModePlayStop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				byte midiMode = AppLimits.midiStartStopContData = SettingsScreen.this.spinnerToMidiMode(position);
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiStartStopContData", midiMode);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		spinnerMidiModePlayStop.setSelection(midiModeToSpinnerPos(currentPlayStopMode));
		// Smoothing runs from 0 to 100. The buttons step by 1 and clamp, reset sets 50, and drags
		// apply only when the value differs.
		int currentClockSmoothing = AppLimits.midiClockSmoothPercent;
		final TextView labelClockSmoothing = (TextView) rootView.findViewById(R.id.labelClockSmoothing);
		labelClockSmoothing.setText(AppLimits.formatClockSmoothing(currentClockSmoothing));
		final SeekBar seekBarClockSmoothing = (SeekBar) rootView.findViewById(R.id.seekBarClockSmoothing);
		seekBarClockSmoothing.setMax(100);
		seekBarClockSmoothing.setProgress(currentClockSmoothing);
		seekBarClockSmoothing.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && progress != AppLimits.midiClockSmoothPercent) {
					SettingsScreen.this.setMidiClockSmoothing(progress);
					labelClockSmoothing.setText(AppLimits.formatClockSmoothing(progress));
				}
			}
		});
		rootView.findViewById(R.id.btnClockSmoothingMinus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = AppLimits.midiClockSmoothPercent - 1;
				if (newValue < 0) {
					newValue = 0;
				}
				SettingsScreen.this.setMidiClockSmoothing(newValue);
				seekBarClockSmoothing.setProgress(newValue);
				labelClockSmoothing.setText(AppLimits.formatClockSmoothing(newValue));
			}
		});
		rootView.findViewById(R.id.btnClockSmoothingPlus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = AppLimits.midiClockSmoothPercent + 1;
				if (newValue > 100) {
					newValue = 100;
				}
				SettingsScreen.this.setMidiClockSmoothing(newValue);
				seekBarClockSmoothing.setProgress(newValue);
				labelClockSmoothing.setText(AppLimits.formatClockSmoothing(newValue));
			}
		});
		rootView.findViewById(R.id.btnClockSmoothingReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsScreen.this.setMidiClockSmoothing(50);
				seekBarClockSmoothing.setProgress(50);
				labelClockSmoothing.setText(AppLimits.formatClockSmoothing(50));
			}
		});
		bindLatencySeekBar(rootView);
		CheckBox midiLatencyComp = (CheckBox) rootView.findViewById(R.id.midiLatencyComp);
		midiLatencyComp.setChecked(AppLimits.midiLatencyComp);
		midiLatencyComp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = AppLimits.midiLatencyComp = ((CompoundButton) v).isChecked();
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("midiLatencyComp", checked);
				sharedPrefsEditor.commit();
			}
		});
		if (Edition.hasSampler()) {
			rootView.findViewById(R.id.velocityFrameSmp).setVisibility(View.VISIBLE);
			CheckBox processSmpVelocity = (CheckBox) rootView.findViewById(R.id.midiSmpVelocity);
			processSmpVelocity.setChecked(AppLimits.processSampleMidiInVelocity);
			processSmpVelocity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = AppLimits.processSampleMidiInVelocity = ((CompoundButton) v).isChecked();
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("processSmpMidiInVelocity", checked);
					sharedPrefsEditor.commit();
				}
			});
		}
		if (Edition.hasSynth()) {
			rootView.findViewById(R.id.velocityFrameSyn).setVisibility(View.VISIBLE);
			CheckBox processSynVelocity = (CheckBox) rootView.findViewById(R.id.midiSynVelocity);
			processSynVelocity.setChecked(AppLimits.processSynthMidiInVelocity);
			processSynVelocity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = AppLimits.processSynthMidiInVelocity = ((CompoundButton) v).isChecked();
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("processSynMidiInVelocity", checked);
					sharedPrefsEditor.commit();
				}
			});
		}
		// The buttons keep transpose within -6 to 6 and reset sets 0; each change is stored
		// immediately.
		final TextView labelMidiTrnspValue = (TextView) rootView.findViewById(R.id.labelMidiTrnspValue);
		labelMidiTrnspValue.setText(res.getString(R.string.note_transpose_value_x, FormatUtils.formatMs(AppLimits.midiNoteTranspose)));
		rootView.findViewById(R.id.midiTrnspMinusBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = AppLimits.midiNoteTranspose - 1;
				if (newValue < -6) {
					newValue = -6;
				}
				AppLimits.midiNoteTranspose = newValue;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiNoteTranspose", newValue);
				sharedPrefsEditor.commit();
				labelMidiTrnspValue.setText(res.getString(R.string.note_transpose_value_x, FormatUtils.formatMs(newValue)));
			}
		});
		rootView.findViewById(R.id.midiTrnspPlusBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = AppLimits.midiNoteTranspose + 1;
				if (newValue > 6) {
					newValue = 6;
				}
				AppLimits.midiNoteTranspose = newValue;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiNoteTranspose", newValue);
				sharedPrefsEditor.commit();
				labelMidiTrnspValue.setText(res.getString(R.string.note_transpose_value_x, FormatUtils.formatMs(newValue)));
			}
		});
		rootView.findViewById(R.id.midiTrnspResetBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLimits.midiNoteTranspose = 0;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiNoteTranspose", 0);
				sharedPrefsEditor.commit();
				labelMidiTrnspValue.setText(res.getString(R.string.note_transpose_value_x, FormatUtils.formatMs(0)));
			}
		});
		// The default input and output cable spinners use the defaults lists and store the cable,
		// not the position, through spinnerToDefaultInCab and spinnerToDefaultOutCab; position 3
		// of the input list stores cable 1.
		final Spinner spinnerInCabDefault = (Spinner) rootView.findViewById(R.id.spinnerInCabDefault);
		ArrayAdapter<String> dataAdapterInCabDefault = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, inCabDefaultLabelsList());
		dataAdapterInCabDefault.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerInCabDefault.setAdapter(dataAdapterInCabDefault);
		spinnerInCabDefault.setSelection(defaultInCabToSpinner(MidiAddress.midiInCabDefault));
		spinnerInCabDefault.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				MidiAddress.midiInCabDefault = SettingsScreen.this.spinnerToDefaultInCab(spinnerInCabDefault.getSelectedItemPosition());
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiInCabDefault", MidiAddress.midiInCabDefault);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		final Spinner spinnerOutCabDefault = (Spinner) rootView.findViewById(R.id.spinnerOutCabDefault);
		ArrayAdapter<String> dataAdapterOutCabDefault = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, outCabDefaultLabelsList());
		dataAdapterOutCabDefault.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerOutCabDefault.setAdapter(dataAdapterOutCabDefault);
		spinnerOutCabDefault.setSelection(defaultOutCabToSpinner(MidiAddress.midiOutCabDefault));
		spinnerOutCabDefault.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				MidiAddress.midiOutCabDefault = SettingsScreen.this.spinnerToDefaultOutCab(spinnerOutCabDefault.getSelectedItemPosition());
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setInt("midiOutCabDefault", MidiAddress.midiOutCabDefault);
				sharedPrefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Type 0 routes ignore track, so -1 only fills the parameter; null means there is no route
		// list to refresh.
		rootView.findViewById(R.id.midiGlobalRouteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsScreen.this.showRouteDialog(0, -1, null);
			}
		});
		rootView.findViewById(R.id.mappingGlobalBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsScreen.this.showMappingListDialog(0);
			}
		});
		rootView.findViewById(R.id.mappingGlobalKeysBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsScreen.this.showMappingListDialog(1);
			}
		});
		// The synth buttons open the route list with type 2 and the mapping list with type 3; the
		// drum buttons use types 1 and 2.
		if (Edition.hasSynth()) {
			rootView.findViewById(R.id.midiSynthListBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsScreen.this.showCcMappingDialog(2);
				}
			});
			rootView.findViewById(R.id.mappingSynthBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsScreen.this.showMappingListDialog(3);
				}
			});
		}
		if (Edition.hasSampler()) {
			rootView.findViewById(R.id.midiDrumListBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsScreen.this.showCcMappingDialog(1);
				}
			});
			rootView.findViewById(R.id.mappingDrumBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingsScreen.this.showMappingListDialog(2);
				}
			});
		}
	}

	/**
	 * current is the live route; edited is a separate MidiAddress that the spinners fill, and OK
	 * stays disabled until it differs from current. The OK listener is replaced after show so that
	 * it saves through saveRoute and refreshes the originating route list before closing.
	 */
	public void showRouteDialog(final int type, final int track, final ListView listView) {
		if (midiEditDialog != null) {
			return;
		}
		Resources res = getResources();
		final MidiAddress current = routeFor(type, track);
		final MidiAddress edited = new MidiAddress();
		View layout = LayoutInflater.from(activity2).inflate(R.layout.midi_route_dialog, null);
		String targetLabel = routeTargetLabel(type, track, res);
		final TextView headerView = (TextView) layout.findViewById(R.id.learnLabel);
		headerView.setText(res.getString(R.string.route_header_x, targetLabel));
		final TextView learnInfoView = (TextView) layout.findViewById(R.id.learnMessageLabel);
		learnInfoView.setText(res.getString(R.string.route_learn_info));
		final View resetButton = layout.findViewById(R.id.resetBtn);
		final View learnButton = layout.findViewById(R.id.learnBtn);
		final Spinner channelSpinner = (Spinner) layout.findViewById(R.id.spinnerChannel);
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, channelLabels());
		channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		channelSpinner.setAdapter(channelAdapter);
		channelSpinner.setSelection(channelToSpinnerPos(current.key));
		final Spinner inCabSpinner = (Spinner) layout.findViewById(R.id.spinnerInCab);
		ArrayAdapter<String> inCabAdapter = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, inCabLabelsList());
		inCabAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inCabSpinner.setAdapter(inCabAdapter);
		inCabSpinner.setSelection(inCabToSpinnerPosition(current.channel));
		final Spinner outCabSpinner = (Spinner) layout.findViewById(R.id.spinnerOutCab);
		ArrayAdapter<String> outCabAdapter = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, outCabLabelsList());
		outCabAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outCabSpinner.setAdapter(outCabAdapter);
		outCabSpinner.setSelection(outCabToSpinnerPosition(current.group));
		// Reset selects no channel (-2) and the default (-3) for both cables.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				channelSpinner.setSelection(SettingsScreen.this.channelToSpinnerPos(-2));
				inCabSpinner.setSelection(SettingsScreen.this.inCabToSpinnerPosition(-3));
				outCabSpinner.setSelection(SettingsScreen.this.outCabToSpinnerPosition(-3));
			}
		});
		AlertDialog.Builder builder = new DialogBuilder(activity2).setTitle(res.getString(R.string.route_title_x, targetLabel)).setView(layout);
		final AlertDialog routeDialog = builder.setNegativeButton(res.getString(R.string.cancel_btn), DialogListeners.cancelListener)
				.setPositiveButton(res.getString(R.string.ok_btn), DialogListeners.cancelListener)
				.create();
		// Dismiss runs for both cancel and OK, so onRouteDialogClosed and the field reset happen
		// once per dialog.
		routeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SettingsScreen.this.onRouteDialogClosed();
				SettingsScreen.this.midiEditDialog = null;
			}
		});
		midiEditDialog = routeDialog;
		routeDialog.show();
		final Button okButton = routeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The saved route is read from the spinners at click time, so it also reflects the
				// latest learn result.
				edited.key = SettingsScreen.this.spinnerToChannelPos(channelSpinner.getSelectedItemPosition());
				edited.channel = SettingsScreen.this.spinnerToInCab(inCabSpinner.getSelectedItemPosition());
				edited.group = SettingsScreen.this.spinnerToOutCab(outCabSpinner.getSelectedItemPosition());
				SettingsScreen.this.saveRoute(type, track, edited);
				if (listView != null) {
					SettingsScreen.this.populateRouteList(listView, type);
				}
				routeDialog.cancel();
			}
		});
		// Starts disabled; the spinner listeners below enable it once the edit differs from the
		// current route.
		okButton.setEnabled(false);
		channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				edited.key = SettingsScreen.this.spinnerToChannelPos(channelSpinner.getSelectedItemPosition());
				boolean unchanged = edited.matches(current);
				boolean enableOutCab = true;
				okButton.setEnabled(!unchanged);
				// "any channel" routes have no output cable
				if (edited.key == -1) {
					// Forcing none keeps edited.group at -2 for any-channel routes, and the
					// spinner is disabled so it cannot be changed back.
					outCabSpinner.setSelection(SettingsScreen.this.outCabToSpinnerPosition(-2));
					enableOutCab = false;
				}
				outCabSpinner.setEnabled(enableOutCab);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		inCabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				edited.channel = SettingsScreen.this.spinnerToInCab(inCabSpinner.getSelectedItemPosition());
				okButton.setEnabled(!edited.matches(current));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		outCabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				edited.group = SettingsScreen.this.spinnerToOutCab(outCabSpinner.getSelectedItemPosition());
				okButton.setEnabled(!edited.matches(current));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// The holder gives the static RouteLearnHandler the views and both addresses it needs to
		// restore the dialog after a capture.
		RouteLearnHolder holder = new RouteLearnHolder();
		holder.original = current;
		holder.edited = edited;
		holder.headerView = headerView;
		holder.learnInfoView = learnInfoView;
		holder.channelSpinner = channelSpinner;
		holder.inCabSpinner = inCabSpinner;
		holder.outCabSpinner = outCabSpinner;
		holder.resetButton = resetButton;
		holder.learnButton = learnButton;
		holder.okButton = okButton;
		final Handler handler = new RouteLearnHandler(this, holder);
		learnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every control, including OK, is disabled while learning; RouteLearnHandler
				// re-enables them when a message arrives.
				SettingsScreen.this.startAltCapture(handler);
				SettingsScreen.this.startMidiCapture(handler);
				headerView.setVisibility(View.GONE);
				learnInfoView.setVisibility(View.VISIBLE);
				channelSpinner.setEnabled(false);
				inCabSpinner.setEnabled(false);
				outCabSpinner.setEnabled(false);
				resetButton.setEnabled(false);
				learnButton.setEnabled(false);
				okButton.setEnabled(false);
			}
		});
	}

	/**
	 * Same lifecycle as startMeterRefresh: any earlier layout timer is stopped first, each tick
	 * posts rebuildTrackRows to the rows layout, and the timer stops itself on the fourth tick
	 * after mainDialog is cleared.
	 */
	public final void startLayoutTimer(final LinearLayout rowsLayout) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SettingsScreen.this.rebuildTrackRows(rowsLayout);
			}
		};
		stopLayoutTimer();
		final LinearLayout rowsLayoutCopy = rowsLayout;
		layoutTimer = new RepeatingTimer(1000, 1, new TickListener() {
			public int tickCount = 0;

			@Override
			public void tick() {
				SettingsScreen screen = SettingsScreen.this;
				// stop a few ticks after the settings dialog has been closed
				if (screen.mainDialog == null && ++this.tickCount > 3) {
					SettingsScreen.stopLayoutTimerFor(screen);
					return;
				}
				rowsLayoutCopy.post(runnable);
			}
		}, true);
	}

	/**
	 * Slots with a fixed meaning show only an info dialog and return without touching the table.
	 * Other slots get a 129-entry controller spinner: none, then controllers 0 to 127 at positions
	 * 1 to 128, each label naming the slot that currently owns that controller.
	 */
	public void showSlotDialog(final int slotId, final int mappingType, final ListView listView) {
		if (noteMapDialog != null) {
			return;
		}
		Resources res = getResources();
		final SlotTable table = mappingForMode(mappingType);
		String slotName = table.labelAt(slotId);
		if (mappingType != 0) {
			if (mappingType != 2) {
				if (mappingType == 3 && slotId == 201) {
					new DialogBuilder(activity2).setTitle(res.getString(R.string.special_mapping_title_x, slotName))
							.setMessage(res.getString(R.string.special_mapping_cc_note, "0", "63", "Slot A-01", slotName))
							.setPositiveButton(res.getString(R.string.ok_btn), DialogListeners.cancelListener).show();
					return;
				}
			} else if (slotId == 201) {
				new DialogBuilder(activity2).setTitle(res.getString(R.string.special_mapping_title_x, slotName))
						.setMessage(res.getString(R.string.special_mapping_cc_note, "0", "63", "Slot A-01", slotName))
						.setPositiveButton(res.getString(R.string.ok_btn), DialogListeners.cancelListener).show();
				return;
			}
		} else {
			if (slotId == 92) {
				new DialogBuilder(activity2).setTitle(res.getString(R.string.special_mapping_title_x, slotName))
						.setMessage(res.getString(R.string.special_mapping_cc_note, "0", "63", "Slot A-01", slotName))
						.setPositiveButton(res.getString(R.string.ok_btn), DialogListeners.cancelListener).show();
				return;
			}
			if (slotId == 100) {
				new DialogBuilder(activity2).setTitle(res.getString(R.string.special_mapping_title_x, slotName))
						.setMessage(res.getString(R.string.special_mapping_clock_note, Integer.valueOf(138), Integer.valueOf(1), Integer.valueOf(10), slotName,
								res.getString(R.string.clock_mode_detail)))
						.setPositiveButton(res.getString(R.string.ok_btn), DialogListeners.cancelListener).show();
				return;
			}
		}
		// For a current value of -1, setSelection(currentController + 1) lands on none.
		final int currentController = table.keyAt(slotId);
		View layout = LayoutInflater.from(activity2).inflate(R.layout.midi_mapping_dialog, null);
		final TextView headerView = (TextView) layout.findViewById(R.id.learnLabel);
		headerView.setText(res.getString(headerResForMode(mappingType), slotName));
		final TextView learnInfoView = (TextView) layout.findViewById(R.id.learnMessageLabel);
		learnInfoView.setText(res.getString(messageResForMode(mappingType)));
		final Spinner controllerSpinner = (Spinner) layout.findViewById(R.id.spinnerController);
		final View resetButton = layout.findViewById(R.id.resetBtn);
		final View learnButton = layout.findViewById(R.id.learnBtn);
		String[] controllerLabels = new String[129];
		controllerLabels[0] = res.getString(R.string.track_none);
		for (int i = 1; i < 129; i++) {
			controllerLabels[i] = formatMappingLabel(i - 1, table, mappingType, res);
		}
		ArrayAdapter<String> controllerAdapter = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, controllerLabels);
		controllerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		controllerSpinner.setAdapter(controllerAdapter);
		controllerSpinner.setSelection(currentController + 1);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				controllerSpinner.setSelection(0);
			}
		});
		AlertDialog.Builder builder = new DialogBuilder(activity2).setTitle(res.getString(dialogTitleResForMode(mappingType), slotName)).setView(layout);
		final AlertDialog slotDialog = builder.setNegativeButton(res.getString(R.string.cancel_btn), DialogListeners.cancelListener)
				.setPositiveButton(res.getString(R.string.ok_btn), DialogListeners.cancelListener)
				.create();
		// Unlike the route dialog, this uses a cancel listener; OK also closes through cancel(),
		// so both paths reset noteMapDialog.
		slotDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SettingsScreen.this.onRouteDialogClosed();
				SettingsScreen.this.noteMapDialog = null;
			}
		});
		noteMapDialog = slotDialog;
		slotDialog.show();
		final Button okButton = slotDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Position 0 gives -1, which removes the slot's controller when it had one. Any
				// other position assigns that controller to the slot when it differs from the
				// current one. The save and the list refresh run either way.
				int selectedController = controllerSpinner.getSelectedItemPosition() - 1;
				if (selectedController != -1) {
					if (selectedController != currentController) {
						table.assign(selectedController, slotId);
					}
				} else if (selectedController != currentController) {
					table.removeSlot(slotId);
				}
				SettingsScreen.this.saveMappings(mappingType);
				SettingsScreen.this.populateMappingList(listView, mappingType);
				slotDialog.cancel();
			}
		});
		okButton.setEnabled(false);
		controllerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				okButton.setEnabled(position - 1 != currentController);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		MappingLearnHolder holder = new MappingLearnHolder();
		holder.currentController = currentController;
		holder.headerView = headerView;
		holder.learnInfoView = learnInfoView;
		holder.controllerSpinner = controllerSpinner;
		holder.resetButton = resetButton;
		holder.learnButton = learnButton;
		holder.okButton = okButton;
		final Handler handler = new MappingLearnHandler(this, holder);
		learnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsScreen screen = SettingsScreen.this;
				// Type 1 learns through startAltCapture and every other type through
				// startMidiCapture, both with the same MappingLearnHandler.
				if (mappingType != 1) {
					screen.startMidiCapture(handler);
				} else {
					screen.startAltCapture(handler);
				}
				headerView.setVisibility(View.GONE);
				learnInfoView.setVisibility(View.VISIBLE);
				controllerSpinner.setEnabled(false);
				resetButton.setEnabled(false);
				learnButton.setEnabled(false);
				okButton.setEnabled(false);
			}
		});
	}

	/**
	 * Positions 0 to 2 store view positions 0 to 2. The dismiss listener compares the stored value
	 * with the one captured at open and relaunches the layout when they differ. A stored value
	 * outside 0 to 2 gets no explicit selection.
	 */
	public final void setupPortraitSpinner(View rootView, final SharedPrefs sharedPrefs) {
		Resources res = getResources();
		Spinner spinnerPortraitSetting = (Spinner) rootView.findViewById(R.id.spinnerPortrait);
		final int currentPortraitSetting = sharedPrefs.getInt("portraitMainViewPos", Edition.usesTabletLayout() ? TabletLayout.defaultViewPos() : PhoneLayout.defaultViewPos());
		String[] spinnerLabels = {res.getString(R.string.view_x_screen), res.getString(R.string.view_y_screen), res.getString(R.string.view_z_screen)};
		ArrayAdapter<String> dataAdapterPortrait = new ArrayAdapter<String>(activity2, android.R.layout.simple_spinner_item, spinnerLabels);
		dataAdapterPortrait.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPortraitSetting.setAdapter(dataAdapterPortrait);
		spinnerPortraitSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				int viewPos;
				if (position != 0) {
					viewPos = 1;
					if (position != 1) {
						viewPos = 2;
						if (position != 2) {
							viewPos = currentPortraitSetting;
						}
					}
				} else {
					viewPos = 0;
				}
				if (viewPos != sharedPrefs.getInt("portraitMainViewPos", currentPortraitSetting)) {
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setInt("portraitMainViewPos", viewPos);
					sharedPrefsEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		if (currentPortraitSetting == 0) {
			spinnerPortraitSetting.setSelection(0);
			return;
		}
		if (currentPortraitSetting == 1) {
			spinnerPortraitSetting.setSelection(1);
			return;
		}
		if (currentPortraitSetting == 2) {
			spinnerPortraitSetting.setSelection(2);
		}
	}

	/**
	 * Lists the routes for type 1 (drum) or 2 (synth): row p edits track p - 1, and row 0 is the
	 * selected-track route. The builder adds only the reset-all button, and after show its
	 * listener is replaced with BatchApplyClickListener. The cancel listener clears
	 * ccMappingDialog.
	 */
	public void showCcMappingDialog(final int type) {
		if (ccMappingDialog != null) {
			return;
		}
		Resources res = getResources();
		final ListView listView = new ListView(activity2);
		listView.setItemsCanFocus(false);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0);
		listView.setScrollbarFadingEnabled(false);
		populateRouteList(listView, type);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettingsScreen.this.showRouteDialog(type, position - 1, listView);
			}
		});
		AlertDialog routeListDialog = new DialogBuilder(activity2).setTitle(routeListTitleRes(type)).setView(listView)
				.setNegativeButton(res.getString(R.string.reset_all_btn), DialogListeners.cancelListener).create();
		routeListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SettingsScreen.this.ccMappingDialog = null;
			}
		});
		ccMappingDialog = routeListDialog;
		routeListDialog.show();
		routeListDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new BatchApplyClickListener(this, res, type, listView));
	}

	/**
	 * Each time the container is set, a restart check runs and may show its dialog.
	 */
	@Override
	public void setContainer(ViewGroup group) {
		super.setContainer(group);
		checkRestartRequired();
	}

	/**
	 * Click listeners write PageSwitcherBase.allowQuickNavBar and its preference; the initial
	 * setChecked calls write nothing.
	 */
	public final void bindQuickNavBar(View rootView, final SharedPrefs sharedPrefs) {
		boolean initialSetting = PageSwitcherBase.allowQuickNavBar;
		RadioButton switchAllowQuickNavBarYes = (RadioButton) rootView.findViewById(R.id.switchAllowQuickNavBarYes);
		RadioButton switchAllowQuickNavBarNo = (RadioButton) rootView.findViewById(R.id.switchAllowQuickNavBarNo);
		switchAllowQuickNavBarYes.setChecked(initialSetting);
		switchAllowQuickNavBarNo.setChecked(!initialSetting);
		switchAllowQuickNavBarYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PageSwitcherBase.allowQuickNavBar = true;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("allowQuickNavBar", PageSwitcherBase.allowQuickNavBar);
				sharedPrefsEditor.commit();
			}
		});
		switchAllowQuickNavBarNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PageSwitcherBase.allowQuickNavBar = false;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("allowQuickNavBar", PageSwitcherBase.allowQuickNavBar);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Called when parameter modulation follow is turned on, after DeviceSetup.paramModFollow is
	 * set.
	 */
	public abstract void onParamModOn();

	/**
	 * Track counts come from the stored preference, which may already differ from the running
	 * AppLimits.drumTrackCount. The monophony box writes only the preference and leaves
	 * AppLimits.monophonyEnabled alone, so checkRestartRequired sees the difference. The velocity
	 * bar runs from 0 to 40 and stores 100 minus the progress: progress 25 stores 75, and the
	 * label reads from 25%.
	 */
	public final void setupTrackCountSection(View rootView, final SharedPrefs sharedPrefs) {
		int nrOfTracks = sharedPrefs.getInt("nrOfSequencerTracks", AppLimits.drumTrackCount);
		final TextView trackCountLabel = (TextView) rootView.findViewById(R.id.trackCountLabel);
		trackCountLabel.setText(String.valueOf(nrOfTracks));
		rootView.findViewById(R.id.incTracksBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = SettingsScreen.this.incSeqTracks();
				trackCountLabel.setText(String.valueOf(newValue));
			}
		});
		rootView.findViewById(R.id.decTracksBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = SettingsScreen.this.decSeqTracks();
				trackCountLabel.setText(String.valueOf(newValue));
			}
		});
		CompoundButton allowSplitSampleAcrossPatterns = (CheckBox) rootView.findViewById(R.id.allowSplitSampleAcrossPatterns);
		allowSplitSampleAcrossPatterns.setChecked(AppLimits.allowPatternChangeSampleOverlap);
		allowSplitSampleAcrossPatterns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLimits.allowPatternChangeSampleOverlap = isChecked;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("allowPtrnChgSmpOvlp", isChecked);
				sharedPrefsEditor.commit();
			}
		});
		CompoundButton monophonyCb = (CheckBox) rootView.findViewById(R.id.monophonySampler);
		monophonyCb.setChecked(AppLimits.monophonyEnabled);
		monophonyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("monophonyEnabled", isChecked);
				sharedPrefsEditor.commit();
			}
		});
		int velocityPercent = RollAudioSource.getPercent();
		final TextView velocityRangePercent = (TextView) rootView.findViewById(R.id.velocityRangePercent);
		int depth = 100 - velocityPercent;
		velocityRangePercent.setText(describeOutputLevel(depth));
		SeekBar velocityRangeBar = (SeekBar) rootView.findViewById(R.id.velocityRangeBar);
		velocityRangeBar.setMax(40);
		velocityRangeBar.setProgress(depth);
		velocityRangeBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					int percent = 100 - progress;
					if (percent != RollAudioSource.getPercent()) {
						RollAudioSource.setPercent(percent);
						PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
						sharedPrefsEditor.setInt("smpVelocityRangePercent", percent);
						sharedPrefsEditor.commit();
						velocityRangePercent.setText(SettingsScreen.describeOutputLevel(100 - percent));
					}
				}
			}
		});
	}

	/**
	 * Called when VU meter follow is turned on, after DeviceSetup.vuMetersFollow is set.
	 */
	public abstract void onVuMetersOn();

	/**
	 * Forwarded only on SDK 31 and later, the same condition under which the dismiss listener
	 * disposes the helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT >= 31) {
			DialogFlow helper = permissionHelper;
			if (helper != null) {
				helper.handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Inverse of spinnerToAudioSystem. With only the exclusive flag set, system 2 maps to position
	 * 0, and any other system, including 3, maps to the default entry at position 1.
	 */
	public int audioSystemToSpinner(int audioSystem) {
		boolean hasAaudioMode = AudioTrackThread.highPerformanceMode;
		int exclusiveCount = AudioTrackThread.exclusiveMode ? 1 : 0;
		boolean hasOpenSlMode = AudioTrackThread.lowLatencyMode;
		int openSlIndex = -1;
		int exclusiveIndex = exclusiveCount != 0 ? 0 : -1;
		int defaultIndex;
		int aaudioIndex;
		if (hasAaudioMode) {
			defaultIndex = exclusiveCount + 1;
			aaudioIndex = exclusiveCount;
		} else {
			defaultIndex = exclusiveCount;
			aaudioIndex = -1;
		}
		int afterDefaultIndex = defaultIndex + 1;
		if (hasOpenSlMode) {
			openSlIndex = afterDefaultIndex;
		}
		if (exclusiveCount != 0 && audioSystem == 2) {
			return exclusiveIndex;
		}
		if (hasAaudioMode && audioSystem == 3) {
			return aaudioIndex;
		}
		if (hasOpenSlMode && audioSystem == 0) {
			return openSlIndex;
		}
		return defaultIndex;
	}

	/**
	 * The automation checkbox is shown only when the edition allows it. The seek bar spans 0 to
	 * 9790 through DeviceSetup.floatToSetting and quantizeSetting. The four buttons step the tempo
	 * by 1 or 10 and clamp to 20 to 999. Every change updates AppLimits.defaultBpm, the label and
	 * the float preference.
	 */
	public void setupBpmSection(View rootView, final SharedPrefs sharedPrefs) {
		if (Edition.allowsBpmAutomation()) {
			CheckBox allowBpmAutomation = (CheckBox) rootView.findViewById(R.id.allowBpmAutomation);
			allowBpmAutomation.setVisibility(View.VISIBLE);
			allowBpmAutomation.setChecked(AppLimits.allowBpmAutomation);
			allowBpmAutomation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AppLimits.allowBpmAutomation = isChecked;
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setBoolean("allwBpmAutomation", isChecked);
					sharedPrefsEditor.commit();
				}
			});
		}
		float currentBpm = AppLimits.defaultBpm;
		final TextView bpmLabel = (TextView) rootView.findViewById(R.id.bpmLabel);
		bpmLabel.setText(FormatUtils.formatBpm(currentBpm, false));
		final SeekBar seekBarBpm = (SeekBar) rootView.findViewById(R.id.seekBarBpm);
		seekBarBpm.setMax(9790);
		seekBarBpm.setProgress(DeviceSetup.floatToSetting(currentBpm));
		seekBarBpm.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					float newBpm = DeviceSetup.quantizeSetting(progress, 1);
					AppLimits.defaultBpm = newBpm;
					bpmLabel.setText(FormatUtils.formatBpm(newBpm, false));
					PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.setFloat("defaultBpm", newBpm);
					sharedPrefsEditor.commit();
				}
			}
		});
		rootView.findViewById(R.id.btnBpmMinus10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The step is applied to the ShortFloatCodec short form and decoded back, so the
				// result follows that codec's resolution rather than plain float arithmetic.
				float newBpm = ShortFloatCodec.toFloat((short) (ShortFloatCodec.toShort(AppLimits.defaultBpm) - 10));
				if (newBpm < 20.0F) {
					newBpm = 20.0F;
				}
				AppLimits.defaultBpm = newBpm;
				bpmLabel.setText(FormatUtils.formatBpm(newBpm, false));
				seekBarBpm.setProgress(DeviceSetup.floatToSetting(newBpm));
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setFloat("defaultBpm", newBpm);
				sharedPrefsEditor.commit();
			}
		});
		rootView.findViewById(R.id.btnBpmMinus1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float newBpm = ShortFloatCodec.toFloat((short) (ShortFloatCodec.toShort(AppLimits.defaultBpm) - 1));
				if (newBpm < 20.0F) {
					newBpm = 20.0F;
				}
				AppLimits.defaultBpm = newBpm;
				bpmLabel.setText(FormatUtils.formatBpm(newBpm, false));
				seekBarBpm.setProgress(DeviceSetup.floatToSetting(newBpm));
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setFloat("defaultBpm", newBpm);
				sharedPrefsEditor.commit();
			}
		});
		rootView.findViewById(R.id.btnBpmPlus10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float newBpm = ShortFloatCodec.toFloat((short) (ShortFloatCodec.toShort(AppLimits.defaultBpm) + 10));
				if (newBpm > 999.0F) {
					newBpm = 999.0F;
				}
				AppLimits.defaultBpm = newBpm;
				bpmLabel.setText(FormatUtils.formatBpm(newBpm, false));
				seekBarBpm.setProgress(DeviceSetup.floatToSetting(newBpm));
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setFloat("defaultBpm", newBpm);
				sharedPrefsEditor.commit();
			}
		});
		rootView.findViewById(R.id.btnBpmPlus1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float newBpm = ShortFloatCodec.toFloat((short) (ShortFloatCodec.toShort(AppLimits.defaultBpm) + 1));
				if (newBpm > 999.0F) {
					newBpm = 999.0F;
				}
				AppLimits.defaultBpm = newBpm;
				bpmLabel.setText(FormatUtils.formatBpm(newBpm, false));
				seekBarBpm.setProgress(DeviceSetup.floatToSetting(newBpm));
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setFloat("defaultBpm", newBpm);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Called by saveRoute for a changed drum route before the new values are copied, with the
	 * selected drum track when track is -1.
	 */
	public abstract void onDrumTrackSelected(int drumTrack);

	/**
	 * Permission results reach the helper only on SDK 31 and later, and only while it exists.
	 */
	@Override
	public void onFlagChanged(int requestCode, boolean granted) {
		if (Build.VERSION.SDK_INT >= 31) {
			DialogFlow helper = permissionHelper;
			if (helper != null) {
				helper.handlePermissionResult(requestCode, granted);
			}
		}
	}

	/**
	 * Reads ten stored values, each with its running value as the default, so a missing key counts
	 * as unchanged. Shows the restart dialog when any of them differs and returns true only then;
	 * any exception is swallowed and yields false.
	 */
	public boolean checkRestartRequired() {
		try {
			SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
			int nrOfSequencerTracks = sharedPrefs.getInt("nrOfSequencerTracks", AppLimits.drumTrackCount);
			boolean monophonyEnabled = sharedPrefs.getBoolean("monophonyEnabled", AppLimits.monophonyEnabled);
			int nrOfSynthTracks = sharedPrefs.getInt("nrOfSynthTracks", AppLimits.synthTrackCount);
			int nrOfSynthVoices = sharedPrefs.getInt("nrOfSynthVoices", AppLimits.synthVoiceCount);
			int sampleRate = sharedPrefs.getInt("initSampleRate", AudioTrackThread.sampleRateSetting);
			int audioApi = sharedPrefs.getInt("audioSystem", AudioTrackThread.defaultSetting);
			int latencySetting = sharedPrefs.getInt("audioLatencyLevel", AudioTrackThread.latencySetting);
			int modApplyInterval = sharedPrefs.getInt("modApplyIntvLen", AudioEngine.bufferMultiplier);
			int graphicsClassOverride = sharedPrefs.getInt("graphicsClassOverride", ButtonDrawables.graphicsClassOverride);
			int graphicsCacheMode = sharedPrefs.getInt("graphicsCacheMode", ButtonDrawables.graphicsCacheMode);
			if (nrOfSequencerTracks != AppLimits.drumTrackCount || monophonyEnabled != AppLimits.monophonyEnabled || nrOfSynthTracks != AppLimits.synthTrackCount
					|| nrOfSynthVoices != AppLimits.synthVoiceCount || sampleRate != AudioTrackThread.sampleRateSetting
					|| audioApi != AudioTrackThread.defaultSetting || latencySetting != AudioTrackThread.latencySetting
					|| modApplyInterval != AudioEngine.bufferMultiplier || graphicsClassOverride != ButtonDrawables.graphicsClassOverride
					|| graphicsCacheMode != ButtonDrawables.graphicsCacheMode) {
				Resources res = getResources();
				new DialogBuilder(activity2).setIcon(R.drawable.appname).setTitle(res.getString(R.string.app_restart_required_title_cap))
						.setMessage(res.getString(R.string.app_restart_required_note, AppTheme.userName))
						.setPositiveButton(res.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {}
						}).show();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Shows the stored synth track and voice counts, which can differ from the running ones until
	 * a restart. The buttons go through the inc and dec methods, whose limits are 1 to 12 tracks
	 * and 2 to 12 voices.
	 */
	public final void setupSynthSection(View rootView, final SharedPrefs sharedPrefs) {
		int nrOfSynthTracks = sharedPrefs.getInt("nrOfSynthTracks", AppLimits.synthTrackCount);
		int nrOfSynthVoices = sharedPrefs.getInt("nrOfSynthVoices", AppLimits.synthVoiceCount);
		final TextView synthTrackCountLabel = (TextView) rootView.findViewById(R.id.synthTrackCountLabel);
		synthTrackCountLabel.setText(String.valueOf(nrOfSynthTracks));
		rootView.findViewById(R.id.incSynthTracksBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = SettingsScreen.this.incSynthTracks();
				synthTrackCountLabel.setText(String.valueOf(newValue));
			}
		});
		rootView.findViewById(R.id.decSynthTracksBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = SettingsScreen.this.decSynthTracks();
				synthTrackCountLabel.setText(String.valueOf(newValue));
			}
		});
		final TextView synthVoiceCountLabel = (TextView) rootView.findViewById(R.id.synthVoiceCountLabel);
		synthVoiceCountLabel.setText(String.valueOf(nrOfSynthVoices));
		rootView.findViewById(R.id.incVoicesBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int oldValue = sharedPrefs.getInt("nrOfSynthVoices", AppLimits.synthVoiceCount);
				if (oldValue == 12 && oldValue < 12) {
					Resources res = SettingsScreen.tabResources(SettingsScreen.this);
					boolean confirm = sharedPrefs.getBoolean("synVoicesAboveSeqConfirm", true);
					SettingsScreen screen = SettingsScreen.this;
					if (confirm) {
						Dialogs.showMessageWithCallback(screen.activity2, res.getString(R.string.nc_are_you_sure_title_cap), res.getString(R.string.synth_voices_above_seq_tracks_note, Integer.valueOf(12)),
								"synVoicesAboveSeqConfirm", new Callback() {
							@Override
							public void call() {
								int newValue = SettingsScreen.this.incSynthVoices();
								synthVoiceCountLabel.setText(String.valueOf(newValue));
							}
						});
						return;
					}
					int newValue = screen.incSynthVoices();
					synthVoiceCountLabel.setText(String.valueOf(newValue));
					return;
				}
				// incSynthVoices clamps at 12, and the label shows the value it stored.
				int newValue = SettingsScreen.this.incSynthVoices();
				synthVoiceCountLabel.setText(String.valueOf(newValue));
			}
		});
		rootView.findViewById(R.id.decVoicesBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int newValue = SettingsScreen.this.decSynthVoices();
				synthVoiceCountLabel.setText(String.valueOf(newValue));
			}
		});
		// The same 0 to 40 range and 100 - percent relation as the sampler velocity bar, applied
		// through AudioSource and stored under "velocityRangePercent".
		int sourceDepth = AudioSource.getMasterPercent();
		final TextView velocityRangePercent = (TextView) rootView.findViewById(R.id.velocityRangePercent);
		int depth = 100 - sourceDepth;
		velocityRangePercent.setText(describeOutputLevel(depth));
		SeekBar velocityRangeBar = (SeekBar) rootView.findViewById(R.id.velocityRangeBar);
		velocityRangeBar.setMax(40);
		velocityRangeBar.setProgress(depth);
		velocityRangeBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress 10 stores a master percent of 90, and the label then reads from
					// 10%.
					int percent = 100 - progress;
					if (percent != AudioSource.getMasterPercent()) {
						AudioSource.setMasterPercent(percent);
						PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
						sharedPrefsEditor.setInt("velocityRangePercent", percent);
						sharedPrefsEditor.commit();
						velocityRangePercent.setText(SettingsScreen.describeOutputLevel(100 - percent));
					}
				}
			}
		});
	}

	/**
	 * Called by saveRoute before a changed global route is copied into the live one.
	 */
	public abstract void onGlobalRouteChanged();

	/**
	 * The stored synth track count never drops below 1; the value is written even when unchanged.
	 */
	public int decSynthTracks() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		int newValue = sharedPrefs.getInt("nrOfSynthTracks", AppLimits.synthTrackCount);
		int candidate = newValue - 1;
		if (candidate >= 1) {
			newValue = candidate;
		}
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("nrOfSynthTracks", newValue);
		sharedPrefsEditor.commit();
		return newValue;
	}

	/**
	 * Fills the read-only diagnostics fields. Clicking the graphics override frame goes to
	 * GraphicsSpinnerClickListener, which receives the label arrays built here.
	 */
	public final void setupDiagnostics(View rootView, SharedPrefs sharedPrefs) {
		getResources();
		String[] graphicsClassLabels = {"Automatic (recommended)", "0 : x-high", "1 : high", "2 : medium", "3 : low"};
		String cacheModeLabel = "normal";
		String[] cacheModeLabels = {"Automatic (recommended)", "normal", "eco"};
		View graphicsOverrideFrame = rootView.findViewById(R.id.graphicsOverrideFrame);
		graphicsOverrideFrame.setVisibility(View.VISIBLE);
		graphicsOverrideFrame.setOnClickListener(new GraphicsSpinnerClickListener(this, rootView, graphicsClassLabels, sharedPrefs, cacheModeLabels, graphicsOverrideFrame));
		((TextView) rootView.findViewById(R.id.tvDevice)).setText(Build.MANUFACTURER + " " + Build.MODEL);
		((TextView) rootView.findViewById(R.id.tvCores)).setText(String.valueOf(Runtime.getRuntime().availableProcessors()));
		((TextView) rootView.findViewById(R.id.tvCoreFreq)).setText(String.valueOf((int) (DeviceUtils.getCpuMaxFreq() * 1000.0F + 0.5F)) + "Mhz");
		((TextView) rootView.findViewById(R.id.tvPerformanceScore)).setText(String.valueOf(DeviceUtils.getPerformanceScore()));
		((TextView) rootView.findViewById(R.id.tvOS)).setText(Build.VERSION.RELEASE);
		((TextView) rootView.findViewById(R.id.tvMaxHeap)).setText(String.valueOf(AppTheme.displayDensity) + "\u200aMB (max per app)");
		((TextView) rootView.findViewById(R.id.tvScreenSize)).setText(String.valueOf(FloatFormat.format(DisplayInfo.diagonalInches, 2)) + "\"");
		((TextView) rootView.findViewById(R.id.tvResolution)).setText(String.valueOf(DisplayInfo.screenWidthPx) + "x" + String.valueOf(DisplayInfo.screenHeightPx));
		TextView tvGraphicsClass = (TextView) rootView.findViewById(R.id.tvGraphicsClass);
		// Labels are indexed by graphicsClass + 1, so class 0 reads "0 : x-high"; any override
		// other than -1 adds " (manual override)".
		String graphicsClassValue = graphicsClassLabels[ButtonDrawables.graphicsClass + 1];
		tvGraphicsClass.setText(ButtonDrawables.graphicsClassOverride != -1 ? graphicsClassValue + " (manual override)" : graphicsClassValue);
		TextView tvGraphicsDb = (TextView) rootView.findViewById(R.id.tvGraphicsDb);
		// The cache label is eco when isEcoCacheMode is true and normal otherwise, with the
		// override suffix when graphicsCacheMode is not -1.
		if (ButtonDrawables.isEcoCacheMode()) {
			cacheModeLabel = "eco";
		}
		tvGraphicsDb.setText(ButtonDrawables.graphicsCacheMode != -1 ? cacheModeLabel.concat(" (manual override)") : cacheModeLabel);
	}

	/**
	 * Called by saveRoute for a changed synth route before the copy, with the selected synth track
	 * when track is -1.
	 */
	public abstract void onSynthTrackSelected(int synthTrack);

	/**
	 * The stored synth voice count never drops below 2.
	 */
	public int decSynthVoices() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		int newValue = sharedPrefs.getInt("nrOfSynthVoices", AppLimits.synthVoiceCount);
		int candidate = newValue - 1;
		if (candidate >= 2) {
			newValue = candidate;
		}
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("nrOfSynthVoices", newValue);
		sharedPrefsEditor.commit();
		return newValue;
	}

	/**
	 * Click listeners write DeviceSetup.tonalGridSingleNoteTouchMoveDrp and its preference.
	 */
	public final void bindTonalGridToggles(View rootView, final SharedPrefs sharedPrefs) {
		boolean currentSingleNoteMode = DeviceSetup.tonalGridSingleNoteTouchMoveDrp;
		RadioButton switchTonalGridTouchModeSingle = (RadioButton) rootView.findViewById(R.id.switchTonalGridTouchModeSingle);
		RadioButton switchTonalGridTouchModeMulti = (RadioButton) rootView.findViewById(R.id.switchTonalGridTouchModeMulti);
		switchTonalGridTouchModeSingle.setChecked(currentSingleNoteMode);
		switchTonalGridTouchModeMulti.setChecked(!currentSingleNoteMode);
		switchTonalGridTouchModeSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceSetup.tonalGridSingleNoteTouchMoveDrp = true;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("tonalGridSingleNoteTouchMoveDrp", DeviceSetup.tonalGridSingleNoteTouchMoveDrp);
				sharedPrefsEditor.commit();
			}
		});
		switchTonalGridTouchModeMulti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceSetup.tonalGridSingleNoteTouchMoveDrp = false;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("tonalGridSingleNoteTouchMoveDrp", DeviceSetup.tonalGridSingleNoteTouchMoveDrp);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Called when parameter modulation follow is turned off.
	 */
	public abstract void onParamModOff();

	/**
	 * The stored sequencer track count never drops below 6.
	 */
	public int decSeqTracks() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		int newValue = sharedPrefs.getInt("nrOfSequencerTracks", AppLimits.drumTrackCount);
		int candidate = newValue - 1;
		if (candidate >= 6) {
			newValue = candidate;
		}
		PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
		sharedPrefsEditor.setInt("nrOfSequencerTracks", newValue);
		sharedPrefsEditor.commit();
		return newValue;
	}

	/**
	 * One checkbox sets three statics together, preciseTouchMode on both seek bar classes and
	 * AbsXyPad.swapAxes, all stored under one key.
	 */
	public final void bindFaderToggles(View rootView, final SharedPrefs sharedPrefs) {
		CompoundButton relativeTouchPositionToggle = (CheckBox) rootView.findViewById(R.id.relativeTouchPositionToggle);
		relativeTouchPositionToggle.setChecked(AbsVerticalSeekBar.preciseTouchMode);
		relativeTouchPositionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AbsVerticalSeekBar.preciseTouchMode = isChecked;
				AbsHorizontalSeekBar.preciseTouchMode = isChecked;
				AbsXyPad.swapAxes = isChecked;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("fadersRelativeTouchPos", isChecked);
				sharedPrefsEditor.commit();
			}
		});
		CompoundButton clickTrkPdModeTouchToggle = (CheckBox) rootView.findViewById(R.id.clickTrkPdModeTouchToggle);
		clickTrkPdModeTouchToggle.setChecked(DeviceSetup.clickTrkPdModeNavi);
		clickTrkPdModeTouchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DeviceSetup.clickTrkPdModeNavi = isChecked;
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("clickTrkPdModeNavi", isChecked);
				sharedPrefsEditor.commit();
			}
		});
	}

	/**
	 * Called when VU meter follow is turned off.
	 */
	public abstract void onVuMetersOff();

	/**
	 * Index into inCabDefaultLabels: none (-2) is 0, any (-1) is 1, and cable n is n + 2, so cable
	 * 3 is at 5.
	 */
	public int defaultInCabToSpinner(int inCable) {
		if (inCable != -2) {
			if (inCable != -1) {
				return inCable + 2;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Stops and drops the meter timer; a second call does nothing.
	 */
	public final void stopMeterTimer() {
		RepeatingTimer timer = meterTimer;
		if (timer != null) {
			timer.stop();
			meterTimer = null;
		}
	}

	/**
	 * Called after onClockDataChanged whenever the MIDI clock mode changes.
	 */
	public abstract void onSyncChanged();

	/**
	 * Index into outCabDefaultLabels: none (-2) is 0 and cable n is n + 1.
	 */
	public int defaultOutCabToSpinner(int outCable) {
		if (outCable != -2) {
			return outCable + 1;
		}
		return 0;
	}

	public final void stopLayoutTimer() {
		RepeatingTimer timer = layoutTimer;
		if (timer != null) {
			timer.stop();
			layoutTimer = null;
		}
	}

	/**
	 * With MIDI support the rows are the MidiDeviceList devices followed by the
	 * LegacyMidiDeviceList entries; without it, only the legacy ones. When the total matches the
	 * last pass, the existing children are rebound by index; otherwise all rows are removed and
	 * inflated again. With no devices, a single non-bold none row is shown.
	 */
	public void rebuildTrackRows(LinearLayout rowsLayout) {
		boolean hasMidiSupport = MidiSupport.isSupported(activity2);
		int legacyIndex = 0;
		int rowCount;
		int legacyCount;
		int deviceCount;
		if (hasMidiSupport) {
			rowCount = MidiDeviceList.totalCount();
			legacyCount = LegacyMidiDeviceList.count();
			deviceCount = MidiDeviceList.count();
		} else {
			rowCount = LegacyMidiDeviceList.count();
			legacyCount = LegacyMidiDeviceList.count();
			deviceCount = 0;
		}
		int previousRowCount = lastRowCount;
		if (rowCount > 0) {
			LayoutInflater inflater;
			// rows are only recreated when the number of devices changed
			if (rowCount != previousRowCount) {
				rowsLayout.removeAllViews();
				inflater = LayoutInflater.from(activity2);
			} else {
				inflater = null;
			}
			int childIndex = 0;
			for (int i = 0; i < deviceCount; i++) {
				View row;
				// lastRowCount is updated only at the end, so here it still holds the previous
				// count and decides, for every row, whether to reuse or inflate.
				if (rowCount == lastRowCount) {
					row = rowsLayout.getChildAt(childIndex);
				} else {
					View inflated = inflater.inflate(R.layout.midi_device_row, null);
					rowsLayout.addView(inflated);
					row = inflated.findViewById(R.id.midiDeviceRowFrame);
					applyFrameBackground(row);
				}
				TextView nameView = (TextView) row.findViewById(R.id.midiDeviceName);
				TextView stateView = (TextView) row.findViewById(R.id.midiDeviceState);
				bindDeviceRow(MidiDeviceList.get(i), nameView, stateView);
				childIndex++;
			}
			for (; legacyIndex < legacyCount; legacyIndex++) {
				View row;
				if (rowCount == lastRowCount) {
					row = rowsLayout.getChildAt(childIndex);
				} else {
					View inflated = inflater.inflate(R.layout.midi_device_row, null);
					rowsLayout.addView(inflated);
					row = inflated.findViewById(R.id.midiDeviceRowFrame);
					applyFrameBackground(row);
				}
				TextView nameView = (TextView) row.findViewById(R.id.midiDeviceName);
				TextView stateView = (TextView) row.findViewById(R.id.midiDeviceState);
				bindDeviceRow(LegacyMidiDeviceList.get(legacyIndex), nameView, stateView);
				childIndex++;
			}
		} else {
			View row;
			if (rowCount == previousRowCount) {
				row = rowsLayout.getChildAt(0);
			} else {
				rowsLayout.removeAllViews();
				View inflated = LayoutInflater.from(activity2).inflate(R.layout.midi_device_row, null);
				rowsLayout.addView(inflated);
				row = inflated.findViewById(R.id.midiDeviceRowFrame);
				applyFrameBackground(row);
			}
			TextView nameView = (TextView) row.findViewById(R.id.midiDeviceName);
			TextView stateView = (TextView) row.findViewById(R.id.midiDeviceState);
			// The placeholder row drops the bold that bindDeviceRow applied when the row showed a
			// device.
			nameView.setText(getResources().getString(R.string.track_none));
			Typeface typeface = nameView.getTypeface();
			if (typeface == null) {
				nameView.setTypeface(null, Typeface.NORMAL);
			} else if (typeface.isBold()) {
				nameView.setTypeface(Typeface.create(typeface, Typeface.NORMAL), Typeface.NORMAL);
			}
			stateView.setText(getResources().getString(R.string.none_value));
		}
		lastRowCount = rowCount;
	}

	/**
	 * Returns true only when the suggestion dialog should be shown. In high performance mode it
	 * returns false if the flag is already set; if the default system is 3 or the score is below
	 * 5.95, it sets the flag and returns false; otherwise it returns true. The low-latency path
	 * works the same with system 0. When exclusive mode exists it returns false without setting
	 * the flag.
	 */
	public boolean shouldShowSupportDialog() {
		SharedPrefs sharedPrefs = PrefsFactory.forContext(activity2);
		boolean openSlSupportShown = sharedPrefs.getBoolean("openSlSupportShown", false);
		boolean aaudioSupportShown = sharedPrefs.getBoolean("aaudioSupportShown", false);
		boolean hasAaudioMode = AudioTrackThread.highPerformanceMode;
		boolean hasExclusiveMode = AudioTrackThread.exclusiveMode;
		boolean hasOpenSlMode = AudioTrackThread.lowLatencyMode;
		if (hasAaudioMode) {
			if (aaudioSupportShown) {
				return false;
			}
			if (AudioTrackThread.defaultSetting == 3) {
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("aaudioSupportShown", true);
				sharedPrefsEditor.commit();
				return false;
			}
			if (DeviceUtils.getPerformanceScore() >= 5.95F) {
				return true;
			}
			PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
			sharedPrefsEditor.setBoolean("aaudioSupportShown", true);
			sharedPrefsEditor.commit();
		} else if (hasOpenSlMode) {
			if (openSlSupportShown) {
				return false;
			}
			if (hasExclusiveMode) {
				return false;
			}
			if (AudioTrackThread.defaultSetting == 0) {
				PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
				sharedPrefsEditor.setBoolean("openSlSupportShown", true);
				sharedPrefsEditor.commit();
				return false;
			}
			if (DeviceUtils.getPerformanceScore() >= 5.95F) {
				return true;
			}
			PrefsEditor sharedPrefsEditor = sharedPrefs.edit();
			sharedPrefsEditor.setBoolean("openSlSupportShown", true);
			sharedPrefsEditor.commit();
		}
		return false;
	}

	/**
	 * Used by saveRoute when the route of the selected drum track changes.
	 */
	public abstract int selectedDrumTrack();

	/**
	 * Inverse of spinnerToChannelPos: none (-2) is 0, any (-1) is 1, and channel c is c + 2.
	 */
	public int channelToSpinnerPos(int channel) {
		if (channel != -2) {
			if (channel != -1) {
				return channel + 2;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Used by saveRoute when the route of the selected synth track changes.
	 */
	public abstract int selectedSynthTrack();

	/**
	 * Inverse of spinnerToMidiMode: 1 is position 2, 16 is 1, 17 is 3, and anything else is 0
	 * (none).
	 */
	public int midiModeToSpinnerPos(byte midiMode) {
		int position = 1;
		if (midiMode != 1) {
			if (midiMode != 16) {
				if (midiMode != 17) {
					return 0;
				}
				position = 3;
			}
			return position;
		}
		return 2;
	}

	public final String[] inCabDefaultLabelsList() {
		if (inCabDefaultLabels == null) {
			inCabDefaultLabels = new String[]{
				getResources().getString(R.string.track_none),
				getResources().getString(R.string.track_any),
				shortLabelOf(0),
				shortLabelOf(1),
				shortLabelOf(2),
				shortLabelOf(3),
				shortLabelOf(4),
				shortLabelOf(5),
				shortLabelOf(6),
				shortLabelOf(7),
				shortLabelOf(8),
				shortLabelOf(9),
				shortLabelOf(10),
				shortLabelOf(11),
				shortLabelOf(12),
				shortLabelOf(13),
				shortLabelOf(14),
				shortLabelOf(15),
			};
		}
		return inCabDefaultLabels;
	}

	/**
	 * Index into inCabLabelsList: default (-3) is 0, none is 1, any is 2, and cable n is n + 3, so
	 * cable 0 is at 3.
	 */
	public int inCabToSpinnerPosition(int inCable) {
		if (inCable != -3) {
			if (inCable != -2) {
				if (inCable != -1) {
					return inCable + 3;
				}
				return 2;
			}
			return 1;
		}
		return 0;
	}

	public final String[] outCabDefaultLabelsList() {
		if (outCabDefaultLabels == null) {
			outCabDefaultLabels = new String[]{
				getResources().getString(R.string.track_none),
				shortLabelOf(0),
				shortLabelOf(1),
				shortLabelOf(2),
				shortLabelOf(3),
				shortLabelOf(4),
				shortLabelOf(5),
				shortLabelOf(6),
				shortLabelOf(7),
				shortLabelOf(8),
				shortLabelOf(9),
				shortLabelOf(10),
				shortLabelOf(11),
				shortLabelOf(12),
				shortLabelOf(13),
				shortLabelOf(14),
				shortLabelOf(15),
			};
		}
		return outCabDefaultLabels;
	}

	/**
	 * Index into outCabLabelsList: default (-3) is 0, none (-2) is 1, and cable n is n + 2.
	 */
	public int outCabToSpinnerPosition(int outCable) {
		if (outCable != -3) {
			if (outCable != -2) {
				return outCable + 2;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Entry 0 is the selected drum track and entry i is drum track i - 1, matching the track =
	 * position - 1 rule of the route list.
	 */
	public final String[] sequencerTrackLabelsList() {
		if (sequencerTrackLabels == null) {
			Resources res = getResources();
			int count = AppLimits.drumTrackCount + 1;
			String[] list = new String[count];
			list[0] = res.getString(R.string.selected_drum_track);
			for (int i = 1; i < count; i++) {
				list[i] = labelOf(i - 1);
			}
			sequencerTrackLabels = list;
		}
		return sequencerTrackLabels;
	}

	/**
	 * Inverse of defaultInCabToSpinner: 0 is none (-2), 1 is any (-1), and position p is cable p -
	 * 2.
	 */
	public int spinnerToDefaultInCab(int position) {
		if (position != 0) {
			if (position != 1) {
				return position - 2;
			}
			return -1;
		}
		return -2;
	}

	/**
	 * Carries the route dialog's views and both addresses to the static handler; original is the
	 * live route, used only to decide whether OK is enabled.
	 */
	public static class RouteLearnHolder {
		public MidiAddress original;
		public MidiAddress edited;
		public TextView headerView;
		public TextView learnInfoView;
		public Spinner channelSpinner;
		public Spinner inCabSpinner;
		public Spinner outCabSpinner;
		public View resetButton;
		public View learnButton;
		public Button okButton;
	}

	/**
	 * Holds the screen and the holder weakly, so a pending message does not keep a closed dialog
	 * alive; if either is gone, the message is ignored.
	 */
	public static class RouteLearnHandler extends MessageHandlerBase {
		public final WeakReference parentRef;
		public final WeakReference holderRef;

		public RouteLearnHandler(SettingsScreen parent, RouteLearnHolder holder) {
			parentRef = new WeakReference<>(parent);
			holderRef = new WeakReference<>(holder);
		}

		@Override
		public void handleMessage(Message message) {
			SettingsScreen parent = (SettingsScreen) parentRef.get();
			RouteLearnHolder holder = (RouteLearnHolder) holderRef.get();
			if (parent != null && holder != null) {
				MidiAddress edited = holder.edited;
				// arg2 carries the learned channel and arg1 the input cable.
				int channel = edited.key = message.arg2;
				int inCable = message.arg1;
				edited.channel = inCable;
				int defaultOutCable = MidiAddress.midiOutCabDefault;
				// derive the output cable from the learned input and the defaults
				if (defaultOutCable == -2) {
					edited.group = -2;
				} else {
					int defaultInCable = MidiAddress.midiInCabDefault;
					// With default input 0 and default output 1, learning cable 0 gives output 1
					// and learning cable 2 gives none (-2). With equal defaults, the output simply
					// copies the learned input.
					if (defaultOutCable == defaultInCable) {
						edited.group = inCable;
					} else if (inCable == defaultInCable && MidiAddress.midiOutCabDefault != MidiAddress.midiInCabDefault) {
						edited.group = MidiAddress.midiOutCabDefault;
					} else {
						edited.group = -2;
					}
				}
				holder.channelSpinner.setSelection(parent.channelToSpinnerPos(channel));
				holder.inCabSpinner.setSelection(parent.inCabToSpinnerPosition(holder.edited.channel));
				holder.outCabSpinner.setSelection(parent.outCabToSpinnerPosition(holder.edited.group));
				// Controls are restored, and OK is enabled only when the learned route differs
				// from the original.
				holder.headerView.setVisibility(View.VISIBLE);
				holder.learnInfoView.setVisibility(View.GONE);
				holder.channelSpinner.setEnabled(true);
				holder.inCabSpinner.setEnabled(true);
				holder.outCabSpinner.setEnabled(true);
				holder.resetButton.setEnabled(true);
				holder.learnButton.setEnabled(true);
				holder.okButton.setEnabled(!holder.edited.matches(holder.original));
			}
		}
	}

	/**
	 * Carries the slot dialog's views, and the controller assigned when it opened, to
	 * MappingLearnHandler.
	 */
	public static class MappingLearnHolder {
		public int currentController;
		public TextView headerView;
		public TextView learnInfoView;
		public Spinner controllerSpinner;
		public View resetButton;
		public View learnButton;
		public Button okButton;
	}

	/**
	 * message.what is the learned controller, shown at position controller + 1, so 64 selects 65.
	 * OK is enabled only when it differs from the assignment the dialog opened with.
	 */
	public static class MappingLearnHandler extends MessageHandlerBase {
		public final WeakReference parentRef;
		public final WeakReference holderRef;

		public MappingLearnHandler(SettingsScreen parent, MappingLearnHolder holder) {
			parentRef = new WeakReference<>(parent);
			holderRef = new WeakReference<>(holder);
		}

		@Override
		public void handleMessage(Message message) {
			SettingsScreen parent = (SettingsScreen) parentRef.get();
			MappingLearnHolder holder = (MappingLearnHolder) holderRef.get();
			if (parent != null && holder != null) {
				int learnedController = message.what;
				holder.controllerSpinner.setSelection(learnedController + 1);
				holder.headerView.setVisibility(View.VISIBLE);
				holder.learnInfoView.setVisibility(View.GONE);
				holder.controllerSpinner.setEnabled(true);
				holder.resetButton.setEnabled(true);
				holder.learnButton.setEnabled(true);
				holder.okButton.setEnabled(learnedController != holder.currentController);
			}
		}
	}
}
