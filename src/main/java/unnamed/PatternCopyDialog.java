/*
 * Builds the dialogs for copying, clearing and overwriting a pattern, and shares their selections
 * through its fields. showCopyOptionsDialog is the entry point: it shows the flag checkboxes, a
 * step-restriction choice and, for mode 0, a destination spinner, and hands them to
 * CopyOptionsListener. That listener can open createPatternSelectDialog or createBankSelectDialog,
 * whose item clicks fill selectedPatterns or selectedBanks for the OK listeners to consume.
 * selectPositions fills stepSelection, which the copy paths read as the step restriction, and
 * MessageHandler turns result messages from the worker threads into toasts.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PatternCopyDialog extends ViewHelper {

    /**
     * Bank indices checked in the bank dialog, in ascending order; the list is created with the
     * dialog and set to null by BankCopyListener when OK is tapped.
     */
    public ArrayList selectedBanks;
    /**
     * Same as selectedBanks but for pattern indices, and consumed by PatternCopyListener.
     */
    public ArrayList selectedPatterns;
    /**
     * Position indices checked in the step dialog; its OK handler reads this list and sets it to
     * null.
     */
    public ArrayList selectedPositions;
    /**
     * Zero-based step positions that the copy is limited to, or null for all steps; it is reset to
     * null each time the options dialog opens.
     */
    public int[] stepSelection;

    public PatternCopyDialog(GstBaseActivity activity, ProgressDialogHelper controller, Listener responder) {
        super(activity, controller, responder);
    }

    /**
     * Builds, without showing, a multi-choice list of banks whose OK button runs BankCopyListener;
     * mode is passed on as the source pattern index and selection as the step restriction.
     */
    public Dialog createBankSelectDialog(final int mode, final String name, final CompositeToggleState state, final int[] selection) {
        // A new list on each call, so ticks from an earlier dialog are dropped.
        selectedBanks = new ArrayList();
        final Resources resources = this.getResources();

        // Each bank holds 16 patterns.
        final int n = AppLimits.patternCount / 16;
        // Integer division: a patternCount of 128 gives 8 banks, and any remainder below 16 gets
        // no bank entry.
        final String[] banks = new String[n];
        for (int bankIndex = 0; bankIndex < n; bankIndex++) {
            banks[bankIndex] = getDescription(bankIndex);
        }

        final ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0x00000000);
        final CheckableListAdapter adapter = new CheckableListAdapter(activity, LayoutIds.checkListItem, ViewIds.checkListItemText, banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The list is rebuilt from all the check states on each tap, so it ends in
                // ascending bank order whatever order the taps came in, and unticking a bank
                // removes its entry.
                selectedBanks.clear();
                final SparseBooleanArray checkStates = listView.getCheckedItemPositions();

                for (int i = 0; i < banks.length; i++) {
                    if (checkStates.get(i)) {
                        selectedBanks.add(i);
                    }
                }
            }
        });

        // create() returns the dialog unshown; CopyOptionsListener calls show() on it.
        return new ThemedDialogBuilder2(activity).setTitle(resources.getString(StringIds.copyToBanksTitle, name)).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new BankCopyListener(this, resources, mode, state, selection, name)).setNegativeButton(resources.getString(StringIds.cancel), clickListener).create();
    }

    /**
     * Builds, unshown, a multi-choice list of every pattern labelled with its tooltip and name; OK
     * runs PatternCopyListener with the same source and restriction parameters as the bank dialog.
     */
    public Dialog createPatternSelectDialog(final int mode, final String name, final CompositeToggleState state, int[] selection) {
        selectedPatterns = new ArrayList();
        final Resources resources = this.getResources();

        final int n = AppLimits.patternCount;
        final String[] patterns = new String[n];
        for (int patternIndex = 0; patternIndex < n; patternIndex++) {
            // Each pattern is read from the host once, to build its label.
            String patName = this.host.getPattern(patternIndex).name;
            // A null or empty name is labelled <unnamed>.
            if (patName == null || !(patName.length() != 0)) {
                patName = "<unnamed>";
            }
            patterns[patternIndex] = ViewHelper.getTooltip(patternIndex) + ": " + patName;
        }

        final ListView listView = new ListView(this.activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0x00000000);
        final CheckableListAdapter adapter = new CheckableListAdapter(this.activity, LayoutIds.checkListItem, ViewIds.checkListItemText, patterns);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Rebuilt from all the check states on each tap, so the indices stay in ascending
                // order.
                selectedPatterns.clear();
                final SparseBooleanArray checkStates = listView.getCheckedItemPositions();

                for (int i = 0; i < patterns.length; i++) {
                    if (checkStates.get(i)) {
                        selectedPatterns.add(i);
                    }
                }

            }
        });
        Dialog dialog = new ThemedDialogBuilder2(this.activity).setTitle(resources.getString(StringIds.copyToPatternsTitle, name)).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new PatternCopyListener(this, resources, mode, state, selection, name)).setNegativeButton(resources.getString(StringIds.cancel), clickListener).create();
        return dialog;
    }

    /**
     * Asks for confirmation, then on OK clears the pattern at position and refreshes only that
     * pattern.
     */
    public void showClearConfirm(final int position) {
        final Resources resources = this.getResources();

        String from = getTooltip(position);
        String xyz = resources.getString(StringIds.clearLabel);
        String fromIndividual = "";
        // The pattern's tooltip is put in the title only when isTier0Only holds; otherwise that
        // part of the title is empty.
        if (AudioDeviceState.isTier0Only()) {
            fromIndividual = from + ": ";
        }

        new ThemedDialogBuilder2(this.activity).setTitle(resources.getString(StringIds.confirmTitleFormat, xyz, fromIndividual) + "?").setIcon(DrawableIds.appNameRes).setMessage(resources.getString(StringIds.clearMessageFormat, resources.getString(StringIds.clearMessageDetail))).setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same sequence as the copy paths: notify the listener, prepare and begin the
                // edit, then clear and refresh this position.
                PatternCopyDialog.this.notifyListener();
                host.prepareEdit(false, true);
                host.beginEdit();
                host.clearPattern(position);
                host.refreshPattern(position);
            }
        }).setNegativeButton(resources.getString(StringIds.cancel), clickListener).show();
    }

    /**
     * Opens the options dialog with no completion listener.
     */
    public void showCopyDialog(int position, int mode) {
        showCopyOptionsDialog(position, mode, null);
    }

    /**
     * Builds and shows the options dialog for the pattern at position. Mode 0 adds the destination
     * spinner, modes 2 and 3 change the title and message, and mode 3 adds an icon; any other mode
     * leaves the title and message null.
     */
    public void showCopyOptionsDialog(final int position, final int mode, final Listener responder) {
        // Clears any restriction left from an earlier dialog, so each copy starts with all steps.
        this.stepSelection = null;
        final Resources resources = this.getResources();
        final String name = ViewHelper.getTooltip(position);

        final LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
        final View view = layoutInflater.inflate(LayoutIds.copyOptionsDialog, null);
        // prepareView is applied to each of the three option groups before their boxes are seeded.
        final View groupGstompGlobal = view.findViewById(ViewIds.globalGroup);
        prepareView(groupGstompGlobal);
        final View group4Gid2 = view.findViewById(ViewIds.channelGroup);
        prepareView(group4Gid2);
        final View group4Gid3 = view.findViewById(ViewIds.extraGroup);
        prepareView(group4Gid3);
        // The same object seeds the checkboxes and is passed to CopyOptionsListener, which
        // overwrites its flags on OK.
        CompositeToggleState defaultState = new CompositeToggleState(true);

        final CheckBox patternLength = view.findViewById(ViewIds.patternLengthCheck);
        patternLength.setChecked(defaultState.includeTracks);
        final CheckBox playbackDirection = view.findViewById(ViewIds.playbackDirectionCheck);
        playbackDirection.setChecked(defaultState.includeTrackEffects);
        final CheckBox slewMode = view.findViewById(ViewIds.slewModeCheck);
        slewMode.setChecked(defaultState.includeTrackStates);
        final CheckBox clockDiv = view.findViewById(ViewIds.clockDivCheck);
        clockDiv.setChecked(defaultState.includeTrackNames);
        final CheckBox shufflePatternCount = view.findViewById(ViewIds.shufflePatternCountCheck);
        shufflePatternCount.setChecked(defaultState.includeTrackMixer);
        final CheckBox shuffleBaseWeight = view.findViewById(ViewIds.shuffleBaseWeightCheck);
        shuffleBaseWeight.setChecked(defaultState.stateFlag1);
        final CheckBox clkSyncMode = view.findViewById(ViewIds.clkSyncModeCheck);
        clkSyncMode.setChecked(defaultState.stateFlag2);
        // isTier1 hides the first group and isTier2 the channel group below; the boxes inside
        // remain and keep their seeded values.
        if (AudioDeviceState.isTier1()) {
            groupGstompGlobal.setVisibility(View.GONE);
        }

        final CheckBox amp = view.findViewById(ViewIds.ampCheck);
        amp.setChecked(defaultState.includeParts);
        final CheckBox curveChan1 = view.findViewById(ViewIds.curveChan1Check);
        curveChan1.setChecked(defaultState.includePartStates);
        final CheckBox curveChan2 = view.findViewById(ViewIds.curveChan2Check);
        curveChan2.setChecked(defaultState.includePartNames);
        final CheckBox midi1 = view.findViewById(ViewIds.midi1Check);
        midi1.setChecked(defaultState.stateFlag3);
        final CheckBox midi2 = view.findViewById(ViewIds.midi2Check);
        midi2.setChecked(defaultState.stateFlag4);
        if (AudioDeviceState.isTier2()) {
            group4Gid2.setVisibility(View.GONE);
        }

        final CheckBox clkGlobal = view.findViewById(ViewIds.clkGlobalCheck);
        clkGlobal.setChecked(defaultState.includeSendEffects);
        final CheckBox scale1 = view.findViewById(ViewIds.scale1Check);
        scale1.setChecked(defaultState.includeMasterEffects);
        final CheckBox progractChangeChan = view.findViewById(ViewIds.progractChangeChanCheck);
        progractChangeChan.setChecked(defaultState.stateFlag5);
        final CheckBox scale2 = view.findViewById(ViewIds.scale2Check);
        scale2.setChecked(defaultState.stateFlag6);
        final CheckBox transpose = view.findViewById(ViewIds.transposeCheck);
        transpose.setChecked(defaultState.stateFlag7);
        final CheckBox palette = view.findViewById(ViewIds.paletteCheck);
        palette.setChecked(defaultState.stateFlag8);
        // palette is the only box hidden on its own, and only when isTier0 is false.
        if (!AudioDeviceState.isTier0()) {
            palette.setVisibility(View.GONE);
        }

        final CheckBox drumMute = view.findViewById(ViewIds.drumMuteCheck);
        drumMute.setChecked(defaultState.stateFlag9);
        final CheckBox trackScale = view.findViewById(ViewIds.trackScaleCheck);
        trackScale.setChecked(defaultState.stateFlag10);
        final View checkAllButton = view.findViewById(ViewIds.checkAllButton);

        // Ticks all twenty boxes, hidden ones included.
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternLength.setChecked(true);
                playbackDirection.setChecked(true);
                slewMode.setChecked(true);
                clockDiv.setChecked(true);
                shufflePatternCount.setChecked(true);
                shuffleBaseWeight.setChecked(true);
                clkSyncMode.setChecked(true);
                amp.setChecked(true);
                curveChan1.setChecked(true);
                curveChan2.setChecked(true);
                midi1.setChecked(true);
                midi2.setChecked(true);
                clkGlobal.setChecked(true);
                scale1.setChecked(true);
                progractChangeChan.setChecked(true);
                scale2.setChecked(true);
                transpose.setChecked(true);
                palette.setChecked(true);
                drumMute.setChecked(true);
                trackScale.setChecked(true);
            }
        });

        final View uncheckAllButton = view.findViewById(ViewIds.uncheckAllButton);
        // Unticks all twenty boxes, hidden ones included.
        uncheckAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternLength.setChecked(false);
                playbackDirection.setChecked(false);
                slewMode.setChecked(false);
                clockDiv.setChecked(false);
                shufflePatternCount.setChecked(false);
                shuffleBaseWeight.setChecked(false);
                clkSyncMode.setChecked(false);
                amp.setChecked(false);
                curveChan1.setChecked(false);
                curveChan2.setChecked(false);
                midi1.setChecked(false);
                midi2.setChecked(false);
                clkGlobal.setChecked(false);
                scale1.setChecked(false);
                progractChangeChan.setChecked(false);
                scale2.setChecked(false);
                transpose.setChecked(false);
                palette.setChecked(false);
                drumMute.setChecked(false);
                trackScale.setChecked(false);
            }
        });

        final Spinner destSpinner = view.findViewById(ViewIds.destinationSpinner);

        String title;
        String message;
        // Only mode 0 fills and shows the destination spinner, and only mode 0's listener reads
        // it.
        switch (mode) {
            case 0:
                title = resources.getString(StringIds.copyTitleFormat, resources.getString(StringIds.patternLabel), name + ": ");
                message = resources.getString(StringIds.copyMessage);

                TextView editTextTip = view.findViewById(ViewIds.destinationLabel);
                editTextTip.setVisibility(View.VISIBLE);
                destSpinner.setVisibility(View.VISIBLE);

                ArrayAdapter<String> adapter = new ArrayAdapter(this.activity, android.R.layout.simple_spinner_item, this.getLabels());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                destSpinner.setAdapter(adapter);
                // Starts on position 0, so OK without a change copies to the clipboard.
                destSpinner.setSelection(0);
                break;
            case 2:
                title = resources.getString(StringIds.secondaryCopyTitleFormat, resources.getString(StringIds.patternLabel), name + ": ") + "s";
                message = resources.getString(StringIds.secondaryCopyMessage);
                break;
            case 3:
                // The name appears in the overwrite title only when isTier0Only holds.
                title = resources.getString(StringIds.confirmTitleFormat, resources.getString(StringIds.patternLabel), AudioDeviceState.isTier0Only()? name + ": " : "");
                message = resources.getString(StringIds.overwriteMessage, name);
                break;
            default:
                title = null;
                message = null;
                break;
        }

        // For an unknown mode the message is null, which leaves the text view empty.
        TextView textViewAbout = view.findViewById(ViewIds.messageText);
        textViewAbout.setText(message);
        final RadioButton allStepsRadioButton = view.findViewById(ViewIds.allStepsRadio);
        final RadioButton restrictStepsRadioButton = view.findViewById(ViewIds.restrictStepsRadio);
        // Choosing all steps drops any restriction and resets the restrict label to its plain
        // text.
        allStepsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepSelection = null;
                restrictStepsRadioButton.setText(resources.getString(StringIds.restrictPositions));
            }
        });
        // Tapping restrict opens the position picker, which resets the radios itself on an empty
        // OK or on cancel.
        restrictStepsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPositions(position, name, allStepsRadioButton, restrictStepsRadioButton);
            }
        });
        final Button moreButton = view.findViewById(ViewIds.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The destination group is revealed only for mode 0; the more button then hides
                // itself, so this runs once per dialog.
                if (mode == 0) view.findViewById(ViewIds.moreDestinationGroup).setVisibility(View.VISIBLE);
                view.findViewById(ViewIds.moreOptionsGroup).setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
            }
        });

        // The listener gets every box and the spinner as live views and reads them only when OK is
        // tapped.
        Dialog dialog = new ThemedDialogBuilder2(this.activity).setTitle(title).setIcon(mode == 3? DrawableIds.appNameRes : 0).setView(view).setPositiveButton(resources.getString(StringIds.ok), new CopyOptionsListener(this, defaultState, patternLength, playbackDirection, slewMode, clockDiv, shufflePatternCount, shuffleBaseWeight, clkSyncMode, amp, curveChan1, curveChan2, midi1, midi2, clkGlobal, scale1, progractChangeChan, scale2, transpose, palette, trackScale, drumMute, mode, destSpinner, position, view, responder, title, resources, name)).setNegativeButton(resources.getString(StringIds.cancel), clickListener).create();

        dialog.show();
    }

    /**
     * Shows a multi-choice list of the pattern's positions, ticked in advance from stepSelection.
     * On OK it stores the ticks as the new step restriction and shows them in the restrict radio's
     * label.
     */
    public void selectPositions(final int position, final String name, final RadioButton allStepsRadioButton, final RadioButton restrictStepsRadioButton) {
        selectedPositions = new ArrayList();
        final Mixer sequencer = this.host.getPattern(position);
        final Resources resources = this.getResources();

        // The list length comes from the pattern's position field; a value of 16 gives entries
        // Position 1 to Position 16.
        final int n = sequencer.position;
        final String[] positions = new String[n];
        for (int i = 0; i < n; i++) {
            positions[i] = "Position " + (i + 1);
        }

        final ListView listView = new ListView(this.activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0x00000000);
        final CheckableListAdapter adapter = new CheckableListAdapter(this.activity, LayoutIds.checkListItem, ViewIds.checkListItemText, positions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                selectedPositions.clear();
                final SparseBooleanArray checkStates = listView.getCheckedItemPositions();

                for (int i = 0; i < positions.length; i++) {
                    if (checkStates.get(i)) {
                        selectedPositions.add(i);
                    }
                }

            }
        });

        // Reopening keeps the earlier choice: the stored indices are ticked and copied into
        // selectedPositions, so OK without a tap returns the same restriction.
        if (this.stepSelection != null) {
            for (int i = 0; i < this.stepSelection.length; i++) {
                int index = this.stepSelection[i];
                listView.setItemChecked(index, true);
                selectedPositions.add(index);
            }
        }

        new ThemedDialogBuilder2(this.activity).setTitle(name + ": " + resources.getString(StringIds.selectPositions)).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ArrayList selected = selectedPositions;
                selectedPositions = null;
                // Nothing ticked falls back to all steps, resets both radios and the label, and
                // shows a toast.
                if (selected.isEmpty()) {
                    stepSelection = null;
                    allStepsRadioButton.setChecked(true);
                    restrictStepsRadioButton.setChecked(false);
                    restrictStepsRadioButton.setText(resources.getString(StringIds.restrictPositions));
                    Toast.makeText(activity, resources.getString(StringIds.noPositionsSelected), Toast.LENGTH_SHORT).show();
                } else {
                    final int count = selected.size();
                    final int[] selectionIndices = new int[count];
                    for (int selIndex = 0; selIndex < selected.size(); selIndex++) {
                        selectionIndices[selIndex] = (Integer) selected.get(selIndex);
                    }

                    final StringBuffer sb = new StringBuffer();
                    // Labels are one-based: indices 0, 2 and 5 give (1,3,6) after the restrict
                    // text.
                    for (int i = 0; i < count; i++) {
                        if (i > 0) {
                            sb.append(',');
                        }
                        sb.append(String.valueOf(selectionIndices[i] + 1));
                    }

                    // The array replaces stepSelection rather than changing it, so arrays already
                    // handed to the select dialogs keep their values.
                    stepSelection = selectionIndices;
                    restrictStepsRadioButton.setText(resources.getString(StringIds.restrictPositions) + " (" + sb.toString() + ")");
                }
            }
        }).setNegativeButton(resources.getString(StringIds.cancel), clickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling when a restriction is already stored keeps it and the radios; when
                // none is stored, all steps is selected again.
                if (stepSelection == null) {
                    allStepsRadioButton.setChecked(true);
                    restrictStepsRadioButton.setChecked(false);
                    restrictStepsRadioButton.setText(resources.getString(StringIds.restrictPositions));
                }
            }
        }).show();
    }

    /**
     * Receives the what-0 messages sent by the copy workers and shows their text as a short toast.
     */
    public static class MessageHandler extends MessageHandlerBase {

        /**
         * Held weakly, so a queued message does not keep the dialog reachable; if the dialog has
         * been collected, the message is dropped.
         */
        public final WeakReference owner;

        public MessageHandler(PatternCopyDialog patternCopyDialog) {
            this.owner = new WeakReference(patternCopyDialog);
        }

        @Override
        public void handleMessage(Message message) {
            PatternCopyDialog dialog = (PatternCopyDialog) this.owner.get();
            // Only what 0 is acted on, and obj must then be the String built by a copy worker.
            if (dialog != null && message.what == 0) {
                Toast.makeText(dialog.activity, (String) message.obj, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
