/*
 * Builds a mixer screen of channel strips, a master strip, and dialogs that pick, reset,
 * randomize, copy, load and save effect parameters for drum and synth tracks. setContainer drives
 * setup: it styles the layout, then initMasterStrip and initChannelStrips fill view-holder objects
 * and hand them to settings, whose methods carry out the changes. Multi-choice list dialogs record
 * checked rows in selectedIndices2 (lists over all tracks) or pendingIndices (lists over one
 * channel's two effects), and the confirm listeners read those lists. Per-track panels open
 * through listHelper, menuHelper and matrixController, and each open method returns early while
 * its helper's dialog is non-null. mainDialog and optionsDialog give the two option menus the same
 * one-at-a-time rule.
 */
package unnamed;

import android.app.AlertDialog;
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

import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.audio.efx.Effect;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Abstract base: settings, activity, container, the panel helpers and the view lookups all come
 * from ParamSelectionScreen. This class only adds the effect-slot wiring and the dialogs on top of
 * them.
 */
public abstract class EffectSlotsScreen extends ParamSelectionScreen {

    /**
     * Positions checked in the dialog currently open over all tracks (copy, reset, randomize, load
     * target, save target). Each builder replaces it with a new empty list, and each row click
     * rebuilds it from the ListView's checked positions, so it holds ascending row indices.
     */
    public ArrayList selectedIndices2;
    /**
     * Positions checked in the current single-channel parameter list (copy, reset, randomize, load
     * target, save target). The reset and randomize OK handlers take the list and set this field
     * to null, so pressing OK again on the same dialog returns without doing anything.
     */
    public ArrayList pendingIndices;

    /**
     * Master effect menu while it is showing. showMasterEffectMenu returns early while this is
     * non-null, and the menu's dismiss listener sets it back to null. The track confirm dialogs
     * close it through dismissMainDialog before they apply a change.
     */
    public Dialog mainDialog = null;

    /**
     * Read by createChannelStrip: it restyles the slider and meter and sets their margins only
     * while this is true. initChannelStrips clears it after the first build, so later rebuilds
     * triggered through RefreshHandler leave the styling done on the first pass in place.
     */
    public boolean marginsEnabled = true;

    /**
     * Holds this screen only through a weak reference. initMasterStrip stores the handler on the
     * MasterStrip, and any message delivered to it rebuilds the channel strips by calling
     * initChannelStrips.
     */
    public final Handler handler = new RefreshHandler(this);

    /**
     * Per-channel effect options menu opened from an effect panel. showEffectMenu returns early
     * while this is non-null, and the dismiss listener clears it. The reset and randomize confirm
     * handlers close it through dismissOptionsDialog.
     */
    public Dialog optionsDialog = null;

    /**
     * Given to matrixController.showDialog when an effect panel opens. The action index it
     * receives is passed straight to settings.clearChannelGrid. release also clears grids 0 and 1
     * directly, which are the same two mode values the drum and synth effect panels use.
     */
    public ControlPanelDialog.Callback valueListener = new ControlPanelDialog.Callback() {
        @Override
        public void onAction(int i) {
            EffectSlotsScreen.this.settings.clearChannelGrid(i);
        }
    };

    /**
     * Created together with the screen and kept for its lifetime. selectEffect hands the picker a
     * SelectionHandler, and setContainer, release and onClose forward to both controllers after
     * checking them for null.
     */
    public EffectPickerDialog effectController = new EffectPickerDialog(this);
    /**
     * Hosts the per-track effect panel. Its dialog field is the guard used by the open and tab
     * handlers, and buildLabel builds the titles of the per-channel dialogs.
     */
    public ControlPanelDialog matrixController = new ControlPanelDialog(this);

    public EffectSlotsScreen(GstBaseActivity gstActivity, int navigatorType) {
        super(gstActivity, navigatorType);
    }

    /**
     * Static bridge so the anonymous SelectionHandler in selectEffect can reach applyEffect
     * through an explicit screen reference. It adds no logic of its own.
     */
    public static void applyEffectFor(EffectSlotsScreen screen, int slotIndex, ControlPanelView2 row, EfxProvider unit, int mode) {
        screen.applyEffect(slotIndex, row, unit, mode);
    }

    /**
     * Static bridge to getResources, used in the same way from inside the selection handler.
     */
    public static Resources resourcesOf(EffectSlotsScreen screen) {
        return screen.getResources();
    }

