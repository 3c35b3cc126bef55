/*
 * Builds an editor screen's control panel and the dialogs opened from it. setContainer lays out
 * frames and margins. setupViews then styles each control into an OscillatorControls and a
 * ComboHolder, and bindListeners wires the menu and time-signature buttons before passing both
 * holders to settings.bindControls. The select, clear and reset dialogs share one flow: list
 * clicks fill selectedItems, OK turns it into an array, and a second OK acts on the patch after a
 * confirmation. The wizard's grid buttons write a layout into the static defaultBounds and copy it
 * into settings, while menuDialog and wizardDialog keep each dialog from opening twice.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

/**
 * Subclasses inherit the full screen setup from setContainer and the menu and wizard flows. They
 * get the fields used here (activity, settings, controlsListener, transportListener) and the find
 * and style helpers from BaseEditor.
 */
public abstract class MainScreenDialogs extends BaseEditor {
    /**
     * This is static, so every instance and every wizard button share one object. bindGridButton
     * passes it to WindowLayoutHelper.applyLayout and right after reads its spread, limit and
     * position fields into settings. It holds whatever the last grid button click left in it.
     */
    public static Mixer defaultBounds = new Mixer(0, 0, 8, 16);
    /**
     * A raw list of boxed Integer row positions. Each create dialog method puts a new empty list
     * here, list clicks rebuild it, and the first dialog's OK takes it and sets the field to null.
     * Since the three dialogs share this one field, creating any dialog replaces the list that an
     * earlier dialog was filling.
     */
    public ArrayList selectedItems;
    /**
     * Non-null only while the wizard built by showWizardDialog is alive. A second showWizardDialog
     * call returns early while it is set, and the dialog's dismiss listener puts it back to null.
     */
    public Dialog wizardDialog = null;
    /**
     * Non-null only while the menu from showMenu is alive, which keeps a second menu from opening.
     * dismissMenu closes it, and the dismiss listener clears the field, so nothing else needs to
     * reset it.
     */
    public Dialog menuDialog = null;

    /**
     * Passes the activity and the int straight to BaseEditor. No views exist yet, because they are
     * looked up later, in setContainer.
     */
    public MainScreenDialogs(GstBaseActivity mainactivity, int i) {
        super(mainactivity, i);
    }

