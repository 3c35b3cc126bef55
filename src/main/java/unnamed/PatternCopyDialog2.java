/*
 * Builds three dialogs for copying one pattern's data to other patterns. showCopyOptionsDialog
 * shows five option checkboxes and a target spinner and hands them to CopyClickListener. The two
 * list dialogs take five option flags and let the user check either whole groups of 16 patterns or
 * single patterns. On OK they run the host's copy sequence: resetCopyState, setCopySource,
 * pasteTo, then the view refreshes. selectedPatterns and selectedItems are the live selections,
 * shared between each list's click listener and its OK handler, so a list dialog has to be built
 * before its OK handler can run.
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

/**
 * Dialogs for pattern copying: pick which parts to copy, then where to paste them. The actual copy
 * and paste go through the host.
 */
public class PatternCopyDialog2 extends ViewHelper {
    /**
     * Group indices checked in the group dialog. Set to a new list when that dialog is built and
     * set to null when OK is pressed.
     */
    public ArrayList selectedPatterns;

    /**
     * Pattern indices checked in the single-pattern dialog; like selectedPatterns, it gets a new
     * list on each build and becomes null after OK.
     */
    public ArrayList selectedItems;

    /**
     * activity, host, getResources and notifyListener, used below, are all inherited from
     * ViewHelper.
     */
    public PatternCopyDialog2(GstBaseActivity gstBaseActivity, ProgressDialogHelper sequencerState, ViewHelper.Listener dialogHost) {
        super(gstBaseActivity, sequencerState, dialogHost);
    }

