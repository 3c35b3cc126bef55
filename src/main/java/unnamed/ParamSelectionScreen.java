/*
 * Abstract screen that shows an action menu for one track and mode and, from it, opens
 * multi-select list dialogs whose confirmed choices change the current pattern. Each list dialog
 * refills the shared selectedIndices from its checked rows. The OK listener that list installs
 * (ItemResetClick, ItemCopyClick, ItemRemoveClick, BatchApplyClick or BatchOpClick) consumes that
 * list, asks for confirmation and then acts. activeDialog holds the open menu, so only one exists
 * at a time and confirm handlers can close it through dismissDialog. Lifecycle calls go to two
 * helper panels after the superclass handles them.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

public abstract class ParamSelectionScreen extends BaseEditor {
    /**
     * Set by showActionMenu and reset to null by the menu's dismiss listener; while it is
     * non-null, showActionMenu returns without opening a second menu.
     */
    public Dialog activeDialog = null;
    /**
     * Shared by all list dialogs. Each create method replaces it with a fresh list, item clicks
     * refill it with checked positions, and the OK handlers read it and then set it to null. Only
     * the selection of the most recently created list dialog is held.
     */
    public ArrayList selectedIndices;

    /**
     * Passes the value given to a DialogPanel dismiss callback on to settings.onListPosition.
     */
    public DialogPanel.DismissCallback uiListener = new DialogPanel.DismissCallback() {
        @Override
        public void onDismissed(int value) {
            settings.onListPosition(value);
        }
    };

    /**
     * Passes the action value on to settings.onMenuPosition.
     */
    public ControlPanelDialog.Callback refreshListener = new ControlPanelDialog.Callback() {

        @Override
        public void onAction(int value) {
            settings.onMenuPosition(value);
        }
    };

    /**
     * Field initializers run only after the BaseEditor constructor returns, so both helpers are
     * null until then; the lifecycle overrides below check for that.
     */
    public DialogPanel listHelper = new DialogPanel(this);
    public ControlPanelDialog menuHelper = new ControlPanelDialog(this);

    public ParamSelectionScreen(GstBaseActivity activity, Integer id) {
        super(activity, id);
    }

    /**
     * Builds, but does not show, a multi-select list whose OK leads through ItemResetClick to
     * ItemResetConfirm. selectedIndices is reset first, so an earlier dialog's selection is
     * dropped even when the limited-mode notice is returned instead.
     */
    public Dialog createSelectDialog(final int track, final int mode) {
        selectedIndices = new ArrayList();
        final Resources resources = getResources();
        // In limited mode only a notice with a cancel button is returned; no list or OK listener
        // is made, and selectedIndices stays as the empty list set above.
        if (AppSettings.limitedMode) {
            return new ThemedDialogBuilder2(activity)

                    .setTitle(resources.getString(StringIds.notAvailableTitle))
                    .setMessage(resources.getString(StringIds.notAvailableMessage))
                    .setNegativeButton(resources.getString(StringIds.cancel),
                            BaseScreen.cancelListener).create();
        }

        // Supplies the labels shown, their count, and the indices that the confirm handlers map
        // list positions to.
        final SelectionModel model = DialogPanel.buildBandLabels(mode);
        final ListView listView = new ListView(activity);
        // Multiple choice lets getCheckedItemPositions report every checked row at once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(
                new CheckableListAdapter(activity, LayoutIds.checkListItem, ViewIds.checkListText, model.labels));
        listView.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        try {
                            // The list is rebuilt from scratch on every click, so it matches the
                            // checked rows in ascending order with no duplicates; checking row 3
                            // and then row 1 gives [1, 3].
                            selectedIndices.clear();
                            SparseBooleanArray array = listView.getCheckedItemPositions();
                            for (int index = 0; index < model.count; index++) {
                                if (array.get(index)) {
                                    selectedIndices.add(index);
                                }
                            }
                        } catch (NullPointerException nullpointerexception) {
                            return;
                        }
                    }

                });
        // The title comes from listHelper.formatTitle using track and mode; cancel uses the shared
        // BaseScreen listener.
        return new ThemedDialogBuilder2(activity)
                .setTitle(listHelper.formatTitle(track, mode, resources.getString(StringIds.selectParamsTitle)))
                .setView(listView)
                .setPositiveButton(
                        resources.getString(StringIds.ok), new ItemResetClick(this, model, resources, mode, track))
                .setNegativeButton(resources.getString(StringIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Builds the copy list dialog. Unlike the select, batch and reset dialogs, it picks the target
     * TileGrid now and gives it to ItemCopyClick, so track must index tracks or midiTracks when
     * mode is 0 or 1.
     */
    public Dialog createCopyDialog(final int track, final int mode) {
        selectedIndices = new ArrayList();
        final Resources resources = getResources();
        final TileGrid option;
        // Mode 0 takes tracks[track] and mode 1 takes midiTracks[track]; any other mode takes the
        // pattern's output grid and ignores track, so mode 2 with track 7 selects output.
        if (mode != 0) {
            option = mode != 1
                    ? settings.getCurrentPattern().output
                    : settings.getCurrentPattern().midiTracks[track];
        } else {
            option = settings.getCurrentPattern().tracks[track];
        }
        final SelectionModel model = DialogPanel.buildBandLabels(mode);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(
                new CheckableListAdapter(activity, LayoutIds.checkListItem, ViewIds.checkListText, model.labels));
        listView.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        try {
                            selectedIndices.clear();
                            SparseBooleanArray array = listView.getCheckedItemPositions();
                            for (int index = 0; index < model.count; index++) {
                                if (array.get(index)) {
                                    selectedIndices.add(index);
                                }
                            }
                        } catch (NullPointerException nullpointerexception) {
                            return;
                        }
                    }

                });
        // Returned without being shown; the copy button's listener in showActionMenu calls show.
        return new ThemedDialogBuilder2(activity)
                .setTitle(
                        listHelper.formatTitle(track, mode, resources.getString(StringIds.copyTitle)))
                .setView(listView)
                .setPositiveButton(
                        resources.getString(StringIds.ok), new ItemCopyClick(this, model, resources,
                                option))
                .setNegativeButton(resources.getString(StringIds.cancel), BaseScreen.cancelListener)
                .create();
    }

    /**
     * Builds the move list the same way as createCopyDialog, choosing the TileGrid by mode at
     * creation. Its OK runs ItemRemoveClick, so the confirmed items end in restoreBase instead of
     * clearChannel.
     */
    public Dialog createMoveDialog(final int track, final int mode) {
        selectedIndices = new ArrayList();
        final Resources resources = getResources();
        final TileGrid option;
        if (mode != 0) {
            option = mode != 1
                    ? settings.getCurrentPattern().output
                    : settings.getCurrentPattern().midiTracks[track];
        } else {
            option = settings.getCurrentPattern().tracks[track];
        }
        final SelectionModel model = DialogPanel.buildBandLabels(mode);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(
                new CheckableListAdapter(activity, LayoutIds.checkListItem, ViewIds.checkListText, model.labels));
        listView.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        try {
                            selectedIndices.clear();
                            SparseBooleanArray array = listView.getCheckedItemPositions();
                            for (int index = 0; index < model.count; index++) {
                                if (array.get(index)) {
                                    selectedIndices.add(index);
                                }
                            }
                        } catch (NullPointerException nullpointerexception) {
                            return;
                        }
                    }

                });
        return new ThemedDialogBuilder2(activity)
                .setTitle(
                        listHelper.formatTitle(track, mode, resources.getString(StringIds.moveTitle)))
                .setView(listView)
                .setPositiveButton(
                        resources.getString(StringIds.ok), new ItemRemoveClick(this, model, resources,
                                option))
                .setNegativeButton(resources.getString(StringIds.cancel), BaseScreen.cancelListener)
                .create();
    }

    /**
     * Shows the action menu unless one is already open. Its buttons open further dialogs on top of
     * it without closing it, and the confirm handlers close it through dismissDialog once an
     * action has been applied.
     */
    public void showActionMenu(final int track, final int mode) {
        if (activeDialog != null) {
            return;
        }
        final View container = LayoutInflater.from(activity).inflate(LayoutIds.actionMenu, null);
        DialogScreenController.applyFrameBackground(container.findViewById(ViewIds.actionMenuRoot));
        DialogScreenController.findCustomButton(container, ViewIds.copyButton).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // Each press builds a new dialog, which also replaces selectedIndices.
                        createCopyDialog(track, mode).show();
                    }
                });

        DialogScreenController.findCustomButton(container, ViewIds.moveButton).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        createMoveDialog(track, mode).show();
                    }
                });

        DialogScreenController.findCustomButton(container, ViewIds.selectButton).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        createSelectDialog(track, mode).show();
                    }
                });

        DialogScreenController.findCustomButton(container, ViewIds.batchButton).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        showBatchDialog(track, mode);
                    }
                });

        // The batch and reset rows are set visible each time the menu is built.
        container.findViewById(ViewIds.batchRow).setVisibility(View.VISIBLE);

        DialogScreenController.findCustomButton(container, ViewIds.resetButton).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        showConfirmDialog(track, mode);
                    }
                });
        container.findViewById(ViewIds.resetRow).setVisibility(View.VISIBLE);
        // Stored before show so the guard above sees it; the dismiss listener clears it so the
        // menu can be opened again.
        activeDialog = new ThemedDialogBuilder2(activity).setView(container).create();
        activeDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialogInterface) {
                        activeDialog = null;
                    }
                });
        activeDialog.show();
    }

    /**
     * First step of the batch flow: it shows the waveform view, and its OK opens the batch list.
     * If buildWaveformView throws a NullPointerException, nothing is shown.
     */
    public void showBatchDialog(final int track, final int mode) {
        final Resources resources = getResources();
        View view;
        try {
            view = buildWaveformView();
        } catch (NullPointerException nullpointerexception) {
            return;
        }
        new ThemedDialogBuilder2(activity)
                .setTitle(
                        listHelper.formatTitle(track, mode, resources.getString(StringIds.batchTitle)))
                .setView(view)
                .setPositiveButton(
                        resources.getString(StringIds.ok),
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialoginterface, int i) {
                                // The WaveTable is created when this OK is pressed, not when the
                                // dialog was built, and BatchApplyClick then holds that one table
                                // for the whole batch.
                                createBatchApplyDialog(track, mode, ActionFlags.createWaveTable());
                            }
                        }

                )
                .setNegativeButton(resources.getString(StringIds.cancel), BaseScreen.cancelListener)
                .show();
    }

    /**
     * Unlike the select, copy and move methods, this one builds the list and shows it at once; its
     * OK runs BatchApplyClick with the given table. selectedIndices is replaced first.
     */
    public void createBatchApplyDialog(final int track, final int mode,
                                       final WaveTable table) {
        selectedIndices = new ArrayList();
        final Resources resources = getResources();
        final SelectionModel model = DialogPanel.buildBandLabels(mode);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(
                new CheckableListAdapter(activity, LayoutIds.checkListItem, ViewIds.checkListText, model.labels));
        listView.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        try {
                            selectedIndices.clear();
                            SparseBooleanArray array = listView.getCheckedItemPositions();
                            for (int index = 0; index < model.count; index++) {
                                if (array.get(index)) {
                                    selectedIndices.add(index);
                                }
                            }
                        } catch (NullPointerException nullpointerexception) {
                            return;
                        }
                    }

                });
        new ThemedDialogBuilder2(activity)
                .setTitle(listHelper
                        .formatTitle(track, mode,
                                resources.getString(StringIds.batchTitle)))
                .setView(listView)
                .setPositiveButton(resources.getString(StringIds.ok),
                        new BatchApplyClick(this, model, resources, mode,
                                track, table))

                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener)
                .show();
    }

    /**
     * First step of the reset flow: it shows the random-range view, and its OK opens
     * createResetDialog. BatchOpConfirm reads AppLimits, including randomRangePercent, only at the
     * final confirmation.
     */
    public void showConfirmDialog(final int track, final int mode) {
        final Resources resources = getResources();
        final View view = buildRandomRangeView();
        new ThemedDialogBuilder2(activity)
                .setTitle(listHelper.formatTitle(track, mode, resources.getString(StringIds.resetTitle)))
                .setView(view)
                .setPositiveButton(
                        resources.getString(StringIds.ok),
                        new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialoginterface, int i) {
                                createResetDialog(
                                        track, mode);
                            }
                        })
                .setNegativeButton(resources.getString(StringIds.cancel), BaseScreen.cancelListener)
                .show();
    }

    /**
     * Second reset step: a list shown at once whose OK runs BatchOpClick with this mode and track.
     */
    public void createResetDialog(final int track, final int mode) {
        selectedIndices = new ArrayList();
        final Resources resources = getResources();
        final SelectionModel model = DialogPanel.buildBandLabels(mode);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(
                new CheckableListAdapter(activity, LayoutIds.checkListItem, ViewIds.checkListText,
                        model.labels));
        listView.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        try {
                            selectedIndices.clear();
                            SparseBooleanArray array = listView.getCheckedItemPositions();
                            for (int index = 0; index < model.count; index++) {
                                if (array.get(index)) {
                                    selectedIndices.add(index);
                                }
                            }
                        } catch (NullPointerException nullpointerexception) {
                            return;
                        }
                    }

                });
        new ThemedDialogBuilder2(activity)
                .setTitle(listHelper
                        .formatTitle(track, mode,
                                resources.getString(StringIds.resetTitle)))
                .setView(listView)
                .setPositiveButton(
                        resources.getString(StringIds.ok),
                        new BatchOpClick(this, model, resources, mode, track)
                )

                .setNegativeButton(resources.getString(StringIds.cancel),
                        BaseScreen.cancelListener)
                .show();
    }

    /**
     * Closes the action menu held in activeDialog and does nothing when no menu is open; the
     * menu's dismiss listener then sets activeDialog to null.
     */
    public void dismissDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
    }

    /**
     * The superclass release runs first, then that of each helper that exists.
     */
    @Override
    public void release() {
        super.release();
        if (listHelper != null) {
            listHelper.release();
        }
        if (menuHelper != null) {
            menuHelper.release();
        }
    }

    /**
     * Forwards the close to both helpers after the superclass, skipping any helper that is null.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (listHelper != null) {
            listHelper.onClose();
        }
        if (menuHelper != null) {
            menuHelper.onClose();
        }
    }

    /**
     * Each helper is given the same view group as the screen, after the superclass has taken it.
     */
    @Override
    public void setContainer(ViewGroup viewgroup) {
        super.setContainer(viewgroup);
        if (listHelper != null) {
            listHelper.setContainer(viewgroup);
        }
        if (menuHelper != null) {
            menuHelper.setContainer(viewgroup);
        }
    }

    /**
     * True when the screen itself or either helper reports available. Checking stops at the first
     * true, so menuHelper is asked only when the others report false.
     */
    @Override
    public boolean isAvailable() {
        if (super.isAvailable()) {
            return true;
        }
        if (listHelper != null && listHelper.isAvailable()) {
            return true;
        }
        return menuHelper != null && menuHelper.isAvailable();
    }
}