    /**
     * Wraps the button in a new ToggleStyle, gives it an on/off/disabled background and a fixed
     * text-box factor, and sets its label. setupViews passes true for isExtToggle only on the last
     * three toggles (indices 9 to 11), which get their text squeezed to 95% width. All other
     * toggles keep the default scale.
     */
    public static ToggleStyle styleToggleButton(CustomToggleButton button, String Text, boolean isExtToggle) {
        ToggleStyle style = new ToggleStyle();
        style.button = button;
        // triple takes on, off and disabled images, so a disabled toggle shows its own look. No
        // second layer is added, which is why null is passed.
        style.button.setBackground(BackgroundFactory.layer(ButtonDrawables.triple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", true), null));
        style.button.setCustomTextBoxFactor(0.47175f);
        if (isExtToggle) {
            style.button.setTextScaleX(0.95f);
        }
        style.button.setText(Text);
        return style;
    }

    /**
     * When demo mode is on, this returns a plain dialog that only offers Cancel. Otherwise it
     * returns a two-step picker. The returned dialog has not been shown yet, so the caller must
     * call show(), as showMenu does.
     */
    public Dialog createSelectDialog() {
        // A fresh list is created before the demo check, so selectedItems is non-null even when
        // the demo dialog is returned and no list exists to fill it.
        selectedItems = new ArrayList();
        Resources resources = getResources();
        // In demo mode the method returns here, so no ListView is built and no patch change can be
        // reached from this dialog.
        if (DeviceSetup.demoMode) {
            return new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.demo_title)).setMessage(resources.getString(ResourceIds.demo_message)).setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
        }
        // These names are captured as final because the listeners below index into them.
        // itemNames[k] is the label at row k, and that same k is what the switch on the second OK
        // tests.
        final String[] itemNames = getItemNames();
        final ListView listView = new ListView(activity);
        // The value 2 is ListView.CHOICE_MODE_MULTIPLE, so several rows can be checked at once and
        // getCheckedItemPositions returns their checked states. In another mode that array would
        // not hold a checked flag for each row.
        listView.setChoiceMode(2);
        // With focusable children turned off, a tap on a row reaches the list's
        // OnItemClickListener. This is what keeps selectedItems in step with the check marks.
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        // A transparent cache colour hint stops the list from painting a solid colour behind its
        // rows while scrolling.
        listView.setCacheColorHint(0x00000000);
        listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkable_list_item, ResourceIds11.item_text, itemNames));
        // Runs after each tap has toggled a row's check state. It rebuilds the whole selection
        // from the list instead of adding or removing only the tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                try {
                    // Clearing first and then scanning every row means the list holds each checked
                    // position once, in ascending order. For example, with rows 0 and 2 checked
                    // and row 1 unchecked, the result is [0, 2], whatever order they were tapped
                    // in.
                    selectedItems.clear();
                    SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                    // The scan is bounded by itemNames.length rather than by the size of the
                    // sparse array. Rows that were never touched read as false, so they are
                    // skipped.
                    for (int k = 0; k < itemNames.length; k++) {
                        if (sparseBooleanArray.get(k)) {
                            selectedItems.add(Integer.valueOf(k));
                        }
                    }
                    return;
                } catch (NullPointerException nullPointerException) {
                    return;
                }
            }
        });
        // The outer dialog only holds the list. Choices take effect only after the second dialog,
        // built inside this positive button, is confirmed.
        return new DialogBuilder(activity).setTitle(resources.getString(ResourceIds.select_params_title)).
                setView(listView).
                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // The list is taken into a local and the field is set to null in one step.
                        // Any later tap or OK on this dialog then finds null, and the check just
                        // below returns without acting twice.
                        ArrayList arraylist = selectedItems;
                        selectedItems = null;
                        if (arraylist == null) {
                            return;
                        }
                        // Nothing is checked: the menu is closed and a short toast is shown
                        // (duration 0 is Toast.LENGTH_SHORT). No confirmation dialog follows.
                        if (arraylist.isEmpty()) {
                            dismissMenu();
                            Toast.makeText(activity, "No Parameter selected", 0).show();
                            return;
                        }
                        // The boxed positions are copied into an int array that is final, because
                        // the confirmation listener below captures it. The copy keeps the
                        // ascending order built by the click listener.
                        final int[] selection = new int[arraylist.size()];
                        for (int k = 0; k < arraylist.size(); k++) {
                            selection[k] = (Integer) arraylist.get(k);
                        }

                        // Each chosen name is preceded by a newline. For example, with selection
                        // [0] the text becomes a line break followed by the first name, and this
                        // text fills the format argument of the confirmation message.
                        StringBuffer selectII = new StringBuffer();
                        int l = selection.length;
                        for (int k1 = 0; k1 < l; k1++) {
                            selectII.append('\n');
                            selectII.append(itemNames[selection[k1]]);
                        }

                        // The confirmation title is the confirm string with a question mark
                        // appended. The message is formatted with the joined names as its only
                        // argument.
                        new DialogBuilder(activity).setTitle((new StringBuilder()).
                                        append(resources.getString(ResourceIds.select_params_confirm)).toString() + "?").
                                setMessage(resources.getString(ResourceIds.select_params_confirm_message, new Object[]{selectII.toString()})).
                                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        // The menu is closed before any change is applied. The
                                        // enable-feature dialog that may follow therefore opens
                                        // over the screen itself.
                                        dismissMenu();
                                        for (int k = 0; k < selection.length; k++) {
                                            // getItemNames returns one name, so the only position
                                            // a selection can hold is 0, and that is the one case
                                            // handled. Any other position would match no case, and
                                            // the loop would move on without doing anything.
                                            switch (selection[k]) {
                                                case 0:
                                                    // The change is applied right away only if BPM
                                                    // automation is already allowed. Otherwise the user
                                                    // is asked to allow it, and the change waits until
                                                    // that dialog's OK.
                                                    if (AppLimits.allowBpmAutomation) {
                                                        // applyOption(1) changes the patch held by settings.
                                                        // markDirty follows so that settings records the
                                                        // patch as changed.
                                                        settings.getPatchHolder().applyOption(1);
                                                        settings.markDirty();
                                                    } else {
                                                        // BPM automation is disabled: ask to enable it first
                                                        new DialogBuilder(activity).
                                                                setTitle(resources.getString(ResourceIds.enable_feature_title, resources.getString(ResourceIds.bpm_automation))).
                                                                setMessage(resources.getString(ResourceIds.enable_feature_message, new Object[]{resources.getString(ResourceIds.bpm_param), resources.getString(ResourceIds.bpm_automation)})).
                                                                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                        // The flag is set in memory before it is written, so
                                                                        // the stored value and AppLimits agree. Only then is
                                                                        // the pending option applied, the same as in the
                                                                        // already-allowed branch.
                                                                        PrefsFactory.SharedPrefs preferences = PrefsFactory.forContext(activity);
                                                                        AppLimits.allowBpmAutomation = true;
                                                                        PrefsFactory.SharedPrefs.PrefsEditor editor = preferences.edit();
                                                                        // The key is used exactly as spelled here. Code that
                                                                        // reads this preference back must use the same
                                                                        // string, or it will not find the stored value.
                                                                        editor.putBoolean("allwBpmAutomation", AppLimits.allowBpmAutomation);
                                                                        // The edit takes effect only through this call.
                                                                        // Without it, the stored preference would not
                                                                        // change, even though AppLimits.allowBpmAutomation
                                                                        // is already true for this run.
                                                                        editor.apply();
                                                                        settings.getPatchHolder().applyOption(1);
                                                                        settings.markDirty();
                                                                    }
                                                                }).
                                                                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                                                                show();
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }).
                                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                                show();
                    }
                }).
                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                create();
    }

    /**
     * Same picker and confirmation flow as createSelectDialog, but the action on position 0 clears
     * a channel of the patch snapshot. Unlike the select dialog, there is no demo-mode branch
     * here.
     */
    public Dialog createClearDialog() {
        selectedItems = new ArrayList();
        Resources resources = getResources();
        // The snapshot is read once, when the dialog is built, and the listeners capture it. If
        // the patch holder's snapshot is replaced before OK, the clear still acts on the object
        // captured here.
        final PatchSnapshot snapshot = settings.getPatchHolder().snapshot;
        final String[] itemNames = getItemNames();
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0x00000000);
        // This uses the same adapter, layout and item names as the other two pickers, so row
        // positions mean the same thing in all three dialogs.
        listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkable_list_item, ResourceIds11.item_text, itemNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                try {
                    // Rebuilds selectedItems from the checked rows on every tap, as in the select
                    // dialog. If the field is already null, the catch below swallows the failure.
                    selectedItems.clear();
                    SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                    for (int k = 0; k < itemNames.length; k++) {
                        if (sparseBooleanArray.get(k)) {
                            selectedItems.add(Integer.valueOf(k));
                        }
                    }
                    return;
                } catch (NullPointerException nullPointerException) {
                    return;
                }
            }
        });
        // The title is read once and used twice: as the list dialog's title, and, with a question
        // mark added, as the confirmation title.
        String title = resources.getString(ResourceIds.clear_params);
        return new DialogBuilder(activity).
                setTitle(title).
                setView(listView).
                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // Takes and nulls the shared list before checking it, so a repeated OK on
                        // this dialog returns at the null check.
                        ArrayList arraylist = selectedItems;
                        selectedItems = null;
                        if (arraylist == null) {
                            return;
                        }
                        // With no rows checked, the menu closes and a toast reports it. No channel
                        // is touched.
                        if (arraylist.isEmpty()) {
                            dismissMenu();
                            Toast.makeText(activity, "No Parameter selected", 0).show();
                            return;
                        }
                        // The boxed positions are copied into a final array because the
                        // confirmation listener uses them after this handler has returned.
                        final int[] selection = new int[arraylist.size()];
                        for (int k = 0; k < arraylist.size(); k++) {
                            selection[k] = (Integer) arraylist.get(k);
                        }

                        // Builds the name list for the confirmation message, one name per line,
                        // each after a newline.
                        StringBuffer selectII = new StringBuffer();
                        int l = selection.length;
                        for (int k1 = 0; k1 < l; k1++) {
                            selectII.append('\n');
                            selectII.append(
                                    itemNames[selection[k1]]
                            );
                        }

                        new DialogBuilder(activity).
                                setTitle((new StringBuilder()).
                                        append(resources.getString(ResourceIds.clear_params)).
                                        toString() + "?"
                                ).
                                setMessage(
                                        resources.getString(ResourceIds.clear_params_confirm_message, selectII.toString())
                                ).
                                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        // The menu is closed first, as in the other dialogs, and
                                        // the clears run only after that.
                                        dismissMenu();
                                        for (int k = 0; k < selection.length; k++) {
                                            switch (selection[k]) {
                                                case 0:
                                                    if (AppLimits.allowBpmAutomation) {
                                                        // clearChannel(1) acts on the captured snapshot.
                                                        // markDirty then records the change on settings.
                                                        snapshot.clearChannel(1);
                                                        settings.markDirty();
                                                    } else {
                                                        // BPM automation is disabled: ask to enable it first
                                                        new DialogBuilder(activity).
                                                                setTitle(resources.getString(ResourceIds.enable_feature_title, resources.getString(ResourceIds.bpm_automation))).
                                                                setMessage(resources.getString(ResourceIds.enable_feature_message, new Object[]{resources.getString(ResourceIds.bpm_param), resources.getString(ResourceIds.bpm_automation)})).
                                                                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                        // Enables BPM automation in memory and in
                                                                        // preferences, and only then clears the channel. The
                                                                        // first clear of a session can therefore need two OK
                                                                        // presses when the feature starts out off.
                                                                        PrefsFactory.SharedPrefs preferences = PrefsFactory.forContext(activity);
                                                                        AppLimits.allowBpmAutomation = true;
                                                                        PrefsFactory.SharedPrefs.PrefsEditor editor = preferences.edit();
                                                                        editor.putBoolean("allwBpmAutomation", AppLimits.allowBpmAutomation);
                                                                        editor.apply();
                                                                        // This repeats the action of the allowed branch, so
                                                                        // both paths leave the snapshot and the dirty flag
                                                                        // in the same state.
                                                                        snapshot.clearChannel(1);
                                                                        settings.markDirty();
                                                                    }
                                                                }).
                                                                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                                                                show();
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }).
                                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                                show();
                    }
                }).
                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                create();
    }

    /**
     * Same flow as the clear dialog, but position 0 restores the defaults of channel 1 on the
     * snapshot captured when the dialog is built. There is no demo-mode branch.
     */
    public Dialog createResetDialog() {
        selectedItems = new ArrayList();
        Resources resources = getResources();
        // The snapshot is captured when the dialog is created. The restore on OK acts on this
        // object, even if the holder's snapshot changes in the meantime.
        final PatchSnapshot snapshot = settings.getPatchHolder().snapshot;
        final String[] itemNames = getItemNames();
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0x00000000);
        listView.setAdapter(new CheckableListAdapter(activity, ResourceIds13.checkable_list_item, ResourceIds11.item_text, itemNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                try {
                    // Keeps selectedItems in step with the checked rows. A NullPointerException
                    // after OK has nulled the field is caught and ignored.
                    selectedItems.clear();
                    SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
                    for (int k = 0; k < itemNames.length; k++) {
                        if (sparseBooleanArray.get(k)) {
                            selectedItems.add(Integer.valueOf(k));
                        }
                    }
                    return;
                } catch (NullPointerException nullPointerException) {
                    return;
                }
            }
        });
        return new DialogBuilder(activity).
                setTitle(resources.getString(ResourceIds.reset_params_title)).
                setView(listView).
                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // Taking and nulling the shared list lets this OK run only once per list.
                        // A second press finds null and returns.
                        ArrayList arraylist = selectedItems;
                        selectedItems = null;
                        if (arraylist == null) {
                            return;
                        }
                        // An empty selection closes the menu and shows a short toast instead of
                        // the confirmation.
                        if (arraylist.isEmpty()) {
                            dismissMenu();
                            Toast.makeText(activity, "No Parameter selected", 0).show();
                            return;
                        }
                        // A final int array of the checked positions, in ascending order, for the
                        // confirmation listener to use.
                        final int[] selection = new int[arraylist.size()];
                        for (int k = 0; k < arraylist.size(); k++) {
                            selection[k] = (Integer) arraylist.get(k);
                        }

                        // One line per chosen name, each after a newline. This text fills the
                        // reset confirmation message.
                        StringBuffer selectII = new StringBuffer();
                        int l = selection.length;
                        for (int k1 = 0; k1 < l; k1++) {
                            selectII.append('\n');
                            selectII.append(itemNames[selection[k1]]);
                        }

                        new DialogBuilder(activity).
                                setTitle((new StringBuilder()).append(resources.getString(ResourceIds.reset_params_confirm)).toString() + "?").
                                setMessage(resources.getString(ResourceIds.reset_params_confirm_message, new Object[]{selectII.toString()})).
                                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        // The menu is dismissed before the defaults are restored.
                                        // Its dismiss listener then clears menuDialog.
                                        dismissMenu();
                                        for (int k = 0; k < selection.length; k++) {
                                            switch (selection[k]) {
                                                case 0:
                                                    if (AppLimits.allowBpmAutomation) {
                                                        // restoreDefaults(1) acts on the captured snapshot,
                                                        // and markDirty records that the patch changed.
                                                        snapshot.restoreDefaults(1);
                                                        settings.markDirty();
                                                    } else {
                                                        // BPM automation is disabled: ask to enable it first
                                                        new DialogBuilder(activity).
                                                                setTitle(resources.getString(ResourceIds.enable_feature_title, resources.getString(ResourceIds.bpm_automation))).
                                                                setMessage(resources.getString(ResourceIds.enable_feature_message, new Object[]{resources.getString(ResourceIds.bpm_param), resources.getString(ResourceIds.bpm_automation)})).
                                                                setPositiveButton(resources.getString(ResourceIds.ok), new android.content.DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                                        // Turns BPM automation on, stores it under the same
                                                                        // key as the other dialogs, and then runs the
                                                                        // restore the user confirmed.
                                                                        PrefsFactory.SharedPrefs preferences = PrefsFactory.forContext(activity);
                                                                        AppLimits.allowBpmAutomation = true;
                                                                        PrefsFactory.SharedPrefs.PrefsEditor editor = preferences.edit();
                                                                        editor.putBoolean("allwBpmAutomation", AppLimits.allowBpmAutomation);
                                                                        editor.apply();
                                                                        snapshot.restoreDefaults(1);
                                                                        settings.markDirty();
                                                                    }
                                                                }).
                                                                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                                                                show();
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }).
                                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                                show();
                    }
                }).
                setNegativeButton(resources.getString(ResourceIds.cancel), BaseScreen.cancelListener).
                create();
    }

    /**
     * A fresh array is built from resources on each call. Its order fixes which position each name
     * gets, and the three confirmation switches test those positions. A new name would be reported
     * in the confirmation but would do nothing unless a matching case is added to each switch.
     */
    public final String[] getItemNames() {
        Resources resources = getResources();
        return new String[]{resources.getString(ResourceIds.bpm_param)};
    }

    /**
     * Looks up, styles and labels every control on the screen into two holders, then binds
     * listeners. It expects initLayout to have run so findView can resolve ids.
     */
    public final void setupViews() {
        // OscillatorControls is filled field by field below. bindListeners and
        // settings.bindControls receive it only at the end, after every field has been assigned.
        Resources resources = getResources();
        OscillatorControls oscControls = new OscillatorControls();

        // The menu button gets the small-button style and label first. Its background is then
        // replaced with an on/off pair layered over a side image.
        oscControls.firstPadButton = (CustomPaddingButton) findView(ResourceIds11.menu_button);
        DialogScreenController.setupSmallButton(oscControls.firstPadButton, resources.getString(ResourceIds.menu_label));
        oscControls.firstPadButton.setBackground(
                BackgroundFactory.layer(
                        ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                        BackgroundFactory.sideBackground(2, "rbutton_cmnland_tmenu.png", false)
                )
        );

        // Controls looked up with findViewForTouchOff are kept as typed references, and the seek
        // bar is styled by its id through the base class helper.
        oscControls.modSlider = (VerticalSeekBar) findViewForTouchOff(ResourceIds11.mod_slider);
        styleVerticalSeekBarAt(ResourceIds11.mod_slider);

        // Each call styles one toggle and stores the returned ToggleStyle at a fixed slot, 0 to
        // 11. The last three pass true and get narrower text.
        oscControls.toggleStyles[0] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_1), resources.getString(ResourceIds.toggle_label_1), false);
        oscControls.toggleStyles[1] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_2), resources.getString(ResourceIds.toggle_label_2), false);
        oscControls.toggleStyles[2] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_3), resources.getString(ResourceIds.toggle_label_3), false);
        oscControls.toggleStyles[3] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_4), resources.getString(ResourceIds.toggle_label_4), false);
        oscControls.toggleStyles[4] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_5), resources.getString(ResourceIds.toggle_label_5), false);
        oscControls.toggleStyles[5] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_6), resources.getString(ResourceIds.toggle_label_6), false);
        oscControls.toggleStyles[6] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_7), resources.getString(ResourceIds.toggle_label_7), false);
        oscControls.toggleStyles[7] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_8), resources.getString(ResourceIds.toggle_label_8), false);
        oscControls.toggleStyles[8] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_9), resources.getString(ResourceIds.toggle_label_9), false);
        oscControls.toggleStyles[9] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_10), resources.getString(ResourceIds.toggle_label_10), true);
        oscControls.toggleStyles[10] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_11), resources.getString(ResourceIds.toggle_label_11), true);
        oscControls.toggleStyles[11] = styleToggleButton((CustomToggleButton) findViewForTouchOff(ResourceIds11.toggle_12), resources.getString(ResourceIds.toggle_label_12), true);

        // The value label and its frame are styled together by applyScreenButtonStyle, using the
        // same argument 3 as the other framed labels on this screen.
        oscControls.valueLabel = (DynamicTextView) findView(ResourceIds11.value_text);
        DialogScreenController.applyScreenButtonStyle(
                findView(ResourceIds11.value_frame),
                oscControls.valueLabel,
                3
        );

        // Down and up buttons share the on/off pair but get different edge images, so the two can
        // be told apart.
        oscControls.downButton = (CustomButton) findViewForTouchOff(ResourceIds11.down_button);
        oscControls.upButton = (CustomButton) findViewForTouchOff(ResourceIds11.up_button);
        oscControls.downButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tdown.png", false)));
        oscControls.upButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tup.png", false)));
        oscControls.volumeSlider = (VerticalSeekBar) findViewForTouchOff(ResourceIds11.volume_slider);
        styleVerticalSeekBarAt(ResourceIds11.volume_slider);
        oscControls.statusLabel = (DynamicTextView) findView(ResourceIds11.status_text);
        // The panel field is assigned inside the call's argument list, so the frame is both stored
        // and styled in one step.
        DialogScreenController.applyScreenButtonStyle(
                oscControls.panel = findView(ResourceIds11.status_frame),
                oscControls.statusLabel,
                3
        );

        DialogScreenController.applyWhiteText(oscControls.titleText = (DynamicTextView) findView(ResourceIds11.screen_value));

        // One format string gives three labels. For example, with the argument 5 it becomes
        // mediumLabel. The values 1, 5 and 10 are fixed here.
        oscControls.shortLabel = resources.getString(ResourceIds.step_size_format, new Object[]{Integer.valueOf(1)});
        oscControls.mediumLabel = resources.getString(ResourceIds.step_size_format, new Object[]{Integer.valueOf(5)});
        oscControls.longLabel = resources.getString(ResourceIds.step_size_format, new Object[]{Integer.valueOf(10)});

        // Next and previous use the lc variants of the on/off images. The fine buttons further
        // down use the plain variants.
        oscControls.nextButton = (CustomButton) findViewForTouchOff(ResourceIds11.next_button);
        oscControls.prevButton = (CustomButton) findViewForTouchOff(ResourceIds11.prev_button);

        oscControls.nextButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tdown.png", false)));
        oscControls.prevButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tup.png", false)));

        // The fine buttons are fetched before the step label is styled, and their backgrounds are
        // set after it. Only the backgrounds depend on the two images below.
        oscControls.decButton = (CustomButton) findViewForTouchOff(ResourceIds11.fine_down_button);
        oscControls.incButton = (CustomButton) findViewForTouchOff(ResourceIds11.fine_up_button);
        oscControls.stepLabel = (DynamicTextView) findView(ResourceIds11.step_text);
        DialogScreenController.applyScreenButtonStyle(
                findView(ResourceIds11.step_frame),
                oscControls.stepLabel,
                3
        );
        oscControls.decButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tdown.png", false)));
        oscControls.incButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tup.png", false)));

        // Each grid button turns off pressed-state handling and keeps separate on and off
        // backgrounds and two labels on the holder, for the code that receives the holder. The
        // same six steps repeat for all twelve grid buttons, and only the ids and the label
        // strings differ.
        oscControls.gridButton1 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_1);
        oscControls.gridButton1.setPressedStateAware(false);
        oscControls.gridButton1Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton1On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton1Label = resources.getString(ResourceIds.grid_label_1);
        oscControls.gridButton1AltLabel = resources.getString(ResourceIds.grid_alt_label_1);

        // Each button has its own drawable instances rather than sharing one, so changing the
        // background of one button does not affect another.
        oscControls.gridButton2 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_2);
        oscControls.gridButton2.setPressedStateAware(false);
        oscControls.gridButton2Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton2On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton2Label = resources.getString(ResourceIds.grid_label_2);
        oscControls.gridButton2AltLabel = resources.getString(ResourceIds.grid_alt_label_2);

        oscControls.gridButton3 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_3);
        oscControls.gridButton3.setPressedStateAware(false);
        oscControls.gridButton3Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton3On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton3Label = resources.getString(ResourceIds.grid_label_3);
        oscControls.gridButton3AltLabel = resources.getString(ResourceIds.grid_alt_label_3);

        oscControls.gridButton4 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_4);
        oscControls.gridButton4.setPressedStateAware(false);
        oscControls.gridButton4Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton4On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton4Label = resources.getString(ResourceIds.grid_label_4);
        oscControls.gridButton4AltLabel = resources.getString(ResourceIds.grid_alt_label_4);

        oscControls.gridButton5 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_5);
        oscControls.gridButton5.setPressedStateAware(false);
        oscControls.gridButton5Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton5On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton5Label = resources.getString(ResourceIds.grid_label_5);
        oscControls.gridButton5AltLabel = resources.getString(ResourceIds.grid_alt_label_5);

        oscControls.gridButton6 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_6);
        oscControls.gridButton6.setPressedStateAware(false);
        oscControls.gridButton6Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton6On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton6Label = resources.getString(ResourceIds.grid_label_6);
        oscControls.gridButton6AltLabel = resources.getString(ResourceIds.grid_alt_label_6);

        oscControls.gridButton7 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_7);
        oscControls.gridButton7.setPressedStateAware(false);
        oscControls.gridButton7Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton7On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton7Label = resources.getString(ResourceIds.grid_label_7);
        oscControls.gridButton7AltLabel = resources.getString(ResourceIds.grid_alt_label_7);

        oscControls.gridButton8 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_8);
        oscControls.gridButton8.setPressedStateAware(false);
        oscControls.gridButton8Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton8On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton8Label = resources.getString(ResourceIds.grid_label_8);
        oscControls.gridButton8AltLabel = resources.getString(ResourceIds.grid_alt_label_8);

        oscControls.gridButton9 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_9);
        oscControls.gridButton9.setPressedStateAware(false);
        oscControls.gridButton9Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton9On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton9Label = resources.getString(ResourceIds.grid_label_9);
        oscControls.gridButton9AltLabel = resources.getString(ResourceIds.grid_alt_label_9);

        oscControls.gridButton10 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_10);
        oscControls.gridButton10.setPressedStateAware(false);
        oscControls.gridButton10Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton10On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton10Label = resources.getString(ResourceIds.grid_label_10);
        oscControls.gridButton10AltLabel = resources.getString(ResourceIds.grid_alt_label_10);

        oscControls.gridButton11 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_11);
        oscControls.gridButton11.setPressedStateAware(false);
        oscControls.gridButton11Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton11On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton11Label = resources.getString(ResourceIds.grid_label_11);
        oscControls.gridButton11AltLabel = resources.getString(ResourceIds.grid_alt_label_11);

        // This is the last of the twelve grid buttons. Each gridButtonN field on the holder is
        // filled by now, along with its On, Off, Label and AltLabel fields.
        oscControls.gridButton12 = (CustomButton) findViewForTouchOff(ResourceIds11.grid_button_12);
        oscControls.gridButton12.setPressedStateAware(false);
        oscControls.gridButton12Off = BackgroundFactory.layer(ButtonDrawables.single("rbutton_off_lc.9.png"), null);
        oscControls.gridButton12On = BackgroundFactory.layer(ButtonDrawables.single("rbutton_on_lc.9.png"), null);
        oscControls.gridButton12Label = resources.getString(ResourceIds.grid_label_12);
        oscControls.gridButton12AltLabel = resources.getString(ResourceIds.grid_alt_label_12);

        // Unlike most controls here, the tap zone is fetched with findViewForTouchOn. The only
        // other control fetched that way is the play/stop icon button.
        oscControls.zoneView = this.findViewForTouchOn(ResourceIds11.screen_tap_view);

        // The screen slider is styled through the same helper as the volume and mod sliders.
        oscControls.screenSlider = (VerticalSeekBar) this.findViewForTouchOff(ResourceIds11.screen_slider);
        this.styleVerticalSeekBarAt(ResourceIds11.screen_slider);

        oscControls.leftButton = (CustomButton) this.findViewForTouchOff(ResourceIds11.screen_left_button);
        oscControls.rightButton = (CustomButton) this.findViewForTouchOff(ResourceIds11.screen_right_button);

        // The panel value label is fetched with plain findView, like the other text labels, not
        // through either touch variant.
        oscControls.panelValueLabel = (DynamicTextView) this.findView(ResourceIds11.screen_panel_value);

        DialogScreenController.applyScreenButtonStyle(
                this.findView(ResourceIds11.screen_panel_value_frame),
                oscControls.panelValueLabel,
                3
        );

        oscControls.leftButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tdown.png", false)));
        oscControls.rightButton.setBackground(BackgroundFactory.layer(
                ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.edgeBackground("rbutton_cmnland_tup.png", false)));

        // The action button is assigned inside the call and labelled with the time-signature
        // string. bindListeners later makes it open the time-signature wizard.
        DialogScreenController.setupSmallButton(oscControls.actionButton = (CustomPaddingButton) this.findView(ResourceIds11.sq_dummy_action_button), resources.getString(ResourceIds.time_sig_label));
        oscControls.actionButton.setBackground(
                BackgroundFactory.layer(
                        ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                        BackgroundFactory.sideBackground(2, "rbutton_cmnland_ttimmsr.png", false)
                )
        );

        // The container is stored on the holder while it is being styled. bindListeners needs it
        // to attach a second way into the wizard.
        oscControls.textValue = (DynamicTextView) this.findView(ResourceIds11.screen_info);
        DialogScreenController.applyScreenButtonStyle(
                oscControls.container = this.findView(ResourceIds11.screen_info_container),
                oscControls.textValue,
                3
        );

        // Each horizontal slider has jumpToClick set before it is styled. Each one is paired with
        // a DynamicTextView, also fetched with findViewForTouchOff.
        oscControls.sliderFirst = (HorizontalSeekBar) this.findViewForTouchOff(ResourceIds11.screen_slider1);
        oscControls.sliderFirst.jumpToClick = true;
        this.styleHorizontalSeekBarAt(ResourceIds11.screen_slider1);
        oscControls.labelFirst = (DynamicTextView) this.findViewForTouchOff(ResourceIds11.screen_slider1_value);

        oscControls.sliderSecond = (HorizontalSeekBar) this.findViewForTouchOff(ResourceIds11.screen_slider2);
        oscControls.sliderSecond.jumpToClick = true;
        this.styleHorizontalSeekBarAt(ResourceIds11.screen_slider2);
        oscControls.labelSecond = (DynamicTextView) this.findViewForTouchOff(ResourceIds11.screen_slider2_value);

        oscControls.sliderThird = (HorizontalSeekBar) this.findViewForTouchOff(ResourceIds11.screen_slider3);
        oscControls.sliderThird.jumpToClick = true;
        this.styleHorizontalSeekBarAt(ResourceIds11.screen_slider3);
        oscControls.labelThird = (DynamicTextView) this.findViewForTouchOff(ResourceIds11.screen_slider3_value);

        // The icon button starts with its off background and the stop label. onIcon is built now
        // but not applied, so the bound code can swap it in.
        oscControls.iconButton = (CustomButton) this.findViewForTouchOn(ResourceIds11.play_stop);
        oscControls.offIcon = BackgroundFactory.layer(ButtonDrawables.pair("rbutton_on.9.png", "rbutton_off.9.png", false), null);
        oscControls.onIcon = BackgroundFactory.layer(ButtonDrawables.pair("rbutton_on_and_mute.9.png", "rbutton_mute.9.png", false), null);
        oscControls.iconButton.setBackground(oscControls.offIcon);
        oscControls.iconButton.setCustomTextBoxFactor(0.21f);
        oscControls.iconButton.setText(resources.getString(ResourceIds.gc_action_btn_stop));

        // A second holder gathers the two pairs of combo buttons, their value label and frame, and
        // two screen drawables.
        ComboHolder comboControls = new ComboHolder();

        // Combo buttons use an on/off/disabled triple with left or right edge images. They allow
        // two lines of text within a fixed text-box factor.
        comboControls.comboLeft1 = (CustomButton) this.findViewForTouchOff(ResourceIds11.screen_combo1_left);
        comboControls.comboLeft1.setBackground(BackgroundFactory.layer(ButtonDrawables.triple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), BackgroundFactory.edgeBackground("rbutton_cmnland_tcomboleft.png", false)));
        comboControls.comboLeft1.setMaxLines(2);
        comboControls.comboLeft1.setCustomTextBoxFactor(0.30650663f);
        comboControls.comboLeft1.setText(resources.getString(ResourceIds.sc_leftname__osc1_mode));

        comboControls.comboRight1 = (CustomButton) this.findViewForTouchOff(ResourceIds11.screen_combo1_right);
        comboControls.comboRight1.setBackground(BackgroundFactory.layer(ButtonDrawables.triple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), BackgroundFactory.edgeBackground("rbutton_cmnland_tcomboright.png", false)));
        comboControls.comboRight1.setMaxLines(2);
        comboControls.comboRight1.setCustomTextBoxFactor(0.30650663f);
        // The right button of pair 1 starts with the same label as the left one. Pair 2 follows
        // the same pattern with its own string.
        comboControls.comboRight1.setText(resources.getString(ResourceIds.sc_leftname__osc1_mode));

        comboControls.comboLeft2 = (CustomButton) this.findViewForTouchOff(ResourceIds11.screen_combo2_left);
        comboControls.comboLeft2.setBackground(BackgroundFactory.layer(ButtonDrawables.triple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), BackgroundFactory.edgeBackground("rbutton_cmnland_tcomboleft.png", false)));
        comboControls.comboLeft2.setMaxLines(2);
        comboControls.comboLeft2.setCustomTextBoxFactor(0.30650663f);
        comboControls.comboLeft2.setText(resources.getString(ResourceIds.sc_leftname__osc1_ring));

        comboControls.comboRight2 = (CustomButton) this.findViewForTouchOff(ResourceIds11.screen_combo2_right);
        comboControls.comboRight2.setBackground(BackgroundFactory.layer(ButtonDrawables.triple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), BackgroundFactory.edgeBackground("rbutton_cmnland_tcomboright.png", false)));
        comboControls.comboRight2.setMaxLines(2);
        comboControls.comboRight2.setCustomTextBoxFactor(0.30650663f);
        comboControls.comboRight2.setText(resources.getString(ResourceIds.sc_leftname__osc1_ring));

        // The combo frame is stored as comboContainer while it is being styled, the same as with
        // the other framed labels.
        comboControls.comboLabel = (DynamicTextView) findView(ResourceIds11.screen_combo_value);
        DialogScreenController.applyScreenButtonStyle(
                comboControls.comboContainer = findView(ResourceIds11.screen_combo),
                comboControls.comboLabel,
                3
        );

        // Normal and disabled images are built once here and kept on the holder, not applied to
        // any view yet.
        comboControls.comboNormal = ButtonDrawables.single("rbutton_screen_n.9.png");
        comboControls.comboDisabled = ButtonDrawables.single("rbutton_screen_n_disabled.9.png");
        // Must stay last: bindListeners reads firstPadButton, actionButton and container, and
        // settings.bindControls gets both holders. Calling it earlier would leave fields null.
        bindListeners(oscControls, comboControls);
    }

    /**
     * Wires one wizard button to a fixed pair of columns and rows. If the id is not in the
     * inflated view, findCustomButton's result is used directly.
     */
    public void bindGridButton(View view, int buttonId, final int columns, final int rows) {
        DialogScreenController.findCustomButton(view, buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // applyLayout gets the shared static defaultBounds. Its fields are read right
                // after, so the three settings calls below use whatever the call left in it.
                WindowLayoutHelper.applyLayout(columns, rows, defaultBounds, false);
                // Resolution, pattern length and beat count are copied from defaultBounds in that
                // order. The status panel is refreshed only after all three are set.
                settings.setResolution(defaultBounds.spread, false);
                settings.setPatternLength(defaultBounds.limit);
                settings.setBeatCount(defaultBounds.position);
                settings.updateStatusPanel();
                // Closing the wizard fires its dismiss listener, which sets wizardDialog to null,
                // so the wizard can be opened again.
                dismissWizard();
            }
        });
    }

    /**
     * Called from setupViews once both holders are filled. The three listeners attached here are
     * the menu button and two ways into the time-signature flow.
     */
    public void bindListeners(OscillatorControls oscControls, ComboHolder comboControls) {

        oscControls.firstPadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        // The action button and the info container both run the same method, so tapping either one
        // goes through the same optional confirmation before the wizard.
        oscControls.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeSigWizard();
            }
        });

        oscControls.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeSigWizard();
            }
        });

        // Both holders go to settings last, so it receives views that are already styled and have
        // these three listeners attached.
        settings.bindControls(oscControls, comboControls);
    }

    /**
     * Returns at once while a menu is open. The menu's three buttons create a new dialog on each
     * tap, so each tap gets a new empty selectedItems list.
     */
    public void showMenu() {
        if (menuDialog != null) {
            return;
        }
        // The view is inflated with no parent because the dialog becomes its parent once setView
        // is applied.
        View menuViewHierarchy = LayoutInflater.from(activity).inflate(ResourceIds13.params_menu, null);

        View frame = menuViewHierarchy.findViewById(ResourceIds11.dialog_frame);
        DialogScreenController.applyFrameBackground(frame);

        // A new clear dialog is built and shown on each tap. Nothing keeps an earlier instance.
        DialogScreenController.findCustomButton(menuViewHierarchy, ResourceIds11.btn_clear_params).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createClearDialog().show();
            }
        });

        DialogScreenController.findCustomButton(menuViewHierarchy, ResourceIds11.btn_reset_params).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createResetDialog().show();
            }
        });

        DialogScreenController.findCustomButton(menuViewHierarchy, ResourceIds11.btn_select_params).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createSelectDialog().show();
            }
        });

        // The builder gets only the view. There is no title and there are no buttons, so the
        // layout's own buttons are the only actions offered.
        Dialog dialog = new DialogBuilder(activity).
                setView(menuViewHierarchy).
                create();

        // The field is set before show() and cleared in onDismiss. Any dismiss, including
        // dismissMenu from the dialogs, allows a new menu afterwards.
        this.menuDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                menuDialog = null;
            }
        });
        dialog.show();
    }


    /**
     * The preference defaults to true, so the first request asks for confirmation before the
     * wizard opens. The same key goes to showMessageWithCallback, and the wizard opens only from
     * its onConfirm.
     */
    public void showTimeSigWizard() {
        PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);
        if (prefs.getBoolean("showTimeSigWizConfirm", true)) {
            Resources resources = getResources();
            String title = resources.getString(ResourceIds.time_sig_wizard_confirm_title);
            String message = resources.getString(ResourceIds.time_sig_wizard_confirm_message);

            Dialogs.showMessageWithCallback(activity, title, message, "showTimeSigWizConfirm", new Callback() {
                @Override
                public void onConfirm() {
                    showWizardDialog();
                }
            });
            return;
        } else {
            // When the preference is false, the wizard opens straight away without a message.
            showWizardDialog();
        }
    }

    /**
     * Returns when a wizard is already open or there is no activity. Otherwise it inflates the
     * layout, binds every grid button and shows the dialog.
     */
    public void showWizardDialog() {
        if (this.wizardDialog != null) {
            return;
        }
        if (activity == null) {
            return;
        }
        View wizardViewHierarchy = LayoutInflater.from(activity).inflate(ResourceIds13.time_sig_wizard, null);

        View frame = wizardViewHierarchy.findViewById(ResourceIds11.dialog_frame);
        DialogScreenController.applyFrameBackground(frame);

        // In this first group each button passes rows = 4, with a columns value from 1 to 9,
        // skipping 8. For example, sq_3_1_row calls applyLayout with 3 and 4.
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_2_1_row, 1, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_2_2_row, 2, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_3_1_row, 3, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_4_1_row, 4, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_5_1_row, 5, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_6_1_row, 6, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_7_1_row, 7, 4);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_9_1_row, 9, 4);

        // This group and the next pass rows = 8, with columns from 2 to 15 and then 18.
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_2_2_col_8, 2, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_3_2_col_8, 3, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_4_2_col_8, 4, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_5_2_col_8, 5, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_6_2_col_8, 6, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_7_2_col_8, 7, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_8_2_col_8, 8, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_9_2_col_8, 9, 8);

        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_10_2_col_8, 10, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_11_2_col_8, 11, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_12_2_col_8, 12, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_13_2_col_8, 13, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_14_2_col_8, 14, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_15_2_col_8, 15, 8);
        this.bindGridButton(wizardViewHierarchy, ResourceIds11.sq_18_2_col_8, 18, 8);
        Dialog dialog = new DialogBuilder(activity).
                setView(wizardViewHierarchy).
                create();
        // Set before show() and cleared by the dismiss listener. dismissWizard, called from each
        // grid button, sets it back to null.
        this.wizardDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                wizardDialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when no menu is open. Otherwise the dialog's dismiss listener clears
     * menuDialog.
     */
    public void dismissMenu() {
        if (this.menuDialog != null) {
            this.menuDialog.dismiss();
        }
    }

    /**
     * Does nothing when no wizard is open. Otherwise dismissing triggers the listener that clears
     * wizardDialog.
     */
    public void dismissWizard() {
        if (this.wizardDialog != null) {
            this.wizardDialog.dismiss();
        }
    }

    @Override
    public void release() {
        super.release();
        if (settings != null) {
            if (!AppTheme.ready) {
                settings.detachSequencer();
                settings.clearVoices();
            }
            settings.clearPanels();
        }
    }


    @Override
    public void setContainer(ViewGroup viewGroup) {
        // Order matters: initLayout must precede any findView, setupViews must precede the menu
        // button changes, and bindMenuButtons runs last on fully bound views.
        super.setContainer(viewGroup);
        // The returned Resources is not stored. initLayout runs next and has to come before any
        // findView below.
        getResources();
        initLayout();
        // All three frames get the same default outer and inner treatment by their paired ids.
        DialogScreenController.applyDefaultFrame(findView(ResourceIds11.frame_1_outer), findView(ResourceIds11.frame_1_inner));
        DialogScreenController.applyDefaultFrame(findView(ResourceIds11.frame_2_outer), findView(ResourceIds11.frame_2_inner));
        DialogScreenController.applyDefaultFrame(findView(ResourceIds11.frame_3_outer), findView(ResourceIds11.frame_3_inner));
        // Only the second margin value is non-zero here, set to edgeInset. The other three sides
        // are zero.
        BaseScreen.setMarginsScaled(findView(ResourceIds11.control_bar), 0.0f, DialogScreenController.edgeInset, 0.0f, 0.0f);
        View frame2 = findView(ResourceIds11.inner_frame);
        float frame = DialogScreenController.innerSpacing;
        float frame2v = DialogScreenController.innerSmallSpacing;
        // Here the first, third and fourth values use innerSpacing and the second uses
        // innerSmallSpacing.
        BaseScreen.setMarginsScaled(frame2, frame, frame2v, frame, frame);
        // The two vertical-slider label frames get the left label box. The five frames below get
        // the bottom label box.
        DialogScreenController.applyLeftLabelBox(findView(ResourceIds11.vslider_vol_label_frame));
        DialogScreenController.applyLeftLabelBox(findView(ResourceIds11.vslider_mod_label_frame));
        DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.screen_panel_frame));
        DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.screen_info_frame));
        DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.screen_tap_view));
        DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.screen_extra_frame));
        DialogScreenController.applyBottomLabelBox(findView(ResourceIds11.screen_slider3_frame));
        // setupViews must run after initLayout and the frame styling, and before the code below.
        // That code hides the menu button it styled and binds menu buttons that rely on its
        // listeners.
        setupViews();

        // Without the menu button, its layout weight goes to the info container
        if (!AudioDeviceState.isTier0()) {
            View firstPad = findView(ResourceIds11.menu_button);
            firstPad.setVisibility(View.GONE);
            // The casts assume both views sit in a LinearLayout. For example, a button weight of 1
            // and a container weight of 3 give the container 4, which fills the freed space.
            LinearLayout.LayoutParams firstPadLayout = (LinearLayout.LayoutParams) firstPad.getLayoutParams();
            View containerView = findView(ResourceIds11.screen_info_container);
            LinearLayout.LayoutParams containerLayout = (LinearLayout.LayoutParams) containerView.getLayoutParams();
            containerLayout.weight += firstPadLayout.weight;
            containerView.setLayoutParams(containerLayout);
        }

        // When AppTheme.ready is true, the control bar is removed from its parent and no level
        // indicator or transport buttons are bound. Otherwise both are bound with the listeners
        // from the base class.
        if (AppTheme.ready) {
            ((LinearLayout) findView(ResourceIds11.control_bar_parent)).removeView(
                    findView(
                            ResourceIds11.control_bar
                    )
            );
        } else {
            bindLevelIndicator(
                    findView(
                            ResourceIds11.control_bar
                    ),
                    controlsListener
            );
            bindTransportButtons(findView(ResourceIds11.transport_view), transportListener);
        }
        // Runs last, after the views are bound and after the control bar has been either removed
        // or bound.
        bindMenuButtons();
    }
}