    /**
     * Copies from pattern index to every pattern in each checked group of 16. The five flags go
     * into CopyOptions unchanged.
     */
    public Dialog createPatternListDialog(final int index, final String name, final boolean flagA, final boolean flagB, final boolean flagC, final boolean flagD, final boolean flagE) {
        // A fresh list per build drops checks left over from an earlier dialog; the OK handler
        // reads this field at click time, not a captured local.
        this.selectedPatterns = new ArrayList<Integer>();
        final Resources resources = this.getResources();
        // One entry per group of 16 patterns
        final String[] labels = new String[AppLimits.patternCount / 16];
        // Integer division drops a partial last group, e.g. 70 patterns give 4 groups and patterns
        // 64 to 69 get no entry.
        for (int i = 0; i < labels.length; ++i) {
            // getDescription labels group i, and the same label is reused in the success toast.
            labels[i] = getDescription(i);
        }
        final ListView view = new ListView(this.activity);
        // 2 is ListView.CHOICE_MODE_MULTIPLE, so any number of rows can be checked.
        view.setChoiceMode(2);
        view.setItemsCanFocus(false);
        view.setFastScrollEnabled(false);
        // A zero cache colour hint is transparent, so the list does not paint a solid background
        // while it scrolls.
        view.setCacheColorHint(0);
        // Rows come from labels in array order, so a row's position is its group index.
        view.setAdapter(new CheckableListAdapter(this.activity, R.layout.check_list_item, R.id.check_list_text, labels));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView adapterView, final View itemView, final int position, final long id) {
                // Rebuilt from the checked positions on every click, so the list always mirrors
                // the current checks, in ascending order, and unchecking removes an entry.
                selectedPatterns.clear();
                // ListView updates the checked state before calling onItemClick, so this already
                // sees the row just tapped in its new state.
                final SparseBooleanArray checkedItemPositions = view.getCheckedItemPositions();
                for (int i = 0; i < labels.length; ++i) {
                    if (checkedItemPositions.get(i)) {
                        selectedPatterns.add(i);
                    }
                }
            }
        });
        // The title shows name; cancel uses the shared ViewHelper.clickListener, and create()
        // returns the dialog unshown, so the caller must show it.
        return new ThemedDialogBuilder2(this.activity).setTitle(resources.getString(R.string.select_pattern_groups_title, new Object[]{name})).setView(view).setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // The listener is notified before the empty check, so it is told even when nothing
                // gets pasted.
                notifyListener();
                final ArrayList selected = selectedPatterns;
                // The field is detached so each built dialog's selection is used once; the dialog
                // must be created again before the next use.
                selectedPatterns = null;
                // With nothing checked only a toast appears. No copy state is reset and nothing is
                // pasted.
                if (selected.isEmpty()) {
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, resources.getString(R.string.no_pattern_group_selected), 0).show();
                    return;
                }
                // Expand each selected group into its 16 pattern indices
                final int[] targets = new int[selected.size() * 16];
                // Example: groups 1 and 3 give targets 16 to 31 followed by 48 to 63.
                for (int i = 0, pos = 0; i < selected.size(); ++i) {
                    // The cast unboxes the Integer taken from the raw list.
                    for (int j = 0, group = (int) selected.get(i); j < 16; ++j, ++pos) {
                        targets[pos] = group * 16 + j;
                    }
                }
                // Comma-joined group labels with no spaces for the toast; for example, groups 0
                // and 2 give getDescription(0), a comma, then getDescription(2).
                final StringBuffer sb = new StringBuffer();
                for (int k = 0; k < selected.size(); ++k) {
                    if (k > 0) {
                        sb.append(',');
                    }
                    sb.append(getDescription((int) selected.get(k)));
                }
                // Order matters: clear any earlier copy, set the source and its options, then
                // paste. Views are refreshed only after the paste.
                host.resetCopyState();
                // CopyOptions gets the five flags in the order they arrived, and index is the
                // source pattern.
                host.setCopySource(index, new CopyOptions(flagA, flagB, flagC, flagD, flagE));
                // Targets are not filtered, so the source pattern itself is pasted to if its group
                // was checked.
                host.pasteTo(targets);
                Toast.makeText(activity, resources.getString(R.string.copied_to_pattern_groups, new Object[]{sb.toString()}), 0).show();
                host.updateViews();
                host.updateStatus();
                host.updateControls();
                host.redraw(false, true);
            }
        }).setNegativeButton(resources.getString(R.string.cancel), ViewHelper.clickListener).create();
    }

    /**
     * One row per pattern, labeled with its tooltip and its name. The checked row positions are
     * the pattern indices pasted to.
     */
    public Dialog createNamedListDialog(final int index, final String name, final boolean flagA, final boolean flagB, final boolean flagC, final boolean flagD, final boolean flagE) {
        // Same per-build reset of the selection list as in createPatternListDialog.
        this.selectedItems = new ArrayList<Integer>();
        final Resources resources = this.getResources();
        // One row per pattern, so a row position is a pattern index, unlike the group dialog's
        // rows of 16.
        final String[] labels = new String[AppLimits.patternCount];
        for (int i = 0; i < labels.length; ++i) {
            String s;
            // A null or empty name shows "<unnamed>" so every row still has readable text.
            if ((s = this.host.getPattern(i).name) == null || s.length() == 0) {
                s = "<unnamed>";
            }
            // A row shows the tooltip, a colon and a space, then the name; for example, pattern 4
            // named Bass ends in ": Bass".
            labels[i] = getTooltip(i) + ": " + s;
        }
        final ListView view = new ListView(this.activity);
        view.setChoiceMode(2);
        view.setItemsCanFocus(false);
        view.setFastScrollEnabled(false);
        view.setCacheColorHint(0);
        view.setAdapter(new CheckableListAdapter(this.activity, R.layout.check_list_item, R.id.check_list_text, labels));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView adapterView, final View itemView, final int position, final long id) {
                selectedItems.clear();
                final SparseBooleanArray checkedItemPositions = view.getCheckedItemPositions();
                for (int i = 0; i < labels.length; ++i) {
                    if (checkedItemPositions.get(i)) {
                        selectedItems.add(i);
                    }
                }
            }
        });
        return new ThemedDialogBuilder2(this.activity).setTitle(resources.getString(R.string.select_patterns_title, new Object[]{name})).setView(view).setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // As in the group dialog, the listener is notified and the field detached before
                // the empty check.
                notifyListener();
                final ArrayList selected = selectedItems;
                selectedItems = null;
                if (selected.isEmpty()) {
                    Toast.makeText(activity, resources.getString(R.string.no_pattern_selected), 0).show();
                    return;
                }
                // Targets keep the ascending order of the checked positions.
                final int size = selected.size();
                // Example: checking row 9 and then row 2 still gives targets [2, 9], because the
                // click listener rebuilds the list by scanning positions upward.
                final int[] targets = new int[size];
                for (int i = 0; i < selected.size(); ++i) {
                    targets[i] = (int) selected.get(i);
                }
                final StringBuffer sb = new StringBuffer();
                for (int j = 0; j < size; ++j) {
                    if (j > 0) {
                        sb.append(',');
                    }
                    // The summary toast uses the same tooltip labels as the list rows.
                    sb.append(getTooltip(targets[j]));
                }
                // Same copy sequence as the group dialog, with the checked patterns as targets.
                host.resetCopyState();
                host.setCopySource(index, new CopyOptions(flagA, flagB, flagC, flagD, flagE));
                host.pasteTo(targets);
                Toast.makeText(activity, resources.getString(R.string.copied_to_patterns, new Object[]{sb.toString()}), 0).show();
                host.updateViews();
                host.updateStatus();
                host.updateControls();
                host.redraw(false, true);
            }
        }).setNegativeButton(resources.getString(R.string.cancel), ViewHelper.clickListener).create();
    }

    /**
     * Five copy options all start checked. The spinner starts at position 0, and CopyClickListener
     * acts on the choice when OK is pressed.
     */
    public void showCopyOptionsDialog(final int index, final ViewHelper.Listener dialogHost) {
        final Resources resources = this.getResources();
        final String tooltip = getTooltip(index);
        final View inflate = LayoutInflater.from(this.activity).inflate(R.layout.copy_pattern_dialog, null);
        prepareView(inflate.findViewById(R.id.copy_dialog_content));
        final CheckBox checkA = (CheckBox) inflate.findViewById(R.id.copy_option_a);
        final CheckBox checkB = (CheckBox) inflate.findViewById(R.id.copy_option_b);
        final CheckBox checkC = (CheckBox) inflate.findViewById(R.id.copy_option_c);
        final CheckBox checkD = (CheckBox) inflate.findViewById(R.id.copy_option_d);
        final CheckBox checkE = (CheckBox) inflate.findViewById(R.id.copy_option_e);
        // Starts with every option on, so the user unchecks only what to leave out.
        checkA.setChecked(true);
        checkB.setChecked(true);
        checkC.setChecked(true);
        checkD.setChecked(true);
        checkE.setChecked(true);
        // Select all and select none touch only the five boxes; the spinner selection is left as
        // it is.
        inflate.findViewById(R.id.select_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                checkA.setChecked(true);
                checkB.setChecked(true);
                checkC.setChecked(true);
                checkD.setChecked(true);
                checkE.setChecked(true);
            }
        });
        inflate.findViewById(R.id.select_none_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                checkA.setChecked(false);
                checkB.setChecked(false);
                checkC.setChecked(false);
                checkD.setChecked(false);
                checkE.setChecked(false);
            }
        });
        // The spinner itself goes to CopyClickListener, which reads the chosen position when OK is
        // pressed.
        final Spinner spinner = (Spinner) inflate.findViewById(R.id.copy_target_spinner);
        final ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, getLabels());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Preselecting position 0 means a valid choice exists as soon as the dialog opens,
        // provided getLabels is not empty.
        spinner.setSelection(0);
        // Arguments for copy_dialog_title: the copy label, then the source tooltip followed by a
        // colon and a space.
        final Object[] array = new Object[2];
        array[0] = resources.getString(R.string.copy_label);
        array[1] = tooltip + ": ";
        final String s = resources.getString(R.string.copy_dialog_title, array);
        // The title and tooltip are handed on so follow-up dialogs and messages can reuse them.
        new ThemedDialogBuilder2(this.activity).setTitle(s).setView(inflate).setPositiveButton(resources.getString(R.string.ok), new CopyClickListener(this, checkA, checkB, checkC, checkD, checkE, spinner, index, inflate, dialogHost, s, resources, tooltip)).setNegativeButton(resources.getString(R.string.cancel), ViewHelper.clickListener).show();
    }
}
