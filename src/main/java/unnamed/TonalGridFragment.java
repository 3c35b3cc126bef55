/*
 * Builds and wires the screen of a tonal step grid. setContainer initializes the layout, styles
 * frames and labels, then runs the setup methods. Those methods turn views into holder objects:
 * grid rows, the transport row, the pattern view, track strips and the header button. Each holder
 * goes to the inherited controller, which keeps the step data and view updates. The popups for bar
 * deletion, bank choice and default note settings change controller state or static DeviceSetup
 * fields, and the note settings also go to shared preferences. release takes down the controller
 * bindings and the child settings panel, and activity results and flag changes reach that child
 * panel before the superclass.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;
import com.jalvilix.android.common.view.ReleaseAwareTextButton;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Abstract screen class whose controller, activity, listener and layout helpers are inherited from
 * SynthDialogController; the methods here only look up views, style them and hand them on.
 */
public abstract class TonalGridFragment extends SynthDialogController {

    /**
     * Child settings panel, possibly null. The settings button calls showMainDialog on it, while
     * release, onActivityResult and onFlagChanged forward to it only when it is non-null. In this
     * class only release assigns it, setting it to null after releasing it.
     */
    public SettingsScreen childPanel;

    /**
     * Gets level data from the level row bound in setContainer and sends it through onDataChanged,
     * so a subclass that overrides onDataChanged also changes what this listener does.
     */
    public DialogScreenController.LevelListener selectionListener = new DialogScreenController.LevelListener() {

        @Override
        public void onLevelsReady(Channel[] levels, GridHandler handler) {
            onDataChanged(levels, handler);
        }
    };

    /**
     * The note settings popup while it is showing, else null. showNoteLengthDialog returns early
     * while it is set, so a second tap does not stack a second popup, and the dismiss listener
     * sets it back to null.
     */
    public Dialog settingsDialog3 = null;

    /**
     * Passes activity and profile straight to the superclass; no views are looked up until
     * setContainer runs.
     */
    public TonalGridFragment(GstBaseActivity activity, int profile) {

        super(activity, profile);
    }

    /**
     * Builds one track strip: the round button with its title, the value label linked to it, and
     * seven state backgrounds kept on the strip: disabled, off, on, solo, mute, on with solo and
     * on with mute.
     */
    private ChannelStrip createRoundButton(int view, String title, int labelView) {

        ChannelStrip strip = new ChannelStrip(10);

        prepareButton(findView(view));
        CustomButton button = (CustomButton) findButton(view);
        button.setPressedStateAware(false);
        strip.button = button;
        button.setText(title);

        // labelView must be a DynamicSolidTwWithToolTip or the cast fails.
        strip.toolTipView = (DynamicSolidTwWithToolTip) findView(labelView);
        // textStyle is made from this strip's own label view, while defaultTextStyle below comes
        // from the shared track label box helper; both use style index 0.
        strip.textStyle = createValueBox(strip.toolTipView, 0);

        strip.defaultTextStyle = DialogScreenController.getTrackLabelBoxDrawable(0);

        strip.disabledBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_disabled_lc.9.png"), null);
        strip.offBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_off_lc.9.png"), null);
        strip.onBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc.9.png"), null);
        strip.soloBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_solo_lc.9.png"), null);
        strip.muteBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_mute_lc.9.png"), null);
        strip.onAndSoloBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_on_and_solo_lc.9.png"), null);
        strip.onAndMuteBackground = DrawableFactory.layered(DrawableLoader.load("rbutton_on_and_mute_lc.9.png"), null);
        // The strip starts with the off background; the six others stay on the strip for later
        // state changes.
        strip.button.setBackground(strip.offBackground);
        return strip;
    }