    /**
     * Builds the copy dialog over all tracks. In demo mode it returns a notice that has only a
     * cancel button. Otherwise the list holds two rows per track, drum tracks first and then synth
     * tracks. Track t's rows are 2t and 2t+1, and synth rows are shifted by 2*drumCount in the
     * mixed edition: with 4 drum tracks, synth track 1's second row is 8+2+1 = 11. OK passes the
     * labels and drumCount to TrackCopyConfirmListener, which reads selectedIndices2.
     */
    public Dialog buildEfxSelectDialog() {
        // A fresh list is created so checks left over from an earlier dialog on this screen are
        // not carried into this one.
        selectedIndices2 = new ArrayList<>();
        Resources res = getResources();

        if (DeviceSetup.demoMode) {
            return new DialogBuilder(activity)
            .setTitle(res.getString(ResourceIds.demoModeTitle))
            .setMessage(res.getString(ResourceIds.demoModeMessage))
            .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener)
            .create();
        }
        // The counts come from the lengths of the mixer's arrays. buildTrackPickDialog uses
        // AppLimits instead.
        Entity[] drumTracks = settings.getMixer().tracks;
        PlayerPart[] synthTracks = settings.getMixer().midiTracks;
        int drumCount = drumTracks.length;
        int synthCount = synthTracks.length;
        // Each suffix comes from formatting listItemSuffix with a target label, and it is appended
        // to every track's label for that row.
        String firstSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.firstTargetLabel));
        String secondSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.secondTargetLabel));
        String[] labels;
        // There are three layouts: drums only, synths only, or both with drums first. The row
        // order chosen here is the one the confirm listener's index arithmetic has to match.
        if (Edition.drumsOnly()) {
            labels = new String[drumCount * 2];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
            }
        } else if (Edition.synthsOnly()) {
            labels = new String[synthCount * 2];
            int pos = 0;
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
            }
        } else {
            // In the mixed edition the array holds every row. For example, 16 drum and 8 synth
            // tracks give (16+8)*2 = 48 rows.
            labels = new String[(drumCount + synthCount) * 2];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
            }
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
            }
        }
        // A multiple-choice ListView lets several rows stay checked at once, and the checked rows
        // are read back on every click.
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows must not take focus, so a tap reaches the list's item-click handling and toggles
        // the row's check state.
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        // A zero cache colour hint stops the list drawing an opaque colour behind the rows while
        // it scrolls.
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        // An alias of labels for the anonymous listener to capture. Its length bounds the scan of
        // checked positions.
        String[] items = labels;
        // Each click clears the selection and rescans every position. An unchecked row therefore
        // drops out, and the list stays in ascending order. A NullPointerException during the scan
        // is caught, and the list keeps whatever it held at that point.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedIndices2.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < items.length; i++) {
                        if (checked.get(i)) {
                            selectedIndices2.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        // The positive button's listener receives the same labels array, so its indices line up
        // with the rows shown. Cancel uses the shared cancelListener from BaseScreen.
        return new DialogBuilder(activity).setTitle(res.getString(ResourceIds.copyTitle)).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new TrackCopyConfirmListener(this, labels, res, drumCount))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Builds a single-choice list of track names whose size comes from AppLimits. Picking a row
     * opens the matching drum or synth confirm dialog. The primary flag picks both the title and
     * which of the two confirm dialogs is opened.
     */
    public Dialog buildTrackPickDialog(boolean primary) {
        Resources res = getResources();
        // These counts are the edition limits, not the lengths of the mixer's arrays. The index
        // split in the click handler relies on this same drumCount.
        int drumCount = AppLimits.drumTrackCount;
        int synthCount = AppLimits.synthTrackCount;
        String[] names;
        if (Edition.drumsOnly()) {
            names = new String[drumCount];
            for (int i = 0; i < drumCount; i++) {
                names[i] = Ui.drumTrackName(i);
            }
        } else if (Edition.synthsOnly()) {
            names = new String[synthCount];
            for (int i = 0; i < synthCount; i++) {
                names[i] = Ui.synthTrackName(i);
            }
        } else {
            // In the mixed edition, synth track i is placed at names[drumCount + i], straight
            // after the last drum name.
            names = new String[drumCount + synthCount];
            for (int i = 0; i < drumCount; i++) {
                names[i] = Ui.drumTrackName(i);
            }
            for (int i = 0; i < synthCount; i++) {
                names[i + drumCount] = Ui.synthTrackName(i);
            }
        }
        // An adapter-backed AlertDialog list closes itself when a row is picked. The handler then
        // only has to route the choice to the next dialog.
        return new DialogBuilder(activity).setTitle(res.getString(primary ? ResourceIds.primaryTrackTitle : ResourceIds.secondaryTrackTitle))
                .setAdapter(new CheckableListAdapter(activity, Layouts.listItem, ViewIds.itemText, names), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Drum tracks are listed first, synth tracks after them
                int drumIndex = which;
                int synthIndex;
                if (!Edition.drumsOnly()) {
                    if (!Edition.synthsOnly()) {
                        if (which <= drumCount - 1) {
                            synthIndex = -1;
                        } else {
                            synthIndex = which - drumCount;
                            drumIndex = -1;
                        }
                    } else {
                        synthIndex = which;
                        drumIndex = -1;
                    }
                } else {
                    synthIndex = -1;
                }
                // Only one of drumIndex and synthIndex differs from -1, so exactly one confirm
                // dialog opens. The early returns keep the drum branch from also reaching the
                // synth check.
                if (drumIndex != -1) {
                    if (primary) {
                        buildDrumPrimaryDialog(drumIndex).show();
                        return;
                    }
                    buildDrumSecondaryDialog(drumIndex).show();
                    return;
                }
                if (synthIndex != -1) {
                    if (primary) {
                        buildSynthPrimaryDialog(synthIndex).show();
                        return;
                    }
                    buildSynthSecondaryDialog(synthIndex).show();
                }
            }
        }).create();
    }

    /**
     * Builds the reset dialog over all tracks with three rows per track, drum tracks first. Track
     * t's rows are 3t, 3t+1 and 3t+2. With 2 drum tracks, synth track 0's third row is 3*2+0+2 =
     * 8. Unlike the copy dialog there is no demo-mode check. OK passes the labels, both track
     * arrays and drumCount to ResetConfirmListener.
     */
    public Dialog buildResetDialog() {
        selectedIndices2 = new ArrayList<>();
        Resources res = getResources();
        Entity[] drumTracks = settings.getMixer().tracks;
        PlayerPart[] synthTracks = settings.getMixer().midiTracks;
        int drumCount = drumTracks.length;
        int synthCount = synthTracks.length;
        String firstSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.firstTargetLabel));
        String secondSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.secondTargetLabel));
        // The third suffix is what separates these lists from the copy, load and save lists, which
        // have only two rows per track.
        String thirdSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.thirdTargetLabel));
        String[] labels;
        if (Edition.drumsOnly()) {
            labels = new String[drumCount * 3];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
                labels[pos++] = Ui.drumTrackName(i) + thirdSuffix;
            }
        } else if (Edition.synthsOnly()) {
            labels = new String[synthCount * 3];
            int pos = 0;
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
                labels[pos++] = Ui.synthTrackName(i) + thirdSuffix;
            }
        } else {
            // Mixed-edition size: 16 drum and 8 synth tracks give 72 rows.
            labels = new String[(drumCount + synthCount) * 3];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
                labels[pos++] = Ui.drumTrackName(i) + thirdSuffix;
            }
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
                labels[pos++] = Ui.synthTrackName(i) + thirdSuffix;
            }
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        String[] items = labels;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedIndices2.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < items.length; i++) {
                        if (checked.get(i)) {
                            selectedIndices2.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        // The title is fetched once and used only for this dialog.
        String title = res.getString(ResourceIds.resetTitle);
        return new DialogBuilder(activity).setTitle(title).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new ResetConfirmListener(this, labels, res, drumTracks, synthTracks, drumCount))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Confirm dialog for the primary action on one drum track. The title is "name: action?", and
     * the message is formatted with "name: firstTargetLabel" and the string from
     * trackSet.drumPartName(27, track). OK closes the master menu, applies applyPrimary(27,
     * track), marks the settings dirty, refreshes the drum mixer and drum effects, and refreshes
     * that channel unless the panel mode is 2.
     */
    public Dialog buildDrumPrimaryDialog(int track) {
        Resources res = getResources();
        // The Mixer is fetched once. The OK handler later calls the same instance that supplied
        // the message text.
        Mixer trackSet = settings.getMixer();
        String action = res.getString(ResourceIds.primaryActionTitle);
        String trackName = Ui.drumTrackName(track);
        String title = trackName + ": " + action + "?";
        AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(title);
        String message = res.getString(ResourceIds.primaryActionMessage,
                trackName + ": " + res.getString(ResourceIds.firstTargetLabel), trackSet.drumPartName(27, track));
        return builder.setMessage(message)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The master menu is closed first, so it is no longer on screen when the change
                // and the refreshes run.
                dismissMainDialog();
                trackSet.applyPrimary(27, track);
                // markDirty comes before the refreshes, so settings is already flagged as changed
                // when the views are redrawn.
                settings.markDirty();
                settings.refreshDrumMixer();
                settings.refreshDrumEffects();
                // Mode 2 is the page whose strips initChannelStrips builds from synth channels.
                // The drum channel refresh is skipped while that page is shown.
                ParameterPanel mixer = settings;
                if (mixer.mode != 2) {
                    mixer.refreshChannel(track);
                }
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Same flow as the primary drum dialog, but with the secondary title and message and
     * trackSet.applySecondary. The message still uses firstTargetLabel and drumPartName(27,
     * track).
     */
    public Dialog buildDrumSecondaryDialog(int track) {
        Resources res = getResources();
        Mixer trackSet = settings.getMixer();
        String action = res.getString(ResourceIds.secondaryActionTitle);
        String trackName = Ui.drumTrackName(track);
        String title = trackName + ": " + action + "?";
        AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(title);
        String message = res.getString(ResourceIds.secondaryActionMessage,
                trackName + ": " + res.getString(ResourceIds.firstTargetLabel), trackSet.drumPartName(27, track));
        return builder.setMessage(message)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissMainDialog();
                // Only the Mixer call differs from the primary dialog. Marking dirty and
                // refreshing the drum mixer, effects and channel follow in the same order.
                trackSet.applySecondary(27, track);
                settings.markDirty();
                settings.refreshDrumMixer();
                settings.refreshDrumEffects();
                ParameterPanel mixer = settings;
                if (mixer.mode != 2) {
                    mixer.refreshChannel(track);
                }
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Builds the randomize dialog over all tracks with the same three-rows-per-track layout as the
     * reset dialog, so row 3t+k is track t's k-th target. OK passes the labels, both track arrays
     * and drumCount to RandomizeConfirmListener.
     */
    public Dialog buildRandomizeDialog() {
        selectedIndices2 = new ArrayList<>();
        Resources res = getResources();
        Entity[] drumTracks = settings.getMixer().tracks;
        PlayerPart[] synthTracks = settings.getMixer().midiTracks;
        int drumCount = drumTracks.length;
        int synthCount = synthTracks.length;
        String firstSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.firstTargetLabel));
        String secondSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.secondTargetLabel));
        String thirdSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.thirdTargetLabel));
        String[] labels;
        if (Edition.drumsOnly()) {
            labels = new String[drumCount * 3];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
                labels[pos++] = Ui.drumTrackName(i) + thirdSuffix;
            }
        } else if (Edition.synthsOnly()) {
            labels = new String[synthCount * 3];
            int pos = 0;
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
                labels[pos++] = Ui.synthTrackName(i) + thirdSuffix;
            }
        } else {
            // Mixed-edition size is (drumCount + synthCount) * 3, with drum rows before synth
            // rows.
            labels = new String[(drumCount + synthCount) * 3];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
                labels[pos++] = Ui.drumTrackName(i) + thirdSuffix;
            }
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
                labels[pos++] = Ui.synthTrackName(i) + thirdSuffix;
            }
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        String[] items = labels;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedIndices2.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < items.length; i++) {
                        if (checked.get(i)) {
                            selectedIndices2.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        return new DialogBuilder(activity).setTitle(res.getString(ResourceIds.randomizeTitle)).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new RandomizeConfirmListener(this, labels, res, drumTracks, synthTracks, drumCount))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Confirm dialog for the primary action on one synth track. The message uses synthPartName(1,
     * track). OK closes the master menu, applies applySynthPrimary(1, track), marks dirty and
     * refreshes only the synth mixer, with no effects refresh as on the drum side.
     */
    public Dialog buildSynthPrimaryDialog(int track) {
        Resources res = getResources();
        Mixer trackSet = settings.getMixer();
        String action = res.getString(ResourceIds.primaryActionTitle);
        String trackName = Ui.synthTrackName(track);
        String title = trackName + ": " + action + "?";
        AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(title);
        String message = res.getString(ResourceIds.primaryActionMessage,
                trackName + ": " + res.getString(ResourceIds.firstTargetLabel), trackSet.synthPartName(1, track));
        return builder.setMessage(message)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissMainDialog();
                trackSet.applySynthPrimary(1, track);
                settings.markDirty();
                settings.refreshSynthMixer();
                ParameterPanel mixer = settings;
                // The check is the reverse of the drum dialogs: the channel refresh runs only
                // while the mode-2 synth page is shown.
                if (mixer.mode == 2) {
                    mixer.refreshChannel(track);
                }
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Secondary synth counterpart. It calls applySynthSecondary(1, track) and otherwise runs the
     * same close, mark dirty and refresh steps as the primary synth dialog.
     */
    public Dialog buildSynthSecondaryDialog(int track) {
        Resources res = getResources();
        Mixer trackSet = settings.getMixer();
        String action = res.getString(ResourceIds.secondaryActionTitle);
        String trackName = Ui.synthTrackName(track);
        String title = trackName + ": " + action + "?";
        AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(title);
        String message = res.getString(ResourceIds.secondaryActionMessage,
                trackName + ": " + res.getString(ResourceIds.firstTargetLabel), trackSet.synthPartName(1, track));
        return builder.setMessage(message)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissMainDialog();
                trackSet.applySynthSecondary(1, track);
                settings.markDirty();
                settings.refreshSynthMixer();
                ParameterPanel mixer = settings;
                if (mixer.mode == 2) {
                    mixer.refreshChannel(track);
                }
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create();
    }

    /**
     * Wraps one strip layout, looked up by stripId, in a ChannelStrip. The strip stores its views,
     * background drawables and texts so that settings can switch their states later. outputLabels
     * must hold at least four entries, because indices 0 to 3 are read. Styling and margins are
     * applied only while marginsEnabled is true.
     */
    public final ChannelStrip createChannelStrip(int stripId, String muteLabel, String soloLabel, String name,
            String[] outputLabels, String primaryLabel, String effectLabel) {
        View view = findView(stripId);
        ChannelStrip strip = new ChannelStrip(8);
        // Each child control is passed through the inherited removeView2, removeViewInternal and
        // notifyView calls before it is captured. Only the select button goes through
        // removeViewInternal, with true.
        removeView2(view.findViewById(ViewIds.levelSlider));
        removeView2(view.findViewById(ViewIds.muteButton));
        removeView2(view.findViewById(ViewIds.soloButton));
        removeView2(view.findViewById(ViewIds.nameLabel));
        removeViewInternal(view.findViewById(ViewIds.selectButton), true);
        notifyView(view.findViewById(ViewIds.valueLabel));
        // The assignment inside the call stores the slider on the strip and registers it with
        // registerTouchOff in one step. The mute, solo, select and name views below follow the
        // same pattern.
        registerTouchOff(strip.levelSlider = (VerticalSeekBar) view.findViewById(ViewIds.levelSlider));
        strip.levelMeter = (VerticalProgressBar) view.findViewById(ViewIds.levelMeter);
        // This runs only on the first build. Repeating it would restyle views that already carry
        // this styling.
        if (marginsEnabled) {
            int margin = Drawables.defaultMargin();
            styleVerticalSeekBarWithMode(strip.levelSlider, true);
            ((ViewGroup.MarginLayoutParams) strip.levelSlider.getLayoutParams()).leftMargin = margin;
            styleVerticalMeter(strip.levelMeter);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) strip.levelMeter.getLayoutParams();
            // The meter's left margin is zeroed and its right margin derived from the default
            // margin, while the slider gets the plain margin on its left.
            params.leftMargin = 0;
            // (int)(m*1.75+0.5) rounds to the nearest pixel for positive margins. A margin of 8
            // gives 14.5, stored as 14, and a margin of 9 gives 16.25, stored as 16.
            params.rightMargin = (int) (margin * 1.75F + 0.5F);
        }
        registerTouchOff(strip.muteButton = (CustomToggleButton) view.findViewById(ViewIds.muteButton));
        registerTouchOff(strip.soloButton = (CustomToggleButton) view.findViewById(ViewIds.soloButton));
        (strip.selectButton = (CustomButton) view.findViewById(ViewIds.selectButton)).setPressedStateAware(false);
        // The tooltip is attached to the screen's container and uses the screen's typeface.
        strip.selectButton.initToolTip(container, getTypeface());
        registerTouchOff(strip.selectButton);
        (strip.primaryButton = (CustomButton) view.findViewById(ViewIds.primaryButton)).setCustomTextBoxFactor(0.79F);
        (strip.effectButton = (CustomButton) view.findViewById(ViewIds.effectButton)).setCustomTextBoxFactor(0.79F);
        registerTouchOff(strip.nameLabel = (DynamicTextView) view.findViewById(ViewIds.nameLabel));
        strip.nameLabel.setText(name);
        // The value label's text style is kept on the strip together with the label view.
        // valueFormat comes from Ui.levelFormat(1).
        strip.textStyle = styleToolTipLabel(strip.toolTipView = (DynamicSolidTwWithToolTip) view.findViewById(ViewIds.valueLabel), 1);
        strip.valueFormat = Ui.levelFormat(1);
        // Mute and solo each keep a normal and a disabled background. Only their texts are set
        // here, and the backgrounds are stored for settings to apply.
        strip.muteDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_mute.9.png", "rbutton_off.9.png", true), null);
        strip.muteDisabledDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_disabled.9.png"), null);
        strip.muteButton.setText(muteLabel);
        strip.soloDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_solo.9.png", "rbutton_off.9.png", true), null);
        strip.soloDisabledDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_disabled.9.png"), null);
        strip.soloButton.setText(soloLabel);
        // The primary and effect buttons each get three stored backgrounds: a state drawable, a
        // fixed "on" drawable and a disabled one.
        strip.primaryDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), null);
        strip.primaryActiveDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_on_lc.9.png"), null);
        strip.primaryDisabledDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_small_disabled.9.png"), null);
        strip.primaryButton.setText(primaryLabel);
        strip.effectDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null);
        strip.effectActiveDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_small_on.9.png"), null);
        strip.effectDisabledDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_small_disabled.9.png"), null);
        strip.effectButton.setText(effectLabel);
        // Order of outputLabels: index 0 is the no-output text, and 1 to 3 are the three output
        // texts built in initChannelStrips. The strings are copied into the strip's own fields, so
        // sharing one array across strips is harmless.
        strip.noOutputLabel = outputLabels[0];
        strip.firstOutputLabel = outputLabels[1];
        strip.secondOutputLabel = outputLabels[2];
        strip.thirdOutputLabel = outputLabels[3];
        // Five further backgrounds pair off and on with their selected variants, plus one disabled
        // variant. They are stored but not applied here.
        strip.offDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_off_lc.9.png"), null);
        strip.offSelectedDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_off_lc_lcsel.9.png"), null);
        strip.disabledDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_disabled_lc.9.png"), null);
        strip.onDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_on_lc.9.png"), null);
        strip.onSelectedDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_on_lc_lcsel.9.png"), null);
        return strip;
    }

    /**
     * Looks up the master controls, gives them backgrounds, texts, tooltips and padding, and
     * stores the alternative drawables on a MasterStrip without applying them. It then sets the
     * refresh handler and passes the holder to bindMasterStrip, which wires the menu button and
     * registers the strip with settings.
     */
    public final void initMasterStrip() {
        Resources res = getResources();
        MasterStrip master = new MasterStrip();
        (master.linkToggle = (CustomToggleButton) findControl(ViewIds.linkToggle)).attachToolTip(container, getTypeface());
        master.linkDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        master.linkSelectedDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        // Only the plain link drawable is applied. linkSelectedDrawable is stored for whatever
        // switches the toggle's look later, and the focus toggle below follows the same pattern.
        master.linkToggle.setBackground(master.linkDrawable);
        // Two text lines are allowed so the label can wrap inside the toggle.
        master.linkToggle.setMaxLines(2);
        master.linkToggle.setText(res.getString(ResourceIds.linkLabel));
        (master.focusToggle = (CustomToggleButton) findControl(ViewIds.focusToggle)).attachToolTip(container, getTypeface());
        master.focusDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        master.focusSelectedDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        master.focusToggle.setBackground(master.focusDrawable);
        master.focusToggle.setMaxLines(2);
        master.focusToggle.setText(res.getString(ResourceIds.focusLabel));
        Ui.styleLabel(master.titleLabel = (DynamicTextView) findView(ViewIds.masterTitle));
        // The screen view keeps a normal and a disabled drawable. Neither is applied here.
        master.screenView = findView(ViewIds.screenView);
        master.screenDrawable = Drawables.drawable("rbutton_screen_v.9.png");
        master.screenDisabledDrawable = Drawables.drawable("rbutton_screen_v_disabled.9.png");
        (master.upButton = (CustomButton) findControl(ViewIds.upButton))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawableWithDisabled("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png",
                false), BackgroundFactory.icon("rbutton_cmnland_tup.png", false)));
        (master.downButton = (CustomButton) findControl(ViewIds.downButton))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawableWithDisabled("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png",
                false), BackgroundFactory.icon("rbutton_cmnland_tdown.png", false)));
        Ui.setToggleToolTip(master.multiMuteToggle = (CustomPaddingToggleButton) findControl(ViewIds.multiMuteToggle), res.getString(ResourceIds.multiMuteTip));
        // Padding values come from index 0 of the DisplaySettings arrays. The secondary button
        // below uses buttonPadding[0] with the same top and bottom entries.
        master.multiMuteToggle.setTextPadding(DisplaySettings.togglePadding[0], DisplaySettings.paddingTop[0], DisplaySettings.paddingBottom[0]);
        master.multiMuteToggle.attachToolTip(container, getTypeface());
        // The plain and selected multi-mute backgrounds share the same icon layer and differ only
        // in their frame drawables.
        master.multiMuteDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true),
                BackgroundFactory.icon("rbutton_cmnland_tmultimute.png", true));
        master.multiMuteSelectedDrawable = BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true),
                BackgroundFactory.icon("rbutton_cmnland_tmultimute.png", true));
        master.multiMuteToggle.setBackground(master.multiMuteDrawable);
        (master.drumButton = (CustomButton) findControl(ViewIds.drumButton))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        master.drumButton.setCustomWidthTextBoxFactor(0.35F);
        master.drumButton.setText(res.getString(ResourceIds.drumButtonLabel));
        (master.primaryButton = (CustomButton) findControl(ViewIds.masterPrimaryButton)).setPressedStateAware(false);
        // The master primary button gets four stored backgrounds (on, off, and their selected
        // variants) and none is applied yet. The secondary button below stores only on and off.
        master.primaryOnDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_on_lc.9.png"), null);
        master.primaryOffDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_off_lc.9.png"), null);
        master.primaryOnSelectedDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_on_lc_lcsel.9.png"), null);
        master.primaryOffSelectedDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_off_lc_lcsel.9.png"), null);
        master.primaryButton.setCustomWidthTextBoxFactor(0.35F);
        master.primaryButton.initToolTip(container, getTypeface());
        master.primaryButton.setText(res.getString(ResourceIds.masterPrimaryLabel));
        (master.secondaryButton = (CustomButton) findControl(ViewIds.masterSecondaryButton)).setPressedStateAware(false);
        master.secondaryOnDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_on2.9.png"), null);
        master.secondaryOffDrawable = BackgroundFactory.combine(Drawables.drawable("rbutton_off.9.png"), null);
        master.secondaryButton.setCustomWidthTextBoxFactor(0.35F);
        master.secondaryButton.setText(res.getString(ResourceIds.masterSecondaryLabel));
        master.secondaryButton.setTextPadding(DisplaySettings.buttonPadding[0], DisplaySettings.paddingTop[0], DisplaySettings.paddingBottom[0]);
        (master.firstActionButton = (CustomButton) findControl(ViewIds.firstActionButton))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        master.firstActionButton.setText(res.getString(ResourceIds.actionLabel));
        (master.secondActionButton = (CustomButton) findControl(ViewIds.secondActionButton))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        master.secondActionButton.setText(res.getString(ResourceIds.actionLabel));
        // The menu button is found with findView, unlike the findControl lookups around it. Its
        // click is wired in bindMasterStrip.
        Ui.setButtonToolTip(master.menuButton = (CustomPaddingButton) findView(ViewIds.masterMenuButton), res.getString(ResourceIds.menuTip));
        master.menuButton.setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tmenu.png", false)));
        (master.lockToggle = (CustomPaddingToggleButton) findControl(ViewIds.lockToggle))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tlockmaster.png", true)));
        // The lock and lock-master toggles share the same icon and background and differ only in
        // their tooltip texts.
        Ui.setToggleToolTip(master.lockToggle, res.getString(ResourceIds.lockTip));
        (master.lockMasterToggle = (CustomPaddingToggleButton) findControl(ViewIds.lockMasterToggle))
                .setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on.9.png", "rbutton_off.9.png", true),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tlockmaster.png", true)));
        Ui.setToggleToolTip(master.lockMasterToggle, res.getString(ResourceIds.lockMasterTip));
        // The handler is set before bindMasterStrip, so settings receives a strip that already
        // carries it.
        master.handler = handler;
        bindMasterStrip(master);
    }

    /**
     * Builds twelve channel strips for the page given by settings.mode. Mode 0 shows drum tracks 1
     * to 12 and mode 1 drum tracks 13 to 24, both with the drum channel format; mode 2 shows synth
     * tracks with the synth format. The strips are attached to settings. Those whose track index
     * lies within the AppLimits counts get listeners for the primary, secondary and effect panels;
     * the rest are marked inactive and blanked. Runs from setContainer and again from
     * RefreshHandler.
     */
    public void initChannelStrips() {
        // One label array is shared by all twelve strips. Each strip copies the four strings into
        // its own fields.
        String[] outputLabels = new String[4];
        Resources res = getResources();
        ChannelStrip[] strips = new ChannelStrip[12];
        int mode = settings.mode;
        String muteLabel = res.getString(ResourceIds.muteLabel);
        String soloLabel = res.getString(ResourceIds.soloLabel);
        String primaryLabel = res.getString(ResourceIds.primaryLabel);
        String effectLabel = res.getString(ResourceIds.effectLabel);
        // The no-output label formats outputFormat with a non-breaking hyphen, so the placeholder
        // cannot be split across lines.
        String noOutput = res.getString(ResourceIds.outputFormat, "\u2011");
        String firstOutput = res.getString(ResourceIds.outputFormat, res.getString(ResourceIds.firstOutput));
        String secondOutput = res.getString(ResourceIds.outputFormat, res.getString(ResourceIds.secondOutput));
        outputLabels[0] = noOutput;
        outputLabels[1] = firstOutput;
        outputLabels[2] = secondOutput;
        outputLabels[3] = res.getString(ResourceIds.outputFormat, res.getString(ResourceIds.thirdOutput));
        // Mode 1 reuses the same twelve strip views as mode 0 but names them from channelName13 to
        // channelName24. For a mode outside 0 to 2 no strip is created.
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    strips[0] = createChannelStrip(ViewIds.strip1, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName1)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[1] = createChannelStrip(ViewIds.strip2, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName2)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[2] = createChannelStrip(ViewIds.strip3, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName3)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[3] = createChannelStrip(ViewIds.strip4, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName4)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[4] = createChannelStrip(ViewIds.strip5, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName5)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[5] = createChannelStrip(ViewIds.strip6, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName6)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[6] = createChannelStrip(ViewIds.strip7, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName7)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[7] = createChannelStrip(ViewIds.strip8, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName8)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[8] = createChannelStrip(ViewIds.strip9, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName9)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[9] = createChannelStrip(ViewIds.strip10, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName10)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[10] = createChannelStrip(ViewIds.strip11, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName11)), outputLabels,
                            primaryLabel, effectLabel);
                    strips[11] = createChannelStrip(ViewIds.strip12, muteLabel, soloLabel, res.getString(ResourceIds.synthChannelFormat, res.getString(ResourceIds.channelName12)), outputLabels,
                            primaryLabel, effectLabel);
                }
            } else {
                strips[0] = createChannelStrip(ViewIds.strip1, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName13)), outputLabels,
                        primaryLabel, effectLabel);
                strips[1] = createChannelStrip(ViewIds.strip2, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName14)), outputLabels,
                        primaryLabel, effectLabel);
                strips[2] = createChannelStrip(ViewIds.strip3, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName15)), outputLabels,
                        primaryLabel, effectLabel);
                strips[3] = createChannelStrip(ViewIds.strip4, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName16)), outputLabels,
                        primaryLabel, effectLabel);
                strips[4] = createChannelStrip(ViewIds.strip5, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName17)), outputLabels,
                        primaryLabel, effectLabel);
                strips[5] = createChannelStrip(ViewIds.strip6, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName18)), outputLabels,
                        primaryLabel, effectLabel);
                strips[6] = createChannelStrip(ViewIds.strip7, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName19)), outputLabels,
                        primaryLabel, effectLabel);
                strips[7] = createChannelStrip(ViewIds.strip8, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName20)), outputLabels,
                        primaryLabel, effectLabel);
                strips[8] = createChannelStrip(ViewIds.strip9, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName21)), outputLabels,
                        primaryLabel, effectLabel);
                strips[9] = createChannelStrip(ViewIds.strip10, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName22)), outputLabels,
                        primaryLabel, effectLabel);
                strips[10] = createChannelStrip(ViewIds.strip11, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName23)), outputLabels,
                        primaryLabel, effectLabel);
                strips[11] = createChannelStrip(ViewIds.strip12, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName24)), outputLabels,
                        primaryLabel, effectLabel);
            }
        } else {
            strips[0] = createChannelStrip(ViewIds.strip1, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName1)), outputLabels,
                    primaryLabel, effectLabel);
            strips[1] = createChannelStrip(ViewIds.strip2, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName2)), outputLabels,
                    primaryLabel, effectLabel);
            strips[2] = createChannelStrip(ViewIds.strip3, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName3)), outputLabels,
                    primaryLabel, effectLabel);
            strips[3] = createChannelStrip(ViewIds.strip4, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName4)), outputLabels,
                    primaryLabel, effectLabel);
            strips[4] = createChannelStrip(ViewIds.strip5, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName5)), outputLabels,
                    primaryLabel, effectLabel);
            strips[5] = createChannelStrip(ViewIds.strip6, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName6)), outputLabels,
                    primaryLabel, effectLabel);
            strips[6] = createChannelStrip(ViewIds.strip7, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName7)), outputLabels,
                    primaryLabel, effectLabel);
            strips[7] = createChannelStrip(ViewIds.strip8, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName8)), outputLabels,
                    primaryLabel, effectLabel);
            strips[8] = createChannelStrip(ViewIds.strip9, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName9)), outputLabels,
                    primaryLabel, effectLabel);
            strips[9] = createChannelStrip(ViewIds.strip10, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName10)), outputLabels,
                    primaryLabel, effectLabel);
            strips[10] = createChannelStrip(ViewIds.strip11, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName11)), outputLabels,
                    primaryLabel, effectLabel);
            strips[11] = createChannelStrip(ViewIds.strip12, muteLabel, soloLabel, res.getString(ResourceIds.drumChannelFormat, res.getString(ResourceIds.channelName12)), outputLabels,
                    primaryLabel, effectLabel);
        }
        // Cleared after the first full build, so later calls from RefreshHandler skip the slider
        // and meter styling in createChannelStrip.
        marginsEnabled = false;
        // The strips are handed to settings before any listener is attached or any strip is set
        // active or inactive below.
        settings.attachChannelStrips(strips);
        // The loop index i is the strip position on screen. The track index is i on the mode 0 and
        // mode 2 pages and i+12 on the mode 1 page.
        for (int i = 0; i < 12; i++) {
            ChannelStrip strip = strips[i];
            boolean active;
            if (mode != 0) {
                if (mode != 1) {
                    // Mode 2 activates strips below synthTrackCount. With 8 synth tracks, strips 8
                    // to 11 end up inactive. Any mode other than 0, 1 or 2 also ends up here with
                    // active false.
                    if (mode != 2 || i >= AppLimits.synthTrackCount) {
                        active = false;
                    } else {
                        // A per-iteration local copy, so each listener captures its own track
                        // number rather than the loop variable.
                        int track = i;
                        strip.primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When the screen reports itself available and the target panel is
                                // not already open, onClose runs first and closes the open panels,
                                // including the effect panel through matrixController. The
                                // requested panel is opened after that in every case.
                                if (isAvailable()) {
                                    if (listHelper.dialog == null) {
                                        onClose();
                                    }
                                }
                                openSynthPrimaryPanel(track);
                            }
                        });
                        // A long press on the primary button opens the secondary panel instead.
                        // Returning true consumes the event, so no click follows the long press.
                        strip.primaryButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (isAvailable()) {
                                    if (menuHelper.dialog == null) {
                                        onClose();
                                    }
                                }
                                openSynthSecondaryPanel(track);
                                return true;
                            }
                        });
                        strip.effectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAvailable()) {
                                    if (matrixController.dialog == null) {
                                        onClose();
                                    }
                                }
                                openSynthEffectPanel(track);
                            }
                        });
                        active = true;
                    }
                } else {
                    // The second drum page shows tracks 13 to 24
                    int track = i + 12;
                    // With a drumTrackCount of 16, strip 3 maps to track 15 and is active, while
                    // strip 4 maps to track 16 and is blanked.
                    if (track >= AppLimits.drumTrackCount) {
                        active = false;
                    } else {
                        strip.primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAvailable()) {
                                    if (listHelper.dialog == null) {
                                        onClose();
                                    }
                                }
                                openDrumPrimaryPanel(track);
                            }
                        });
                        strip.primaryButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (isAvailable()) {
                                    if (menuHelper.dialog == null) {
                                        onClose();
                                    }
                                }
                                openDrumSecondaryPanel(track);
                                return true;
                            }
                        });
                        strip.effectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isAvailable()) {
                                    if (matrixController.dialog == null) {
                                        onClose();
                                    }
                                }
                                openDrumEffectPanel(track);
                            }
                        });
                        active = true;
                    }
                }
            } else if (i >= AppLimits.drumTrackCount) {
                active = false;
            } else {
                int track = i;
                strip.primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAvailable()) {
                            if (listHelper.dialog == null) {
                                onClose();
                            }
                        }
                        openDrumPrimaryPanel(track);
                    }
                });
                strip.primaryButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (isAvailable()) {
                            if (menuHelper.dialog == null) {
                                onClose();
                            }
                        }
                        openDrumSecondaryPanel(track);
                        return true;
                    }
                });
                strip.effectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAvailable()) {
                            if (matrixController.dialog == null) {
                                onClose();
                            }
                        }
                        openDrumEffectPanel(track);
                    }
                });
                active = true;
            }
            // The strip's active state is set only after its listeners are in place.
            strip.setActive(active);
            // An inactive strip shows a dash and zeroed slider and meter, including secondary
            // progress. Its click listeners are cleared, so a strip that was active in an earlier
            // build no longer opens panels.
            if (!active) {
                strip.setValueText("-");
                strip.levelSlider.setProgress(0);
                strip.levelSlider.setSecondaryProgress(0);
                strip.levelMeter.setProgress(0);
                strip.levelMeter.setSecondaryProgress(0);
                strip.primaryButton.setOnClickListener(null);
                strip.effectButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Refreshes one effect row from the stored state at
     * effectStates[mode][row.panelIndex][slotIndex], then refreshes the effect mode and the channel.
     */
    public final void applyEffect(int slotIndex, ControlPanelView2 row, EfxProvider unit, int mode) {
        // The stored state is read from effectStates using row.panelIndex, the row's channel.
        // After the row is updated, the mode refresh runs before the refresh of that one channel.
        ParameterPanel mixer = settings;
        mixer.updateEffectRow(row, unit, mixer.effectStates[mode][row.panelIndex][slotIndex], false);
        settings.refreshEffectMode(mode);
        settings.refreshEffectChannel(row.panelIndex);
    }

    /**
     * Wires each effect row. A tap on the row's extra button opens the effect picker for slot i,
     * and a long press is handled by EffectLongClickListener with the same index.
     * settings.attachEffectPanel then registers the header and the rows for this mode. The rows
     * array must be ordered by slot, because its index is used as the slot in chain.tracks.
     */
    public final void bindEffectRows(ToggleStateHandler header, ControlPanelView2[] rows, int mode) {
        Resources res = getResources();
        int count = rows.length;
        for (int i = 0; i < count; i++) {
            ControlPanelView2 row = rows[i];
            // Captured per iteration, so each row's listener keeps its own slot number.
            int slotIndex = i;
            row.extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // direct is false, so the picker dialog opens and the confirmation notice may
                    // follow a choice.
                    selectEffect(slotIndex, mode, row, false);
                }
            });
            row.extraButton.setOnLongClickListener(new EffectLongClickListener(this, row, mode, i, res));
        }
        settings.attachEffectPanel(header, rows, mode);
    }

    /**
     * The menu button opens the master options menu, and the strip is registered with settings
     * afterwards.
     */
    public void bindMasterStrip(MasterStrip master) {
        master.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMasterEffectMenu();
            }
        });
        settings.attachMasterStrip(master);
    }

    /**
     * Builds the copy list for one channel's two effects: rows 0 to 3 are the first effect's four
     * parameters, and rows 4 to 7 the second's. When an effect slot has no active effect, its four
     * rows show the prefix plus "-". The title comes from matrixController.buildLabel, and OK
     * passes the labels, mode and channel to ChannelCopyConfirmListener, which reads
     * pendingIndices.
     */
    public void showChannelCopyDialog(int channel, int mode) {
        pendingIndices = new ArrayList<>();
        Resources res = getResources();
        // In demo mode a notice with only a cancel button is shown.
        if (DeviceSetup.demoMode) {
            new DialogBuilder(activity).setTitle(res.getString(ResourceIds.demoModeTitle)).setMessage(res.getString(ResourceIds.demoModeMessage))
                    .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
        }
        String[] labels = new String[8];
        // If there is no chain for this channel and mode, the method returns after pendingIndices
        // has already been reset to an empty list.
        TrackBase chain = settings.effectChain(channel, mode);
        if (chain == null) {
            return;
        }
        // tracks[0] and tracks[1] are the chain's two effect slots, and getActiveEffect gives null
        // when a slot has no effect.
        Effect firstParams = chain.tracks[0].host.getActiveEffect();
        Effect secondParams = chain.tracks[1].host.getActiveEffect();
        // Both prefixes come from formatting paramFormat with the first or second effect label.
        // Every row text is prefix + parameter label.
        String firstPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.firstEffectLabel));
        String secondPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.secondEffectLabel));
        if (firstParams == null) {
            labels[0] = firstPrefix + "-";
            labels[1] = firstPrefix + "-";
            labels[2] = firstPrefix + "-";
            labels[3] = firstPrefix + "-";
        } else {
            // The first two labels are used as they are, while the third and fourth pass through
            // EffectPickerDialog.nonNullOrDash.
            labels[0] = firstPrefix + firstParams.firstLabel;
            labels[1] = firstPrefix + firstParams.secondLabel;
            labels[2] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.thirdLabel);
            labels[3] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.fourthLabel);
        }
        if (secondParams == null) {
            labels[4] = secondPrefix + "-";
            labels[5] = secondPrefix + "-";
            labels[6] = secondPrefix + "-";
            labels[7] = secondPrefix + "-";
        } else {
            labels[4] = secondPrefix + secondParams.firstLabel;
            labels[5] = secondPrefix + secondParams.secondLabel;
            labels[6] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.thirdLabel);
            labels[7] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.fourthLabel);
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    pendingIndices.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < labels.length; i++) {
                        if (checked.get(i)) {
                            pendingIndices.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        // The chain, labels, mode and channel are fixed when the dialog is built. If the user
        // changes effects while the dialog is open, the row texts do not change.
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.copyTitle))).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new ChannelCopyConfirmListener(this, labels, res, mode, channel))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create().show();
    }

    /**
     * Builds the reset list for one channel: rows 0 to 3 are the first effect's parameters and row
     * 4 its "all" entry, then rows 5 to 8 and row 9 do the same for the second effect. OK lists
     * the chosen rows in a confirmation. Confirming resets each one through the slot's
     * resetParameter, marking the settings dirty after each.
     */
    public void showChannelResetDialog(int channel, int mode) {
        pendingIndices = new ArrayList<>();
        Resources res = getResources();
        String[] labels = new String[10];
        TrackBase chain = settings.effectChain(channel, mode);
        if (chain == null) {
            return;
        }
        Effect firstParams = chain.tracks[0].host.getActiveEffect();
        Effect secondParams = chain.tracks[1].host.getActiveEffect();
        String firstPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.firstEffectLabel));
        String secondPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.secondEffectLabel));
        if (firstParams == null) {
            labels[0] = firstPrefix + "-";
            labels[1] = firstPrefix + "-";
            labels[2] = firstPrefix + "-";
            labels[3] = firstPrefix + "-";
        } else {
            labels[0] = firstPrefix + firstParams.firstLabel;
            labels[1] = firstPrefix + firstParams.secondLabel;
            labels[2] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.thirdLabel);
            labels[3] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.fourthLabel);
        }
        // The "all" rows sit at index 4 and 9, so each effect covers five consecutive rows.
        labels[4] = firstPrefix + res.getString(ResourceIds.allParamsLabel);
        if (secondParams == null) {
            labels[5] = secondPrefix + "-";
            labels[6] = secondPrefix + "-";
            labels[7] = secondPrefix + "-";
            labels[8] = secondPrefix + "-";
        } else {
            labels[5] = secondPrefix + secondParams.firstLabel;
            labels[6] = secondPrefix + secondParams.secondLabel;
            labels[7] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.thirdLabel);
            labels[8] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.fourthLabel);
        }
        labels[9] = secondPrefix + res.getString(ResourceIds.allParamsLabel);
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    pendingIndices.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < labels.length; i++) {
                        if (checked.get(i)) {
                            pendingIndices.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.resetTitle))).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is taken and the field set to null. A second OK on the same dialog
                // then finds null and returns without doing anything.
                ArrayList selection = pendingIndices;
                pendingIndices = null;
                if (selection == null) {
                    return;
                }
                // With nothing checked, the options menu is closed and a short toast is shown
                // instead of a confirmation.
                if (selection.isEmpty()) {
                    dismissOptionsDialog();
                    Toast.makeText(activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
                    return;
                }
                int size = selection.size();
                // The indices are copied into an int array that the nested confirm listener can
                // capture. Later changes to pendingIndices then cannot change what gets reset.
                int[] indices = new int[size];
                for (int i = 0; i < selection.size(); i++) {
                    indices[i] = (Integer) selection.get(i);
                }
                // Each chosen label is put on its own line for the confirmation message. Rows 1
                // and 9 give "\n" + labels[1] + "\n" + labels[9].
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    buffer.append('\n');
                    buffer.append(labels[indices[i]]);
                }
                new DialogBuilder(activity).setTitle(res.getString(ResourceIds.resetTitle) + "?")
                        .setMessage(res.getString(ResourceIds.resetConfirmMessage, buffer.toString()))
                        .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface confirmDialog, int confirmWhich) {
                        // The options menu is closed before the resets run.
                        dismissOptionsDialog();
                        for (int i = 0; i < indices.length; i++) {
                            int index = indices[i];
                            int paramType = 1;
                            int slot;
                            // Rows 0-4 belong to the first effect, rows 5-9 to the second
                            switch (index) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    slot = 0;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    slot = 1;
                                    break;
                                default:
                                    slot = -1;
                                    break;
                            }
                            // Mapping from row to parameter type: rows 0 and 5 give 0, rows 1 and
                            // 6 keep 1, rows 2 and 7 give 3, rows 3 and 8 give 4, and the "all"
                            // rows 4 and 9 give 2. Row 7 therefore calls
                            // chain.tracks[1].resetParameter(3).
                            switch (index) {
                                case 1:
                                case 6:
                                    break;
                                case 2:
                                case 7:
                                    paramType = 3;
                                    break;
                                case 3:
                                case 8:
                                    paramType = 4;
                                    break;
                                case 4:
                                case 9:
                                    paramType = 2;
                                    break;
                                default:
                                    paramType = 0;
                                    break;
                            }
                            chain.tracks[slot].resetParameter(paramType);
                            // markDirty runs once per reset row, right after that row's change.
                            settings.markDirty();
                        }
                    }
                }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create().show();
    }

    /**
     * Calls super first, then releases both controllers, then the parts of settings. Meters and
     * levels are released only when effects are enabled, the same condition under which
     * setContainer binds the level indicator. Primary, secondary and grid state are released for
     * both 0 and 1, the mode values used by the drum and synth panels.
     */
    @Override
    public void release() {
        super.release();
        EffectPickerDialog picker = effectController;
        if (picker != null) {
            picker.release();
        }
        ControlPanelDialog controller = matrixController;
        if (controller != null) {
            controller.release();
        }
        ParameterPanel mixer = settings;
        if (mixer != null) {
            if (!DisplaySettings.effectsDisabled) {
                mixer.releaseMeters();
                settings.releaseLevels();
            }
            settings.releaseMaster();
            settings.releasePrimary(0);
            settings.releasePrimary(1);
            settings.clearChannelGrid(0);
            settings.clearChannelGrid(1);
            settings.releaseSecondary(0);
            settings.releaseSecondary(1);
        }
    }

    /**
     * Opens the secondary panel for a drum track unless menuHelper already shows one. It inflates
     * the layout, lets menuHelper fill it for mode 0, registers the solo buttons with settings and
     * wires the effect and primary tabs. It then shows the dialog with refreshListener.
     */
    public void openDrumSecondaryPanel(int track) {
        if (menuHelper.dialog != null) {
            return;
        }
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(Layouts.secondaryPanel, null);
        menuHelper.populateDialogViews(group, track, 0);
        settings.attachSecondaryPanel(menuHelper.createSoloButtons(group, track), 0);
        // Switching tabs goes through the same availability check and onClose call as the strip
        // buttons before the other panel opens.
        group.findViewById(ViewIds.effectTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (matrixController.dialog == null) {
                        onClose();
                    }
                }
                openDrumEffectPanel(track);
            }
        });
        group.findViewById(ViewIds.primaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (listHelper.dialog == null) {
                        onClose();
                    }
                }
                openDrumPrimaryPanel(track);
            }
        });
        menuHelper.showDialog(group, 0, refreshListener);
    }

    /**
     * After the inherited close, the effect panel is closed too, so a single onClose call closes
     * every kind of panel this screen opens.
     */
    @Override
    public void onClose() {
        super.onClose();
        ControlPanelDialog controller = matrixController;
        if (controller != null) {
            controller.onClose();
        }
    }

    /**
     * Opens the primary panel for a drum track unless listHelper already shows one. The bands and
     * strip controls that listHelper builds are attached to settings for mode 0. The menu button
     * opens the inherited action menu, and the tabs switch to the effect or secondary panel.
     */
    public void openDrumPrimaryPanel(int track) {
        if (listHelper.dialog != null) {
            return;
        }
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(Layouts.primaryPanel, null);
        listHelper.setupDialogButtons(group, track, 0);
        // Both arguments are built from the freshly inflated group before the attach call, so
        // settings receives views that belong to this dialog.
        settings.attachPrimaryPanel(listHelper.createBands(group), listHelper.createStripControls(group, track), 0);
        group.findViewById(ViewIds.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionMenu(track, 0);
            }
        });
        group.findViewById(ViewIds.effectTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (matrixController.dialog == null) {
                        onClose();
                    }
                }
                openDrumEffectPanel(track);
            }
        });
        group.findViewById(ViewIds.secondaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (menuHelper.dialog == null) {
                        onClose();
                    }
                }
                openDrumSecondaryPanel(track);
            }
        });
        listHelper.showDialog(group, 0, uiListener);
    }

    /**
     * Opens the effect panel for a drum track unless matrixController already shows one. It
     * creates two effect rows, the first then the second effect, wires them through bindEffectRows
     * for mode 0, and wires the menu to the per-channel options menu and the tabs to the other
     * panels. It then shows the dialog with valueListener.
     */
    public void openDrumEffectPanel(int track) {
        if (matrixController.dialog != null) {
            return;
        }
        ControlPanelView2[] rows = new ControlPanelView2[2];
        Resources res = getResources();
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(Layouts.effectPanel, null);
        matrixController.populateDialogViews(group, track, 0);
        // The row order is significant: rows[0] becomes slot 0 and rows[1] slot 1 in
        // bindEffectRows. The 0 and 2 arguments are passed on to createSynthPanel as given.
        rows[0] = matrixController.createSynthPanel(group, ViewIds.firstEffectRow, res.getString(ResourceIds.firstEffectLabel), 0, track, 0);
        rows[1] = matrixController.createSynthPanel(group, ViewIds.secondEffectRow, res.getString(ResourceIds.secondEffectLabel), 2, track, 0);
        bindEffectRows(matrixController.createSoloButtons(group, track), rows, 0);
        group.findViewById(ViewIds.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEffectMenu(track, 0);
            }
        });
        group.findViewById(ViewIds.primaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (listHelper.dialog == null) {
                        onClose();
                    }
                }
                openDrumPrimaryPanel(track);
            }
        });
        group.findViewById(ViewIds.secondaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (menuHelper.dialog == null) {
                        onClose();
                    }
                }
                openDrumSecondaryPanel(track);
            }
        });
        matrixController.showDialog(group, 0, valueListener);
    }

    /**
     * First step of loading into one channel: it shows the inherited waveform view. If building
     * that view throws a NullPointerException, nothing is shown. OK creates a WaveTable through
     * ActionFlags.createWaveTable at that moment and opens the target list with it.
     */
    public void showChannelLoadDialog(int channel, int mode) {
        Resources res = getResources();
        View view;
        try {
            view = buildWaveformView();
        } catch (NullPointerException e) {
            return;
        }
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.loadTitle))).setView(view)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showChannelLoadTargetDialog(channel, mode, ActionFlags.createWaveTable());
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Second step of the channel load: the same eight-row parameter list as the copy dialog, rows
     * 0 to 3 for the first effect and 4 to 7 for the second. OK hands the labels, mode, channel
     * and source table to ChannelLoadConfirmListener, which reads pendingIndices.
     */
    public void showChannelLoadTargetDialog(int channel, int mode, WaveTable source) {
        pendingIndices = new ArrayList<>();
        Resources res = getResources();
        String[] labels = new String[8];
        TrackBase chain = settings.effectChain(channel, mode);
        if (chain == null) {
            return;
        }
        Effect firstParams = chain.tracks[0].host.getActiveEffect();
        Effect secondParams = chain.tracks[1].host.getActiveEffect();
        String firstPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.firstEffectLabel));
        String secondPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.secondEffectLabel));
        if (firstParams == null) {
            labels[0] = firstPrefix + "-";
            labels[1] = firstPrefix + "-";
            labels[2] = firstPrefix + "-";
            labels[3] = firstPrefix + "-";
        } else {
            labels[0] = firstPrefix + firstParams.firstLabel;
            labels[1] = firstPrefix + firstParams.secondLabel;
            labels[2] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.thirdLabel);
            labels[3] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.fourthLabel);
        }
        if (secondParams == null) {
            labels[4] = secondPrefix + "-";
            labels[5] = secondPrefix + "-";
            labels[6] = secondPrefix + "-";
            labels[7] = secondPrefix + "-";
        } else {
            labels[4] = secondPrefix + secondParams.firstLabel;
            labels[5] = secondPrefix + secondParams.secondLabel;
            labels[6] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.thirdLabel);
            labels[7] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.fourthLabel);
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    pendingIndices.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < labels.length; i++) {
                        if (checked.get(i)) {
                            pendingIndices.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.loadTitle))).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new ChannelLoadConfirmListener(this, labels, res, mode, channel, source))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * First step of loading across all tracks. It works like showChannelLoadDialog, but the OK
     * button leads to the list over all tracks.
     */
    public void showLoadDialog() {
        Resources res = getResources();
        View view;
        try {
            view = buildWaveformView();
        } catch (NullPointerException e) {
            return;
        }
        String title = res.getString(ResourceIds.loadTitle);
        new DialogBuilder(activity).setTitle(title).setView(view)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadTargetDialog(ActionFlags.createWaveTable());
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Second step of the load across all tracks: two rows per track in the same order as the copy
     * dialog, so track t's rows are 2t and 2t+1 with synth rows after all drum rows. OK hands the
     * labels, source table and drumCount to LoadConfirmListener.
     */
    public void showLoadTargetDialog(WaveTable source) {
        selectedIndices2 = new ArrayList<>();
        Resources res = getResources();
        Entity[] drumTracks = settings.getMixer().tracks;
        PlayerPart[] synthTracks = settings.getMixer().midiTracks;
        int drumCount = drumTracks.length;
        int synthCount = synthTracks.length;
        String firstSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.firstTargetLabel));
        String secondSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.secondTargetLabel));
        String[] labels;
        if (Edition.drumsOnly()) {
            labels = new String[drumCount * 2];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
            }
        } else if (Edition.synthsOnly()) {
            labels = new String[synthCount * 2];
            int pos = 0;
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
            }
        } else {
            labels = new String[(drumCount + synthCount) * 2];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
            }
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
            }
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        String[] items = labels;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedIndices2.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < items.length; i++) {
                        if (checked.get(i)) {
                            selectedIndices2.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        new DialogBuilder(activity).setTitle(res.getString(ResourceIds.loadTitle)).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new LoadConfirmListener(this, labels, res, source, drumCount))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Builds the randomize list for one channel with the same ten-row layout as the reset dialog.
     * The confirmation calls randomizeParameter on the matching slot and marks the settings dirty
     * after each row.
     */
    public void showChannelRandomizeDialog(int channel, int mode) {
        pendingIndices = new ArrayList<>();
        Resources res = getResources();
        String[] labels = new String[10];
        TrackBase chain = settings.effectChain(channel, mode);
        if (chain == null) {
            return;
        }
        Effect firstParams = chain.tracks[0].host.getActiveEffect();
        Effect secondParams = chain.tracks[1].host.getActiveEffect();
        String firstPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.firstEffectLabel));
        String secondPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.secondEffectLabel));
        if (firstParams == null) {
            labels[0] = firstPrefix + "-";
            labels[1] = firstPrefix + "-";
            labels[2] = firstPrefix + "-";
            labels[3] = firstPrefix + "-";
        } else {
            labels[0] = firstPrefix + firstParams.firstLabel;
            labels[1] = firstPrefix + firstParams.secondLabel;
            labels[2] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.thirdLabel);
            labels[3] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.fourthLabel);
        }
        labels[4] = firstPrefix + res.getString(ResourceIds.allParamsLabel);
        if (secondParams == null) {
            labels[5] = secondPrefix + "-";
            labels[6] = secondPrefix + "-";
            labels[7] = secondPrefix + "-";
            labels[8] = secondPrefix + "-";
        } else {
            labels[5] = secondPrefix + secondParams.firstLabel;
            labels[6] = secondPrefix + secondParams.secondLabel;
            labels[7] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.thirdLabel);
            labels[8] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.fourthLabel);
        }
        labels[9] = secondPrefix + res.getString(ResourceIds.allParamsLabel);
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    pendingIndices.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < labels.length; i++) {
                        if (checked.get(i)) {
                            pendingIndices.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.randomizeTitle))).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the reset flow, the selection is taken and the field nulled, so a repeated
                // OK does nothing.
                ArrayList selection = pendingIndices;
                pendingIndices = null;
                if (selection == null) {
                    return;
                }
                // An empty selection closes the options menu and shows the same toast as the reset
                // flow.
                if (selection.isEmpty()) {
                    dismissOptionsDialog();
                    Toast.makeText(activity, "No Parameter selected", Toast.LENGTH_SHORT).show();
                    return;
                }
                int size = selection.size();
                int[] indices = new int[size];
                for (int i = 0; i < selection.size(); i++) {
                    indices[i] = (Integer) selection.get(i);
                }
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    buffer.append('\n');
                    buffer.append(labels[indices[i]]);
                }
                new DialogBuilder(activity).setTitle(res.getString(ResourceIds.randomizeConfirmTitle) + "?")
                        .setMessage(res.getString(ResourceIds.randomizeConfirmMessage, buffer.toString()))
                        .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface confirmDialog, int confirmWhich) {
                        dismissOptionsDialog();
                        for (int i = 0; i < indices.length; i++) {
                            int index = indices[i];
                            int paramType = 1;
                            int slot;
                            // Rows 0-4 belong to the first effect, rows 5-9 to the second
                            switch (index) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    slot = 0;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    slot = 1;
                                    break;
                                default:
                                    slot = -1;
                                    break;
                            }
                            // Same row-to-type mapping as the reset flow. Row 4 gives slot 0 and
                            // type 2, so chain.tracks[0].randomizeParameter(2) runs.
                            switch (index) {
                                case 1:
                                case 6:
                                    break;
                                case 2:
                                case 7:
                                    paramType = 3;
                                    break;
                                case 3:
                                case 8:
                                    paramType = 4;
                                    break;
                                case 4:
                                case 9:
                                    paramType = 2;
                                    break;
                                default:
                                    paramType = 0;
                                    break;
                            }
                            chain.tracks[slot].randomizeParameter(paramType);
                            settings.markDirty();
                        }
                    }
                }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).create().show();
    }

    /**
     * Per-channel options menu opened from an effect panel. It returns early while one is already
     * showing. Its items lead to the channel reset, randomize, copy, load and save flows for the
     * given channel and mode. The save row and its separator are made visible explicitly.
     */
    public void showEffectMenu(int channel, int mode) {
        if (optionsDialog != null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(Layouts.optionsMenu, null);
        Ui.styleMenuHeader(view.findViewById(ViewIds.menuHeader));
        Ui.menuItem(view, ViewIds.resetItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showChannelResetDialog(channel, mode);
            }
        });
        Ui.menuItem(view, ViewIds.randomizeItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showChannelRandomizeDialog(channel, mode);
            }
        });
        Ui.menuItem(view, ViewIds.copyItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showChannelCopyDialog(channel, mode);
            }
        });
        Ui.menuItem(view, ViewIds.loadItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showChannelLoadDialog(channel, mode);
            }
        });
        view.findViewById(ViewIds.saveItemRow).setVisibility(View.VISIBLE);
        Ui.menuItem(view, ViewIds.saveItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showChannelSaveDialog(channel, mode);
            }
        });
        view.findViewById(ViewIds.saveItemSeparator).setVisibility(View.VISIBLE);
        Dialog dialog = new DialogBuilder(activity).setView(view).create();
        // The field is set before show and cleared in the dismiss listener, so any way of closing
        // the menu lets it open again.
        optionsDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                optionsDialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Setup order: super, then forwarding the container to both controllers, the layout and its
     * padding, the master strip, then the channel strips and the dividers. In the synths-only
     * edition the drum button is disabled and given a disabled background. With effects disabled,
     * the effect controls are removed and the edit button is disabled. Otherwise the edit button's
     * tap and long press move to two editor screens, and the level and transport bindings are
     * made. The menu buttons are bound last.
     */
    @Override
    public void setContainer(ViewGroup group) {
        super.setContainer(group);
        EffectPickerDialog picker = effectController;
        if (picker != null) {
            picker.setContainer(group);
        }
        ControlPanelDialog controller = matrixController;
        if (controller != null) {
            controller.setContainer(group);
        }
        Resources res = getResources();
        initLayout();
        View section = findView(ViewIds.effectSection);
        // The outer and inner padding values frame the effect section, and sectionPadding spaces
        // the controls below the header.
        float outer = Ui.outerPadding;
        float inner = Ui.innerPadding;
        Ui.styleFrame(section, null, outer, outer, inner, inner);
        BaseScreen.setPadding(findView(ViewIds.effectHeader), 0.0F, outer, 0.0F, outer);
        BaseScreen.setPadding(findView(ViewIds.effectControls), 0.0F, Ui.sectionPadding, 0.0F, 0.0F);
        // The master strip is built before the channel strips, so settings receives it first.
        initMasterStrip();
        initChannelStrips();
        Ui.styleDivider(findView(ViewIds.dividerTop));
        Ui.styleDivider(findView(ViewIds.dividerBottom));
        if (Edition.synthsOnly()) {
            View drumButton = findView(ViewIds.drumButton);
            drumButton.setEnabled(false);
            drumButton.setBackground(BackgroundFactory.combine(Drawables.drawable("rbutton_disabled.9.png"), null));
        }
        if (DisplaySettings.effectsDisabled) {
            ((LinearLayout) findView(ViewIds.effectContainer)).removeView(findView(ViewIds.effectControls));
            CustomPaddingButton button = (CustomPaddingButton) findView(ViewIds.effectEditButton);
            // The disabled look combines a disabled frame with a disabled icon. The tooltip is
            // still attached, so the button keeps its hint while it cannot be used.
            button.setBackground(BackgroundFactory.combine(Drawables.drawable("rbutton_disabled_lc.9.png"), BackgroundFactory.disabledIcon(2, "rbutton_cmnland_tefxedit.png", 4)));
            Ui.setButtonToolTip(button, res.getString(ResourceIds.effectEditTip));
            button.setEnabled(false);
        } else {
            CustomPaddingButton button = (CustomPaddingButton) findView(ViewIds.effectEditButton);
            button.setBackground(BackgroundFactory.combine(Drawables.stateDrawable("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                    BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tefxedit.png", false)));
            Ui.setButtonToolTip(button, res.getString(ResourceIds.effectEditTip));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap moves the activity's step indicator to effectEditor, and a long press
                    // moves it to effectEditorAlt and consumes the event.
                    activity.updateStepIndicator(ScreenIds.effectEditor);
                }
            });
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    activity.updateStepIndicator(ScreenIds.effectEditorAlt);
                    return true;
                }
            });
            bindLevelIndicator(findView(ViewIds.effectControls), controlsListener);
            bindTransportButtons(findView(ViewIds.effectLevels), transportListener);
        }
        bindMenuButtons();
    }

    /**
     * Master options menu. It returns early while one is showing. It carries the reset, randomize,
     * copy, load and save flows for all tracks plus the two track-pick entries, whose rows are
     * made visible explicitly. The field is set before show and cleared on dismiss, and
     * dismissMainDialog uses it to close the menu from the track confirm dialogs.
     */
    public void showMasterEffectMenu() {
        if (mainDialog != null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(Layouts.optionsMenu, null);
        Ui.styleMenuHeader(view.findViewById(ViewIds.menuHeader));
        Ui.menuItem(view, ViewIds.resetItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                buildResetDialog().show();
            }
        });
        Ui.menuItem(view, ViewIds.randomizeItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                buildRandomizeDialog().show();
            }
        });
        Ui.menuItem(view, ViewIds.copyItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The menu's copy entry opens buildEfxSelectDialog, which is the copy list over
                // all tracks.
                buildEfxSelectDialog().show();
            }
        });
        Ui.menuItem(view, ViewIds.loadItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showLoadDialog();
            }
        });
        view.findViewById(ViewIds.saveItemRow).setVisibility(View.VISIBLE);
        Ui.menuItem(view, ViewIds.saveItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                showSaveDialog();
            }
        });
        view.findViewById(ViewIds.saveItemSeparator).setVisibility(View.VISIBLE);
        Ui.menuItem(view, ViewIds.primaryTrackItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // true leads to the primary confirm dialogs, and false, two entries below, to the
                // secondary ones.
                buildTrackPickDialog(true).show();
            }
        });
        view.findViewById(ViewIds.primaryTrackItemRow).setVisibility(View.VISIBLE);
        Ui.menuItem(view, ViewIds.secondaryTrackItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                buildTrackPickDialog(false).show();
            }
        });
        view.findViewById(ViewIds.secondaryTrackItemRow).setVisibility(View.VISIBLE);
        Dialog dialog = new DialogBuilder(activity).setView(view).create();
        mainDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                mainDialog = null;
            }
        });
        dialog.show();
    }

    /**
     * The screen counts as available if the inherited check passes or if the effect panel
     * controller reports itself available.
     */
    @Override
    public boolean isAvailable() {
        if (super.isAvailable()) {
            return true;
        }
        ControlPanelDialog controller = matrixController;
        return controller != null && controller.isAvailable();
    }

    /**
     * First step of saving from one channel: it shows the inherited random-range view, and OK
     * opens the channel's eight-row target list.
     */
    public void showChannelSaveDialog(int channel, int mode) {
        Resources res = getResources();
        View view = buildRandomRangeView();
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.saveTitle))).setView(view)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showChannelSaveTargetDialog(channel, mode);
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Second step of the channel save: the same eight-row parameter list as the copy and load
     * dialogs. OK passes the labels, mode and channel to ChannelSaveConfirmListener.
     */
    public void showChannelSaveTargetDialog(int channel, int mode) {
        pendingIndices = new ArrayList<>();
        Resources res = getResources();
        String[] labels = new String[8];
        TrackBase chain = settings.effectChain(channel, mode);
        if (chain == null) {
            return;
        }
        Effect firstParams = chain.tracks[0].host.getActiveEffect();
        Effect secondParams = chain.tracks[1].host.getActiveEffect();
        String firstPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.firstEffectLabel));
        String secondPrefix = res.getString(ResourceIds.paramFormat, res.getString(ResourceIds.secondEffectLabel));
        if (firstParams == null) {
            labels[0] = firstPrefix + "-";
            labels[1] = firstPrefix + "-";
            labels[2] = firstPrefix + "-";
            labels[3] = firstPrefix + "-";
        } else {
            labels[0] = firstPrefix + firstParams.firstLabel;
            labels[1] = firstPrefix + firstParams.secondLabel;
            labels[2] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.thirdLabel);
            labels[3] = firstPrefix + EffectPickerDialog.nonNullOrDash(firstParams.fourthLabel);
        }
        if (secondParams == null) {
            labels[4] = secondPrefix + "-";
            labels[5] = secondPrefix + "-";
            labels[6] = secondPrefix + "-";
            labels[7] = secondPrefix + "-";
        } else {
            labels[4] = secondPrefix + secondParams.firstLabel;
            labels[5] = secondPrefix + secondParams.secondLabel;
            labels[6] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.thirdLabel);
            labels[7] = secondPrefix + EffectPickerDialog.nonNullOrDash(secondParams.fourthLabel);
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    pendingIndices.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < labels.length; i++) {
                        if (checked.get(i)) {
                            pendingIndices.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        new DialogBuilder(activity).setTitle(matrixController.buildLabel(channel, mode, res.getString(ResourceIds.saveTitle))).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new ChannelSaveConfirmListener(this, labels, res, mode, channel))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * First step of saving across all tracks. It shows the same random-range view and continues to
     * the list over all tracks.
     */
    public void showSaveDialog() {
        Resources res = getResources();
        View view = buildRandomRangeView();
        String title = res.getString(ResourceIds.saveTitle);
        new DialogBuilder(activity).setTitle(title).setView(view)
                .setPositiveButton(res.getString(ResourceIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveTargetDialog();
            }
        }).setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Second step of the save across all tracks: two rows per track, drum rows first, in the same
     * order as the copy and load lists. OK passes the labels and drumCount to SaveConfirmListener.
     */
    public void showSaveTargetDialog() {
        selectedIndices2 = new ArrayList<>();
        Resources res = getResources();
        Entity[] drumTracks = settings.getMixer().tracks;
        PlayerPart[] synthTracks = settings.getMixer().midiTracks;
        int drumCount = drumTracks.length;
        int synthCount = synthTracks.length;
        String firstSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.firstTargetLabel));
        String secondSuffix = res.getString(ResourceIds.listItemSuffix, res.getString(ResourceIds.secondTargetLabel));
        String[] labels;
        if (Edition.drumsOnly()) {
            labels = new String[drumCount * 2];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
            }
        } else if (Edition.synthsOnly()) {
            labels = new String[synthCount * 2];
            int pos = 0;
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
            }
        } else {
            labels = new String[(drumCount + synthCount) * 2];
            int pos = 0;
            for (int i = 0; i < drumCount; i++) {
                labels[pos++] = Ui.drumTrackName(i) + firstSuffix;
                labels[pos++] = Ui.drumTrackName(i) + secondSuffix;
            }
            for (int i = 0; i < synthCount; i++) {
                labels[pos++] = Ui.synthTrackName(i) + firstSuffix;
                labels[pos++] = Ui.synthTrackName(i) + secondSuffix;
            }
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, Layouts.multiChoiceItem, ViewIds.checkedText, labels));
        String[] items = labels;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedIndices2.clear();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < items.length; i++) {
                        if (checked.get(i)) {
                            selectedIndices2.add(Integer.valueOf(i));
                        }
                    }
                } catch (NullPointerException e) {}
            }
        });
        new DialogBuilder(activity).setTitle(res.getString(ResourceIds.saveTitle)).setView(listView)
                .setPositiveButton(res.getString(ResourceIds.ok), new SaveConfirmListener(this, labels, res, drumCount))
                .setNegativeButton(res.getString(ResourceIds.cancel), BaseScreen.cancelListener).show();
    }

    /**
     * Picks an effect for one slot of the channel that the row belongs to. If there is no chain,
     * it does nothing. The handler sets the effect through settings (mode 0 for drums, mode 1 for
     * synths), refreshes the row with applyEffect and, for picker choices, shows a one-time
     * notice. With direct true, the handler runs at once with -1 and no picker is shown.
     */
    public void selectEffect(int slotIndex, int mode, ControlPanelView2 row, boolean direct) {
        TrackBase chain = settings.effectChain(row.panelIndex, mode);
        if (chain == null) {
            return;
        }
        // The chosen slot object is captured, and its host is given to the SelectionHandler, so
        // the picker works on this slot's effect.
        ParamEffect slot = chain.tracks[slotIndex];
        EffectPickerDialog.SelectionHandler selection = new EffectPickerDialog.SelectionHandler(slot.host) {
            @Override
            public void onSelect(int effectType) {
                // The (byte) cast keeps -1 as -1. The target comes from the drum or synth target
                // table at the same slot index.
                if (mode != 0) {
                    if (mode == 1) {
                        EffectSlotsScreen.this.settings.setSynthEffect(row.panelIndex, slot, (byte) effectType, EffectTargets.synthTargets[slotIndex]);
                    }
                } else {
                    EffectSlotsScreen.this.settings.setDrumEffect(row.panelIndex, slot, (byte) effectType, EffectTargets.drumTargets[slotIndex]);
                }
                EffectSlotsScreen.applyEffectFor(EffectSlotsScreen.this, slotIndex, row, slot.host, mode);
                // The notice appears only for picker choices and only while the
                // "showSelEfxConfirm" preference is true, which is its default. The same key is
                // passed to Notices.showOnce.
                if (!direct && PrefsFactory.forContext(EffectSlotsScreen.this.activity).getBoolean("showSelEfxConfirm", true)) {
                    Resources res = EffectSlotsScreen.resourcesOf(EffectSlotsScreen.this);
                    Notices.showOnce(EffectSlotsScreen.this.activity, res.getString(ResourceIds.effectSelectedTitle),
                            res.getString(ResourceIds.effectSelectedMessage, EffectSlotsScreen.this.matrixController.getTitleForIndex(slotIndex)),
                            "showSelEfxConfirm");
                }
            }
        };
        // The direct path skips both the picker and the notice, because the handler is called with
        // direct still true.
        if (direct) {
            selection.onSelect(-1);
            return;
        }
        effectController.show(selection);
    }

    /**
     * Synth counterpart of openDrumSecondaryPanel. It uses mode 1 for filling the panel and for
     * the settings registration, and its tabs lead to the synth panels.
     */
    public void openSynthSecondaryPanel(int track) {
        if (menuHelper.dialog != null) {
            return;
        }
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(Layouts.secondaryPanel, null);
        menuHelper.populateDialogViews(group, track, 1);
        settings.attachSecondaryPanel(menuHelper.createSoloButtons(group, track), 1);
        group.findViewById(ViewIds.effectTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (matrixController.dialog == null) {
                        onClose();
                    }
                }
                openSynthEffectPanel(track);
            }
        });
        group.findViewById(ViewIds.primaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (listHelper.dialog == null) {
                        onClose();
                    }
                }
                openSynthPrimaryPanel(track);
            }
        });
        menuHelper.showDialog(group, 1, refreshListener);
    }

    /**
     * Synth counterpart of openDrumPrimaryPanel, using mode 1. The menu button opens the action
     * menu for mode 1.
     */
    public void openSynthPrimaryPanel(int track) {
        if (listHelper.dialog != null) {
            return;
        }
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(Layouts.primaryPanel, null);
        listHelper.setupDialogButtons(group, track, 1);
        settings.attachPrimaryPanel(listHelper.createBands(group), listHelper.createStripControls(group, track), 1);
        group.findViewById(ViewIds.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionMenu(track, 1);
            }
        });
        group.findViewById(ViewIds.effectTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (matrixController.dialog == null) {
                        onClose();
                    }
                }
                openSynthEffectPanel(track);
            }
        });
        group.findViewById(ViewIds.secondaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (menuHelper.dialog == null) {
                        onClose();
                    }
                }
                openSynthSecondaryPanel(track);
            }
        });
        listHelper.showDialog(group, 1, uiListener);
    }

    /**
     * Synth counterpart of openDrumEffectPanel. Rows, menu and bindEffectRows all use mode 1,
     * which selectEffect maps to setSynthEffect.
     */
    public void openSynthEffectPanel(int track) {
        if (matrixController.dialog != null) {
            return;
        }
        ControlPanelView2[] rows = new ControlPanelView2[2];
        Resources res = getResources();
        ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(Layouts.effectPanel, null);
        matrixController.populateDialogViews(group, track, 1);
        rows[0] = matrixController.createSynthPanel(group, ViewIds.firstEffectRow, res.getString(ResourceIds.firstEffectLabel), 0, track, 1);
        rows[1] = matrixController.createSynthPanel(group, ViewIds.secondEffectRow, res.getString(ResourceIds.secondEffectLabel), 2, track, 1);
        bindEffectRows(matrixController.createSoloButtons(group, track), rows, 1);
        group.findViewById(ViewIds.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEffectMenu(track, 1);
            }
        });
        group.findViewById(ViewIds.primaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (listHelper.dialog == null) {
                        onClose();
                    }
                }
                openSynthPrimaryPanel(track);
            }
        });
        group.findViewById(ViewIds.secondaryTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAvailable()) {
                    if (menuHelper.dialog == null) {
                        onClose();
                    }
                }
                openSynthSecondaryPanel(track);
            }
        });
        matrixController.showDialog(group, 1, valueListener);
    }

    /**
     * Does nothing when no options menu is open. The field itself is cleared by the menu's dismiss
     * listener, not here.
     */
    public void dismissOptionsDialog() {
        Dialog dialog = this.optionsDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Same as dismissOptionsDialog, but for the master menu. The drum and synth confirm dialogs
     * call it before they apply a change.
     */
    public void dismissMainDialog() {
        Dialog dialog = mainDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles messages for the screen through a weak reference, so a queued message does not keep
     * a released screen alive. Every message rebuilds the channel strips, and a
     * NullPointerException raised during the rebuild is caught and ignored.
     */
    public static class RefreshHandler extends MessageHandlerBase {
        public final WeakReference mController;

        public RefreshHandler(EffectSlotsScreen effectSlotsScreen) {
            mController = new WeakReference<>(effectSlotsScreen);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference gives null once the screen has been collected, and the message is then
            // dropped.
            EffectSlotsScreen controller = (EffectSlotsScreen) mController.get();
            if (controller != null) {
                try {
                    controller.initChannelStrips();
                } catch (NullPointerException e) {}
            }
        }
    }
}
