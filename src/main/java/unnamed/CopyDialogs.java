/*
 * Builds the dialogs for copying a track's data: an options dialog with six checkboxes, a
 * copy-mode spinner and position radios, plus multi-choice list pickers for positions, destination
 * slots and pages. showCopyDialog hands its widgets to CopyConfirmListener, which either edits the
 * host at once or opens createSlotDialog or createPageDialog with the chosen flags. Each picker
 * keeps its checked rows in one list field (slotList, pageList, positionList) that its item-click
 * listener rebuilds and its OK button takes and sets to null. selectedPositions is shared state:
 * reset by showCopyDialog, set or cleared by the position picker and radios, and passed on to
 * host.copyTrack.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

public class CopyDialogs extends ViewHelper {

    /**
     * Checked rows of the slot picker as Integer indexes in ascending order; created by
     * createSlotDialog and set to null by its OK handler.
     */
    public ArrayList slotList;
    /**
     * Zero-based positions chosen in the position picker, or null after showCopyDialog, the
     * all-positions radio, or an empty pick; passed as the position array to copyTrack.
     */
    public int[] selectedPositions;
    /**
     * Working list for the position picker, seeded with the previous selection and detached by its
     * OK handler.
     */
    public ArrayList positionList;
    /**
     * Checked page indexes of the page picker, rebuilt on each tap and detached by its OK handler.
     */
    public ArrayList pageList;

    public CopyDialogs(GstBaseActivity activity, ProgressDialogHelper host, ViewHelper.Listener listener) {
        super(activity, host, listener);
    }

    /**
     * Builds, but does not show, a multi-choice list of pages; OK copies the track with the given
     * type and flags and pastes it into every slot of each checked page. The caller must call show
     * on the result.
     */
    public Dialog createPageDialog(final int index, final int sourceType, final boolean flagA, final boolean flagB,
                            final boolean flagC, final boolean flagD, final int[] positionFlags) {
        pageList = new ArrayList();
        final Resources res = this.getResources();
        // Each page holds 16 slots, so the list has slotCount / 16 rows; integer division drops a
        // remainder under 16. Example: 64 slots give 4 pages.
        int pageCount = AppLimits.slotCount / 16;
        final String[] pageNames = new String[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pageNames[i] = getDescription(i);
        }
        final ListView lv = new ListView(this.activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);
        lv.setFastScrollEnabled(false);
        lv.setCacheColorHint(0);
        lv.setAdapter(new CheckableListAdapter(this.activity, R.layout.checked_list_item,
                ResourceIds11.listItemText, pageNames));
        // Rebuilds pageList from scratch on every tap by scanning each row's checked state, so
        // after any tap it matches the list's checks in ascending order; with no taps it stays
        // empty.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View pageView, int position, long id) {
                CopyDialogs.this.pageList.clear();
                SparseBooleanArray checks = lv.getCheckedItemPositions();
                for (int i2 = 0; i2 < pageNames.length; i2++) {
                    if (checks.get(i2)) {
                        CopyDialogs.this.pageList.add(Integer.valueOf(i2));
                    }
                }
            }

        });
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setTitle(res.getString(R.string.select_pages_title));
        builder.setView(lv);
        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The listener is notified before the emptiness check, so it runs even when no
                // page was picked.
                CopyDialogs.this.notifyListener();
                ArrayList pages = CopyDialogs.this.pageList;
                // The field is detached here; the rest of this handler reads only the local
                // reference.
                CopyDialogs.this.pageList = null;
                if (pages.isEmpty()) {
                    Toast.makeText(CopyDialogs.this.activity,
                            res.getString(R.string.no_pages_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Expands pages to slot numbers: page p covers p*16 through p*16+15. Example:
                    // pages 1 and 3 give slots 16 to 31 then 48 to 63, 32 entries in all.
                    int[] slots = new int[pages.size() * 16];
                    int sourceSlot = 0;
                    for (int i2 = 0; i2 < pages.size(); i2++) {
                        int page = ((Integer) pages.get(i2)).intValue();
                        for (int i3 = 0; i3 < 16; i3++) {
                            slots[sourceSlot] = (page * 16) + i3;
                            sourceSlot++;
                        }
                    }
                    // Joins the page descriptions with commas and no spaces for the confirmation
                    // toast.
                    StringBuffer buffer = new StringBuffer();
                    for (int i4 = 0; i4 < pages.size(); i4++) {
                        if (i4 > 0) {
                            buffer.append(',');
                        }
                        buffer.append(ViewHelper.getDescription(((Integer) pages.get(i4)).intValue()));
                    }
                    // prepareEdit, copyTrack, pasteTrack and updateViews run in the same order as
                    // the immediate paste path in CopyConfirmListener; only the slot array
                    // differs.
                    CopyDialogs.this.host.prepareEdit();
                    CopyDialogs.this.host.copyTrack(index, sourceType, flagA, flagB, flagC, flagD,
                            positionFlags);
                    CopyDialogs.this.host.pasteTrack(index, slots);
                    CopyDialogs.this.host.updateViews();
                    Toast.makeText(CopyDialogs.this.activity, res.getString(R.string.copied_to_pages,
                            "VT", ViewHelper.getString(index), buffer.toString()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.cancel), ViewHelper.clickListener);
        return builder.create();
    }

    /**
     * Builds, but does not show, a multi-choice list of every slot, each labelled with its tooltip
     * and pattern name; OK copies the track and pastes it to the checked slots only.
     */
    public Dialog createSlotDialog(final int index, final int sourceType, final boolean flagA, final boolean flagB,
                            final boolean flagC, final boolean flagD, final int[] positionFlags) {
        slotList = new ArrayList();
        final Resources res = this.getResources();
        int slotCount = AppLimits.slotCount;
        final String[] slotNames = new String[slotCount];
        for (int i = 0; i < slotCount; i++) {
            // Slots whose pattern label is null or empty are listed as "<unnamed>", so every row
            // reads "tooltip: name".
            String name = this.host.getPattern(i).label;
            if (name == null || name.length() == 0) {
                name = "<unnamed>";
            }
            slotNames[i] = ViewHelper.getTooltip(i) + ": " + name;
        }
        final ListView lv = new ListView(this.activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);
        lv.setFastScrollEnabled(false);
        lv.setCacheColorHint(0);
        lv.setAdapter(new CheckableListAdapter(this.activity, R.layout.checked_list_item,
                ResourceIds11.listItemText, slotNames));
        // Same full rescan as the page picker, keeping slotList equal to the checked rows in
        // ascending order.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View slotView, int position, long id) {
                CopyDialogs.this.slotList.clear();
                SparseBooleanArray checks = lv.getCheckedItemPositions();
                for (int i2 = 0; i2 < slotNames.length; i2++) {
                    if (checks.get(i2)) {
                        CopyDialogs.this.slotList.add(Integer.valueOf(i2));
                    }
                }
            }

        });
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setTitle(res.getString(R.string.select_slots_title, "VT", ViewHelper.getString(index)));
        builder.setView(lv);
        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                CopyDialogs.this.notifyListener();
                ArrayList slots = CopyDialogs.this.slotList;
                CopyDialogs.this.slotList = null;
                // With nothing checked only a toast appears; notifyListener has already run but
                // the host is not touched.
                if (slots.isEmpty()) {
                    Toast.makeText(CopyDialogs.this.activity,
                            res.getString(R.string.no_slots_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike the page picker, each checked row is a single destination: checking
                    // rows 2 and 5 yields positions {2, 5}.
                    int[] positions = new int[slots.size()];
                    for (int i2 = 0; i2 < slots.size(); i2++) {
                        positions[i2] = ((Integer) slots.get(i2)).intValue();
                    }
                    // The toast lists the chosen slots by tooltip, joined with commas and no
                    // spaces.
                    StringBuffer buffer = new StringBuffer();
                    for (int i3 = 0; i3 < positions.length; i3++) {
                        if (i3 > 0) {
                            buffer.append(',');
                        }
                        buffer.append(ViewHelper.getTooltip(positions[i3]));
                    }
                    CopyDialogs.this.host.prepareEdit();
                    CopyDialogs.this.host.copyTrack(index, sourceType, flagA, flagB, flagC, flagD,
                            positionFlags);
                    CopyDialogs.this.host.pasteTrack(index, positions);
                    CopyDialogs.this.host.updateViews();
                    Toast.makeText(CopyDialogs.this.activity, res.getString(R.string.copied_to_slots, "VT",
                            ViewHelper.getString(index), buffer.toString()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.cancel), ViewHelper.clickListener);
        return builder.create();
    }

    /**
     * Shows a multi-choice list of positions and keeps the two radio buttons in step with the
     * result: a non-empty pick is stored in selectedPositions and appended to selectButton's text,
     * while an empty pick falls back to allButton.
     */
    public void showPositionPicker(final int index, final RadioButton allButton, final RadioButton selectButton) {
        this.positionList = new ArrayList();
        Mixer settings = this.host.getMixer();
        final Resources res = this.getResources();
        // The row count is the mixer's position field; zero gives an empty list.
        int positionCount = settings.position;
        final String[] positionNames = new String[positionCount];
        for (int i = 0; i < positionCount; i++) {
            // Rows are shown one-based while stored indexes stay zero-based. Example: a position
            // value of 3 gives rows "Position 1" to "Position 3" for indexes 0 to 2.
            positionNames[i] = "Position " + (i + 1);
        }
        final ListView lv = new ListView(this.activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);
        lv.setFastScrollEnabled(false);
        lv.setCacheColorHint(0);
        lv.setAdapter(new CheckableListAdapter(this.activity, R.layout.checked_list_item,
                ResourceIds11.listItemText, positionNames));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View positionView, int position, long id) {
                CopyDialogs.this.positionList.clear();
                SparseBooleanArray checks = lv.getCheckedItemPositions();
                for (int i2 = 0; i2 < positionNames.length; i2++) {
                    if (checks.get(i2)) {
                        CopyDialogs.this.positionList.add(Integer.valueOf(i2));
                    }
                }
            }

        });
        // Re-checks the previous choice and seeds positionList with it, so pressing OK without
        // tapping keeps the earlier selection.
        if (this.selectedPositions != null) {
            for (int i2 : this.selectedPositions) {
                lv.setItemChecked(i2, true);
                this.positionList.add(Integer.valueOf(i2));
            }
        }
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setTitle(getLabelText(index) + ": " + res.getString(R.string.select_positions_title));
        builder.setView(lv);
        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ArrayList positions = CopyDialogs.this.positionList;
                CopyDialogs.this.positionList = null;
                // An empty pick reverts to all positions: selectedPositions null, allButton
                // checked, selectButton unchecked and its label back to plain text.
                if (positions.isEmpty()) {
                    CopyDialogs.this.selectedPositions = null;
                    allButton.setChecked(true);
                    selectButton.setChecked(false);
                    selectButton.setText(res.getString(R.string.selected_positions_label));
                    Toast.makeText(CopyDialogs.this.activity,
                            res.getString(R.string.no_positions_selected), Toast.LENGTH_SHORT).show();
                } else {
                    int[] positionFlags = new int[positions.size()];
                    for (int i3 = 0; i3 < positions.size(); i3++) {
                        positionFlags[i3] = ((Integer) positions.get(i3)).intValue();
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (int i4 = 0; i4 < positionFlags.length; i4++) {
                        if (i4 > 0) {
                            buffer.append(',');
                        }
                        // The label shows one-based numbers; stored indexes {0, 2} append " (1,3)"
                        // to the label.
                        buffer.append(String.valueOf(positionFlags[i4] + 1));
                    }
                    CopyDialogs.this.selectedPositions = positionFlags;
                    selectButton.setText(res.getString(R.string.selected_positions_label)
                            + " (" + buffer.toString() + ")");
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.cancel), ViewHelper.clickListener);
        // On cancel, the radios are reset to all positions only when nothing is stored; an earlier
        // selection and its label are kept.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (CopyDialogs.this.selectedPositions == null) {
                    allButton.setChecked(true);
                    selectButton.setChecked(false);
                    selectButton.setText(res.getString(R.string.selected_positions_label));
                }
            }
        });
        builder.show();
    }

    /**
     * Inflates the copy options view with all six checkboxes on and shows a dialog whose title and
     * message depend on sourceType (0 copy, 1 copy to all, 2 overwrite); CopyConfirmListener
     * handles OK with the same sourceType as its action.
     */
    public void showCopyDialog(final int index, final int sourceType) {
        String dialogTitle;
        String label;
        final CheckBox boxA;
        final CheckBox boxB;
        final Resources res = this.getResources();
        // Each new copy dialog starts with no position selection, so a pick from an earlier dialog
        // is not reused.
        this.selectedPositions = null;
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        final View view = inflater.inflate(R.layout.copy_options_dialog, null);
        ViewHelper.prepareView(view.findViewById(ResourceIds11.optionsContainer));
        final CheckBox boxA2 = (CheckBox) view.findViewById(ResourceIds11.firstOptionCheck);
        boxA2.setText(res.getString(R.string.first_option_label));
        final CheckBox boxB2 = (CheckBox) view.findViewById(ResourceIds11.secondOptionCheck);
        boxB2.setText(res.getString(R.string.second_option_label));
        final CheckBox boxC = (CheckBox) view.findViewById(ResourceIds11.thirdOptionCheck);
        boxC.setText(res.getString(R.string.third_option_label));
        final CheckBox boxD = (CheckBox) view.findViewById(ResourceIds11.fourthOptionCheck);
        boxD.setText(res.getString(R.string.fourth_option_label));
        final CheckBox boxE = (CheckBox) view.findViewById(ResourceIds11.sourcePagesCheck);
        final CheckBox boxF = (CheckBox) view.findViewById(ResourceIds11.destPagesCheck);
        // All options start checked; the select-all and select-none buttons below set all six at
        // once.
        boxA2.setChecked(true);
        boxB2.setChecked(true);
        boxC.setChecked(true);
        boxD.setChecked(true);
        boxE.setChecked(true);
        boxF.setChecked(true);
        view.findViewById(ResourceIds11.selectAllButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boxA2.setChecked(true);
                        boxB2.setChecked(true);
                        boxC.setChecked(true);
                        boxD.setChecked(true);
                        boxE.setChecked(true);
                        boxF.setChecked(true);
                    }
                });
        view.findViewById(ResourceIds11.selectNoneButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boxA2.setChecked(false);
                        boxB2.setChecked(false);
                        boxC.setChecked(false);
                        boxD.setChecked(false);
                        boxE.setChecked(false);
                        boxF.setChecked(false);
                    }
                });
        String spinnerTitle = null;
        String spinnerMessage = null;
        final Spinner spinner = (Spinner) view.findViewById(ResourceIds11.copyModeSpinner);
        // In every case boxA and boxB end up as boxA2 and boxB2; the cases differ only in title,
        // message and spinner setup.
        switch (sourceType) {
            case 0:
                dialogTitle = res.getString(R.string.copy_title_format, res.getString(R.string.track_label), getLabelText(index) + ": ");
                // Only on tier 0 is the mode label and spinner made visible (0 is View.VISIBLE)
                // and filled; the four entries are in the order CopyConfirmListener's position
                // checks 0 to 3 expect.
                if (AudioDeviceState.isTier0()) {
                    boxA = boxA2;
                    boxB = boxB2;
                    spinnerTitle = res.getString(R.string.copy_mode_prompt);
                    ((TextView) view.findViewById(ResourceIds11.copyModeLabel)).setVisibility(0);
                    spinner.setVisibility(0);
                    String[] strArr = new String[4];
                    strArr[0] = res.getString(R.string.copy_mode_copy_only, "VT");
                    strArr[1] = res.getString(R.string.copy_mode_paste, "VT", ViewHelper.getString(index));
                    strArr[2] = res.getString(R.string.copy_mode_paste_to_slots, "VT", ViewHelper.getString(index));
                    strArr[3] = res.getString(R.string.copy_mode_paste_to_pages, "VT", ViewHelper.getString(index));
                    ArrayAdapter aa = new ArrayAdapter<>(this.activity,
                            android.R.layout.simple_spinner_item, strArr);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(aa);
                    spinner.setSelection(0);
                } else {
                    boxA = boxA2;
                    boxB = boxB2;
                    spinnerTitle = res.getString(R.string.copy_message, "VT");
                }
                label = spinnerTitle;
                break;
            case 1:
                // A trailing "s" is appended to the formatted copy-to-all title.
                dialogTitle = res.getString(R.string.copy_to_all_title_format, res.getString(R.string.track_label), getLabelText(index) + ": ") + "s";
                spinnerMessage = res.getString(R.string.copy_to_all_message, "VT");
                label = spinnerMessage;
                boxA = boxA2;
                boxB = boxB2;
                break;
            case 2:
                dialogTitle = res.getString(R.string.overwrite_title_format, res.getString(R.string.track_label), getLabelText(index) + ": ");
                spinnerMessage = res.getString(R.string.overwrite_message);
                label = spinnerMessage;
                boxA = boxA2;
                boxB = boxB2;
                break;
            default:
                // An unknown sourceType leaves the title and message null, and CopyConfirmListener
                // then ignores OK for that action.
                label = null;
                dialogTitle = null;
                boxA = boxA2;
                boxB = boxB2;
                break;
        }
        ((TextView) view.findViewById(ResourceIds11.messageText)).setText(label);
        final RadioButton allButton = (RadioButton) view.findViewById(ResourceIds11.allPositionsRadio);
        final RadioButton selectButton = (RadioButton) view.findViewById(ResourceIds11.selectedPositionsRadio);
        // Choosing all positions clears the stored selection and strips the listed positions from
        // selectButton's label.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyDialogs.this.selectedPositions = null;
                selectButton.setText(res.getString(R.string.selected_positions_label));
            }
        });
        // Tapping the selected-positions radio always reopens the picker, which seeds itself from
        // any earlier choice.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyDialogs.this.showPositionPicker(index, allButton, selectButton);
            }
        });
        final Button button = (Button) view.findViewById(ResourceIds11.moreButton);
        // The more button reveals the extra options, plus the copy-mode row for sourceType 0, then
        // hides itself (8 is View.GONE).
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceType == 0) {
                    view.findViewById(ResourceIds11.copyModeRow)
                            .setVisibility(0);
                }
                view.findViewById(ResourceIds11.extraOptions)
                        .setVisibility(0);
                button.setVisibility(8);
            }
        });
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setTitle(dialogTitle);
        // Only the overwrite dialog, sourceType 2, is given the app icon.
        builder.setIcon(sourceType == 2 ? R.mipmap.app_icon : 0);
        builder.setView(view);
        // The listener receives the widgets themselves rather than their states, so checkbox and
        // spinner values are read when OK is pressed.
        builder.setPositiveButton(res.getString(R.string.ok), new CopyConfirmListener(this, boxA, boxB,
                boxC, boxD, boxE, boxF, sourceType, spinner, index,
                dialogTitle, res));
        builder.setNegativeButton(res.getString(R.string.cancel), ViewHelper.clickListener);
        builder.show();
    }
}