    /**
     * Styles one bank button of the bank choice popup. Unless the button's bank is already active,
     * a click switches to bankIndex and dismisses the given dialog. Example: with
     * controller.currentBank 2, the third button (bankIndex 2) is disabled and the other three
     * stay clickable.
     */
    private void bindChoiceButton(int buttonId, int bankIndex, View popupView, Dialog dialog) {

        CustomButton button = (CustomButton) popupView.findViewById(buttonId);

        // The disabled image is the same as the pressed one, so the active bank's disabled button
        // still looks on rather than greyed.
        button.setBackground(DrawableFactory.layered(DrawableLoader.loadStateTriple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_on.9.png", false), null));
        button.setTextColors(AppTheme.fillColors[0], AppTheme.borderColors[0], AppTheme.fillColors[0]);
        // Text sits left-aligned and vertically centered, unlike the centered default of the panel
        // buttons.
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        button.setUseDefaultPaddingX(true);

        // the bank that is already active cannot be chosen again
        if (controller.currentBank == bankIndex) {

            button.setEnabled(false);
        } else {

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The bank is set before the popup closes, so the choice is applied even if
                    // dismissing triggers other handlers.
                    controller.setBank(bankIndex);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Looks up the transport row controls and gives each a background and a label. The background
     * is made of state images, some with an arrow or effect icon laid over them. The controls are
     * collected into a TransportButtons row and two VolumeControl steppers, and all three go to
     * bindPanelListeners, which adds the delete long press and passes them to the controller.
     */
    public final void setupPanelButtons() {

        Resources resources = getResources();
        TransportButtons row = new TransportButtons();
        VolumeControl volumeControl20 = new VolumeControl();
        VolumeControl volumeControl21 = new VolumeControl();
        // First stepper: minus gets the left arrow overlay and plus the right one; these same two
        // buttons also become the row's left and right buttons below.
        CustomButton b2 = volumeControl20.minusButton = (CustomButton) findButton(Ids.firstStepperMinus);

        b2.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.loadOverlay("rbutton_ppansmall_tleft.png", false)));
        CustomButton b3 = volumeControl20.plusButton = (CustomButton) findButton(Ids.firstStepperPlus);

        b3.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.loadOverlay("rbutton_ppansmall_tright.png", false)));

        volumeControl20.valueText = (DynamicTextView) findView(Ids.firstStepperText);
        // The left/right stepper is the row's bar paging and its text the bar shown
        // (ParameterPanel.bindRowButtons reads them under these names).
        row.leftButton = b2;
        row.rightButton = b3;
        row.counterText = volumeControl20.valueText;
        // The first stepper frame uses style index 1; the second and third use 0.
        DialogScreenController.applyScreenButtonStyle(findView(Ids.firstStepperFrame), volumeControl20.valueText, 1);

        CustomButton b4 = row.firstButton = (CustomButton) findButton(Ids.firstActionButton);
        // A three-state background, so setEnabled(false) shows the disabled image. The first
        // action button uses the lc images, the second and third the plain ones.
        b4.setBackground(DrawableFactory.layered(DrawableLoader.loadStateTriple("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", false), null));
        b4.setText(resources.getString(Strings.firstActionLabel));

        CustomButton b5 = row.secondButton = (CustomButton) findButton(Ids.secondActionButton);
        b5.setBackground(DrawableFactory.layered(DrawableLoader.loadStateTriple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        b5.setText(resources.getString(Strings.secondActionLabel));

        CustomButton b6 = row.thirdButton = (CustomButton) findButton(Ids.thirdActionButton);
        b6.setBackground(DrawableFactory.layered(DrawableLoader.loadStateTriple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        b6.setText(resources.getString(Strings.thirdActionLabel));

        // The second stepper uses down and up arrows and is kept only in volumeControl21, not in
        // the row.
        CustomButton b7 = volumeControl21.minusButton = (CustomButton) findButton(Ids.secondStepperMinus);
        b7.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.loadOverlay("rbutton_ppansmall_tdown.png", false)));

        CustomButton b8 = volumeControl21.plusButton = (CustomButton) findButton(Ids.secondStepperPlus);
        b8.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.loadOverlay("rbutton_ppansmall_tup.png", false)));

        volumeControl21.valueText = (DynamicTextView) findView(Ids.secondStepperText);
        DialogScreenController.applyScreenButtonStyle(findView(Ids.secondStepperFrame), volumeControl21.valueText, 0);

        // The third stepper's minus and plus become the row's fourth and fifth buttons, and its
        // text becomes the row's valueLabel; it has no VolumeControl of its own.
        CustomButton b9 = row.fourthButton = (CustomButton) findButton(Ids.thirdStepperMinus);
        b9.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.loadOverlay("rbutton_ppansmall_tdown.png", false)));

        CustomButton b10 = row.fifthButton = (CustomButton) findButton(Ids.thirdStepperPlus);
        b10.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.loadOverlay("rbutton_ppansmall_tup.png", false)));

        row.valueLabel = (DynamicTextView) findView(Ids.thirdStepperText);
        DialogScreenController.applyScreenButtonStyle(findView(Ids.thirdStepperFrame), row.valueLabel, 0);

        // The effect button reports through the shared buttonListener under this screen's tag; its
        // look comes from the eight effect backgrounds built below.
        CustomPaddingButton pb2 = row.specialButton = (CustomPaddingButton) findButton(Ids.effectButton);
        pb2.setPressedStateAware(false);
        DialogScreenController.setupSmallButton(pb2, resources.getString(Strings.effectButtonLabel));

        pb2.attachListener(buttonListener, getListenerTag());

        // Icon overlays for no effect and for effects 1 to 3, indexed 0 to 3; the no-effect icon
        // is built with 3 as last argument, the others with 0.
        Drawable[] drawables8 = {

            DrawableFactory.iconOverlay(2, "rbutton_cmnland_tefxnone.png", 3),
            DrawableFactory.iconOverlay(2, "rbutton_cmnland_tefx1.png", 0),
            DrawableFactory.iconOverlay(2, "rbutton_cmnland_tefx2.png", 0),
            DrawableFactory.iconOverlay(2, "rbutton_cmnland_tefx3.png", 0)
        };

        // Each effect has a normal and a selected (lcsel) background. No effect sits on the off
        // base image, effects 1 to 3 on the on base image.
        row.effectOffBg = DrawableFactory.layered(DrawableLoader.load("rbutton_off_lc.9.png"), drawables8[0]);
        row.effectOffSelBg = DrawableFactory.layered(DrawableLoader.load("rbutton_off_lc_lcsel.9.png"), drawables8[0]);

        row.effect1Bg = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc.9.png"), drawables8[1]);
        row.effect1SelBg = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc_lcsel.9.png"), drawables8[1]);

        row.effect2Bg = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc.9.png"), drawables8[2]);
        row.effect2SelBg = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc_lcsel.9.png"), drawables8[2]);

        row.effect3Bg = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc.9.png"), drawables8[3]);
        row.effect3SelBg = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc_lcsel.9.png"), drawables8[3]);

        row.firstMarkerView = findView(Ids.firstMarker);
        row.secondMarkerView = findView(Ids.secondMarker);

        CustomToggleButton tb4 = row.toggleButton = (CustomToggleButton) findButton(Ids.optionToggle);
        // The toggle passes true as the last state pair argument, while every plain button here
        // passes false.
        tb4.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        tb4.setMaxLines(2);
        tb4.setText(resources.getString(Strings.optionToggleLabel));

        // The three state labels are stored on the row; the button's text is not set here.
        row.stateButton = (CustomButton) findButton(Ids.stateButton);
        row.firstLabel = resources.getString(Strings.stateLabel1);
        row.secondLabel = resources.getString(Strings.stateLabel2);
        row.thirdLabel = resources.getString(Strings.stateLabel3);

        row.stateButton.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        row.stateButton.setMaxLines(2);

        CustomButton b14 = row.panDownButton = (CustomButton) findButton(Ids.scrollDownButton);
        b14.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.loadOverlay("rbutton_cmnland_tdown.png", false)));

        CustomButton b15 = row.panUpButton = (CustomButton) findButton(Ids.scrollUpButton);
        b15.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.loadOverlay("rbutton_cmnland_tup.png", false)));

        CustomButton b16 = row.modeButton = (CustomButton) findButton(Ids.modeButton);
        // The mode and last buttons take the state drawable directly, without the layered wrapper
        // used by the other buttons.
        b16.setBackground(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false));
        b16.setMaxLines(2);
        b16.setText(resources.getString(Strings.modeLabel));

        CustomButton b17 = row.lastButton = (CustomButton) findButton(Ids.lastActionButton);
        b17.setBackground(DrawableLoader.loadStateTriple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false));
        b17.setMaxLines(2);
        b17.setText(resources.getString(Strings.lastActionLabel));
        // The last action button starts disabled, so its three-state background shows the disabled
        // image.
        b17.setEnabled(false);

        // The settings and tabs buttons are shown only on tier 1 devices; setContainer gives them
        // their look and click handlers under the same check.
        if (AudioDeviceState.isTier1()) {

            findView(Ids.settingsButton).setVisibility(View.VISIBLE);
            findView(Ids.tabsButton).setVisibility(View.VISIBLE);
        }

        bindPanelListeners(row, volumeControl20, volumeControl21);
    }

    /**
     * Builds 17 grid rows of 16 steps each and hands them to the controller. Rows 1, 3, 6, 8, 10,
     * 13 and 15 use the half-note row background, no label, and accent colors 1 and 2 for note and
     * rest. All other rows use the full-note background, a label, and accent colors 4 and 5.
     * Labels repeat every twelve rows, so rows 12, 14 and 16 show the labels of rows 0, 2 and 4.
     */
    public final void setupNoteGrid() {

        ButtonHolder[] buttonHolders = new ButtonHolder[17];
        Resources resources = getResources();
        // These four arrays are built once and passed to all 17 rows, so each column's pressed and
        // checked drawables are the same objects in every row. The color arrays, by contrast, are
        // made anew for each row argument.
        Drawable[] drawables3 = createStateDrawables("grid_note.9.png");
        Drawable[] drawables4 = createStateDrawables("grid_note2.9.png");
        Drawable[] drawables5 = createStateDrawables("grid_note_sel.9.png");
        Drawable[] drawables6 = createStateDrawables("grid_note_sel2.9.png");

        // One cached active-row image is set as the background of every row indicator.
        Drawable drawable53 = DrawableLoader.loadCached("grid_activerow.9.png", true);

        Typeface typeface3 = AppTheme.fontBold;
        int i20 = AppTheme.fontSize;

        int color14 = AppTheme.accentColors[1];
        int color15 = AppTheme.accentColors[2];

        int color16 = AppTheme.accentColors[4];
        int color17 = AppTheme.accentColors[5];
        int color18 = AppTheme.accentColors[3];

        // Arguments map to createGridRow in this order: row background, pressed note, pressed
        // rest, normal note, normal rest, checked note, checked rest, disabled. The disabled fill
        // always uses accent color 3.
        buttonHolders[0] = createGridRow(Ids.gridRow0, findView(Ids.gridRowIndicator0), resources.getString(Strings.rowLabel0), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[1] = createGridRow(Ids.gridRow1, findView(Ids.gridRowIndicator1), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[2] = createGridRow(Ids.gridRow2, findView(Ids.gridRowIndicator2), resources.getString(Strings.rowLabel2), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[3] = createGridRow(Ids.gridRow3, findView(Ids.gridRowIndicator3), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[4] = createGridRow(Ids.gridRow4, findView(Ids.gridRowIndicator4), resources.getString(Strings.rowLabel4), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[5] = createGridRow(Ids.gridRow5, findView(Ids.gridRowIndicator5), resources.getString(Strings.rowLabel5), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[6] = createGridRow(Ids.gridRow6, findView(Ids.gridRowIndicator6), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[7] = createGridRow(Ids.gridRow7, findView(Ids.gridRowIndicator7), resources.getString(Strings.rowLabel7), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[8] = createGridRow(Ids.gridRow8, findView(Ids.gridRowIndicator8), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[9] = createGridRow(Ids.gridRow9, findView(Ids.gridRowIndicator9), resources.getString(Strings.rowLabel9), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[10] = createGridRow(Ids.gridRow10, findView(Ids.gridRowIndicator10), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[11] = createGridRow(Ids.gridRow11, findView(Ids.gridRowIndicator11), resources.getString(Strings.rowLabel11), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[12] = createGridRow(Ids.gridRow12, findView(Ids.gridRowIndicator12), resources.getString(Strings.rowLabel0), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[13] = createGridRow(Ids.gridRow13, findView(Ids.gridRowIndicator13), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[14] = createGridRow(Ids.gridRow14, findView(Ids.gridRowIndicator14), resources.getString(Strings.rowLabel2), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[15] = createGridRow(Ids.gridRow15, findView(Ids.gridRowIndicator15), null, DrawableLoader.loadCached("grid_halfnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color14), createColorRowDrawables(color15), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);
        buttonHolders[16] = createGridRow(Ids.gridRow16, findView(Ids.gridRowIndicator16), resources.getString(Strings.rowLabel4), DrawableLoader.loadCached("grid_fullnote_off.9.png", true), drawables3, drawables4, createColorRowDrawables(color16), createColorRowDrawables(color17), drawables5, drawables6, createColorRowDrawables(color18), drawable53, typeface3, i20);

        // The controller gets all 17 holders in row order; index 0 is the top entry of the array.
        controller.bindStepRows(buttonHolders);
    }

    /**
     * The pattern view is created around the pattern frame together with the controller, and the
     * controller gets it back through bindPanel.
     */
    public final void setupPatternView() {

        controller.bindPanel(createPatternView(findView(Ids.patternFrame), controller));
    }

    /**
     * Builds the 12 track strips. Only the first AppLimits.synthTrackCount strips are enabled. For
     * example, a limit of 8 disables strips 8..11 and labels them "-". With no Resources
     * available, it returns before any strip is bound to the controller.
     */
    public void setupTrackButtons() {

        Resources resources = getResources();

        if (resources == null) {

            return;
        }

        ChannelStrip[] strips = {

            createRoundButton(Ids.trackButton1, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName1)), Ids.trackLabel1),
            createRoundButton(Ids.trackButton2, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName2)), Ids.trackLabel2),
            createRoundButton(Ids.trackButton3, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName3)), Ids.trackLabel3),
            createRoundButton(Ids.trackButton4, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName4)), Ids.trackLabel4),
            createRoundButton(Ids.trackButton5, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName5)), Ids.trackLabel5),
            createRoundButton(Ids.trackButton6, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName6)), Ids.trackLabel6),
            createRoundButton(Ids.trackButton7, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName7)), Ids.trackLabel7),
            createRoundButton(Ids.trackButton8, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName8)), Ids.trackLabel8),
            createRoundButton(Ids.trackButton9, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName9)), Ids.trackLabel9),
            createRoundButton(Ids.trackButton10, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName10)), Ids.trackLabel10),
            createRoundButton(Ids.trackButton11, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName11)), Ids.trackLabel11),
            createRoundButton(Ids.trackButton12, resources.getString(Strings.trackButtonFormat, resources.getString(Strings.trackName12)), Ids.trackLabel12)
        };

        // The bound of 12 matches the strips array. A synthTrackCount of 12 or more enables every
        // strip, and 0 or less disables every strip and labels each "-".
        for (int i = 0; i < 12; i++) {

            boolean enable = i < AppLimits.synthTrackCount;

            strips[i].setEnabled(i < AppLimits.synthTrackCount);

            if (!enable) {

                strips[i].setLabel("-");
            }
        }

        // stripStart and stripEnd are inherited values passed unchanged to the controller with the
        // strips.
        controller.bindStrips(strips, stripStart, stripEnd);
    }

    /**
     * Sets up the header button and a HeaderButtons holder with its solo, mute, on and selected
     * backgrounds and four labels, then hands the holder to bindTonalListeners.
     */
    public void setupTonalButtons() {

        Resources resources = getResources();
        HeaderButtons row = new HeaderButtons();
        CustomButton b12 = row.headerButton = (CustomButton) findButton(Ids.headerButton);

        b12.setPressedStateAware(false);
        // The header button gets both the shared buttonListener under this screen's tag and, in
        // bindTonalListeners, its own click listener.
        b12.attachListener(buttonListener, getListenerTag());

        row.soloDrawable = DrawableFactory.layered(DrawableLoader.load("rbutton_solo_lc.9.png"), null);
        row.muteDrawable = DrawableFactory.layered(DrawableLoader.load("rbutton_mute_lc.9.png"), null);
        row.onDrawable = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc.9.png"), null);
        row.selDrawable = DrawableFactory.layered(DrawableLoader.load("rbutton_on_lc_lcsel.9.png"), null);

        row.firstLabel = resources.getString(Strings.headerLabel1);
        row.secondLabel = resources.getString(Strings.headerLabel2);
        // The labels are assigned in the order 1, 2, 4, 3, but each still goes to the field of the
        // same number.
        row.fourthLabel = resources.getString(Strings.headerLabel4);
        row.thirdLabel = resources.getString(Strings.headerLabel3);

        bindTonalListeners(row);
    }

    /**
     * Adds the delete long press to the first action button, then passes the row and both steppers
     * to the controller for the rest of their wiring.
     */
    public void bindPanelListeners(TransportButtons buttons, VolumeControl volume1, VolumeControl volume2) {

        buttons.firstButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                showDeleteDialog(controller.selectedItem());
                // Returning true marks the long press as consumed, so Android does not also
                // deliver a click to the button.
                return true;
            }
        });

        controller.bindRowButtons(buttons, volume1, volume2);
    }

    /**
     * Asks before deleting the notes of the shown bar of synth part part; OK empties every step
     * of that bar.
     */
    public void showDeleteDialog(final int part) {

        // The pattern is fetched once when the popup is built, and OK clears that same object.
        // part must index song.midiTracks; out of range returns without a popup. With 4 tracks,
        // part -1 or 4 does nothing.
        final Mixer song = controller.getCurrentPattern();

        if (part < 0 || part >= song.midiTracks.length) {

            return;
        }

        Resources resources = getResources();

        new DialogBuilder(activity)
            .setTitle(resources.getString(StringIds.delete) + "?")
            .setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    NoteSlot[][] cells = song.midiTracks[part].cells;
                    // The bar is read when OK is tapped, not when the popup opened, and a negative
                    // currentPage counts as bar 0.
                    int bar = Math.max(0, controller.currentPage);

                    // A null cells array, a bar past its end or a null bar skip the clearing, yet
                    // the pattern is still marked dirty and the step view refreshed.
                    if (cells != null && bar < cells.length && cells[bar] != null) {

                        for (NoteSlot slot : cells[bar]) {

                            // A slot is emptied by removing its last entry until size is 0, and a
                            // null slot is skipped. A slot of size 3 takes three removeAt calls,
                            // at indices 2, 1 and 0.
                            while (slot != null && slot.size > 0) {

                                slot.removeAt(slot.size - 1);
                            }
                        }
                    }

                    controller.markDirty();
                    controller.updateStepView(true, 0);
                }
            })
            .setNegativeButton(resources.getString(StringIds.cancel), BaseScreen.dismissListener)
            .show();
    }

    /**
     * The cycleEnabled flag is read on each click. When set, a header click moves straight to the
     * bank from controller.nextDivision(); otherwise it opens the four-bank choice popup.
     */
    public void bindTonalListeners(HeaderButtons buttons) {

        buttons.headerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (DeviceSetup.cycleEnabled) {

                    controller.setBank(controller.nextDivision());
                } else {

                    showSettingsMenu();
                }
            }
        });

        // The holder with the header backgrounds and labels reaches the controller through
        // bindMuteButton.
        controller.bindMuteButton(buttons);
    }

    /**
     * Shows the note settings popup: touch-move or drag-and-drop mode, default note length 1 to
     * 32, default velocity 1 to 127, and play on touch. Each control first writes the static
     * DeviceSetup field, then stores the same value in shared preferences with apply, which saves
     * in the background. Only one instance can be open at a time.
     */
    public void showNoteLengthDialog() {

        if (settingsDialog3 != null) {

            return;
        }

        View popupView = LayoutInflater.from(activity).inflate(Layouts.noteSettingsDialog, null);

        DialogScreenController.applyFrameBackground(popupView.findViewById(Ids.dialogFrameTop));
        DialogScreenController.applyFrameBackground(popupView.findViewById(Ids.dialogFrameBottom));

        // Preferences come from the activity context, and the listeners below all write through
        // this one object.
        PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity);

        boolean singleNoteTouchMove = DeviceSetup.tonalGridSingleNoteTouchMoveDrp;

        final RadioButton radioTouch = popupView.findViewById(Ids.touchMoveRadio);
        final RadioButton radioDragDrop = popupView.findViewById(Ids.dragDropRadio);
        // Exactly one radio is checked, based on the current DeviceSetup value.
        radioTouch.setChecked(singleNoteTouchMove);
        radioDragDrop.setChecked(!singleNoteTouchMove);

        radioTouch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a click writes the mode; setChecked above fires no click listener, so
                // opening the popup writes nothing.
                DeviceSetup.tonalGridSingleNoteTouchMoveDrp = true;

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putBoolean("tonalGridSingleNoteTouchMoveDrp", DeviceSetup.tonalGridSingleNoteTouchMoveDrp);
                editor.apply();
            }
        });

        radioDragDrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DeviceSetup.tonalGridSingleNoteTouchMoveDrp = false;

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putBoolean("tonalGridSingleNoteTouchMoveDrp", DeviceSetup.tonalGridSingleNoteTouchMoveDrp);
                editor.apply();
            }
        });

        View nl = popupView.findViewById(Ids.noteLengthSection);

        nl.setVisibility(View.VISIBLE);

        short noteLength = DeviceSetup.pseqDefaultNoteLen;
        final TextView textDefaultLength = popupView.findViewById(Ids.noteLengthText);

        textDefaultLength.setText(String.valueOf(noteLength));

        // progress 0..31 maps to note lengths 1..32
        final SeekBar sbDefaultLength = popupView.findViewById(Ids.noteLengthSeekBar);
        sbDefaultLength.setMax(31);
        // Example: a stored length of 16 sets progress 15.
        sbDefaultLength.setProgress(noteLength - 1);

        sbDefaultLength.setOnSeekBarChangeListener(new SeekBarAdapter() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress from the step buttons below also calls this method, with fromUser
                // false. The guard stops those calls from writing the value a second time.
                if (fromUser) {

                    // Progress 0 gives length 1 and progress 31 gives 32.
                    short newLength = (short) (progress + 1);
                    DeviceSetup.pseqDefaultNoteLen = newLength;
                    textDefaultLength.setText(String.valueOf(newLength));

                    PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                    editor.putInt("pseqDefaultNoteLen", newLength);
                    editor.apply();
                }
            }
        });

        popupView.findViewById(Ids.noteLengthDown).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Steps down by one from the live field, so it follows changes made with the seek
                // bar. It clamps at 1 and moves the bar to match, so at length 1 a tap writes 1
                // again.
                int newLength = DeviceSetup.pseqDefaultNoteLen - 1;

                if (newLength < 1) newLength = 1;

                DeviceSetup.pseqDefaultNoteLen = (short) newLength;
                textDefaultLength.setText(String.valueOf(newLength));
                sbDefaultLength.setProgress(newLength - 1);

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putInt("pseqDefaultNoteLen", newLength);
                editor.apply();
            }
        });

        popupView.findViewById(Ids.noteLengthUp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int newLength = DeviceSetup.pseqDefaultNoteLen + 1;

                // From 32 the sum 33 is clamped back to 32, which keeps the seek bar's progress at
                // its max of 31.
                if (newLength > 32) newLength = 32;

                DeviceSetup.pseqDefaultNoteLen = (short) newLength;
                textDefaultLength.setText(String.valueOf(newLength));
                sbDefaultLength.setProgress(newLength - 1);

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putInt("pseqDefaultNoteLen", newLength);
                editor.apply();
            }
        });

        // Velocity follows the same scheme, with progress 0 to 126 standing for 1 to 127. 127 is
        // the largest value a Java byte holds, so the byte casts below keep every value in range.
        byte noteVelocity = DeviceSetup.pseqDefaultVelocity;
        final TextView textDefaultVelocity = popupView.findViewById(Ids.velocityText);
        textDefaultVelocity.setText(String.valueOf(noteVelocity));

        final SeekBar sbDefaultVelocity = popupView.findViewById(Ids.velocitySeekBar);

        sbDefaultVelocity.setMax(126);
        sbDefaultVelocity.setProgress(noteVelocity - 1);

        sbDefaultVelocity.setOnSeekBarChangeListener(new SeekBarAdapter() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    // Progress 126 gives velocity 127 and progress 0 gives 1.
                    byte newVelocity = (byte) (progress + 1);
                    DeviceSetup.pseqDefaultVelocity = newVelocity;
                    textDefaultVelocity.setText(String.valueOf(newVelocity));

                    PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                    editor.putInt("pseqDefaultVelocity", newVelocity);
                    editor.apply();
                }
            }
        });

        popupView.findViewById(Ids.velocityDown).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clamps at 1, like the length step-down button, and moves the seek bar to match.
                int newVelocity = DeviceSetup.pseqDefaultVelocity - 1;
                if (newVelocity < 1) newVelocity = 1;

                DeviceSetup.pseqDefaultVelocity = (byte) newVelocity;
                textDefaultVelocity.setText(String.valueOf(newVelocity));
                sbDefaultVelocity.setProgress(newVelocity - 1);

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putInt("pseqDefaultVelocity", newVelocity);
                editor.apply();
            }
        });

        popupView.findViewById(Ids.velocityUp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int newVelocity = DeviceSetup.pseqDefaultVelocity + 1;
                // The clamp comes before the byte cast; an unclamped 128 would cast to -128.
                if (newVelocity > 127) newVelocity = 127;

                DeviceSetup.pseqDefaultVelocity = (byte) newVelocity;
                textDefaultVelocity.setText(String.valueOf(newVelocity));
                sbDefaultVelocity.setProgress(newVelocity - 1);

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putInt("pseqDefaultVelocity", newVelocity);
                editor.apply();
            }
        });

        final CheckBox ca = popupView.findViewById(Ids.playOnTouchCheckBox);
        // setChecked runs before the listener is attached, so showing the stored value writes
        // nothing.
        ca.setChecked(DeviceSetup.pseqPlayOnTouchGrid);
        ca.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DeviceSetup.pseqPlayOnTouchGrid = isChecked;

                PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
                editor.putBoolean("pseqPlayOnTouchGrid", isChecked);
                editor.apply();
            }
        });

        Dialog dialog = new DialogBuilder(activity).setView(popupView).create();
        // The field is set before show and cleared by the dismiss listener, which Android calls
        // however the popup closes: back press, outside tap or dismiss().
        settingsDialog3 = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                settingsDialog3 = null;
            }
        });

        dialog.show();
    }

    /**
     * Opens the bank choice popup with four buttons, one per bank 0 to 3. If inflateInfoView
     * returns null nothing is shown; otherwise the inherited infoDialog is the dialog each button
     * dismisses after a choice.
     */
    public void showSettingsMenu() {

        View popupView = inflateInfoView(Layouts.bankChoiceDialog);

        if (popupView == null) {

            return;
        }

        Dialog dialog = infoDialog;

        bindChoiceButton(Ids.bankButton1, 0, popupView, dialog);
        bindChoiceButton(Ids.bankButton2, 1, popupView, dialog);
        bindChoiceButton(Ids.bankButton3, 2, popupView, dialog);
        bindChoiceButton(Ids.bankButton4, 3, popupView, dialog);

        dialog.show();
    }

    @Override
    public void release() {

        // The superclass is released first, then the controller bindings and the child panel.
        super.release();

        if (controller != null) {

            // The sequencer is detached only when AppTheme.ready is false; the grid release,
            // reference clearing and update unregistration run in both cases.
            if (!AppTheme.ready) {

                controller.detachSequencer();
            }

            controller.releaseGrid();
            controller.clearReferences();
            controller.unregisterUpdates();
        }

        if (childPanel != null) {

            childPanel.release();
            // Setting the field to null makes a second release skip the child panel.
            childPanel = null;
        }
    }

    /**
     * Builds the whole screen for the given container. After the superclass stores it, initLayout
     * runs before any findView, then frames and label boxes are styled and the five setup methods
     * run. The remaining buttons depend on two flags. With AppTheme.ready, the mixer and
     * effect-edit buttons are shown disabled; without it they open other screens. Tier 1 devices
     * also get settings, tabs and exit buttons.
     */
    @Override
    public void setContainer(ViewGroup container) {

        super.setContainer(container);

        Resources resources = getResources();
        initLayout();

        View framehost = findView(Ids.frameHost);

        // The frame host gets base margins on two sides and small margins on the other two, from
        // the shared margin constants.
        DialogScreenController.applyFrame(framehost, null,
                DialogScreenController.baseMargin,
                DialogScreenController.smallMargin,
                DialogScreenController.baseMargin,
                DialogScreenController.smallMargin);

        View row = findView(Ids.levelRow);
        BaseScreen.setMarginsScaled(row, 0.0f, DialogScreenController.edgeInsetLarge, 0.0f, 0.0f);

        View rightStack = findView(Ids.rightStack);
        BaseScreen.setMarginsScaled(rightStack, 0.0f, 0.0f, 0.0f, DialogScreenController.hairline);

        DialogScreenController.applyLeftLabelBox(findView(Ids.leftLabel1));
        DialogScreenController.applyLeftLabelBox(findView(Ids.leftLabel2));

        DialogScreenController.applyBottomLabelBox(findView(Ids.bottomLabel1));
        DialogScreenController.applyBottomLabelBox(findView(Ids.bottomLabel2));
        DialogScreenController.applyBottomLabelBox(findView(Ids.bottomLabel3));
        DialogScreenController.applyBottomLabelBox(findView(Ids.bottomLabel4));
        DialogScreenController.applyBottomLabelBox(findView(Ids.bottomLabel5));
        DialogScreenController.applyBottomLabelBox(findView(Ids.bottomLabel6));

        // The setup order puts the note grid first and the header button last; each setup hands
        // its holders to the controller as it finishes.
        setupNoteGrid();
        setupPanelButtons();
        setupPatternView();
        setupTrackButtons();
        setupTonalButtons();

        // The note settings button opens showNoteLengthDialog, which itself refuses to open a
        // second popup.
        CustomButton btn = (CustomButton) findView(Ids.noteSettingsButton);

        btn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showNoteLengthDialog();
            }
        });

        btn.setMaxLines(2);
        btn.setText(resources.getString(Strings.noteSettingsLabel));

        // The tier check is read once here and reused by every branch below.
        boolean is1 = AudioDeviceState.isTier1();

        if (is1) {

            btn = (CustomButton) findView(Ids.settingsButton);
            btn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
            // The settings and tabs buttons share the same background, text box factor and color
            // index 2.
            btn.setCustomTextBoxFactor(0.30650663f);
            btn.setTextColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
            btn.setText(resources.getString(Strings.settingsLabel));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    childPanel.showMainDialog();
                }
            });

            btn = (CustomButton) findView(Ids.tabsButton);
            btn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
            btn.setCustomTextBoxFactor(0.30650663f);
            btn.setTextColors(AppTheme.fillColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
            btn.setText(resources.getString(Strings.tabsLabel));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // sampleEditor is copied into a local and checked for null at click time, so a
                    // click with no editor does nothing.
                    SampleEditorBase activity2 = sampleEditor;

                    if (activity2 != null) {

                        activity2.showMainTabs(resources.getString(Strings.tabsTitle));
                    }
                }
            });
        }

        CustomPaddingButton padBtn;

        // With AppTheme.ready, the level row is bound first, then the mixer and effect-edit
        // buttons get disabled backgrounds with an icon overlay and take no clicks.
        if (AppTheme.ready) {

            bindLevelView(findView(Ids.levelRow), true, selectionListener);

            padBtn = (CustomPaddingButton) findView(Ids.mixerButton);
            padBtn.setBackground(DrawableFactory.layered(DrawableLoader.load("rbutton_disabled.9.png"), DrawableFactory.iconOverlay(2, "rbutton_cmnland_tmixer.png", 4)));
            DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.mixerLabel));
            padBtn.setEnabled(false);

            padBtn = (CustomPaddingButton) findView(Ids.effectEditButton);
            padBtn.setBackground(DrawableFactory.layered(DrawableLoader.load("rbutton_disabled_lc.9.png"), DrawableFactory.iconOverlay(2, "rbutton_cmnland_tefxedit.png", 4)));
            DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.effectEditLabel));
            padBtn.setEnabled(false);

            if (is1) {

                // Tier 1 binds the menu bar here and sets up the menu, select-view and exit
                // buttons; other devices only refresh the menu bar.
                bindMenuBar(findView(Ids.menuBar), menuHandler);

                padBtn = (CustomPaddingButton) findView(Ids.menuButton);

                // useLcButtons picks between the lc and plain background pair for the menu button.
                padBtn.setBackground(DrawableFactory.layered(useLcButtons() ? DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false) : DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.iconOverlayPlain(2, "rbutton_cmnland_tmenu.png", false)));
                DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.menuLabel));
                padBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        SampleEditorBase activity2 = sampleEditor;

                        if (activity2 != null) {

                            activity2.clearName();
                        }
                    }
                });

                padBtn = (CustomPaddingButton) findView(Ids.selectViewButton);
                padBtn.setBackground(DrawableFactory.layered(DrawableLoader.load("rbutton_disabled.9.png"), DrawableFactory.iconOverlay(2, "rbutton_cmnland_tselectview.png", 4)));
                DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.selectViewLabel));
                padBtn.setEnabled(false);

                padBtn = (CustomPaddingButton) findView(Ids.exitButton);
                padBtn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.iconOverlayPlain(2, "rbutton_cmnland_texit.png", false)));
                DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.exitLabel));
                padBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        activity.navigateBack();
                    }
                });
            } else {

                // In this branch the menu bar is refreshed without being bound here.
                refreshMenuBar();
            }
        } else {

            // Without AppTheme.ready, the mixer and effect-edit buttons are enabled and switch
            // screens through updateStepIndicator.
            padBtn = (CustomPaddingButton) findView(Ids.mixerButton);
            padBtn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false),
                    DrawableFactory.iconOverlayPlain(2, "rbutton_cmnland_tmixer.png", false)));
            DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.mixerLabel));
            padBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activity.updateStepIndicator(ScreenFactory.mixer);
                }
            });

            padBtn = (CustomPaddingButton) findView(Ids.effectEditButton);
            padBtn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                    DrawableFactory.iconOverlayPlain(2, "rbutton_cmnland_tefxedit.png", false)));
            DialogScreenController.setupSmallButton(padBtn, resources.getString(Strings.effectEditLabel));
            padBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activity.updateStepIndicator(ScreenFactory.effectEdit);
                }
            });

            // A long press on effect-edit opens a different screen than a tap, and returning true
            // keeps a tap from following.
            padBtn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    activity.updateStepIndicator(ScreenFactory.effectEditAlt);
                    return true;
                }
            });

            // Here the level row and menu bar are bound after the buttons, the reverse of the
            // ready branch, and the menu bar is both bound and refreshed.
            bindLevelView(findView(Ids.levelRow), true, selectionListener);

            bindMenuBar(findView(Ids.menuBar), menuHandler);

            refreshMenuBar();

            // Only tier 1 goes on to the exit button; on other devices setContainer ends here.
            if (!is1) {

                return;
            }

            padBtn = (CustomPaddingButton) findView(Ids.exitButton);
            padBtn.setBackground(DrawableFactory.layered(DrawableLoader.loadStatePair("rbutton_on.9.png", "rbutton_off.9.png", false),
                    DrawableFactory.iconOverlayPlain(2, "rbutton_cmnland_texit.png", false)));
            // The exit text is set with setText here, whereas the ready branch uses
            // setupSmallButton.
            padBtn.setText(resources.getString(Strings.exitLabel));
            // Back to the page before, as in the other branch
            padBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activity.navigateBack();
                }
            });
        }
    }

    /**
     * The result goes to the child panel first, then to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (childPanel != null) {

            childPanel.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDataChanged(Channel[] levels, GridHandler handler) {

        // The level listener and any direct caller both end here, in controller.bindMappings with
        // the same arguments.
        controller.bindMappings(levels, handler);
    }

    @Override
    public void onFlagChanged(int flags, boolean extraFlag) {

        // Flag changes reach the child panel before the superclass, in the same order as activity
        // results.
        if (childPanel != null) {

            childPanel.onFlagChanged(flags, extraFlag);
        }

        super.onFlagChanged(flags, extraFlag);
    }

    /**
     * Returns 16 drawables, one per step column, each from its own createColorLayer call.
     * setupNoteGrid calls this once per color argument, so every row gets its own color drawables.
     */
    public Drawable[] createColorRowDrawables(int color) {

        Resources resources = getResources();
        Drawable[] arrayOfDrawable = new Drawable[16];

        for (int i = 0; i < 16; i++) {

            arrayOfDrawable[i] = createColorLayer(color, resources);
        }

        return arrayOfDrawable;
    }

    /**
     * Same as createColorRowDrawables but with the named cached image as base layer; setupNoteGrid
     * shares its results across all grid rows.
     */
    public Drawable[] createStateDrawables(String name) {

        Resources resources = getResources();
        Drawable[] arrayOfDrawable = new Drawable[16];

        for (int i = 0; i < 16; i++) {

            arrayOfDrawable[i] = createBackgroundLayer(name, resources);
        }

        return arrayOfDrawable;
    }

    /**
     * Wraps one row layout in a ButtonHolder. Child 0 becomes the label button, and children 1 to
     * 16 become step buttons, each paired with a ThemedToggleButton that holds its state
     * drawables. The layout needs at least 17 children of these types, or getChildAt and the casts
     * fail. Each drawable array needs 16 entries.
     */
    public final ButtonHolder createGridRow(int layoutId, View indicator, String label, Drawable rowBackground,
                                       Drawable[] pressedNote, Drawable[] pressedRest, Drawable[] normalNote,
                                       Drawable[] normalRest, Drawable[] checkedNote, Drawable[] checkedRest,
                                       Drawable[] disabled, Drawable activeRowBackground, Typeface labelFont, int labelFontSize) {

        ButtonHolder buttonHolder = new ButtonHolder();

        LinearLayout linearLayout = (LinearLayout) findView(layoutId);

        // A null indicator leaves buttonHolder.view unset; setupNoteGrid passes a looked-up view
        // for every row.
        if (indicator != null) {

            buttonHolder.view = indicator;
            indicator.setBackground(activeRowBackground);
        }

        // child 0 is the row label, children 1..16 are the step buttons
        ReleaseAwarePaddingButton releaseAwarePaddingButton = (ReleaseAwarePaddingButton) linearLayout.getChildAt(0);

        releaseAwarePaddingButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        releaseAwarePaddingButton.setCustomTextBoxFactor(0.793f);
        releaseAwarePaddingButton.setRightPaddingFactor(0.15f);
        releaseAwarePaddingButton.setTextColors(AppTheme.secondaryColor, AppTheme.primaryColor, AppTheme.tertiaryColor);

        releaseAwarePaddingButton.setBackground(rowBackground);

        buttonHolder.button = releaseAwarePaddingButton;
        buttonHolder.baseLabel = label;

        // The label button is registered as a touch view, as is each step button below.
        registerTouchView(buttonHolder.button);

        ThemedToggleButton[] buttons = new ThemedToggleButton[16];

        // i runs over children 1 to 16 while the arrays are read at i - 1, so step 0 is child 1
        // and step 15 is child 16.
        for (int i = 1; i < 17; i++) {

            ReleaseAwareTextButton releaseAwareTextButton = (ReleaseAwareTextButton) linearLayout.getChildAt(i);

            // Each step starts with its normal note image before the toggle object is set up.
            releaseAwareTextButton.setBackground(normalNote[i - 1]);
            // -1 is the int value of opaque white in Android's ARGB colors.
            releaseAwareTextButton.setTextColor(-1);
            releaseAwareTextButton.setTypeface(labelFont, labelFontSize);

            registerTouchView(releaseAwareTextButton);

            ThemedToggleButton themedToggleButton = new ThemedToggleButton();

            // Each toggle has a note (on) and a rest (off) drawable for the pressed, normal and
            // checked looks.
            themedToggleButton.offPressed = pressedRest[i - 1];
            themedToggleButton.onPressed = pressedNote[i - 1];
            themedToggleButton.onNormal = normalNote[i - 1];
            themedToggleButton.offNormal = normalRest[i - 1];
            themedToggleButton.onChecked = checkedNote[i - 1];
            themedToggleButton.offChecked = checkedRest[i - 1];
            themedToggleButton.refresh();
            themedToggleButton.disabledDrawable = disabled[i - 1];
            themedToggleButton.button = releaseAwareTextButton;
            // The step takes notes: it shows its note and rest images, not the disabled fill.
            themedToggleButton.setEnabledState(true);

            buttons[i - 1] = themedToggleButton;
        }

        buttonHolder.items = buttons;
        return buttonHolder;
    }

    /**
     * Makes two layers, bottom to top. The first is a shape resource filled with the given color;
     * the second is another resource tinted with the pane back color. The cast needs the first
     * resource to load as a GradientDrawable.
     */
    public Drawable createColorLayer(int color, Resources resources) {

        Drawable[] arrayOfDrawable = new Drawable[2];

        arrayOfDrawable[0] = DrawableLoader.loadById(DrawableIds.okButtonRes);

        ((GradientDrawable) arrayOfDrawable[0]).setColor(color);

        arrayOfDrawable[1] = DrawableLoader.loadById(DrawableIds.errorMessageRes);

        arrayOfDrawable[1].setColorFilter(ThemeColors.paneBackColor);

        // LayerDrawable draws index 0 first, so the tinted layer lies on top of the colored shape.
        return new LayerDrawable(arrayOfDrawable);
    }

    /**
     * Uses the same tinted top layer as createColorLayer, but over the cached named image instead
     * of a colored shape.
     */
    public Drawable createBackgroundLayer(String resourceId, Resources resources) {

        Drawable[] arrayOfDrawable = new Drawable[2];

        arrayOfDrawable[0] = DrawableLoader.loadCached(resourceId, true);

        arrayOfDrawable[1] = DrawableLoader.loadById(DrawableIds.errorMessageRes);

        arrayOfDrawable[1].setColorFilter(ThemeColors.paneBackColor);

        return new LayerDrawable(arrayOfDrawable);
    }
}
