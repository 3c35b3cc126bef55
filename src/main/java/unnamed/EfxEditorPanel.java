/*
 * Builds and drives the effect-send editor screen: setContainer lays out the views, creates the
 * three channel panels and the master controls, and fills the slider rows, while the menu opens
 * the parameter dialogs. The Clear, Reset, Set and Reset All lists share one pattern: labels come
 * from the three sends' active effects, each tap rewrites the shared pendingSelection, OK takes
 * and nulls that list, and a second confirmation applies one mixer call per checked row before
 * marking settings dirty. Channel panels and the mixer's sendTracks share an index, so panel i
 * edits send i. menuDialog allows only one menu at a time.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.audio.efx.Effect;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class EfxEditorPanel extends BaseEditor {

	/**
	 * Filled by bindChannelPanels in the order A, B, C, matching sendTracks 0 to 2.
	 * refreshChannelState indexes both arrays with the same value, so it needs setContainer to
	 * have bound the panels first.
	 */
	public ControlPanelView2[] channelPanels;
	/**
	 * Non-null only while the menu is showing. showMenu sets it and its dismiss listener clears
	 * it, which lets showMenu refuse to open a second menu.
	 */
	public Dialog menuDialog = null;
	/**
	 * Effect picker shown by showChannelEditor; setContainer passes it the container and release
	 * frees it.
	 */
	public EffectPickerDialog gestureController = new EffectPickerDialog(this);

	/**
	 * Checked row positions of whichever parameter dialog was created last. Each create method
	 * replaces it with an empty list, item clicks rebuild it, and the OK handlers take it and set
	 * it to null, so a later OK finds null and returns at once.
	 */
	public ArrayList pendingSelection;
	/**
	 * Holds the panel only weakly. initMasterControls hands it to the master holder, and each
	 * message it receives rebuilds the row labels.
	 */
	public final Handler uiHandler = new UiHandler(this);

	public EfxEditorPanel(GstBaseActivity activity, int layoutId) {
		super(activity, layoutId);
	}

	/**
	 * Builds the 12-row Clear dialog, with four rows per send (first to fourth effect label), and
	 * calls setSendVolume for each confirmed row. In demo mode it returns a message-only dialog
	 * with just Cancel.
	 */
	public Dialog createClearDialog() {
		// A fresh empty list per dialog: if no row is tapped, OK sees an empty list and only shows
		// the "No Parameter selected" toast.
		pendingSelection = new ArrayList();
		
		final Resources resources = getResources();

		// Demo mode returns early, so no list, labels or mixer calls are built.
		if (DeviceSetup.demoMode) {
			return new DialogBuilder(activity)
					.setTitle(resources.getString(ResourceIds.clearParamsDemoTitle)).setMessage(resources.getString(ResourceIds.clearParamsDemoMessage))
					.setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener)
					.create();
		}

		final String[] labels = new String[12];

		// Labels reflect the effect active on each send when the dialog is created. Changing
		// effects later does not relabel a dialog that is already open.
		final Effect effect1 = settings.getMixer().sendTracks[0].host.getActiveEffect();
		final Effect effect2 = settings.getMixer().sendTracks[1].host.getActiveEffect();
		final Effect effect3 = settings.getMixer().sendTracks[2].host.getActiveEffect();
		
		// Each prefix is the send's name run through the shared label format; the same three
		// prefixes are rebuilt in every create method.
		final String prefix1 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendA));
		final String prefix2 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendB));
		final String prefix3 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendC));
		
        // Row = send*4 + slot. Slots 0 and 1 use the first and second labels as they are, and
        // slots 2 and 3 pass the third and fourth through nonNullOrDash. The apply switch below
        // relies on this order.
        labels[0] 	= prefix1 + effect1.firstLabel;
        labels[1] 	= prefix1 + effect1.secondLabel;
        labels[2] 	= prefix1 + EffectPickerDialog.nonNullOrDash(effect1.thirdLabel);
        labels[3] 	= prefix1 + EffectPickerDialog.nonNullOrDash(effect1.fourthLabel);
        labels[4] 	= prefix2 + effect2.firstLabel;
        labels[5] 	= prefix2 + effect2.secondLabel;
        labels[6] 	= prefix2 + EffectPickerDialog.nonNullOrDash(effect2.thirdLabel);
        labels[7] 	= prefix2 + EffectPickerDialog.nonNullOrDash(effect2.fourthLabel);
        labels[8] 	= prefix3 + effect3.firstLabel;
        labels[9] 	= prefix3 + effect3.secondLabel;
        labels[10] 	= prefix3 + EffectPickerDialog.nonNullOrDash(effect3.thirdLabel);
        labels[11] 	= prefix3 + EffectPickerDialog.nonNullOrDash(effect3.fourthLabel);
        
		final ListView listView = new ListView(activity);
		// Multiple choice lets several rows be checked at once. With setItemsCanFocus(false), taps
		// go to the list rows rather than to focusable child views.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);

		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkableListItem, ResourceIds11.listItemText,
				labels));

		// Rather than tracking the tapped position, each tap rebuilds pendingSelection from all
		// checked positions. This keeps the list in ascending row order, and unchecking a row
		// removes it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					// If an OK handler has already set pendingSelection to null, clear() throws
					// and the empty catch below drops the tap.
					pendingSelection.clear();

					// By the time this listener runs, the tap has already toggled the row's check
					// state, so the scan sees the current set.
					SparseBooleanArray sParray = listView.getCheckedItemPositions();
					for (int i = 0; i < labels.length; i++) {
						if (sParray.get(i)) {
							pendingSelection.add(i);
						}
					}

				} catch (NullPointerException e) {
				}
			}
		});

		// The first OK snapshots the selection and opens a confirmation listing the chosen labels;
		// only the confirmation's OK changes the mixer.
		return new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.clearParamsTitle))
				.setView(listView).setPositiveButton(resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Taking the list and nulling the field means a repeated OK on this dialog
						// returns at the null check instead of applying twice.
						final ArrayList list = pendingSelection;
						pendingSelection = null;
						if (list == null) {
							return;
						}

						// When nothing is checked, it closes the menu and tells the user; no
						// confirmation is shown.
						if (list.isEmpty()) {
							dismissMenu();
							Toast.makeText(activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
							return;
						}

						// The indices are copied into an int array so the confirmation's listener
						// keeps its own copy, independent of pendingSelection.
						final int[] selected = new int[list.size()];
						final int selectedCount = selected.length;
						for (int i = 0; i < list.size(); i++) {
							final int param = ((Integer) list.get(i)).intValue();
							selected[i] = param;
						}

						StringBuffer sb = new StringBuffer();
						// A line break goes before each label, so the message argument begins with
						// a newline.
						for (int i = 0; i < selectedCount; i++) {
							sb.append('\n');
							final int index = selected[i];
							sb.append(labels[index]);
						}

						new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.clearParamsConfirmTitle)+"?")
								.setMessage(resources.getString(ResourceIds.clearParamsConfirmMessage, sb.toString())).setPositiveButton(
										resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// Closes the menu first; dismissMenu does nothing
												// when no menu is open.
												dismissMenu();
												for (int i = 0; i < selected.length; i++) {
													// map list position to send channel and parameter index
													int send = -1;
													int param = 0;
													// Send = row/4 for rows 0–11; any other value leaves
													// send at -1.
													switch(selected[i]) {
													case 0:
													case 1:
													case 2:
													case 3:
														send = 0;
														break;
													case 4:
													case 5:
													case 6:
													case 7:
														send = 1;
														break;
													case 8:
													case 9:
													case 10:
													case 11:
														send = 2;
														break;
													}
													
													// Param is chosen by slot row%4: 0→0, 1→1, 2→3, 3→4.
													// Example: row 9 is send 2, slot 1, so the call is
													// setSendVolume(1, 2).
													switch(selected[i]) {
													case 1:
													case 5:
													case 9:
														param = 1;
														break;
													case 2:
													case 6:
													case 10:
														param = 3;
														break;
													case 3:
													case 7:
													case 11:
														param = 4;
														break;
													}

													// Called once per checked row, with settings marked
													// dirty after each call.
													settings.getMixer().setSendVolume(param,
															send);
													settings.markDirty();
												}
											}
										}).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
					}
				}).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
	}

	/**
	 * Builds the 16-row Reset dialog: five rows per send, the fifth being the extra parameter,
	 * plus one master row at 15. ClearConfirmListener and ClearApplyListener handle confirmation
	 * and the clearChannel calls, reading pendingSelection and these labels.
	 */
	public Dialog createResetDialog() {
		pendingSelection = new ArrayList();

		// 16 = 3 sends × 5 rows + 1 master row. ClearApplyListener and SetApplyListener decode
		// positions with this layout, so changing it means changing both.
		final String[] labels = new String[16];
		final Resources resources = getResources();

		final Effect effect1 = settings.getMixer().sendTracks[0].host.getActiveEffect();
		final Effect effect2 = settings.getMixer().sendTracks[1].host.getActiveEffect();
		final Effect effect3 = settings.getMixer().sendTracks[2].host.getActiveEffect();
		
		final String prefix1 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendA));
		final String prefix2 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendB));
		final String prefix3 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendC));
		
		labels[0] = prefix1 + effect1.firstLabel;
		labels[1] = prefix1 + effect1.secondLabel;
		labels[2] = prefix1 + EffectPickerDialog.nonNullOrDash(effect1.thirdLabel);
		labels[3] = prefix1 + EffectPickerDialog.nonNullOrDash(effect1.fourthLabel);
		// Row send*5+4 holds the extra parameter, which the apply listeners map to param 2.
		labels[4] = prefix1 + resources.getString(ResourceIds.sendExtraParam);

		labels[5] = prefix2 + effect2.firstLabel;
		labels[6] = prefix2 + effect2.secondLabel;
		labels[7] = prefix2 + EffectPickerDialog.nonNullOrDash(effect2.thirdLabel);
		labels[8] = prefix2 + EffectPickerDialog.nonNullOrDash(effect2.fourthLabel);
		labels[9] = prefix2 + resources.getString(ResourceIds.sendExtraParam);
		
		labels[10] = prefix3 + effect3.firstLabel;
		labels[11] = prefix3 + effect3.secondLabel;
		labels[12] = prefix3 + EffectPickerDialog.nonNullOrDash(effect3.thirdLabel);
		labels[13] = prefix3 + EffectPickerDialog.nonNullOrDash(effect3.fourthLabel);
		labels[14] = prefix3 + resources.getString(ResourceIds.sendExtraParam);

		// Row 15 has no send prefix; the apply listeners route it to the mixer output.
		labels[15] = resources.getString(ResourceIds.masterParam);

		final ListView listView = new ListView(activity);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);

		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkableListItem, ResourceIds11.listItemText,
				labels));

		// Same tap handling as the Clear dialog, with the checked set rescanned over all 16 rows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					pendingSelection.clear();

					SparseBooleanArray sParray = listView.getCheckedItemPositions();
					for (int i = 0; i < labels.length; i++) {
						if (sParray.get(i)) {
							pendingSelection.add(i);
						}
					}

				} catch (NullPointerException e) {
				}
			}
		});
		
		final String title = resources.getString(ResourceIds.resetParamsTitle);

		// The labels array is passed along so the confirmation can print the checked rows by
		// position.
		return new DialogBuilder(activity).setTitle(title)
				.setView(listView).setPositiveButton(resources.getString(ResourceIds.ok), new ClearConfirmListener(this, labels, resources))
				.setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
	}

	/**
	 * Builds the 16-row Set dialog with the same row layout as the Reset dialog.
	 * SetConfirmListener confirms, and SetApplyListener calls restoreBase for each row.
	 */
	public Dialog createSetDialog() {
		pendingSelection = new ArrayList();

		final String[] labels = new String[16];
		final Resources resources = getResources();
		
		final Effect effect1 = settings.getMixer().sendTracks[0].host.getActiveEffect();
		final Effect effect2 = settings.getMixer().sendTracks[1].host.getActiveEffect();
		final Effect effect3 = settings.getMixer().sendTracks[2].host.getActiveEffect();
		
		final String prefix1 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendA));
		final String prefix2 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendB));
		final String prefix3 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendC));
		
		labels[0] = prefix1 + effect1.firstLabel;
		labels[1] = prefix1 + effect1.secondLabel;
		labels[2] = prefix1 + EffectPickerDialog.nonNullOrDash(effect1.thirdLabel);
		labels[3] = prefix1 + EffectPickerDialog.nonNullOrDash(effect1.fourthLabel);
		labels[4] = prefix1 + resources.getString(ResourceIds.sendExtraParam);

		labels[5] = prefix2 + effect2.firstLabel;
		labels[6] = prefix2 + effect2.secondLabel;
		labels[7] = prefix2 + EffectPickerDialog.nonNullOrDash(effect2.thirdLabel);
		labels[8] = prefix2 + EffectPickerDialog.nonNullOrDash(effect2.fourthLabel);
		labels[9] = prefix2 + resources.getString(ResourceIds.sendExtraParam);
		
		labels[10] = prefix3 + effect3.firstLabel;
		labels[11] = prefix3 + effect3.secondLabel;
		labels[12] = prefix3 + EffectPickerDialog.nonNullOrDash(effect3.thirdLabel);
		labels[13] = prefix3 + EffectPickerDialog.nonNullOrDash(effect3.fourthLabel);
		labels[14] = prefix3 + resources.getString(ResourceIds.sendExtraParam);

		labels[15] = resources.getString(ResourceIds.masterParam);
		
		final ListView listView = new ListView(activity);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);

		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkableListItem, ResourceIds11.listItemText,
				labels));

		// Rescans all 16 rows on each tap; the catch absorbs a null pendingSelection.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					pendingSelection.clear();

					SparseBooleanArray sParray = listView.getCheckedItemPositions();
					for (int i = 0; i < labels.length; i++) {
						if (sParray.get(i)) {
							pendingSelection.add(i);
						}
					}

				} catch (NullPointerException e) {
				}
			}
		});

		// The OK listener reads the editor's pendingSelection field, so it sees the list made by
		// the most recent create method.
		return new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.setParamsTitle)).setView(
				listView).setPositiveButton(resources.getString(ResourceIds.ok), new SetConfirmListener(this, labels, resources))
				.setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.create();
	}

	/**
	 * Fills a new ControlPanelView2 from the views under layoutId. It frames the panel, styles the
	 * pad, sliders, meters and buttons, registers touch-off on the interactive ones, and prebuilds
	 * each background a button can take. The title becomes the text of the extra button, which
	 * bindChannelPanels wires to the effect picker.
	 */
	public final ControlPanelView2 createChannelPanel(final int layoutId, final String title) {
		final Resources resources = getResources();
		final ControlPanelView2 state = new ControlPanelView2();
		final View view = findView(layoutId);
		DialogScreenController.applyDefaultFrame(view, view.findViewById(ResourceIds11.channelTitle));

		state.mainView = view.findViewById(ResourceIds11.channelPrimaryPanel);
		state.alternateView = view.findViewById(ResourceIds11.channelSecondaryPanel);
		state.mainToggle = (CustomToggleButton) view.findViewById(ResourceIds11.channelMainToggle);
		// Text box factor applied only to the main toggle.
		final float factor = 0.83f;
		
		state.mainToggle.setBackground(BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_small_on.9.png", "rbutton_small_off.9.png", true),
				null));
		state.mainToggle.setCustomTextBoxFactor(factor);
		state.mainToggle.setText(resources.getString(ResourceIds.mainToggleText));
		// Input controls and the two value labels are registered with registerTouchOff; the title,
		// the meters and the extra button are not.
		registerTouchOff(state.mainToggle);

		state.xyPad = (XyPad) view.findViewById(ResourceIds11.channelXyPad);
		styleXyPadWithMode(state.xyPad, true);
		registerTouchOff(state.xyPad);

		state.primarySeekBar = (VerticalSeekBar) view.findViewById(ResourceIds11.channelPrimarySlider);
		styleVerticalSeekBarWithMode(state.primarySeekBar, true);
		registerTouchOff(state.primarySeekBar);

		state.secondarySeekBar = (VerticalSeekBar) view.findViewById(ResourceIds11.channelSecondarySlider);
		styleVerticalSeekBarWithMode(state.secondarySeekBar, true);
		registerTouchOff(state.secondarySeekBar);

		state.primaryLabelView = (DynamicTextView) view.findViewById(ResourceIds11.channelPrimaryLabel);
		registerTouchOff(state.primaryLabelView);

		state.secondaryLabelView = (DynamicTextView) view.findViewById(ResourceIds11.channelSecondaryLabel);
		registerTouchOff(state.secondaryLabelView);

		state.titleView = (DynamicTextView) view.findViewById(ResourceIds11.channelTitle);

		state.primaryProgressBar = (VerticalProgressBar) view.findViewById(ResourceIds11.channelPrimaryMeter);
		styleVerticalMeter(state.primaryProgressBar);

		state.secondaryProgressBar = (VerticalProgressBar) view.findViewById(ResourceIds11.channelSecondaryMeter);
		styleVerticalMeter(state.secondaryProgressBar);

		state.horizontalProgressBar = (HorizontalProgressBar) view.findViewById(ResourceIds11.channelProgressBar);
		styleSmallHorizontalMeter(state.horizontalProgressBar);

		// The cast assumes the meter's parent uses margin layout params; its top and bottom
		// margins are set to zero.
		final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) state.horizontalProgressBar.getLayoutParams();
		margins.topMargin = 0;
		margins.bottomMargin = 0;

		state.extraButton = (CustomButton) view.findViewById(ResourceIds11.channelSpareButton);
		state.extraButton.setBackground(BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false),
				null));
		state.extraButton.setText(title);

		state.toggleB = (CustomToggleButton) view.findViewById(ResourceIds11.channelToggleB);
		// Both backgrounds are stored on the holder; only the enabled one is applied now.
		state.toggleBEnabledBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
				null);
		state.toggleBDisabledBackground = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled.9.png"),
				null);
		state.toggleB.setBackground(state.toggleBEnabledBackground);
		state.toggleB.setText(resources.getString(ResourceIds.toggleBText));
		registerTouchOff(state.toggleB);

		state.toggleC = (CustomToggleButton) view.findViewById(ResourceIds11.channelToggleC);
		state.toggleCEnabledBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
				null);
		state.toggleCDisabledBackground = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled.9.png"),
				null);
		state.toggleC.setBackground(state.toggleCEnabledBackground);
		state.toggleC.setText(resources.getString(ResourceIds.toggleCText));
		registerTouchOff(state.toggleC);

		state.toggleD = (CustomToggleButton) view.findViewById(ResourceIds11.channelToggleD);
		state.toggleDEnabledBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
				null);
		state.toggleDDisabledBackground = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled.9.png"),
				null);
		state.toggleD.setBackground(state.toggleDEnabledBackground);
		state.toggleD.setText(resources.getString(ResourceIds.toggleDText));
		registerTouchOff(state.toggleD);

		state.patternButton = (CustomButton) view.findViewById(ResourceIds11.channelPatternButton);
		state.patternButton.attachButtonToolTip(container, getTypeface());
		// Seven pattern images, each prebuilt in three forms: Off (plain frame), On (selected
		// frame) and Alt (disabled frame with a tinted overlay). Indices 0–6 follow the same image
		// order in each set.
		state.patternBackground0Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_ttriangle.png", false));
		state.patternBackground1Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_tsaw.png", false));
		state.patternBackground2Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_tpulse.png", false));
		state.patternBackground3Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_trandom.png", false));
		state.patternBackground4Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_trandomsmooth.png", false));
		state.patternBackground5Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_ttriplepeak.png", false));
		state.patternBackground6Off = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_tsine.png", false));
		state.patternBackground0On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_ttriangle.png", false));
		state.patternBackground1On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_tsaw.png", false));
		state.patternBackground2On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_tpulse.png", false));
		state.patternBackground3On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_trandom.png", false));
		state.patternBackground4On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_trandomsmooth.png", false));
		state.patternBackground5On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_ttriplepeak.png", false));
		state.patternBackground6On = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
				BackgroundFactory.overlay("rbutton_efxland_tsine.png", false));
		state.patternBackground0Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_ttriangle.png", 4));
		state.patternBackground1Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_tsaw.png", 4));
		state.patternBackground2Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_tpulse.png", 4));
		state.patternBackground3Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_trandom.png", 4));
		state.patternBackground4Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_trandomsmooth.png", 4));
		state.patternBackground5Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_ttriplepeak.png", 4));
		state.patternBackground6Alt = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled_lc.9.png"),
				BackgroundFactory.overlayTinted("rbutton_efxland_tsine.png", 4));
		// The pattern button starts on pattern 0 in its Off form.
		state.patternButton.setBackground(state.patternBackground0Off);
		registerTouchOff(state.patternButton);

		state.primaryModeButton = (CustomButton) view.findViewById(ResourceIds11.channelPrimaryModeButton);
		// Mode buttons ignore pressed state; their look comes from the two backgrounds stored on
		// the holder.
		state.primaryModeButton.setPressedStateAware(false);
		state.primaryModeOn = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_off.9.png"),
				null);
		state.primaryModeOff = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_on.9.png"),
				null);
		state.primaryModeButton.setText(resources.getString(ResourceIds.primaryModeText));
		registerTouchOff(state.primaryModeButton);

		state.secondaryModeButton = (CustomButton) view.findViewById(ResourceIds11.channelSecondaryModeButton);
		state.secondaryModeButton.setPressedStateAware(false);
		state.secondaryModeOff = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_off.9.png"),
				null);
		state.secondaryModeOn = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_on2.9.png"),
				null);
		state.secondaryModeButton.setText(resources.getString(ResourceIds.secondaryModeText));
		// Only the secondary mode button gets custom text colours, taken from the first theme
		// entry.
		state.secondaryModeButton.applyTextColors(AppTheme.strokeColors[0],
				AppTheme.borderColors[0], AppTheme.shadowColors[0]);
		registerTouchOff(state.secondaryModeButton);

		state.toggleA = (CustomToggleButton) view.findViewById(ResourceIds11.channelToggleA);
		state.toggleA.setBackground(BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
				null));
		state.toggleA.setText(resources.getString(ResourceIds.toggleAText));
		registerTouchOff(state.toggleA);

		return state;
	}

	/**
	 * Builds the state for one slider row. It registers touch-on for the button and notify for the
	 * label, sets the button text, styles the tooltip label, and prebuilds seven button
	 * backgrounds, starting the button on the dimmed one.
	 */
	public final ToggleButtonState createRowView(final int buttonId, final String text, final int toggleButtonId) {
		final ToggleButtonState setting = new ToggleButtonState(9);
		registerTouchOn(findView(buttonId));
		notifyView(findView(toggleButtonId));

		setting.button = (CustomButton) findViewForTouchOff(buttonId);
		setting.button.setText(text);

		setting.label = (DynamicSolidTwWithToolTip) findView(toggleButtonId);
		// A zero corner ratio is used for both the highlighted label drawable and its off
		// counterpart, so the two match.
		final int cornerRatio = 0;
		setting.highlightOnDrawable = styleToolTipLabel(setting.label,
				cornerRatio);
		setting.highlightOffDrawable = DialogScreenController.getTrackLabelBoxDrawable(cornerRatio);

		setting.offDrawable = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_disabled.9.png"),
				null);
		setting.normalDrawable = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_off.9.png"),
				null);
		setting.disabledDrawable = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_solo.9.png"),
				null);
		setting.pressedDrawable = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_mute.9.png"),
				null);
		setting.dimmedDrawable = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_playsound.9.png", "rbutton_off.9.png", false),
				null);
		setting.activeDrawable = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_playsound.9.png", "rbutton_solo.9.png", false),
				null);
		setting.inactiveDrawable = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_playsound.9.png", "rbutton_mute.9.png", false),
				null);
		
		setting.button.setBackground(setting.dimmedDrawable);

		return setting;
	}

	/**
	 * Creates channel panels A, B and C and a ToggleViewHolder for the master controls,
	 * prebuilding the alternative backgrounds each master button can take. It then hands both to
	 * bindChannelPanels. Panel order must match sendTracks order.
	 */
	public final void initMasterControls() {
		final ControlPanelView2[] panels = new ControlPanelView2[3];
		final Resources resources = getResources();
		
		panels[0] = createChannelPanel(ResourceIds11.channelPanelA, resources.getString(ResourceIds.efxSendA));
		panels[1] = createChannelPanel(ResourceIds11.channelPanelB, resources.getString(ResourceIds.efxSendB));
		panels[2] = createChannelPanel(ResourceIds11.channelPanelC, resources.getString(ResourceIds.efxSendC));

		final ToggleViewHolder state = new ToggleViewHolder();
		state.paddedToggleView = (CustomPaddingToggleButton) findControl(ResourceIds11.lockMasterButton);
		state.paddedToggleView.setBackground(BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
				BackgroundFactory.overlayInset(2, "rbutton_cmnland_tlockmaster.png", true)));
		DialogScreenController.setupSmallToggleButton(state.paddedToggleView, resources.getString(ResourceIds.lockMasterText));

		state.paddedButton = (CustomPaddingButton) findView(ResourceIds11.menuButton);
		DialogScreenController.setupSmallButton(state.paddedButton, resources.getString(ResourceIds.menuText));
		state.paddedButton.setBackground(BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false),
				BackgroundFactory.overlayInset(2, "rbutton_cmnland_tmenu.png", false)));

		state.toggleButton = (CustomToggleButton) findControl(ResourceIds11.toggleButton);
		state.toggleButton.attachToolTip(container,
				getTypeface());
		state.offBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true),
				null);
		state.onBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true),
				null);
		state.toggleButton.setBackground(state.offBackground);
		state.toggleButton.setMaxLines(2);
		state.toggleButton.setText(resources.getString(ResourceIds.toggleButtonText));

		state.toggleView = (CustomToggleButton) findControl(ResourceIds11.toggleView);
		state.toggleView.attachToolTip(container,
				getTypeface());
		state.toggleOffBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true),
				null);
		state.toggleOnBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true),
				null);
		
		state.toggleView.setBackground(state.toggleOffBackground);
		state.toggleView.setMaxLines(2);
		state.toggleView.setText(resources.getString(ResourceIds.toggleViewText));

		state.timeView = (DynamicTextView) findView(ResourceIds11.timeView);
		
		DialogScreenController.applyWhiteText(state.timeView);

		state.backgroundView = findView(ResourceIds11.screenBackground);
		state.enabledBackground = ButtonDrawables.plainDrawable("rbutton_screen_v.9.png");
		state.disabledBackground = ButtonDrawables.plainDrawable("rbutton_screen_v_disabled.9.png");

		// Up and down buttons use three-state drawables so they can also show a disabled frame.
		state.firstButton = (CustomButton) findControl(ResourceIds11.upButton);
		state.firstButton.setBackground(BackgroundFactory.stack(
				ButtonDrawables.tripleStateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_cmnland_tup.png", false)));
		
		state.secondButton = (CustomButton) findControl(ResourceIds11.downButton);
		state.secondButton.setBackground(BackgroundFactory.stack(
				ButtonDrawables.tripleStateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", false),
				BackgroundFactory.overlay("rbutton_cmnland_tdown.png", false)));

		state.labelButton = (CustomButton) findControl(ResourceIds11.labelButton);
		state.labelButton.setPressedStateAware(false);
		// Three label-button looks with matching texts are stored for later selection; none is
		// applied here.
		state.iconOne = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_solo_lc.9.png"),
				null);
		state.iconTwo = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_mute_lc.9.png"),
				null);
		state.iconThree = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_playsound.9.png"),
				null);
		state.textTwo = resources.getString(ResourceIds.labelTextTwo);
		state.textOne = resources.getString(ResourceIds.labelTextOne);
		state.textThree = resources.getString(ResourceIds.labelTextThree);

		// The multi-mute toggle gets a tooltip and two stored backgrounds, normal and pressed;
		// normal is applied now.
		state.paddedToggle = (CustomPaddingToggleButton) findControl(ResourceIds11.multiMuteButton);
		DialogScreenController.setupSmallToggleButton(state.paddedToggle, resources.getString(ResourceIds.multiMuteText));
		state.paddedToggle.setTextColors(AppTheme.fillColors[0],
				AppTheme.borderColors[0], AppTheme.shadowColors[0]);
		state.paddedToggle.attachToolTip(container,
				getTypeface());
		state.normalBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true),
				BackgroundFactory.overlay("rbutton_cmnland_tmultimute.png", true));
		state.pressedBackground = BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true),
				BackgroundFactory.overlay("rbutton_cmnland_tmultimute.png", true));
		
		state.paddedToggle.setBackground(state.normalBackground);

		state.extraButton = (CustomButton) findControl(ResourceIds11.extraButton);
		state.extraButton.setBackground(BackgroundFactory.stack(
				ButtonDrawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false),
				null));
		state.extraButton.setText(resources.getString(ResourceIds.extraButtonText));

		state.virtualButton = (CustomPaddingButton) findControl(ResourceIds11.efxChainButton);
		state.virtualButton.setPressedStateAware(false);
		DialogScreenController.setupSmallButton(state.virtualButton, resources.getString(ResourceIds.efxChainText));

		// Four chain backgrounds for modes 0–3. Mode 0 pairs the off frame with its overlay, and
		// modes 1–3 pair the on frame with three other overlays.
		state.backgroundMode0 = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_off.9.png"),
				BackgroundFactory.overlayIndexed(2, "rbutton_cmnland_tefxchnoff.png", 3));
		state.backgroundMode1 = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_on.9.png"),
				BackgroundFactory.overlayIndexed(2, "rbutton_cmnland_tefxchn12.png", 0));
		state.backgroundMode2 = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_on.9.png"),
				BackgroundFactory.overlayIndexed(2, "rbutton_cmnland_tefxchn23.png", 0));
		state.backgroundMode3 = BackgroundFactory.stack(
				ButtonDrawables.plainDrawable("rbutton_on.9.png"),
				BackgroundFactory.overlayIndexed(2, "rbutton_cmnland_tefxchn123.png", 0));

		// Gives the master state the handler that rebuilds the labels on any message.
		state.handler = uiHandler;

		// Comes last: bindChannelPanels stores the panels and passes the finished holders to
		// settings.
		bindChannelPanels(panels, state);
	}

	/**
	 * Recreates the twelve slider-row states for the current bankMode and enables rows that fall
	 * within the app limits. The other rows are marked with "-", and the rows are then given to
	 * settings. Called from setContainer and from UiHandler.
	 */
	public void updateLabels() {

		final Resources resources = getResources(); 
		// Returns without changes when resources are unavailable.
		if (resources == null) {
			return;
		}

		final ToggleButtonState[] buttons = new ToggleButtonState[12];
		// bankMode must be 0, 1 or 2; the loop below reads all twelve slots, which only these
		// cases fill.
		final int mode = settings.bankMode;
		
		switch (mode) {
			case 0 : {
				// Each row pairs a button id with a label id; its text is the row name passed
				// through the label format.
				buttons[0] = createRowView(ResourceIds11.rowButton1, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName1)), ResourceIds11.rowLabel1);
				buttons[1] = createRowView(ResourceIds11.rowButton2, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName2)), ResourceIds11.rowLabel2);
				buttons[2] = createRowView(ResourceIds11.rowButton3, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName3)), ResourceIds11.rowLabel3);
				buttons[3] = createRowView(ResourceIds11.rowButton4, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName4)), ResourceIds11.rowLabel4);
				buttons[4] = createRowView(ResourceIds11.rowButton5, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName5)), ResourceIds11.rowLabel5);
				buttons[5] = createRowView(ResourceIds11.rowButton6, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName6)), ResourceIds11.rowLabel6);
				buttons[6] = createRowView(ResourceIds11.rowButton7, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName7)), ResourceIds11.rowLabel7);
				buttons[7] = createRowView(ResourceIds11.rowButton8, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName8)), ResourceIds11.rowLabel8);
				buttons[8] = createRowView(ResourceIds11.rowButton9, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName9)), ResourceIds11.rowLabel9);
				buttons[9] = createRowView(ResourceIds11.rowButton10, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName10)), ResourceIds11.rowLabel10);
				buttons[10] = createRowView(ResourceIds11.rowButton11, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName11)), ResourceIds11.rowLabel11);
				buttons[11] = createRowView(ResourceIds11.rowButton12, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName12)), ResourceIds11.rowLabel12);
				break;
			}
			// Bank 1 reuses the same twelve buttons and labels with row names 13 to 24.
			case 1 : {
				buttons[0] = createRowView(ResourceIds11.rowButton1, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName13)), ResourceIds11.rowLabel1);
				buttons[1] = createRowView(ResourceIds11.rowButton2, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName14)), ResourceIds11.rowLabel2);
				buttons[2] = createRowView(ResourceIds11.rowButton3, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName15)), ResourceIds11.rowLabel3);
				buttons[3] = createRowView(ResourceIds11.rowButton4, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName16)), ResourceIds11.rowLabel4);
				buttons[4] = createRowView(ResourceIds11.rowButton5, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName17)), ResourceIds11.rowLabel5);
				buttons[5] = createRowView(ResourceIds11.rowButton6, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName18)), ResourceIds11.rowLabel6);
				buttons[6] = createRowView(ResourceIds11.rowButton7, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName19)), ResourceIds11.rowLabel7);
				buttons[7] = createRowView(ResourceIds11.rowButton8, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName20)), ResourceIds11.rowLabel8);
				buttons[8] = createRowView(ResourceIds11.rowButton9, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName21)), ResourceIds11.rowLabel9);
				buttons[9] = createRowView(ResourceIds11.rowButton10, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName22)), ResourceIds11.rowLabel10);
				buttons[10] = createRowView(ResourceIds11.rowButton11, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName23)), ResourceIds11.rowLabel11);
				buttons[11] = createRowView(ResourceIds11.rowButton12, resources.getString(ResourceIds.rowLabelFormat, resources.getString(ResourceIds.rowName24)), ResourceIds11.rowLabel12);
				break;
			}
			// Bank 2 uses names 1 to 12 again with the alternate label format.
			case 2 : {
				buttons[0] = createRowView(ResourceIds11.rowButton1, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName1)), ResourceIds11.rowLabel1);
				buttons[1] = createRowView(ResourceIds11.rowButton2, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName2)), ResourceIds11.rowLabel2);
				buttons[2] = createRowView(ResourceIds11.rowButton3, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName3)), ResourceIds11.rowLabel3);
				buttons[3] = createRowView(ResourceIds11.rowButton4, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName4)), ResourceIds11.rowLabel4);
				buttons[4] = createRowView(ResourceIds11.rowButton5, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName5)), ResourceIds11.rowLabel5);
				buttons[5] = createRowView(ResourceIds11.rowButton6, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName6)), ResourceIds11.rowLabel6);
				buttons[6] = createRowView(ResourceIds11.rowButton7, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName7)), ResourceIds11.rowLabel7);
				buttons[7] = createRowView(ResourceIds11.rowButton8, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName8)), ResourceIds11.rowLabel8);
				buttons[8] = createRowView(ResourceIds11.rowButton9, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName9)), ResourceIds11.rowLabel9);
				buttons[9] = createRowView(ResourceIds11.rowButton10, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName10)), ResourceIds11.rowLabel10);
				buttons[10] = createRowView(ResourceIds11.rowButton11, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName11)), ResourceIds11.rowLabel11);
				buttons[11] = createRowView(ResourceIds11.rowButton12, resources.getString(ResourceIds.rowLabelFormatAlt, resources.getString(ResourceIds.rowName12)), ResourceIds11.rowLabel12);
				break;
			}
		}
		
        // A row is active when its absolute number is below the limit. Banks 0 and 1 compare idx
        // and idx+12 with limitA, and bank 2 compares idx with limitB. Example: if limitA were 16,
        // bank 1 would enable rows 0–3 (numbers 12–15) and show "-" on rows 4–11.
        for (int idx = 0; idx < 12; idx++) {
            boolean active = false;
            switch (mode) {
                case 0:
                	if (idx < AppLimits.limitA) {
                		active = true;
                	}
                    break;
                case 1:
                	if ((idx + 12) < AppLimits.limitA) {
                		active = true;
                	}
                    break;
                case 2:
                	if (idx < AppLimits.limitB) {
                		active = true;
                	}
                    break;
            }
            
            // Inactive rows get "-", which replaces the text set by createRowView.
            buttons[idx].setEnabledState(active);
            if (!active) {
            	buttons[idx].setText("-");
            }
        }
        
        // Handed over only after all enable states and texts are set.
        settings.setSliderRows(buttons);
	}

	/**
	 * Rebuilds the panel's row labels on every message, whatever its content. It holds the panel
	 * through a WeakReference, so a pending message does not keep the panel alive. A cleared
	 * reference, or a NullPointerException from updateLabels, is ignored.
	 */
	public static class UiHandler extends MessageHandlerBase {

		public final WeakReference activityRef;

		public UiHandler(EfxEditorPanel activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// Null once the panel has been garbage collected, in which case the message is
			// dropped.
			final EfxEditorPanel activity = (EfxEditorPanel) activityRef.get();
			if (activity != null) {
				try {
					activity.updateLabels();
				} catch (NullPointerException npe) {
				}
			}
		}
	}

	/**
	 * Pushes the current effect state of channel index to its panel. Auto-gain comes from the
	 * active effect if the send has one and is false otherwise. Settings then sends the effect
	 * parameters with that channel's center toggle and updates the sequence data.
	 */
	public final void refreshChannelState(final int index) {

		final ControlPanelView2 pnl = channelPanels[index];
		final EfxProvider provider = settings.getMixer().sendTracks[index].host;

		final boolean autoGain;
		if (provider.hasEffect()) {
			final Effect effect = provider.getActiveEffect();
			autoGain = effect.autoGain;
		} else {
			autoGain = false;
		}

		// index must be valid in channelPanels, sendTracks and centerToggles alike.
		settings.sendEffectParams(pnl, provider, settings.centerToggles[index], autoGain);
		settings.updateSequenceData();
	}

	/**
	 * Wires each panel's extra button to the effect picker for its index and the master menu
	 * button to showMenu. It then stores the panels and binds all controls in settings.
	 */
	public final void bindChannelPanels(final ControlPanelView2[] channels, final ToggleViewHolder master) {

		final int channelCount = channels.length;
		for (int n = 0; n < channelCount; n++) {
			// A final copy of n gives each listener its own index: clicking panel 1's button opens
			// the picker for send 1.
			final int idx = n;
			channels[n].extraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showChannelEditor(idx);
				}
			});
		}

		master.paddedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});

		channelPanels = channels;
		settings.bindControls(channels, master);
	}

	/**
	 * Shows the effect menu with Reset, Set, Clear, Copy and Reset All actions. Each click builds
	 * its dialog anew, so the labels reflect the current active effects.
	 */
	public void showMenu() {

		// Only one menu at a time: a tap while one is open does nothing.
		if (menuDialog != null) {
			return;
		}

		final View view = LayoutInflater.from(activity).inflate(ResourceIds13.efxMenuLayout, null);
		DialogScreenController.applyFrameBackground(view.findViewById(ResourceIds11.menuFrame));

		final CustomButton resetBtn = DialogScreenController.findCustomButton(view, ResourceIds11.menuResetButton);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reset uses the 16-row list with clearChannel, Set uses the same list with
				// restoreBase, and Clear uses the 12-row list with setSendVolume.
				createResetDialog().show();
			}
		});

		final CustomButton setBtn = DialogScreenController.findCustomButton(view, ResourceIds11.menuSetButton);
		setBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createSetDialog().show();
			}
		});

		final CustomButton clearBtn = DialogScreenController.findCustomButton(view, ResourceIds11.menuClearButton);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createClearDialog().show();
			}
		});

		// Copy and Reset All each show a preparatory dialog before their parameter list.
		final CustomButton copyBtn = DialogScreenController.findCustomButton(view, ResourceIds11.menuCopyButton);
		copyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCopyConfirm();
			}
		});

		// Both optional rows are made visible unconditionally.
		view.findViewById(ResourceIds11.menuOptionalRowA).setVisibility(View.VISIBLE);

		final CustomButton resetAllBtn = DialogScreenController.findCustomButton(view, ResourceIds11.menuResetAllButton);
		resetAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showResetConfirm();
			}
		});

		view.findViewById(ResourceIds11.menuOptionalRowB).setVisibility(View.VISIBLE);

		menuDialog = new DialogBuilder(activity).setView(view).create();
		// Clearing the field on dismiss lets showMenu open a menu again; this runs whether
		// dismissMenu or the user closes the menu.
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(final DialogInterface dialog) {
				menuDialog = null;
			}
		});

		menuDialog.show();
	}

	/**
	 * First step of a copy: shows the waveform view and, on OK, creates a new wave table and opens
	 * the copy list with it as the destination.
	 */
	public void showCopyConfirm() {

		final View view;
		final Resources resources = getResources();
		// If building the waveform view throws NullPointerException, nothing is shown.
		try {
			view = buildWaveformView();
		} catch (NullPointerException e) {
			return; // *** EXIT POINT ***
		}
		final String title = resources.getString(ResourceIds.copyParamsTitle);

		new DialogBuilder(activity)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(resources.getString(ResourceIds.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								// The wave table is created only when OK is pressed, so Cancel
								// creates none.
								createCopyDialog(ActionFlags.createWaveTable());
							}
						}).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show();
	}

	/**
	 * Same 12-row layout as createClearDialog. EfxCopyConfirmListener carries destination through to
	 * CopyApplyListener.
	 */
	public void createCopyDialog(final WaveTable destination) {

		// Starts an empty selection for this list, which EfxCopyConfirmListener reads on OK.
		pendingSelection = new ArrayList();

		// Twelve rows laid out like the Clear dialog; CopyApplyListener decodes positions as send
		// row/4, slot row%4.
		final String[] labels = new String[12];

		final Resources resources = getResources();

		// Labels are captured once here; the apply step later maps positions, not label text.
		final Effect effect1 = settings.getMixer().sendTracks[0].host.getActiveEffect();
		final Effect effect2 = settings.getMixer().sendTracks[1].host.getActiveEffect();
		final Effect effect3 = settings.getMixer().sendTracks[2].host.getActiveEffect();
		
		final String prefix1 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendA));
		final String prefix2 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendB));
		final String prefix3 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendC));
		
        labels[0] 	= prefix1 + effect1.firstLabel;
        labels[1] 	= prefix1 + effect1.secondLabel;
        labels[2] 	= prefix1 + EffectPickerDialog.nonNullOrDash(effect1.thirdLabel);
        labels[3] 	= prefix1 + EffectPickerDialog.nonNullOrDash(effect1.fourthLabel);
        labels[4] 	= prefix2 + effect2.firstLabel;
        labels[5] 	= prefix2 + effect2.secondLabel;
        labels[6] 	= prefix2 + EffectPickerDialog.nonNullOrDash(effect2.thirdLabel);
        labels[7] 	= prefix2 + EffectPickerDialog.nonNullOrDash(effect2.fourthLabel);
        labels[8] 	= prefix3 + effect3.firstLabel;
        labels[9] 	= prefix3 + effect3.secondLabel;
        labels[10] 	= prefix3 + EffectPickerDialog.nonNullOrDash(effect3.thirdLabel);
        labels[11] 	= prefix3 + EffectPickerDialog.nonNullOrDash(effect3.fourthLabel);
        
		final ListView listView = new ListView(activity);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);
		
		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkableListItem, ResourceIds11.listItemText,
				labels));

		// Same rescan-on-tap handler as the other lists.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					pendingSelection.clear();

					SparseBooleanArray sParray = listView.getCheckedItemPositions();
					for (int i = 0; i < labels.length; i++) {
						if (sParray.get(i)) {
							pendingSelection.add(i);
						}
					}

				} catch (NullPointerException e) {
				}
			}
		});
		// Unlike the create methods that return a Dialog, this one shows the list itself.
		new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.copyParamsTitle)).setView(
				listView).setPositiveButton(resources.getString(ResourceIds.ok), new EfxCopyConfirmListener(this, labels, resources, destination))
				.setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show();
	}

	/**
	 * First step of Reset All: shows the random-range view and opens the 12-row Reset All list on
	 * OK.
	 */
	public void showResetConfirm() {

		final Resources resources = getResources();
		final View view = buildRandomRangeView();
		final String title = resources.getString(ResourceIds.resetAllTitle);

		// On OK, createResetAllDialog builds and shows the list; Cancel uses the shared cancel
		// listener.
		new DialogBuilder(activity).setTitle(title).setView(view).setPositiveButton(
				resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						createResetAllDialog();
					}
				}).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener)
				.show();
	}

	/**
	 * 12-row list with the same position mapping as createClearDialog, but confirmed rows call
	 * renderMidiB with the selected bars and the app limits.
	 */
	public void createResetAllDialog() {
		// A fresh selection for this list; as elsewhere, the first OK takes it and sets the field
		// to null.
		pendingSelection = new ArrayList();

		final String[] labels = new String[12];
		
		final Resources resources = getResources();
		
		final Effect effect1 = settings.getMixer().sendTracks[0].host.getActiveEffect();
		final Effect effect2 = settings.getMixer().sendTracks[1].host.getActiveEffect();
		final Effect effect3 = settings.getMixer().sendTracks[2].host.getActiveEffect();
		
		final String prefix1 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendA));
		final String prefix2 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendB));
		final String prefix3 = resources.getString(ResourceIds.sendLabelFormat, resources.getString(ResourceIds.efxSendC));
		
        labels[0] 	= prefix1 + effect1.firstLabel;
        labels[1] 	= prefix1 + effect1.secondLabel;
        labels[2] 	= prefix1 + EffectPickerDialog.nonNullOrDash(effect1.thirdLabel);
        labels[3] 	= prefix1 + EffectPickerDialog.nonNullOrDash(effect1.fourthLabel);
        labels[4] 	= prefix2 + effect2.firstLabel;
        labels[5] 	= prefix2 + effect2.secondLabel;
        labels[6] 	= prefix2 + EffectPickerDialog.nonNullOrDash(effect2.thirdLabel);
        labels[7] 	= prefix2 + EffectPickerDialog.nonNullOrDash(effect2.fourthLabel);
        labels[8] 	= prefix3 + effect3.firstLabel;
        labels[9] 	= prefix3 + effect3.secondLabel;
        labels[10] 	= prefix3 + EffectPickerDialog.nonNullOrDash(effect3.thirdLabel);
        labels[11] 	= prefix3 + EffectPickerDialog.nonNullOrDash(effect3.fourthLabel);

		final ListView listView = new ListView(activity);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemsCanFocus(false);
		
		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkableListItem, ResourceIds11.listItemText,
				labels));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					pendingSelection.clear();

					SparseBooleanArray sParray = listView.getCheckedItemPositions();
					for (int i = 0; i < labels.length; i++) {
						if (sParray.get(i)) {
							pendingSelection.add(i);
						}
					}

				} catch (NullPointerException e) {
				}
			}
		});

		// Two-stage confirmation again: this OK lists the chosen labels, and the inner OK applies
		// renderMidiB.
		new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.resetAllTitle))
				.setView(listView).setPositiveButton(resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Nulling the field makes a repeated OK return at the null check.
						final ArrayList list = pendingSelection;
						pendingSelection = null;
						if (list == null) {
							return;
						}

						if (list.isEmpty()) {
							dismissMenu();
							Toast.makeText(activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
							return;
						}

						// The indices are copied out so the confirmation keeps them after
						// pendingSelection is gone.
						final int[] selected = new int[list.size()];
						final int selectedCount = selected.length;

						for (int i = 0; i < list.size(); i++) {
							final int param = ((Integer) list.get(i)).intValue();
							selected[i] = param;
						}

						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < selectedCount; i++) {
							sb.append('\n');
							final int index = selected[i];
							// Positions index labels directly, so labels must be the 12-row array
							// built above.
							sb.append(labels[index]);
						}

						new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.resetAllTitle)+"?")
								.setMessage(resources.getString(ResourceIds.resetAllConfirmMessage, sb.toString())).setPositiveButton(
										resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dismissMenu();
												for (int i = 0; i < selected.length; i++) {
													// map list position to send channel and parameter index
													int send = -1;
													int param = 0;
													// Same 12-row decoding as Clear: send row/4, and
													// param 0, 1, 3 or 4 by row%4. Example: row 3 gives
													// renderMidiB(4, 0, ...).
													switch(selected[i]) {
													case 0:
													case 1:
													case 2:
													case 3:
														send = 0;
														break;
													case 4:
													case 5:
													case 6:
													case 7:
														send = 1;
														break;
													case 8:
													case 9:
													case 10:
													case 11:
														send = 2;
														break;
													}
													
													switch(selected[i]) {
													case 1:
													case 5:
													case 9:
														param = 1;
														break;
													case 2:
													case 6:
													case 10:
														param = 3;
														break;
													case 3:
													case 7:
													case 11:
														param = 4;
														break;
													}

                                                    // Each row passes the random range, the lower and
                                                    // upper percent limits and the mixer flags; settings
                                                    // are marked dirty per row.
                                                    settings.getMixer().renderMidiB(param,
                                                            send, AppLimits.randomRangePercent, 
                                                            AppLimits.lowerPercent, settings.mixerFlags, 
                                                            AppLimits.upperPercent);
                                                    settings.markDirty();
												}
											}
										}).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
					}
				}).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
	}

	/**
	 * Opens the effect picker for send index. Choosing an item records it on that send through
	 * settings.releaseNote with the channel's effect-type id, then refreshes the channel panel.
	 */
	public void showChannelEditor(final int index) {

		final EfxProvider provider = settings.getMixer().sendTracks[index].host;

		final EffectPickerDialog.SelectionHandler handler = new EffectPickerDialog.SelectionHandler(provider) {
			@Override
			public void onSelect(final int itemIndex) {
				// The track is looked up again at selection time rather than captured when the
				// picker opens.
				final ParameterSequencer seq = settings.getMixer().sendTracks[index];
                // The item index is cast to byte, so it keeps its value only for 0–127.
                settings.releaseNote(seq, (byte) itemIndex, ParamIdTable.fxTypeIds[index]);
				// refreshChannel, called with the outer instance, re-sends the effect parameters
				// to panel index.
				refreshChannel(EfxEditorPanel.this, index);
			}
		};

		gestureController.show(handler);
	}

	/**
	 * Dismisses the open menu, if any; the menu's dismiss listener then clears menuDialog. Each
	 * apply step calls this before changing the mixer.
	 */
	public void dismissMenu() {

		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	/**
	 * After the base release, frees the picker and the settings caches.
	 */
	@Override
	public void release() {
		super.release();

        if (gestureController != null) {
            gestureController.release();
        }

		if (settings != null) {
            // The sequencer and voices are torn down only when AppTheme.ready is false, the same
            // condition under which setContainer binds the level meter and transport bar.
            if (!AppTheme.ready) {
				settings.detachSequencer();
				settings.clearVoices();
			}
			settings.clearCaches();
		}
	}

	/**
	 * Static wrapper over refreshChannelState, used by the picker's selection handler.
	 */
	public static void refreshChannel(final EfxEditorPanel activity, final int index) {

		activity.refreshChannelState(index);
	}

	/**
	 * Builds the screen once a container is given. The steps run in order: base setup, picker
	 * container, layout and margins, label boxes, controls and rows, device-specific changes, then
	 * menu buttons.
	 */
	@Override
	public void setContainer(final ViewGroup container) {
		super.setContainer(container);

        if (gestureController != null) {
            gestureController.setContainer(container);
        }

		getResources();
		initLayout();
		BaseScreen.setMarginsScaled(findView(ResourceIds11.levelMeter), 0f, DialogScreenController.edgeInset, 0f, 0f);
		View lo = findView(ResourceIds11.contentArea);
		float margin = DialogScreenController.smallMargin;
		BaseScreen.setMarginsScaled(lo, 0f, margin, 0f, margin);
		
		lo = findView(ResourceIds11.controlArea);
		margin = DialogScreenController.innerSmallSpacing;
		BaseScreen.setMarginsScaled(lo, margin, margin, DialogScreenController.innerSpacing, margin);
		
		lo = findView(ResourceIds11.bottomArea);
		BaseScreen.setMarginsScaled(lo, 0f, 0f, 0f, DialogScreenController.hairline);
		
		// Each of the three channel label boxes gets the bottom label-box style.
		DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.labelBoxA));
		DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.labelBoxB));
		DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.labelBoxC));
		
		initMasterControls();
		updateLabels();
		
        // On tier-1 devices the master extra button is disabled and shown with the disabled frame.
        if (AudioDeviceState.isTier1()) {
        	final View view = findView(ResourceIds11.extraButton);
        	view.setEnabled(false);
        	view.setBackground(BackgroundFactory.stack(
    				ButtonDrawables.plainDrawable("rbutton_disabled.9.png"), 
    				null));
        }

        // With AppTheme.ready, the level meter is removed from its parent; otherwise the meter and
        // transport bar are bound to their listeners.
        if (AppTheme.ready) {
        	final LinearLayout ll = (LinearLayout) findView(ResourceIds11.levelMeterParent);
        	ll.removeView(findView(ResourceIds11.levelMeter));
        } else {
			bindLevelIndicator(findView(ResourceIds11.levelMeter), controlsListener);
			bindTransportButtons(findView(ResourceIds11.transportBar), transportListener);
        }
        
		bindMenuButtons();
	}
}
