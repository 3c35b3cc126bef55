/*
 * Builds the slot copy and paste dialogs. buildIndexDialog lists groups of 16 slots, and
 * buildNamedDialog lists each slot with its name. Each list click rebuilds a selection field from
 * the checked rows. On OK that selection is detached and, unless empty, turned into slot indices
 * and passed through host calls j2, r1 and i0, then confirmed in a toast. showCopyDialog shows
 * option checkboxes and a destination spinner and leaves the OK action to SlotCopyConfirmListener.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

public class SlotSelectionDialogs extends ViewHelper {
  /**
   * Rows checked in the named dialog; set to null once OK takes them.
   */
  public ArrayList namedSelection;
  /**
   * Group rows checked in the index dialog, each standing for 16 consecutive slots; set to null
   * once OK takes them.
   */
  public ArrayList indexSelection;

  public SlotSelectionDialogs(GstBaseActivity gstBaseActivity,
      ProgressDialogHelper progressDialogHelper,
      Listener listener) {
    super(gstBaseActivity, progressDialogHelper, listener);
  }

  public Dialog buildIndexDialog(final int destSlot, final String slotLabel,
      final int[] parts, final boolean extraChecked) {
    // A new list per dialog, so an earlier dialog's picks do not carry over.
    this.indexSelection = new ArrayList();
    final Resources resources = getResources();
    // One row per group of 16 slots: 64 slots give 4 rows, and because of integer division, slots
    // beyond the last full group get no row.
    int slotCount = AppLimits.slotCount / 16;
    final String[] labels = new String[slotCount];
    for (int i = 0; i < slotCount; i++) {
      labels[i] = ViewHelper.getDescription(i);
    }
    final ListView list = new ListView(this.activity);
    // 2 is ListView.CHOICE_MODE_MULTIPLE, so several rows can be checked at once.
    list.setChoiceMode(2);
    list.setItemsCanFocus(false);
    list.setFastScrollEnabled(false);
    list.setCacheColorHint(0);
    list.setAdapter(new CheckableListAdapter(this.activity,
        ResourceIds13.resourceIdY0, ResourceIds11.slotListItemText, labels));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The selection is rebuilt from every checked position, not just the clicked row, so it
        // matches the list's state in ascending order.
        SlotSelectionDialogs.this.indexSelection.clear();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int j = 0; j < labels.length; j++) {
          if (checked.get(j)) {
            SlotSelectionDialogs.this.indexSelection.add(j);
          }
        }
      }
    });
    return new DialogBuilder(this.activity).setTitle(
        resources.getString(ResourceIds.copyToTitleFormat, slotLabel)).setView(list).setPositiveButton(
            resources.getString(ResourceIds.okButtonLabel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                // notifyListener runs first; the selection is then detached and the field reset.
                SlotSelectionDialogs.this.notifyListener();
                ArrayList selected = SlotSelectionDialogs.this.indexSelection;
                SlotSelectionDialogs.this.indexSelection = null;
                if (selected.isEmpty()) {
                  Toast.makeText(SlotSelectionDialogs.this.activity,
                      resources.getString(ResourceIds.selectSlotToCopy), 0).show();
                  return;
                }
                // Each group expands to its 16 slots: group 2 gives 32 to 47, so two groups fill
                // 32 entries.
                int[] indices = new int[selected.size() * 16];
                int pos = 0;
                for (int j2 = 0; j2 < selected.size(); j2++) {
                  for (int k = 0; k < 16; k++) {
                    indices[pos++] = (((Integer) selected.get(j2)).intValue()
                        * 16) + k;
                  }
                }
                // Comma-joined group descriptions for the confirmation toast.
                StringBuffer names = new StringBuffer();
                for (int j3 = 0; j3 < selected.size(); j3++) {
                  if (j3 > 0) {
                    names.append(',');
                  }
                  names.append(ViewHelper.getDescription(((Integer) selected.get(j3)).intValue()));
                }
                // Host calls go in this order, j2, then r1 with destSlot and the parts flag, then
                // i0 with the indices; the named dialog uses the same order.
                SlotSelectionDialogs.this.host.j2();
                SlotSelectionDialogs.this.host.r1(destSlot,
                    new IntArrayFlag(parts, extraChecked));
                SlotSelectionDialogs.this.host.i0(indices);
                Toast.makeText(SlotSelectionDialogs.this.activity,
                    resources.getString(ResourceIds.copiedToFormat, names.toString()), 0).show();
              }
            }).setNegativeButton(
                resources.getString(ResourceIds.cancelButtonLabel), ViewHelper.clickListener).create();
  }

  public Dialog buildNamedDialog(final int destSlot, final String slotLabel,
      final int[] parts, final boolean extraChecked) {
    this.namedSelection = new ArrayList();
    final Resources resources = getResources();
    // One row per slot, with no grouping.
    int slotCount = AppLimits.slotCount;
    final String[] labels = new String[slotCount];
    for (int i = 0; i < slotCount; i++) {
      String name = this.host.Y0(i).a;
      if (name == null || name.length() == 0) {
        // A null or empty name is shown as "<unnamed>", so every row reads "tooltip: name".
        name = "<unnamed>";
      }
      labels[i] = ViewHelper.getTooltip(i) + ": " + name;
    }
    final ListView list = new ListView(this.activity);
    list.setChoiceMode(2);
    list.setItemsCanFocus(false);
    list.setFastScrollEnabled(false);
    list.setCacheColorHint(0);
    list.setAdapter(new CheckableListAdapter(this.activity,
        ResourceIds13.resourceIdY0, ResourceIds11.slotListItemText, labels));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Rebuilt from the checked positions on every click, as in the index dialog.
        SlotSelectionDialogs.this.namedSelection.clear();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < labels.length; i++) {
          if (checked.get(i)) {
            SlotSelectionDialogs.this.namedSelection.add(i);
          }
        }
      }
    });
    return new DialogBuilder(this.activity).setTitle(resources.getString(
        ResourceIds.pasteToTitleFormat, slotLabel)).setView(list).setPositiveButton(
            resources.getString(ResourceIds.okButtonLabel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                SlotSelectionDialogs.this.notifyListener();
                ArrayList selected = SlotSelectionDialogs.this.namedSelection;
                SlotSelectionDialogs.this.namedSelection = null;
                if (selected.isEmpty()) {
                  Toast.makeText(SlotSelectionDialogs.this.activity,
                      resources.getString(ResourceIds.selectSlotToPaste), 0).show();
                  return;
                }
                // Here the positions are already slot indices, so they are copied with no
                // expansion.
                int[] indices = new int[selected.size()];
                for (int j2 = 0; j2 < selected.size(); j2++) {
                  indices[j2] = ((Integer) selected.get(j2)).intValue();
                }
                StringBuffer names = new StringBuffer();
                for (int j3 = 0; j3 < indices.length; j3++) {
                  if (j3 > 0) {
                    names.append(',');
                  }
                  // Joins slot tooltips, not descriptions, for the toast.
                  names.append(ViewHelper.getTooltip(indices[j3]));
                }
                SlotSelectionDialogs.this.host.j2();
                SlotSelectionDialogs.this.host.r1(destSlot,
                    new IntArrayFlag(parts, extraChecked));
                SlotSelectionDialogs.this.host.i0(indices);
                Toast.makeText(SlotSelectionDialogs.this.activity,
                    resources.getString(ResourceIds.pastedToFormat, names.toString()), 0).show();
              }
            }).setNegativeButton(
                resources.getString(ResourceIds.cancelButtonLabel), ViewHelper.clickListener).create();
  }

  public void showCopyDialog(final int destSlot, final Listener listener) {
    final Resources resources = getResources();
    // Used in the title and passed on to SlotCopyConfirmListener.
    final String slotDescription = ViewHelper.getTooltip(destSlot);
    View dialogView = LayoutInflater.from(this.activity).inflate(
        ResourceIds13.resourceIdS, null);
    ViewHelper.prepareView(dialogView.findViewById(ResourceIds11.slotCopyOptions));
    final CheckBox reltnlChk = (CheckBox) dialogView.findViewById(
        ResourceIds11.copyDrumTracksCheck);
    final CheckBox envlpChk = (CheckBox) dialogView.findViewById(
        ResourceIds11.copySynthPartsCheck);
    final CheckBox matrixChk = (CheckBox) dialogView.findViewById(
        ResourceIds11.copySongSettingsCheck);
    // All three options start checked; the two buttons below check or uncheck them together.
    reltnlChk.setChecked(true);
    envlpChk.setChecked(true);
    matrixChk.setChecked(true);
    dialogView.findViewById(ResourceIds11.copyCheckAllButton).setOnClickListener(
        new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        reltnlChk.setChecked(true);
        envlpChk.setChecked(true);
        matrixChk.setChecked(true);
      }
    });
    dialogView.findViewById(ResourceIds11.copyUncheckAllButton).setOnClickListener(
        new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
        reltnlChk.setChecked(false);
        envlpChk.setChecked(false);
        matrixChk.setChecked(false);
      }
    });
    final Spinner destChk = (Spinner) dialogView.findViewById(
        ResourceIds11.copyDestinationSpinner);
    // Positions 0 to 3 select branches in SlotCopyConfirmListener, so getLabels must keep that order.
    ArrayAdapter adapter = new ArrayAdapter(this.activity,
        android.R.layout.simple_spinner_item, getLabels());
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    destChk.setAdapter(adapter);
    // Starts on the first destination entry.
    destChk.setSelection(0);
    String title = resources.getString(ResourceIds.toSlotsTitleFormat,
        resources.getString(ResourceIds.copyButtonLabel), slotDescription + ": ");
    // The dialog is shown here and not returned; OK hands the checkboxes, spinner, destination
    // slot, view, listener, title and resources to SlotCopyConfirmListener, while Cancel uses the
    // shared ViewHelper.clickListener.
    new DialogBuilder(this.activity).setTitle(title).setView(
        dialogView).setPositiveButton(
            resources.getString(ResourceIds.okButtonLabel),
            new SlotCopyConfirmListener(this, reltnlChk, envlpChk, matrixChk, destChk, destSlot, dialogView, listener, title, resources, slotDescription)).setNegativeButton(
                resources.getString(ResourceIds.cancelButtonLabel), ViewHelper.clickListener).show();
  }
}
