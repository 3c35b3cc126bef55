/*
 * Builds the dialogs used to copy pattern data to chosen targets. In the two list dialogs, each
 * tap rebuilds a field from the list's checked rows. Their OK handler takes that field, clears it,
 * turns the rows into indices and passes them to the host after clearing its selection and
 * assigning the given slots. The copy dialog gathers four option boxes and an action spinner and
 * hands them to PatternCopyConfirmListener. Each OK handler reads the field its own creator method
 * set, so that method must run before the dialog's OK is pressed.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

public class PatternDialogs extends ViewHelper {

	/**
	 * Rows checked in the slot dialog; set to a new list by createSlotDialog and to null when OK
	 * is pressed.
	 */
	public ArrayList selectedSlots;
	/**
	 * Rows checked in the bank dialog; it follows the same lifecycle as selectedSlots.
	 */
	public ArrayList selectedIndices;
	
	public PatternDialogs(GstBaseActivity host, ProgressDialogHelper progressDialogHelper, Listener listener) {
		super(host, progressDialogHelper, listener);
	}
	
	public Dialog createSlotDialog(final int code, String patternLabel, final int[] slots, final boolean enabled) {
		selectedSlots = new ArrayList();
		final Resources resources = getResources();
		// There is one row per block of 16 patterns, so a patternCount of 64 would give 4 rows; a
		// remainder under 16 gets no row.
		final String[] labels = new String[AppLimits.patternCount / 16];
		for (int i = 0; i < AppLimits.patternCount / 16; i++) {
			labels[i] = getDescription(i);
		}
					
		final ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemsCanFocus(false);
		list.setFastScrollEnabled(false);
		ListAdapter adapter = new CheckableListAdapter(activity, LayoutIds.checkableListItem, ViewIds.checkableListItemText, labels);
		list.setCacheColorHint(Color.TRANSPARENT);
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The field is rebuilt from the list's whole checked state on each tap, so it
				// matches the current checks, in ascending order.
				selectedSlots.clear();
				SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
				
				for (int i = 0; i < labels.length; i++) {
					if (checkedPositions.get(i)) {
						selectedSlots.add(i);
					}
				}
			}
		});
		return new DialogBuilder(activity)
			.setTitle(resources.getString(ResourceIds.selectSlotsTitle, patternLabel))
			.setView(list)
			.setPositiveButton(resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// notifyListener runs before the empty check, so it fires even when no row was
					// chosen.
					notifyListener();
					ArrayList selectedPatterns = selectedSlots;
					selectedSlots = null;
					if (selectedPatterns.isEmpty()) {
						Toast.makeText(activity, resources.getString(ResourceIds.noSlotsSelected), Toast.LENGTH_SHORT).show();
					} else {
						// each selected entry covers a block of 16 consecutive slots
						int[] copySlots = new int[selectedPatterns.size() * 16];
						// Rows 1 and 3 expand to slots 16 to 31 followed by 48 to 63, 32 entries
						// in all.
						int slotIdx = 0;
						for (int i = 0; i < selectedPatterns.size(); i++) {
							int pat = (Integer) selectedPatterns.get(i);
							for (int j = 0; j < 16; j++) {
								copySlots[slotIdx++] = (pat * 16) + j;
							}
						}
						
						StringBuffer patternList = new StringBuffer();
						for (int i = 0; i < selectedPatterns.size(); i++) {
							if (i > 0) {
								patternList.append(',');
							}
							patternList.append(getDescription((Integer) selectedPatterns.get(i)));
						}

						// The host selection is cleared first, then the slots are assigned under
						// code, and then the expanded slots become the new selection.
						host.clearSelection();
						host.assignSlots(code, new FlaggedArray(slots, enabled));
						host.setSelectedSlots(copySlots);
					
						Toast.makeText(activity, resources.getString(ResourceIds.slotsPasted, patternList.toString()), Toast.LENGTH_SHORT).show();
					}
				}
				
			})
			.setNegativeButton(resources.getString(ResourceIds.cancel), clickListener)
			.create();
	}
	
	public Dialog createBankDialog(final int code, String bankLabel, final int[] slots, final boolean enabled) {
		selectedIndices = new ArrayList();
		final Resources resources = getResources();
		// There is one row per pattern, labelled with its tooltip and name; a null or empty name
		// shows as <unnamed>.
		final String[] labels = new String[AppLimits.patternCount];
		for (int i = 0; i < labels.length; i++) {
			String name = host.getPatternAt(i).name;
			if (name == null || name.length() == 0) {
				name = "<unnamed>";
			}
			labels[i] = getTooltip(i) + ": " + name;
		}
		final ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemsCanFocus(false);
		list.setFastScrollEnabled(false);
		ListAdapter adapter = new CheckableListAdapter(activity, LayoutIds.checkableListItem, ViewIds.checkableListItemText, labels);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				selectedIndices.clear();
				SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
				
				for (int i = 0; i < labels.length; i++) {
					if (checkedPositions.get(i)) {
						selectedIndices.add(i);
					}
				}
			}
		});
		return new DialogBuilder(activity)
			.setTitle(resources.getString(ResourceIds.selectBanksTitle, bankLabel))
			.setView(list)
			.setPositiveButton(resources.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					notifyListener();
					ArrayList selectedBanks = selectedIndices;
					selectedIndices = null;
					if (selectedBanks.isEmpty()) {
						Toast.makeText(activity, resources.getString(StringIds.noPatternsSelected), Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the slot dialog, each checked row becomes a single index with no
						// expansion, so rows 2 and 5 give {2, 5}.
						int[] copySlots = new int[selectedBanks.size()];
						for (int i = 0; i < selectedBanks.size(); i++) {
							copySlots[i] = (Integer) selectedBanks.get(i);
						}
						
						StringBuffer bankList = new StringBuffer();
						for (int i = 0; i < copySlots.length; i++) {
							if (i > 0) {
								bankList.append(',');
							}
							bankList.append(getTooltip(copySlots[i]));
						}
						
						host.clearSelection();
						host.assignSlots(code, new FlaggedArray(slots, enabled));
						host.setSelectedSlots(copySlots);
					
						Toast.makeText(activity, resources.getString(ResourceIds.banksPasted, bankList.toString()), Toast.LENGTH_SHORT).show();
					}
				}
				
			})
			.setNegativeButton(resources.getString(ResourceIds.cancel), clickListener)
			.create();
	}
	
	/**
	 * All four boxes start checked; the spinner action is carried out by PatternCopyConfirmListener when
	 * OK is pressed.
	 */
	public void showCopyDialog(final int code, Listener listener) {
		final Resources resources = getResources();
		final String patternLabel = getTooltip(code);
		final View view = LayoutInflater.from(this.activity).inflate(LayoutIds.copyToBanksDialog, null);
		
		prepareView(view.findViewById(ViewIds.copyOptionsContent));

		final CheckBox linkedGroup = (CheckBox) view.findViewById(ViewIds.linkedGroupCheckBox);
		final CheckBox lockedGroup = (CheckBox) view.findViewById(ViewIds.lockedGroupCheckBox);
		final CheckBox mutedTracks = (CheckBox) view.findViewById(ViewIds.mutedTracksCheckBox);
		final CheckBox enableFlag = (CheckBox) view.findViewById(ViewIds.enableFlagCheckBox);
		linkedGroup.setChecked(true);
		lockedGroup.setChecked(true);
		mutedTracks.setChecked(true);
		enableFlag.setChecked(true);

		// The select-all and select-none buttons set all four boxes together.
		final View allButton = view.findViewById(ViewIds.selectAllButton);
		allButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linkedGroup.setChecked(true);
				lockedGroup.setChecked(true);
				mutedTracks.setChecked(true);
				enableFlag.setChecked(true);
			}
		});
		
		final View noneButton = view.findViewById(ViewIds.selectNoneButton);
		noneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linkedGroup.setChecked(false);
				lockedGroup.setChecked(false);
				mutedTracks.setChecked(false);
				enableFlag.setChecked(false);
			}
		});
		
		final Spinner actionSpinner = (Spinner) view.findViewById(ViewIds.actionSpinner);
		
		// Spinner positions must match the action numbers 0 to 3 handled in PatternCopyConfirmListener.
		ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, getLabels());
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(arrayAdapter);
		actionSpinner.setSelection(0);
		
		final Listener finalListener = listener;
		// The title formats the copy action name and the pattern label followed by a colon and a
		// space.
		final String dialogTitle = resources.getString(ResourceIds.copyDialogTitle, resources.getString(ResourceIds.copyAction), patternLabel + ": ");
				// show() displays this dialog directly instead of returning it as the list
				// builders do; cancel uses the shared clickListener field.
				new DialogBuilder(this.activity)
			.setTitle(dialogTitle)
			.setView(view)
			.setPositiveButton(resources.getString(ResourceIds.ok), new PatternCopyConfirmListener(this, linkedGroup, lockedGroup, mutedTracks, enableFlag, actionSpinner, code, view, finalListener, dialogTitle, resources, patternLabel))
			.setNegativeButton(resources.getString(ResourceIds.cancel), clickListener)
			.show();
	}

}
