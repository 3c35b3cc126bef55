/*
 * Builds and runs a synth control page. setupViews styles the inflated layout, then fills holder
 * objects for the keyboard, the channel row, the parameter sections, the pattern buttons and the
 * header button, and hands each one to the engine through a bind call. Listeners write user input
 * back into engine state such as keyboardVisible, keyboardDoubleSize, currentPage and
 * selectedAction. A timer samples CPU load into a tinted level bar. Three dialogs hang off the
 * page: a page menu, a modulation target chooser guarded by popupDialog, and a sample start/end
 * editor guarded by editDialog, which onClose dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomPaddingToggleButton;
import com.jalvilix.android.common.view.CustomScrollView;
import com.jalvilix.android.common.view.CustomTextView;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseAwareButton;
import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;
import com.jalvilix.gstompercommon.GstBaseActivity;
import com.jalvilix.gstompercommon.SynthScrollView;

import java.lang.ref.WeakReference;

/**
 * Declared abstract, so only subclasses are created. It leans on inherited helpers such as
 * findView, findViewForTouchOff, registerKey and unregisterKey, and on the inherited controller
 * field, which the constructor copies into engine.
 */
abstract public class SynthPanelScreen extends SynthDialogController {
    /**
     * The synth engine the page's controls are bound to: the app's hub, the controller.
     */
    public ParameterPanel engine;
    /**
     * Created by startLevelMeter to poll CPU load and cancelled by onHide. It stays null until the
     * meter starts, which is why onHide checks it before cancelling.
     */
    public RepeatingTimer refreshTimer;
    /**
     * The fill layer of the level bar, assigned inside setupLevelBar. levelUpdater tints this
     * drawable, so that runnable must not run before setupLevelBar has set the field.
     */
    public Drawable neutralDrawable;

    /**
     * Holds one tint per load step, lowest load first. updateLevelBar picks an index into this
     * array and levelUpdater applies the filter at that index.
     */
    public final LightingColorFilter[] levelColorFilters = ThemeColors.getColorFilters();
    /**
     * The highest valid index, kept as a float so the scaling in updateLevelBar is done in
     * floating point. With five filters it is 4.0.
     */
    public final float maxLevelIndex = levelColorFilters.length - 1;
    /**
     * Index of the tint now applied. updateLevelBar compares each new index against it, so the
     * runnable is posted only when the step changes.
     */
    public int currentLevel = 0;

    /**
     * Applies the filter chosen by currentLevel to the fill drawable. It is posted to the level
     * bar rather than called directly, so the change runs on that view's UI thread.
     */
    public Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            neutralDrawable.setColorFilter(levelColorFilters[currentLevel]);
        }
    };

    /**
     * The modulation target dialog while it is open. showOptionsDialog refuses to open a second
     * one until the dialog's dismiss listener resets this field to null.
     */
    public Dialog popupDialog = null;
    /**
     * The sample editor dialog while it is open. showWaveformEditor returns early while it is set,
     * onClose dismisses it, and isAvailable reports true while it exists.
     */
    public Dialog editDialog = null;

    /**
     * Passes the activity and layout id up, then keeps the inherited controller as engine, which
     * is the name every method here uses for it.
     */
    public SynthPanelScreen(GstBaseActivity context, int contentViewId) {
        super(context, contentViewId);
        this.engine = controller;
    }

    /**
     * Share of the screen width given to the editor dialog. The compact value is the regular one
     * enlarged by a tenth: 0.855 × 1.1 = 0.9405, so compact layouts get the wider dialog.
     */
    public static float getDialogWidthFactor() {
        if (ScreenLayout.isCompactLayout()) {
            return 0.9405F;
        }
        return 0.855F;
    }

    /**
     * Wraps one piano key. The view is found inside keyboardView and starts in its idle look, and
     * the pressed and idle drawables are kept on the holder. Labels sit at the bottom centre with
     * a bottom padding of 0.054, the same factor stored as paddingFactor. Text colours are set
     * only when a label prefix is given; in buildKeyboardPanel that means the full-note keys,
     * since the half-note keys pass null.
     */
    private PaddingButtonHolder createNoteKey(int buttonId, Drawable d1, Drawable d2, String s1, View keyboardView) {
        PaddingButtonHolder holder = new PaddingButtonHolder();

        ReleaseAwarePaddingButton c1 = (ReleaseAwarePaddingButton) keyboardView.findViewById(buttonId);
        holder.pressedBackground = d1;
        holder.idleBackground = d2;
        c1.setBackground(d2);
        holder.paddingFactor = 0.054F;
        c1.setCustomWidthTextBoxFactor(0.27F);
        c1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        c1.setBottomPaddingFactor(0.054F);
        holder.button = c1;
        holder.labelPrefix = s1;

        if (s1 != null) {
            c1.setTextColors(AppTheme.keyTextColor, AppTheme.keyPressedTextColor, AppTheme.keyDisabledTextColor);
        }

        return holder;
    }

    /**
     * Sets up one pattern button and its tooltip label. The button is fetched through
     * findViewForTouchOff and made to ignore pressed state, so its look comes only from the
     * drawables stored here. Seven backgrounds cover disabled, off, on, solo, mute, on-plus-solo
     * and on-plus-mute, and the button starts on the off one.
     */
    private RoundButtonHolder createRadioButtonHolder(int optionBtnId,
                                                      String optionBtnMessage, int optionTextId) {
        RoundButtonHolder holder = new RoundButtonHolder(9);

        // Unregisters the button before the lookup below. buildOptionRow calls this for every
        // pattern button, so each of the twelve is passed to unregisterKey.
        unregisterKey(findView(optionBtnId));

        CustomButton lastReleasedOnButton = (CustomButton) findViewForTouchOff(optionBtnId);
        lastReleasedOnButton.setPressedStateAware(false);
        holder.button = lastReleasedOnButton;

        lastReleasedOnButton.setText(optionBtnMessage);

        // The tooltip text view is assigned to the holder inside the call, and the background that
        // createToolTipBackground returns for it is stored as well.
        holder.tooltipBackground = createToolTipBackground(
                holder.tooltipText = (DynamicSolidTwWithToolTip) findView(optionTextId), 0);
        holder.labelBackground = DialogScreenController.getTrackLabelBoxDrawable(0);
        holder.disabledDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_disabled_lc.9.png"), null);
        holder.offDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off_lc.9.png"), null);
        holder.onDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc.9.png"), null);
        holder.soloDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_solo_lc.9.png"), null);
        holder.muteDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_mute_lc.9.png"), null);
        holder.onSoloDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_and_solo_lc.9.png"), null);
        holder.onMuteDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_and_mute_lc.9.png"), null);
        holder.button.setBackground(holder.offDrawable);

        return holder;
    }

    /**
     * Styles one page-menu entry. The entry for the page already shown is disabled and gets no
     * click listener, so it cannot re-select the same page. Any other entry switches the engine to
     * its page number and dismisses the menu. For example, with currentPage 2 the third entry,
     * which has value 2, is disabled.
     */
    private void setupPresetOption(int buttonId, final int value, View parentView, final Dialog dialog) {
        CustomButton presetBtn = (CustomButton) parentView.findViewById(buttonId);

        Drawable buttonBg = BackgroundFactory.combine(
                ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_on.9.png", false),
                null
        );

        presetBtn.setBackground(buttonBg);

        presetBtn.setTextColors(AppTheme.textColors[0], AppTheme.borderColors[0], AppTheme.textColors[0]);
        presetBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        presetBtn.setUseDefaultPaddingX(true);

        if (engine.currentPage == value) {
            presetBtn.setEnabled(false);
            return;
        }
        presetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.setCurrentPage(value);
                dialog.dismiss();
            }
        });
    }

    /**
     * Registers all 17 keys. The seven half-note keys at indices 1, 3, 6, 8, 10, 13 and 15 come
     * first, then the ten full-note keys. It runs when the keyboard becomes visible; hiding the
     * keyboard unregisters every key again through the loops in buildKeyboardPanel's toggle
     * listeners.
     */
    private void configureNoteKeys(PaddingButtonHolder[] keyHolders) {
        registerKey(keyHolders[1].button);
        registerKey(keyHolders[3].button);
        registerKey(keyHolders[6].button);
        registerKey(keyHolders[8].button);
        registerKey(keyHolders[10].button);
        registerKey(keyHolders[13].button);
        registerKey(keyHolders[15].button);
        registerKey(keyHolders[0].button);
        registerKey(keyHolders[2].button);
        registerKey(keyHolders[4].button);
        registerKey(keyHolders[5].button);
        registerKey(keyHolders[7].button);
        registerKey(keyHolders[9].button);
        registerKey(keyHolders[11].button);
        registerKey(keyHolders[12].button);
        registerKey(keyHolders[14].button);
        registerKey(keyHolders[16].button);
    }

    /**
     * Static forwarders that take the screen as an argument. The keyboard toggle listeners call
     * them with SynthPanelScreen.this.
     */
    public static void applyNoteKeys(SynthPanelScreen screen, PaddingButtonHolder[] keyHolders) {
        screen.configureNoteKeys(keyHolders);
    }

    /**
     * Does the same as hideKeyButtonInDialog: each one only passes the view to unregisterKey.
     */
    public static void hideKeyButtonInPanel(SynthPanelScreen screen, View view) {
        screen.unregisterKey(view);
    }

    public static void hideKeyButtonInDialog(SynthPanelScreen screen, View view) {
        screen.unregisterKey(view);
    }

    /**
     * resourcesOf and resourcesOfOther both return the screen's Resources. The mixer button uses
     * one and the parameter value area uses the other when they read the editor tab title.
     */
    public static Resources resourcesOf(SynthPanelScreen screen) {
        return screen.getResources();
    }

    public static Resources resourcesOfOther(SynthPanelScreen screen) {
        return screen.getResources();
    }

    // Maps a load of 40..95 onto the available color filters.
    public void updateLevelBar(int level, HorizontalProgressBar levelBar) {
        // Clamps the load to 40..95, shifts it to 0..55, scales it to 0..maxLevelIndex and rounds
        // half up. With five filters (maxLevelIndex 4), a load of 67 gives diff 27; 4 / 55 × 27 =
        // 1.96, and adding 0.5 then truncating gives 2. A load of 30 gives 0 and a load of 100
        // gives 4.
        float val = level;
        float diff;

        if (val <= 40F) {
            diff = 0F;
        } else if (val >= 95F) {
            diff = 55F;
        } else {
            diff = val - 40F;
        }

        int newLevelIndex = (int) (maxLevelIndex / 55F * diff + 0.5F);

        // Posting only on a change keeps repeated ticks at the same step from queuing identical
        // tint updates. levelBar.post runs levelUpdater on the view's UI thread, whichever thread
        // calls this method.
        if (newLevelIndex != currentLevel) {
            currentLevel = newLevelIndex;
            levelBar.post(levelUpdater);
        }
    }

    /**
     * Names action numbers 1 to 8 for the confirmation title in selectOptionDialog; any other
     * number gives an empty string. For example, option 2 fills the title format with the
     * randomize label.
     */
    public String getModeLabel(int mode) {
        Resources resources = getResources();

        switch (mode) {
            case 1:
                return resources.getString(StringIds.optionResetAllLabel);
            case 2:
                return resources.getString(StringIds.randomizeLabel);
            case 3:
                return resources.getString(StringIds.initLabel);
            case 4:
                return resources.getString(StringIds.optionCopyLabel);
            case 5:
                return resources.getString(StringIds.optionPasteLabel);
            case 6:
                return resources.getString(StringIds.optionUndoLabel);
            case 7:
                return resources.getString(StringIds.optionRedoLabel);
            case 8:
                return resources.getString(StringIds.optionStoreLabel);
            default:
                return "";
        }
    }

    /**
     * Builds the on-screen keyboard: 17 key holders in chromatic order from C to the upper E,
     * three wheels, the auto-wheel controls, octave and tune buttons, and two shift arrows. It
     * sets the keyboard's visibility and layout weight from engine state. It then wires two
     * toggles that show or hide the keyboard on click and switch between normal and double size on
     * long click. The listeners capture keyHolders, keyboardView and synthControls.
     */
    public final KeyboardPanel buildKeyboardPanel() {
        // Indices follow the keyboard from left to right: 0 is C, 1 is C sharp, 2 is D, and so on
        // up to 12 for the upper C and 16 for the upper E. The half-note keys sit at 1, 3, 6, 8,
        // 10, 13 and 15.
        PaddingButtonHolder[] keyHolders = new PaddingButtonHolder[17];

        Resources resources = getResources();

        KeyboardPanel keyboardPanel = new KeyboardPanel();

        // keyboardView and synthControls both carry LinearLayout weights, and updateLayoutWeights
        // sets the two together.
        View keyboardView = findView(ViewIds.keyboardFrame);

        View synthControls = findView(ViewIds.synthControlsFrame);

        // The half-note keys are made first and slotted into the array below. They get no label,
        // so createNoteKey leaves their text colours alone.
        PaddingButtonHolder halfNoteKey1 = createNoteKey(ViewIds.noteKeyCSharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        PaddingButtonHolder halfNoteKey2 = createNoteKey(ViewIds.noteKeyDSharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        PaddingButtonHolder halfNoteKey3 = createNoteKey(ViewIds.noteKeyFSharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        PaddingButtonHolder halfNoteKey4 = createNoteKey(ViewIds.noteKeyGSharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        PaddingButtonHolder halfNoteKey5 = createNoteKey(ViewIds.noteKeyASharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        PaddingButtonHolder halfNoteKey6 = createNoteKey(ViewIds.noteKeyHighCSharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        PaddingButtonHolder halfNoteKey7 = createNoteKey(ViewIds.noteKeyHighDSharp,
                ButtonDrawables.getThemed("pkey_halfnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_halfnote_off.9.png", true), null, keyboardView);

        keyHolders[0] = createNoteKey(ViewIds.noteKeyC,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyCLabel), keyboardView);

        keyHolders[1] = halfNoteKey1;
        keyHolders[2] = createNoteKey(ViewIds.noteKeyD,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyDLabel), keyboardView);

        keyHolders[3] = halfNoteKey2;
        keyHolders[4] = createNoteKey(ViewIds.noteKeyE,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyELabel), keyboardView);

        keyHolders[5] = createNoteKey(ViewIds.noteKeyF,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyFLabel), keyboardView);

        keyHolders[6] = halfNoteKey3;
        keyHolders[7] = createNoteKey(ViewIds.noteKeyG,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyGLabel), keyboardView);

        keyHolders[8] = halfNoteKey4;
        keyHolders[9] = createNoteKey(ViewIds.noteKeyA,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyALabel), keyboardView);

        keyHolders[10] = halfNoteKey5;
        keyHolders[11] = createNoteKey(ViewIds.noteKeyB,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyBLabel), keyboardView);

        // The second octave reuses the first octave's C, D and E label strings for its upper C, D
        // and E.
        keyHolders[12] = createNoteKey(ViewIds.noteKeyHighC,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyCLabel), keyboardView);

        keyHolders[13] = halfNoteKey6;
        keyHolders[14] = createNoteKey(ViewIds.noteKeyHighD,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyDLabel), keyboardView);

        keyHolders[15] = halfNoteKey7;
        keyHolders[16] = createNoteKey(ViewIds.noteKeyHighE,
                ButtonDrawables.getThemed("pkey_fullnote_on.9.png", true),
                ButtonDrawables.getThemed("pkey_fullnote_off.9.png", true),
                resources.getString(StringIds.noteKeyELabel), keyboardView);

        // The listeners below still index this array from 0 to 16 after it has been handed to the
        // panel.
        keyboardPanel.keys = keyHolders;

        // Each wheel gets its frame and badge through setLabels and is made a drag handle.
        keyboardPanel.pitchWheel = (VerticalWheel) keyboardView.findViewById(ViewIds.pitchWheel);
        setLabels(keyboardPanel.pitchWheel, keyboardView.findViewById(ViewIds.pitchWheelFrame),
                keyboardView.findViewById(ViewIds.pitchWheelBadge));
        setDragHandle(keyboardPanel.pitchWheel);

        keyboardPanel.modWheel = (VerticalWheel) keyboardView.findViewById(ViewIds.modWheel);
        setLabels(keyboardPanel.modWheel, keyboardView.findViewById(ViewIds.modWheelFrame),
                keyboardView.findViewById(ViewIds.modWheelBadge));
        setDragHandle(keyboardPanel.modWheel);

        keyboardPanel.expressionWheel = (VerticalWheel) keyboardView.findViewById(ViewIds.expressionWheel);
        setLabels(keyboardPanel.expressionWheel, keyboardView.findViewById(ViewIds.expressionWheelFrame),
                keyboardView.findViewById(ViewIds.expressionWheelBadge));
        setDragHandle(keyboardPanel.expressionWheel);

        // This is the same view passed as the expression wheel's badge above, kept on the panel as
        // its own field.
        keyboardPanel.wheelLabel = keyboardView.findViewById(ViewIds.expressionWheelBadge);

        // The auto-wheels button is registered as a key. The auto-wheels toggle below is only made
        // a drag handle.
        ReleaseAwareButton autoWheelsBtn = (ReleaseAwareButton) keyboardView.findViewById(ViewIds.autoWheelsButton);
        keyboardPanel.autoWheelsButton = autoWheelsBtn;
        autoWheelsBtn.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        autoWheelsBtn.setCustomWidthTextBoxFactor(0.35F);
        autoWheelsBtn.setText(resources.getString(StringIds.autoWheelsButtonLabel));
        registerKey(autoWheelsBtn);

        CustomToggleButton autoWheelsToggle = (CustomToggleButton) keyboardView.findViewById(ViewIds.autoWheelsToggle);
        keyboardPanel.autoWheelsToggle = autoWheelsToggle;
        autoWheelsToggle.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        autoWheelsToggle.setCustomWidthTextBoxFactor(0.35F);
        autoWheelsToggle.setText(resources.getString(StringIds.autoWheelsToggleLabel));
        setDragHandle(autoWheelsToggle);

        // Octave up, octave down and tune share the small button look and a text box factor of
        // 0.67. The octave click listeners are attached later, in bindKeyboardListeners.
        CustomButton octaveUpBtn = (CustomButton) keyboardView.findViewById(ViewIds.octaveUpButton);
        keyboardPanel.octaveUpButton = octaveUpBtn;
        Drawable octaveUpBg = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null);
        octaveUpBtn.setBackground(octaveUpBg);
        octaveUpBtn.setCustomTextBoxFactor(0.67F);
        octaveUpBtn.setText(resources.getString(StringIds.octaveUpLabel));
        setDragHandle(octaveUpBtn);

        CustomButton octaveDownBtn = (CustomButton) keyboardView.findViewById(ViewIds.octaveDownButton);
        keyboardPanel.octaveDownButton = octaveDownBtn;
        Drawable octaveDownBg = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null);
        octaveDownBtn.setBackground(octaveDownBg);
        octaveDownBtn.setCustomTextBoxFactor(0.67F);
        octaveDownBtn.setText(resources.getString(StringIds.octaveDownLabel));
        setDragHandle(octaveDownBtn);

        CustomButton tuneBtn = (CustomButton) keyboardView.findViewById(ViewIds.tuneButton);
        keyboardPanel.tuneButton = tuneBtn;
        Drawable tuneBg = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null);
        tuneBtn.setBackground(tuneBg);
        tuneBtn.setCustomTextBoxFactor(0.67F);
        tuneBtn.setText(resources.getString(StringIds.tuneLabel));
        setDragHandle(tuneBtn);

        // Stored as shiftDownButton, with the down-arrow icon over a press-state background.
        CustomButton wheelsToggleBtn = (CustomButton) keyboardView.findViewById(ViewIds.shiftDownButton);
        keyboardPanel.shiftDownButton = wheelsToggleBtn;
        setDragHandle(wheelsToggleBtn);

        Drawable wheelsToggleBg = BackgroundFactory.combine(
                ButtonDrawables.pressStates("rbutton_on.9.png", "rbutton_off.9.png", false, false),
                BackgroundFactory.icon("rbutton_ppansmall_tdown.png", false));
        wheelsToggleBtn.setBackground(wheelsToggleBg);

        // Stored as shiftUpButton, with the up-arrow icon over the same press-state background.
        CustomButton wheelsActionBtn = (CustomButton) keyboardView.findViewById(ViewIds.shiftUpButton);
        keyboardPanel.shiftUpButton = wheelsActionBtn;
        setDragHandle(wheelsActionBtn);

        Drawable wheelsActionBg = BackgroundFactory.combine(
                ButtonDrawables.pressStates("rbutton_on.9.png", "rbutton_off.9.png", false, false),
                BackgroundFactory.icon("rbutton_ppansmall_tup.png", false));
        wheelsActionBtn.setBackground(wheelsActionBg);

        // The octave readout is styled by applyScreenButtonStyle, with the same view passed as
        // both the area and the text, style 0.
        CustomTextView octaveLabel = (CustomTextView) keyboardView.findViewById(ViewIds.keyboardOctaveText);
        keyboardPanel.octaveText = octaveLabel;
        DialogScreenController.applyScreenButtonStyle(octaveLabel, octaveLabel, 0);
        octaveLabel.setCustomWidthTextBoxFactor(0.5F);

        // Keys are registered only when the keyboard starts out visible. A hidden keyboard leaves
        // them unregistered until a toggle shows it.
        if (engine.keyboardVisible) {
            keyboardView.setVisibility(View.VISIBLE);
            configureNoteKeys(keyHolders);
        } else {
            keyboardView.setVisibility(View.GONE);
        }

        // Weights are applied after visibility is set. In the hidden case the keyboard gets weight
        // 0 and the controls take the full remaining share.
        updateLayoutWeights(keyboardView, synthControls);

        // Two toggles drive the same state. keysToggle and keysToggleAlt both start checked from
        // keyboardVisible, and each click listener below copies its result onto the other.
        CustomPaddingToggleButton keysToggle = (CustomPaddingToggleButton) findView(ViewIds.keyboardToggle);
        keysToggle.enableToolTip(theme, getTypeface());
        keysToggle.setChecked(engine.keyboardVisible);

        // The lcsel background marks double size: the toggle shows onSelDrawable while
        // keyboardDoubleSize is set and offDrawable otherwise.
        Drawable onSelDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tpianokeys.png", true));

        Drawable offDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tpianokeys.png", true));

        keysToggle.setBackground(engine.keyboardDoubleSize ? onSelDrawable : offDrawable);

        DialogScreenController.setupSmallToggleButton(keysToggle,
                resources.getString(StringIds.keyboardToggleLabel));

        CustomToggleButton keysToggleAlt = (CustomToggleButton) findView(ViewIds.keyboardToggleAlt);
        keysToggleAlt.enableToolTip(theme, getTypeface());
        keysToggleAlt.setChecked(engine.keyboardVisible);

        // The same pair is built for the alternate toggle, using the up-arrow icon instead of the
        // piano-keys icon.
        final Drawable onSelAlt = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true),
                BackgroundFactory.icon("rbutton_cmnland_tup.png", true));

        final Drawable offAlt = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true),
                BackgroundFactory.icon("rbutton_cmnland_tup.png", true));

        keysToggleAlt.setBackground(engine.keyboardDoubleSize ? onSelAlt : offAlt);

        // Showing the keyboard registers all keys. Hiding it sets the view GONE and unregisters
        // all 17 keys. Either way, the other toggle is then synced and the weights are recomputed.
        keysToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on_off = ((CustomToggleButton) v).isChecked();

                if (on_off) {
                    engine.keyboardVisible = true;

                    keyboardView.setVisibility(View.VISIBLE);
                    SynthPanelScreen.applyNoteKeys(SynthPanelScreen.this, keyHolders);
                } else {
                    engine.keyboardVisible = false;

                    keyboardView.setVisibility(View.GONE);
                    for (int i = 0; i < 17; i++) {
                        SynthPanelScreen.hideKeyButtonInPanel(SynthPanelScreen.this, keyHolders[i].button);
                    }
                }

                // Syncs the alternate toggle's check mark with this toggle's new state.
                keysToggleAlt.setChecked(on_off);

                updateLayoutWeights(keyboardView, synthControls);
            }
        });
        // A long click flips keyboardDoubleSize: XOR with true inverts the boolean, and the new
        // value is also kept in doubleSize. For example, false ^ true is true, so a normal
        // keyboard becomes double and its weight goes from 22 to 44. Returning true consumes the
        // long press, so Android does not also run the click listener and change visibility.
        keysToggle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean doubleSize = engine.keyboardDoubleSize ^= true;

                keyboardPanel.setSustain(doubleSize);
                updateLayoutWeights(keyboardView, synthControls);

                // Both toggles get the variant for the new size, so the two of them always show
                // the same size.
                Drawable d = engine.keyboardDoubleSize ? onSelDrawable : offDrawable;

                keysToggle.setBackground(d);

                d = engine.keyboardDoubleSize ? onSelAlt : offAlt;

                keysToggleAlt.setBackground(d);

                // The tooltip reports the new size as Double or Normal.
                keysToggle.showToolTip("KB Size: " + (engine.keyboardDoubleSize ? "Double" : "Normal"));

                return true;
            }
        });
        // Mirrors keysToggle's click handler for the alternate toggle. The only difference is the
        // static helper used to unregister keys, and both helpers call unregisterKey.
        keysToggleAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on_off = ((CustomToggleButton) v).isChecked();

                if (on_off) {
                    engine.keyboardVisible = true;

                    keyboardView.setVisibility(View.VISIBLE);
                    SynthPanelScreen.applyNoteKeys(SynthPanelScreen.this, keyHolders);
                } else {
                    engine.keyboardVisible = false;

                    keyboardView.setVisibility(View.GONE);
                    for (int i = 0; i < 17; i++) {
                        SynthPanelScreen.hideKeyButtonInDialog(SynthPanelScreen.this, keyHolders[i].button);
                    }
                }

                keysToggle.setChecked(on_off);

                updateLayoutWeights(keyboardView, synthControls);
            }
        });
        // Mirrors keysToggle's long click, but updates this toggle's background before the other
        // one.
        keysToggleAlt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean doubleSize = engine.keyboardDoubleSize ^= true;

                keyboardPanel.setSustain(doubleSize);
                updateLayoutWeights(keyboardView, synthControls);

                Drawable b1 = engine.keyboardDoubleSize ? onSelAlt : offAlt;

                keysToggleAlt.setBackground(b1);

                b1 = engine.keyboardDoubleSize ? onSelDrawable : offDrawable;

                keysToggle.setBackground(b1);

                keysToggleAlt.showToolTip("KB Size: " + (engine.keyboardDoubleSize ? "Double" : "Normal"));

                return true;
            }
        });
        return keyboardPanel;
    }

    /**
     * Runs an action by number. 0 opens the editor's sample editor. 1, 2, 3, 7 and 8
     * first ask for confirmation, with a title built from getModeLabel. 4, 5 and 6 start a hold
     * action. 9 turns preview on. 10 and 11 open the waveform editor. Any other number does
     * nothing.
     */
    public void selectOptionDialog(int option) {
        // Confirmed actions run only from the dialog's positive button; cancel uses the shared
        // dismiss listener and leaves the engine untouched. For options 10 and 11, a
        // NullPointerException thrown while opening the waveform editor is caught, and the method
        // then ends.
        Resources resources = getResources();

        switch (option) {
            case 0: {
                // Case 0 does nothing when no sample editor is attached.
                SampleEditorBase host = sampleEditor;

                if (host != null) {
                    host.showOscMenu(engine.getSelectedSynth(), engine.selectedOscillator);
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
                // The title fills a format string with getModeLabel(option). The listener captures
                // option, so the action that runs is the number this call received.
                new DialogBuilder(activity).setTitle(resources.getString(StringIds.optionConfirmTitleFormat, getModeLabel(option)))
                        .setIcon(DrawableIds.a)
                        .setMessage(resources.getString(StringIds.optionConfirmMessage))
                        .setPositiveButton(resources.getString(StringIds.optionConfirmOkLabel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        engine.executeAction(option);
                                    }
                                })
                        .setNegativeButton(resources.getString(StringIds.optionConfirmCancelLabel), BaseScreen.dismissClickListener)
                        .show();
                return;
            case 4:
            case 5:
            case 6:
                // Hold actions start here and stop in handleOptionReleased, which calls
                // stopHoldAction(true) for the same numbers 4, 5 and 6.
                engine.startHoldAction(option);
                return;
            case 9:
                // Preview stays on until handleOptionReleased(9) turns it off.
                engine.setPreviewActive(true);
                return;
            case 10:
            case 11:
                try {
                    // Options 10 and 11 both open the same editor for the selected synth and
                    // oscillator. showWaveformEditor itself returns early if an editor is already
                    // open.
                    showWaveformEditor(engine.getSelectedSynth(), engine.selectedOscillator);
                    return;
                } catch (NullPointerException e) {
                    break;
                }
            default:
                break;
        }
    }

    /**
     * The release side of selectOptionDialog for press-and-hold actions. Options 4, 5 and 6 stop
     * the hold action, option 9 turns preview off, and every other number returns at once, since
     * selectOptionDialog starts nothing held for them.
     */
    public void handleOptionReleased(int option) {
        if (option != 4 && option != 5 && option != 6) {
            if (option != 9) {
                return;
            }
            engine.setPreviewActive(false);
            return;
        }
        engine.stopHoldAction(true);
    }

    /**
     * Styles one choice in the target dialog; value is the modulation slot and target is the
     * destination number. If the slot already has that target, the button is disabled and gets no
     * listener. Otherwise a click assigns the target and closes the dialog. For example, a slot
     * already assigned target 2 disables the cutoff button that showOptionsDialog builds with
     * target 2.
     */
    public final void setupChoiceButton(int buttonId, final int value, final int target, View parentView, final Dialog dialog) {
        CustomButton ChoiceBtn = (CustomButton) parentView.findViewById(buttonId);
        ChoiceBtn.setBackground(
                BackgroundFactory.combine(
                        ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_on.9.png", false), null));

        ChoiceBtn.setTextColors(AppTheme.textColors[0], AppTheme.borderColors[0], AppTheme.textColors[0]);
        ChoiceBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ChoiceBtn.setUseDefaultPaddingX(true);

        if (engine.getAssignment(value) == target) {
            ChoiceBtn.setEnabled(false);
            return;
        }
        ChoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.setAssignment(value, target);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the channel row: the channel toggle with its text and area, the previous and next
     * channel arrows, the panic button, the effect toggle, and the effect button with eight effect
     * backgrounds. It keeps a plain and an lcsel variant for each. It finishes by building the
     * keyboard panel and passing both holders to bindKeyboardListeners, which hands them on to
     * engine.bindChannelControls.
     */
    public final void buildChannelControls() {
        Resources resources = getResources();

        ToggleRowView toggleRowView = new ToggleRowView();

        CustomToggleButton channelBtn = (CustomToggleButton) findViewForTouchOff(ViewIds.channelToggle);
        toggleRowView.channelToggle = channelBtn;
        channelBtn.enableToolTip(theme, getTypeface());

        // Both the plain and the lcsel variants are kept on the holder; the channel toggle starts
        // with the plain one.
        toggleRowView.channelDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        toggleRowView.channelSelDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);

        channelBtn.setBackground(toggleRowView.channelDrawable);
        channelBtn.setMaxLines(2);
        channelBtn.setText(resources.getString(StringIds.channelButtonLabel));

        DialogScreenController.applyWhiteText(toggleRowView.channelText = (DynamicTextView) findView(ViewIds.channelText));

        toggleRowView.channelArea = findView(ViewIds.channelArea);

        toggleRowView.screenDrawable = ButtonDrawables.get("rbutton_screen_h.9.png");
        toggleRowView.screenDisabledDrawable = ButtonDrawables.get("rbutton_screen_h_disabled.9.png");

        CustomButton nextChannel = (CustomButton) findViewForTouchOff(ViewIds.nextChannelButton);
        toggleRowView.nextChannelButton = nextChannel;
        nextChannel.setBackground(BackgroundFactory.combine(
                ButtonDrawables.buttonStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", false),
                BackgroundFactory.icon("rbutton_ppansmall_tright.png", false)));

        CustomButton prevChannel = (CustomButton) findViewForTouchOff(ViewIds.prevChannelButton);
        toggleRowView.prevChannelButton = prevChannel;
        prevChannel.setBackground(BackgroundFactory.combine(
                ButtonDrawables.buttonStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", false),
                BackgroundFactory.icon("rbutton_ppansmall_tleft.png", false)));

        CustomPaddingButton panicBtn = (CustomPaddingButton) findView(ViewIds.panicButton);
        toggleRowView.panicButton = panicBtn;
        // The panic button follows the same two-variant pattern with a scaled panic icon, and it
        // starts plain.
        toggleRowView.panicDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tpanic.png", false));
        toggleRowView.panicSelDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false),
                BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tpanic.png", false));
        panicBtn.setBackground(toggleRowView.panicDrawable);
        DialogScreenController.setupSmallButton(panicBtn, resources.getString(StringIds.panicLabel));
        panicBtn.setupToolTip(theme, getTypeface());

        toggleRowView.effectToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.effectToggle);
        toggleRowView.effectToggle.enableToolTip(theme, getTypeface());

        toggleRowView.effectToggleDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        toggleRowView.effectToggleSelDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        toggleRowView.effectToggle.setBackground(toggleRowView.effectToggleDrawable);
        toggleRowView.effectToggle.setCustomTextBoxFactor(0.30650663F);
        toggleRowView.effectToggle.setMaxLines(2);
        toggleRowView.effectToggle.setToggleTextColors(AppTheme.textColors[2], AppTheme.borderColors[2],
                AppTheme.shadowColors[2]);
        toggleRowView.effectToggle.setText(resources.getString(StringIds.effectToggleLabel));

        CustomPaddingButton effectBtn = (CustomPaddingButton) findViewForTouchOff(ViewIds.channelEffectButton);
        toggleRowView.effectButton = effectBtn;
        effectBtn.setPressedStateAware(false);

        DialogScreenController.setupSmallButton(effectBtn, resources.getString(StringIds.channelEffectButtonLabel));

        effectBtn.setupToolTip(theme, getTypeface());

        // Icon layers for no effect and for effects 1 to 3. The no-effect icon is built with
        // padding 3 and the others with 0.
        Drawable[] effectDrawables = {
                BackgroundFactory.paddedIcon(2, "rbutton_cmnland_tefxnone.png", 3),
                BackgroundFactory.paddedIcon(2, "rbutton_cmnland_tefx1.png", 0),
                BackgroundFactory.paddedIcon(2, "rbutton_cmnland_tefx2.png", 0),
                BackgroundFactory.paddedIcon(2, "rbutton_cmnland_tefx3.png", 0)};

        // No effect sits on the off background and effects 1 to 3 sit on the on background. Each
        // has an lcsel twin, which gives eight drawables on the holder.
        toggleRowView.effectNoneDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off_lc.9.png"), effectDrawables[0]);
        toggleRowView.effectNoneSelDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off_lc_lcsel.9.png"), effectDrawables[0]);
        toggleRowView.effect1Drawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc.9.png"), effectDrawables[1]);
        toggleRowView.effect1SelDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc_lcsel.9.png"), effectDrawables[1]);
        toggleRowView.effect2Drawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc.9.png"), effectDrawables[2]);
        toggleRowView.effect2SelDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc_lcsel.9.png"), effectDrawables[2]);
        toggleRowView.effect3Drawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc.9.png"), effectDrawables[3]);
        toggleRowView.effect3SelDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc_lcsel.9.png"), effectDrawables[3]);

        // The keyboard panel is built as the argument here, so its holders and listeners are
        // created during this call, which setupViews makes before buildSynthControls.
        bindKeyboardListeners(toggleRowView, buildKeyboardPanel());
    }

    /**
     * Gathers every synth parameter control into one ParamPanel: two LFOs, two oscillators, the
     * pad control area with twelve action buttons, the modulation type and octave shift groups,
     * two filters, three envelopes, delay, reverb, glide, the arpeggiator and the voice toggles.
     * Views get their backgrounds and labels here, but no parameter values are set. A few
     * listeners are wired directly, and the finished panel goes to engine.bindParamPanel in the
     * last line.
     */
    public final void buildSynthControls() {
        Resources resources = getResources();

        CustomScrollView scrollView = (SynthScrollView) findView(ViewIds.synthScrollView);

        scrollView.scrollDirection = 1;
        scrollView.setScrollAreaPercent(5);

        Drawable scrollbarBg = ButtonDrawables.get("rbutton_scrollarea_v.9.png");

        // Every child of the scrollbar bar gets the same vertical scroll-area drawable; an empty
        // bar simply skips the loop.
        ViewGroup scrollbarBar = (LinearLayout) findView(ViewIds.synthScrollbarBar);
        int childCount = scrollbarBar.getChildCount();

        for (int i = 0; i < childCount; i++) {
            scrollbarBar.getChildAt(i).setBackground(scrollbarBg);
        }

        findView(ViewIds.synthScrollbarMask).setBackground(ButtonDrawables.get("rbutton_scrollarea_v_mask.9.png"));

        ParamPanel paramPanel = new ParamPanel(56);

        // The page arrows call stepPage, which moves engine.currentPage by one: direction 0 goes
        // back and direction 1 goes forward.
        View prevPage = (CustomButton) findViewForTouchOff(ViewIds.prevSynthPageButton);
        prevPage.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_wide_tleft.png", false)));
        prevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepPage(engine.getSelectedSynth(), 0);
            }
        });

        View nextPage = (CustomButton) findViewForTouchOff(ViewIds.nextSynthPageButton);
        nextPage.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_wide_tright.png", false)));
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepPage(engine.getSelectedSynth(), 1);
            }
        });

        CustomToggleButton lockToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.mixerChannelLockToggle);
        lockToggle.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        lockToggle.setMaxLines(2);
        lockToggle.setText(resources.getString(StringIds.mixerChannelLockLabel));
        lockToggle.setChecked(SampleEditorBase.lockMixerChannels);

        // Turning the lock on asks for confirmation while the showLockSynthMixerChConfirm
        // preference, read with default true, is set. Confirming stores the new value and
        // cancelling unchecks the toggle. Turning the lock off, or turning it on with the
        // preference cleared, stores the value at once.
        lockToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean switchValue = ((CompoundButton) v).isChecked();

                if (PrefsFactory.forContext(activity).getBoolean("showLockSynthMixerChConfirm", true) && switchValue) {
                    Dialogs.showMessageWithCancel(activity,
                            resources.getString(StringIds.lockMixerChannelsTitle),
                            resources.getString(StringIds.lockMixerChannelsMessage),
                            "showLockSynthMixerChConfirm",
                            new Callback() {
                                @Override
                                public void run() {
                                    SampleEditorBase.lockMixerChannels = switchValue;
                                }
                            },
                            new Callback() {
                                @Override
                                public void run() {
                                    // Cancelling only unchecks the toggle, so
                                    // SampleEditorBase.lockMixerChannels keeps its earlier value.
                                    lockToggle.setChecked(false);
                                }
                            });
                    return;
                }
                SampleEditorBase.lockMixerChannels = switchValue;
            }
        });

        // The mixer button and the value area below both call showParamEditor with the mixer
        // editor title as the tab.
        CustomButton mixerButton = (CustomButton) findViewForTouchOff(ViewIds.synthMixerButton);
        mixerButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        mixerButton.setText(resources.getString(StringIds.synthMixerButtonLabel));
        mixerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showParamEditor(engine.getSelectedSynth(),
                        SynthPanelScreen.resourcesOf(SynthPanelScreen.this).getString(StringIds.mixerEditorTitle));
            }
        });

        paramPanel.valueText = (DynamicTextView) findView(ViewIds.paramValueText);
        // The value area is styled as a screen readout with style 3 and made clickable, so the
        // listener below receives taps.
        DialogScreenController.applyScreenButtonStyle(paramPanel.valueArea = findView(ViewIds.paramValueArea), paramPanel.valueText, 3);
        paramPanel.valueArea.setClickable(true);
        paramPanel.valueArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParamEditor(engine.getSelectedSynth(),
                        SynthPanelScreen.resourcesOfOther(SynthPanelScreen.this).getString(StringIds.mixerEditorTitle));
            }
        });

        paramPanel.lfo1RateBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.lfo1RateBar);
        paramPanel.lfo1DepthBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.lfo1DepthBar);

        // LFO 1 gets three mode buttons (free, key and env) that ignore pressed state and have on
        // and off drawables stored for them. It also gets seven wave drawables, the sync,
        // retrigger, invert and link toggles, and a target button with sixteen labels.
        ModePanel modePanel = new ModePanel();
        (modePanel.firstModeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo1FreeModeButton)).setPressedStateAware(false);
        modePanel.firstModeOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        modePanel.firstModeOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        modePanel.firstModeButton.setCustomTextBoxFactor(0.83F);
        modePanel.firstModeButton.setText(resources.getString(StringIds.lfoFreeModeLabel));
        (modePanel.secondModeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo1KeyModeButton)).setPressedStateAware(false);
        modePanel.secondModeOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        modePanel.secondModeOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        modePanel.secondModeButton.setCustomTextBoxFactor(0.83F);
        modePanel.secondModeButton.setText(resources.getString(StringIds.lfoKeyModeLabel));
        (modePanel.thirdModeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo1EnvModeButton)).setPressedStateAware(false);
        modePanel.thirdModeOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        modePanel.thirdModeOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        modePanel.thirdModeButton.setCustomTextBoxFactor(0.83F);
        modePanel.thirdModeButton.setText(resources.getString(StringIds.lfoEnvModeLabel));
        modePanel.rateText = (DynamicTextView) findView(ViewIds.lfo1RateText);
        modePanel.depthText = (DynamicTextView) findView(ViewIds.lfo1DepthText);
        modePanel.waveButton = (CustomButton) findViewForTouchOff(ViewIds.lfo1WaveButton);
        modePanel.triangleDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_ttriangle.png", false));
        modePanel.sawDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tsaw.png", false));
        modePanel.pulseDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tpulse.png", false));
        modePanel.randomDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_trandom.png", false));
        modePanel.randomSmoothDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_trandomsmooth.png", false));
        modePanel.triplePeakDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_ttriplepeak.png", false));
        modePanel.sineDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tsine.png", false));
        (modePanel.syncToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.lfo1SyncToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        modePanel.syncToggle.setMaxLines(2);
        modePanel.syncToggle.setText(resources.getString(StringIds.syncLabel));
        (modePanel.retriggerToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.lfo1RetriggerToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        modePanel.retriggerToggle.setText(resources.getString(StringIds.lfoRetriggerLabel));
        (modePanel.invertToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.lfo1InvertToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        modePanel.invertToggle.setText(resources.getString(StringIds.invertLabel));
        (modePanel.targetButton = (CustomButton) findViewForTouchOff(ViewIds.lfo1TargetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the target chooser for engine.firstModSlot. That slot number decides, in
                // showOptionsDialog, whether the compact or the full target list is shown.
                showOptionsDialog(engine.firstModSlot);
            }
        });
        // targetLabelN is the label for target number N as showOptionsDialog numbers them: 1 is
        // pitch, 2 cutoff, 3 resonance, and so on up to 16 for init.
        modePanel.targetLabel1 = resources.getString(StringIds.modTargetPitchLabel);
        modePanel.targetLabel2 = resources.getString(StringIds.modTargetCutoffLabel);
        modePanel.targetLabel3 = resources.getString(StringIds.modTargetResoLabel);
        modePanel.targetLabel4 = resources.getString(StringIds.modTargetAmpLabel);
        modePanel.targetLabel5 = resources.getString(StringIds.modTargetPanLabel);
        modePanel.targetLabel6 = resources.getString(StringIds.modTargetPwmLabel);
        modePanel.targetLabel7 = resources.getString(StringIds.modTargetFmLabel);
        modePanel.targetLabel8 = resources.getString(StringIds.modTargetRingLabel);
        modePanel.targetLabel9 = resources.getString(StringIds.modTargetDriveLabel);
        modePanel.targetLabel10 = resources.getString(StringIds.modTargetDelayLabel);
        modePanel.targetLabel11 = resources.getString(StringIds.modTargetReverbLabel);
        modePanel.targetLabel12 = resources.getString(StringIds.modTargetChorusLabel);
        modePanel.targetLabel13 = resources.getString(StringIds.modTargetLfo1Label);
        modePanel.targetLabel14 = resources.getString(StringIds.modTargetLfo2Label);
        modePanel.targetLabel15 = resources.getString(StringIds.modTargetEnv1Label);
        modePanel.targetLabel16 = resources.getString(StringIds.initLabel);
        modePanel.targetButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        (modePanel.linkToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.lfo1LinkToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        modePanel.linkToggle.setText(resources.getString(StringIds.linkLabel));
        modePanel.linkToggle.setTextScaleX(0.95F);
        paramPanel.lfo1Panel = modePanel;

        paramPanel.lfo2RateBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.lfo2RateBar);
        paramPanel.lfo2DepthBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.lfo2DepthBar);
        paramPanel.lfo2DelayBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.lfo2DelayBar);

        // LFO 2 has the same three mode buttons plus a delay readout, a shape button with saw,
        // sine and square labels, three attack drawables, and twenty-two target labels instead of
        // sixteen.
        ModePanel2 modePanel2 = new ModePanel2();
        (modePanel2.firstModeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo2FreeModeButton)).setPressedStateAware(false);
        modePanel2.firstModeOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        modePanel2.firstModeOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        modePanel2.firstModeButton.setCustomTextBoxFactor(0.83F);
        modePanel2.firstModeButton.setText(resources.getString(StringIds.lfoFreeModeLabel));
        (modePanel2.secondModeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo2KeyModeButton)).setPressedStateAware(false);
        modePanel2.secondModeOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        modePanel2.secondModeOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        modePanel2.secondModeButton.setCustomTextBoxFactor(0.83F);
        modePanel2.secondModeButton.setText(resources.getString(StringIds.lfoKeyModeLabel));
        (modePanel2.thirdModeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo2EnvModeButton)).setPressedStateAware(false);
        modePanel2.thirdModeOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        modePanel2.thirdModeOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        modePanel2.thirdModeButton.setCustomTextBoxFactor(0.83F);
        modePanel2.thirdModeButton.setText(resources.getString(StringIds.lfoEnvModeLabel));
        modePanel2.rateText = (DynamicTextView) findView(ViewIds.lfo2RateText);
        modePanel2.depthText = (DynamicTextView) findView(ViewIds.lfo2DepthText);
        modePanel2.delayText = (DynamicTextView) findView(ViewIds.lfo2DelayText);
        (modePanel2.targetButton = (CustomButton) findViewForTouchOff(ViewIds.lfo2TargetButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the target chooser for engine.secondModSlot.
                showOptionsDialog(engine.secondModSlot);
            }
        });
        modePanel2.targetLabel1 = resources.getString(StringIds.modTargetPitchLabel);
        modePanel2.targetLabel2 = resources.getString(StringIds.modTargetCutoffLabel);
        modePanel2.targetLabel3 = resources.getString(StringIds.modTargetResoLabel);
        modePanel2.targetLabel4 = resources.getString(StringIds.modTargetAmpLabel);
        modePanel2.targetLabel5 = resources.getString(StringIds.modTargetPanLabel);
        modePanel2.targetLabel6 = resources.getString(StringIds.modTargetPwmLabel);
        modePanel2.targetLabel7 = resources.getString(StringIds.modTargetFmLabel);
        modePanel2.targetLabel8 = resources.getString(StringIds.modTargetRingLabel);
        modePanel2.targetLabel9 = resources.getString(StringIds.modTargetDriveLabel);
        modePanel2.targetLabel10 = resources.getString(StringIds.modTargetDelayLabel);
        modePanel2.targetLabel11 = resources.getString(StringIds.modTargetReverbLabel);
        modePanel2.targetLabel12 = resources.getString(StringIds.modTargetChorusLabel);
        modePanel2.targetLabel13 = resources.getString(StringIds.modTargetLfo1Label);
        modePanel2.targetLabel14 = resources.getString(StringIds.modTargetLfo2Label);
        modePanel2.targetLabel15 = resources.getString(StringIds.modTargetEnv1Label);
        modePanel2.targetLabel16 = resources.getString(StringIds.initLabel);
        // Labels 17 to 22 match the six targets that only the full chooser layout offers: env 2,
        // glide, noise, sub, mix and detune.
        modePanel2.targetLabel17 = resources.getString(StringIds.modTargetEnv2Label);
        modePanel2.targetLabel18 = resources.getString(StringIds.modTargetGlideLabel);
        modePanel2.targetLabel19 = resources.getString(StringIds.modTargetNoiseLabel);
        modePanel2.targetLabel20 = resources.getString(StringIds.modTargetSubLabel);
        modePanel2.targetLabel21 = resources.getString(StringIds.modTargetMixLabel);
        modePanel2.targetLabel22 = resources.getString(StringIds.modTargetDetuneLabel);
        modePanel2.targetButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        (modePanel2.linkToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.lfo2LinkToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        modePanel2.linkToggle.setText(resources.getString(StringIds.linkLabel));
        modePanel2.linkToggle.setTextScaleX(0.95F);
        modePanel2.shapeButton = (CustomButton) findViewForTouchOff(ViewIds.lfo2ShapeButton);
        modePanel2.shapeLabel1 = resources.getString(StringIds.lfo2ShapeSawLabel);
        modePanel2.shapeLabel2 = resources.getString(StringIds.lfo2ShapeSineLabel);
        modePanel2.shapeLabel3 = resources.getString(StringIds.lfo2ShapeSquareLabel);
        modePanel2.shapeButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        modePanel2.attackButton = (CustomButton) findViewForTouchOff(ViewIds.lfo2AttackButton);
        modePanel2.linearAttackDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatklin.png", false));
        modePanel2.expAttackDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkexp.png", false));
        modePanel2.offsetAttackDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkoffset.png", false));
        paramPanel.lfo2Panel = modePanel2;

        // Oscillator 1 gets a level bar, a name readout, and a wave button with six wave drawables
        // plus a plain one. It also gets a sync toggle with three labels and an octave button with
        // five labels from minus 2 to plus 2.
        paramPanel.osc1Bar = (VerticalSeekBar) findViewForTouchOff(ViewIds.osc1Bar);

        ControlPanelView controlPanelView = new ControlPanelView();
        controlPanelView.nameText = (DynamicTextView) findView(ViewIds.osc1NameText);
        controlPanelView.waveButton = (CustomButton) findViewForTouchOff(ViewIds.osc1WaveButton);
        controlPanelView.sawDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tsaw.png", false));
        controlPanelView.pulseDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tpulse.png", false));
        controlPanelView.triangleDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_ttriangle.png", false));
        controlPanelView.sineDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tsine.png", false));
        controlPanelView.noiseDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tnoise.png", false));
        controlPanelView.dualSineDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tdualsine.png", false));
        controlPanelView.plainDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null);
        controlPanelView.sampleLabel = resources.getString(StringIds.oscSampleLabel);
        controlPanelView.syncToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.osc1SyncToggle);
        controlPanelView.syncLabel1 = resources.getString(StringIds.invertLabel);
        controlPanelView.syncLabel2 = resources.getString(StringIds.fmFixedLabel);
        controlPanelView.syncLabel3 = resources.getString(StringIds.oscSyncFreeLabel);
        controlPanelView.syncOnDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null);
        controlPanelView.syncOffDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null);
        // The sync toggle starts on the drawable built with the toggle flag true. syncOffDrawable,
        // built with false, is stored beside it.
        controlPanelView.syncToggle.setBackground(controlPanelView.syncOnDrawable);
        controlPanelView.octaveButton = (CustomButton) findViewForTouchOff(ViewIds.osc1OctaveButton);
        controlPanelView.octaveLabel1 = resources.getString(StringIds.oscOctaveMinus2Label);
        controlPanelView.octaveLabel2 = resources.getString(StringIds.oscOctaveMinus1Label);
        controlPanelView.octaveLabel3 = resources.getString(StringIds.oscOctaveZeroLabel);
        controlPanelView.octaveLabel4 = resources.getString(StringIds.oscOctavePlus1Label);
        controlPanelView.octaveLabel5 = resources.getString(StringIds.oscOctavePlus2Label);
        // The octave button's background includes a disabled look.
        controlPanelView.octaveButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        paramPanel.osc1Panel = controlPanelView;

        // Oscillator 2 repeats the oscillator 1 setup. It adds horizontal start and end bars with
        // their readouts, six position labels, and a loop button labelled forward, backward and
        // ping-pong.
        paramPanel.osc2Bar = (VerticalSeekBar) findViewForTouchOff(ViewIds.osc2Bar);

        ControlPanelView controlPanelView2 = new ControlPanelView();
        controlPanelView2.nameText = (DynamicTextView) findView(ViewIds.osc2NameText);
        controlPanelView2.waveButton = (CustomButton) findViewForTouchOff(ViewIds.osc2WaveButton);
        controlPanelView2.sawDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tsaw.png", false));
        controlPanelView2.pulseDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tpulse.png", false));
        controlPanelView2.triangleDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_ttriangle.png", false));
        controlPanelView2.sineDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tsine.png", false));
        controlPanelView2.noiseDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tnoise.png", false));
        controlPanelView2.dualSineDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tdualsine.png", false));
        controlPanelView2.plainDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null);
        controlPanelView2.sampleLabel = resources.getString(StringIds.oscSampleLabel);
        controlPanelView2.syncToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.osc2SyncToggle);
        controlPanelView2.syncLabel1 = resources.getString(StringIds.invertLabel);
        controlPanelView2.syncLabel2 = resources.getString(StringIds.fmFixedLabel);
        controlPanelView2.syncLabel3 = resources.getString(StringIds.oscSyncFreeLabel);
        controlPanelView2.syncOnDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null);
        controlPanelView2.syncOffDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null);
        controlPanelView2.syncToggle.setBackground(controlPanelView2.syncOnDrawable);
        controlPanelView2.octaveButton = (CustomButton) findViewForTouchOff(ViewIds.osc2OctaveButton);
        controlPanelView2.octaveLabel1 = resources.getString(StringIds.oscOctaveMinus2Label);
        controlPanelView2.octaveLabel2 = resources.getString(StringIds.oscOctaveMinus1Label);
        controlPanelView2.octaveLabel3 = resources.getString(StringIds.oscOctaveZeroLabel);
        controlPanelView2.octaveLabel4 = resources.getString(StringIds.oscOctavePlus1Label);
        controlPanelView2.octaveLabel5 = resources.getString(StringIds.oscOctavePlus2Label);
        controlPanelView2.octaveButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        paramPanel.osc2StartBar = (HorizontalSeekBar) findViewForTouchOff(ViewIds.osc2StartBar);
        paramPanel.osc2EndBar = (HorizontalSeekBar) findViewForTouchOff(ViewIds.osc2EndBar);
        controlPanelView2.startText = (DynamicTextView) findView(ViewIds.osc2StartText);
        controlPanelView2.endText = (DynamicTextView) findView(ViewIds.osc2EndText);
        controlPanelView2.positionLabel1 = resources.getString(StringIds.osc2Position1Label);
        controlPanelView2.positionLabel2 = resources.getString(StringIds.osc2Position2Label);
        controlPanelView2.positionLabel3 = resources.getString(StringIds.osc2Position3Label);
        controlPanelView2.positionLabel4 = resources.getString(StringIds.osc2Position4Label);
        controlPanelView2.positionLabel5 = resources.getString(StringIds.osc2Position5Label);
        controlPanelView2.positionLabel6 = resources.getString(StringIds.osc2Position6Label);
        controlPanelView2.loopButton = (CustomButton) findViewForTouchOff(ViewIds.osc2LoopButton);
        controlPanelView2.loopLabel1 = resources.getString(StringIds.osc2LoopForwardLabel);
        controlPanelView2.loopLabel2 = resources.getString(StringIds.osc2LoopBackwardLabel);
        controlPanelView2.loopLabel3 = resources.getString(StringIds.osc2LoopPingPongLabel);
        controlPanelView2.loopButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        paramPanel.osc2Panel = controlPanelView2;

        // The pad control area gets a page readout with labels for pages 1 and 2, a mode readout,
        // twelve value readouts, four navigation arrows, an action toggle, and twelve action
        // buttons numbered as in selectOptionDialog.
        PadControlPanel controlPad = new PadControlPanel(33);
        controlPad.upperArea = findView(ViewIds.padUpperArea);
        controlPad.lowerArea = findView(ViewIds.padLowerArea);
        controlPad.pageText = (DynamicTextView) findView(ViewIds.padPageText);
        controlPad.pageLabel1 = resources.getString(StringIds.padPageFormat, Integer.valueOf(1));
        controlPad.pageLabel2 = resources.getString(StringIds.padPageFormat, Integer.valueOf(2));
        (controlPad.backButton = (CustomButton) findViewForTouchOff(ViewIds.padBackButton))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", false),
                        BackgroundFactory.icon("rbutton_small_tarrowleft.png", false)));
        controlPad.modeArea = findView(ViewIds.padModeArea);
        // The mode area and its text are styled together as a screen readout with style 3.
        DynamicTextView modeText = controlPad.modeText = (DynamicTextView) findView(ViewIds.padModeText);
        DialogScreenController.applyScreenButtonStyle(controlPad.modeArea, modeText, 3);
        // Each value readout and the view fetched after it get white text; only the value readouts
        // are kept on the holder.
        DialogScreenController.applyWhiteText(controlPad.valueText1 = (DynamicTextView) findView(ViewIds.padValueText1));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Sr));
        DialogScreenController.applyWhiteText(controlPad.valueText2 = (DynamicTextView) findView(ViewIds.padValueText2));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.is));
        DialogScreenController.applyWhiteText(controlPad.valueText3 = (DynamicTextView) findView(ViewIds.padValueText3));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.as));
        DialogScreenController.applyWhiteText(controlPad.valueText4 = (DynamicTextView) findView(ViewIds.padValueText4));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.cs));
        DialogScreenController.applyWhiteText(controlPad.valueText5 = (DynamicTextView) findView(ViewIds.padValueText5));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Ur));
        DialogScreenController.applyWhiteText(controlPad.valueText6 = (DynamicTextView) findView(ViewIds.padValueText6));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Or));
        DialogScreenController.applyWhiteText(controlPad.valueText7 = (DynamicTextView) findView(ViewIds.padValueText7));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Wr));
        DialogScreenController.applyWhiteText(controlPad.valueText8 = (DynamicTextView) findView(ViewIds.padValueText8));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Qr));
        DialogScreenController.applyWhiteText(controlPad.valueText9 = (DynamicTextView) findView(ViewIds.padValueText9));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Yr));
        DialogScreenController.applyWhiteText(controlPad.valueText10 = (DynamicTextView) findView(ViewIds.padValueText10));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.gs));
        DialogScreenController.applyWhiteText(controlPad.valueText11 = (DynamicTextView) findView(ViewIds.padValueText11));
        DialogScreenController.applyWhiteText((DynamicTextView) findView(ViewIds.Mr));
        DialogScreenController.applyWhiteText(controlPad.valueText12 = (DynamicTextView) findView(ViewIds.padValueText12));
        controlPad.modeArea.setClickable(true);
        // Tapping the mode area selects action 0 and opens the sample editor's oscillator menu, if
        // a sample editor is attached.
        controlPad.modeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.setSelectedAction(0);
                selectOptionDialog(0);
            }
        });
        controlPad.modeLabel1 = resources.getString(StringIds.padModeOffLabel);
        controlPad.modeLabel2 = resources.getString(StringIds.padModeUpLabel);
        controlPad.modeLabel3 = resources.getString(StringIds.padModeDownLabel);
        controlPad.modeLabel4 = resources.getString(StringIds.padModeUpDownLabel);
        controlPad.modeLabel5 = resources.getString(StringIds.padModeRandomLabel);
        controlPad.modeLabel6 = resources.getString(StringIds.padModeOrderLabel);
        controlPad.modeLabel7 = resources.getString(StringIds.padModeChordLabel);
        controlPad.modeLabel8 = resources.getString(StringIds.padModeStepLabel);
        controlPad.modeLabel9 = resources.getString(StringIds.padModeHoldLabel);
        (controlPad.firstButton = (CustomButton) findViewForTouchOff(ViewIds.padFirstButton))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false),
                        BackgroundFactory.icon("rbutton_wide_tleftleft.png", false)));
        (controlPad.prevButton = (CustomButton) findViewForTouchOff(ViewIds.padPrevButton))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false),
                        BackgroundFactory.icon("rbutton_wide_tleft.png", false)));
        (controlPad.nextButton = (CustomButton) findViewForTouchOff(ViewIds.padNextButton))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false),
                        BackgroundFactory.icon("rbutton_wide_tright.png", false)));
        (controlPad.lastButton = (CustomButton) findViewForTouchOff(ViewIds.padLastButton))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false),
                        BackgroundFactory.icon("rbutton_wide_trightright.png", false)));
        // The action toggle starts with the unchecked drawable, and the checked one is stored
        // beside it.
        controlPad.actionToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.padActionToggle);
        controlPad.toggleOnDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null);
        Drawable toggleOffDrawable = controlPad.toggleOffDrawable = BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null);
        controlPad.actionToggle.setBackground(toggleOffDrawable);
        // The action labels are assigned out of numeric order: 1 is pan, 2 cutoff, 3 reso, 4 level
        // and 5 pitch.
        controlPad.actionLabel1 = resources.getString(StringIds.padPanLabel);
        controlPad.actionLabel5 = resources.getString(StringIds.padPitchLabel);
        controlPad.actionLabel2 = resources.getString(StringIds.padCutoffLabel);
        controlPad.actionLabel4 = resources.getString(StringIds.padLevelLabel);
        controlPad.actionLabel3 = resources.getString(StringIds.padResoLabel);
        // Copies the check state into controlPad.actionChecked whenever it changes.
        controlPad.actionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controlPad.actionChecked = isChecked;
            }
        });
        // Reads engine.selectedAction, which the long presses below set. Every action except 4, 5,
        // 6 and 9 runs on each click, whatever the check mark shows. For example, after a long
        // press on button 5, checking the toggle starts the hold and unchecking it reaches
        // stopHoldAction(true) through handleOptionReleased.
        controlPad.actionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int optId = engine.selectedAction;
                // Hold actions start on check and stop on uncheck
                if (optId != 4 && optId != 5 && optId != 6 && optId != 9) {
                    selectOptionDialog(optId);
                    return;
                }
                boolean onoff = ((CompoundButton) v).isChecked();
                if (onoff) {
                    selectOptionDialog(engine.selectedAction);
                    return;
                }
                handleOptionReleased(engine.selectedAction);
            }
        });

        // Each action button N selects action N on a long press and runs it at once through
        // selectOptionDialog. Returning true stops the long press from also counting as a click.
        // Button 0 has no disabled drawable; buttons 1 to 11 each have one.
        controlPad.actionButton0 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton0);
        controlPad.actionOnDrawable0 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable0 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionButton0.setText(resources.getString(StringIds.padActionStopLabel));
        controlPad.actionButton0.setLongClickable(true);
        controlPad.actionButton0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(0);
                selectOptionDialog(0);
                return true;
            }
        });

        controlPad.actionButton1 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton1);
        controlPad.actionOnDrawable1 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable1 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable1 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton1.setText(resources.getString(StringIds.padActionPlayLabel));
        controlPad.actionButton1.setLongClickable(true);
        controlPad.actionButton1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(1);
                selectOptionDialog(1);
                return true;
            }
        });

        controlPad.actionButton2 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton2);
        controlPad.actionOnDrawable2 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable2 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable2 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton2.setText(resources.getString(StringIds.randomizeLabel));
        controlPad.actionButton2.setLongClickable(true);
        controlPad.actionButton2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(2);
                selectOptionDialog(2);
                return true;
            }
        });

        controlPad.actionButton3 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton3);
        controlPad.actionOnDrawable3 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable3 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable3 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton3.setText(resources.getString(StringIds.initLabel));
        controlPad.actionButton3.setLongClickable(true);
        controlPad.actionButton3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(3);
                selectOptionDialog(3);
                return true;
            }
        });

        // Buttons 4 to 11 allow two lines of text.
        controlPad.actionButton4 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton4);
        controlPad.actionOnDrawable4 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable4 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable4 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton4.setMaxLines(2);
        controlPad.actionButton4.setText(resources.getString(StringIds.padActionCopyLabel));
        controlPad.actionButton4.setLongClickable(true);
        // selectOptionDialog(4) starts the hold through engine.startHoldAction. The release path,
        // handleOptionReleased, is reached through the action toggle's unchecked branch.
        controlPad.actionButton4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(4);
                selectOptionDialog(4);
                return true;
            }
        });

        controlPad.actionButton5 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton5);
        controlPad.actionOnDrawable5 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable5 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable5 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton5.setMaxLines(2);
        controlPad.actionButton5.setText(resources.getString(StringIds.padActionTransposeLabel));
        controlPad.actionButton5.setLongClickable(true);
        controlPad.actionButton5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(5);
                selectOptionDialog(5);
                return true;
            }
        });

        controlPad.actionButton6 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton6);
        controlPad.actionOnDrawable6 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable6 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable6 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton6.setMaxLines(2);
        controlPad.actionButton6.setText(resources.getString(StringIds.padAction6HoldLabel));
        controlPad.actionButton6.setLongClickable(true);
        controlPad.actionButton6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(6);
                selectOptionDialog(6);
                return true;
            }
        });

        controlPad.actionButton7 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton7);
        controlPad.actionOnDrawable7 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable7 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable7 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton7.setMaxLines(2);
        controlPad.actionButton7.setText(resources.getString(StringIds.padActionRandomLabel));
        controlPad.actionButton7.setLongClickable(true);
        controlPad.actionButton7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(7);
                selectOptionDialog(7);
                return true;
            }
        });

        controlPad.actionButton8 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton8);
        controlPad.actionOnDrawable8 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable8 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable8 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton8.setMaxLines(2);
        controlPad.actionButton8.setText(resources.getString(StringIds.padActionLatchLabel));
        controlPad.actionButton8.setLongClickable(true);
        controlPad.actionButton8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(8);
                selectOptionDialog(8);
                return true;
            }
        });

        controlPad.actionButton9 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton9);
        controlPad.actionOnDrawable9 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable9 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable9 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton9.setMaxLines(2);
        controlPad.actionButton9.setText(resources.getString(StringIds.padAction9HoldLabel));
        controlPad.actionButton9.setLongClickable(true);
        controlPad.actionButton9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(9);
                // Action 9 turns preview on; handleOptionReleased(9) turns it off again.
                selectOptionDialog(9);
                return true;
            }
        });

        controlPad.actionButton10 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton10);
        controlPad.actionOnDrawable10 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable10 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable10 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton10.setMaxLines(2);
        controlPad.actionButton10.setText(resources.getString(StringIds.padActionArpLabel));
        controlPad.actionButton10.setLongClickable(true);
        controlPad.actionButton10.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(10);
                // Actions 10 and 11 both open the waveform editor for the selected oscillator.
                selectOptionDialog(10);
                return true;
            }
        });

        controlPad.actionButton11 = (CustomButton) findViewForTouchOff(ViewIds.padActionButton11);
        controlPad.actionOnDrawable11 = ButtonDrawables.get("rbutton_on_lc.9.png");
        controlPad.actionOffDrawable11 = ButtonDrawables.get("rbutton_off_lc.9.png");
        controlPad.actionDisabledDrawable11 = ButtonDrawables.get("rbutton_disabled_lc.9.png");
        controlPad.actionButton11.setMaxLines(2);
        controlPad.actionButton11.setText(resources.getString(StringIds.padActionChordLabel));
        controlPad.actionButton11.setLongClickable(true);
        controlPad.actionButton11.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                engine.setSelectedAction(11);
                selectOptionDialog(11);
                return true;
            }
        });

        paramPanel.padControls = controlPad;

        paramPanel.filterTypeBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.An);

        // The modulation type group has seven buttons that ignore pressed state, a type readout,
        // and a separate off and on drawable for each button.
        ButtonGroupPanel buttonGroupPanel = new ButtonGroupPanel();
        buttonGroupPanel.modTypeText = (DynamicTextView) findView(ViewIds.modTypeText);
        (buttonGroupPanel.modTypeButton1 = (CustomButton) findViewForTouchOff(ViewIds.modTypeMixButton)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton1.setText(resources.getString(StringIds.modTypeMixLabel));
        (buttonGroupPanel.modTypeButton2 = (CustomButton) findViewForTouchOff(ViewIds.modTypeDriveButton)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton2.setText(resources.getString(StringIds.modTypeDriveLabel));
        (buttonGroupPanel.modTypeButton3 = (CustomButton) findViewForTouchOff(ViewIds.modTypeAmButton)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton3.setText(resources.getString(StringIds.modTypeAmLabel));
        (buttonGroupPanel.modTypeButton4 = (CustomButton) findViewForTouchOff(ViewIds.modTypeFmFixedButton)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton4.setText(resources.getString(StringIds.fmFixedLabel));
        (buttonGroupPanel.modTypeButton5 = (CustomButton) findViewForTouchOff(ViewIds.modTypeFmButton)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton5.setText(resources.getString(StringIds.modTypeFmLabel));
        (buttonGroupPanel.modTypeButton6 = (CustomButton) findViewForTouchOff(ViewIds.modTypeRingButton)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton6.setText(resources.getString(StringIds.modTypeRingLabel));
        (buttonGroupPanel.modTypeButton7 = (CustomButton) findViewForTouchOff(ViewIds.modTypeMix2Button)).setPressedStateAware(false);
        buttonGroupPanel.modTypeButton7.setText(resources.getString(StringIds.modTypeMix2Label));
        buttonGroupPanel.modTypeOffDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOffDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOffDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOffDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOffDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOffDrawable6 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOffDrawable7 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable6 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.modTypeOnDrawable7 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        // The noise section has a level bar, a readout and a toggle with the noise icon.
        paramPanel.noiseBar = (HorizontalSeekBar) findViewForTouchOff(ViewIds.noiseBar);
        buttonGroupPanel.noiseText = (DynamicTextView) findView(ViewIds.noiseText);
        (buttonGroupPanel.noiseToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.noiseToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true),
                        BackgroundFactory.icon("rbutton_synthland_tnoise.png", true)));
        (buttonGroupPanel.octaveShiftButton1 = (CustomButton) findViewForTouchOff(ViewIds.octaveShiftMinus2Button)).setPressedStateAware(false);
        // The octave shift group has five buttons from minus 2 to plus 2, and again each button
        // gets its own off and on drawable below.
        buttonGroupPanel.octaveShiftButton1.setText(resources.getString(StringIds.octaveShiftMinus2Label));
        (buttonGroupPanel.octaveShiftButton2 = (CustomButton) findViewForTouchOff(ViewIds.octaveShiftMinus1Button)).setPressedStateAware(false);
        buttonGroupPanel.octaveShiftButton2.setText(resources.getString(StringIds.octaveShiftMinus1Label));
        (buttonGroupPanel.octaveShiftButton3 = (CustomButton) findViewForTouchOff(ViewIds.octaveShiftZeroButton)).setPressedStateAware(false);
        buttonGroupPanel.octaveShiftButton3.setText(resources.getString(StringIds.octaveShiftZeroLabel));
        (buttonGroupPanel.octaveShiftButton4 = (CustomButton) findViewForTouchOff(ViewIds.octaveShiftPlus1Button)).setPressedStateAware(false);
        buttonGroupPanel.octaveShiftButton4.setText(resources.getString(StringIds.octaveShiftPlus1Label));
        (buttonGroupPanel.octaveShiftButton5 = (CustomButton) findViewForTouchOff(ViewIds.octaveShiftPlus2Button)).setPressedStateAware(false);
        buttonGroupPanel.octaveShiftButton5.setText(resources.getString(StringIds.octaveShiftPlus2Label));
        buttonGroupPanel.octaveShiftOffDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.octaveShiftOffDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.octaveShiftOffDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.octaveShiftOffDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.octaveShiftOffDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        buttonGroupPanel.octaveShiftOnDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.octaveShiftOnDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.octaveShiftOnDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.octaveShiftOnDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        buttonGroupPanel.octaveShiftOnDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        paramPanel.buttonGroup = buttonGroupPanel;

        // Filter 1 gets cutoff and resonance bars, an XY pad, three mode areas, the track and
        // key-track toggles, five mode labels and eight filter type buttons.
        paramPanel.filter1CutoffBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.filter1CutoffBar);
        paramPanel.filter1ResonanceBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.filter1ResonanceBar);
        paramPanel.filter1Pad = (XyPad) findViewForTouchOff(ViewIds.filter1Pad);

        ModeButtonPanel modeButtonPanel = new ModeButtonPanel();
        modeButtonPanel.modeArea1 = findView(ViewIds.filter1ModeArea1);
        modeButtonPanel.modeArea2 = findView(ViewIds.filter1ModeArea2);
        modeButtonPanel.modeArea3 = findView(ViewIds.filter1ModeArea3);
        (modeButtonPanel.trackToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.filter1TrackToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
        modeButtonPanel.trackToggle.setCustomTextBoxFactor(0.83F);
        modeButtonPanel.trackToggle.setText(resources.getString(StringIds.filterTrackLabel));
        modeButtonPanel.cutoffText = (DynamicTextView) findView(ViewIds.filter1CutoffText);
        modeButtonPanel.resonanceText = (DynamicTextView) findView(ViewIds.filter1ResonanceText);
        modeButtonPanel.modeLabel1 = resources.getString(StringIds.filterModeOscLabel);
        modeButtonPanel.modeLabel2 = resources.getString(StringIds.filterModeFilterLabel);
        modeButtonPanel.modeLabel3 = resources.getString(StringIds.filterModePitchLabel);
        modeButtonPanel.modeLabel4 = resources.getString(StringIds.filterModeAmpLabel);
        modeButtonPanel.modeLabel5 = resources.getString(StringIds.filterModeModLabel);
        (modeButtonPanel.keyTrackToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.filter1KeyTrackToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
        modeButtonPanel.keyTrackToggle.setCustomTextBoxFactor(0.83F);
        modeButtonPanel.keyTrackToggle.setText(resources.getString(StringIds.filterKeyTrackLabel));
        (modeButtonPanel.typeButton1 = (CustomButton) findViewForTouchOff(ViewIds.filter1Hp24Button)).setPressedStateAware(false);
        modeButtonPanel.typeButton1.setText(resources.getString(StringIds.filterHp24Label));
        (modeButtonPanel.typeButton2 = (CustomButton) findViewForTouchOff(ViewIds.filter1Hp12Button)).setPressedStateAware(false);
        modeButtonPanel.typeButton2.setText(resources.getString(StringIds.filterHp12Label));
        (modeButtonPanel.typeButton3 = (CustomButton) findViewForTouchOff(ViewIds.filter1Lp24Button)).setPressedStateAware(false);
        modeButtonPanel.typeButton3.setText(resources.getString(StringIds.filterLp24Label));
        (modeButtonPanel.typeButton4 = (CustomButton) findViewForTouchOff(ViewIds.filter1Lp12Button)).setPressedStateAware(false);
        modeButtonPanel.typeButton4.setText(resources.getString(StringIds.filterLp12Label));
        (modeButtonPanel.typeButton5 = (CustomButton) findViewForTouchOff(ViewIds.filter1BpButton)).setPressedStateAware(false);
        modeButtonPanel.typeButton5.setText(resources.getString(StringIds.filterBpLabel));
        (modeButtonPanel.typeButton6 = (CustomButton) findViewForTouchOff(ViewIds.filter1NotchButton)).setPressedStateAware(false);
        modeButtonPanel.typeButton6.setText(resources.getString(StringIds.filterNotchLabel));
        (modeButtonPanel.typeButton8 = (CustomButton) findViewForTouchOff(ViewIds.filter1LadderHpButton)).setPressedStateAware(false);
        // typeButton8 holds ladder high-pass and typeButton7 holds ladder low-pass; their
        // drawables follow the same numbering.
        modeButtonPanel.typeButton8.setText(resources.getString(StringIds.filterLadderHpLabel));
        (modeButtonPanel.typeButton7 = (CustomButton) findViewForTouchOff(ViewIds.filter1LadderLpButton)).setPressedStateAware(false);
        modeButtonPanel.typeButton7.setText(resources.getString(StringIds.filterLadderLpLabel));
        modeButtonPanel.typeOffDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable6 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable8 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOffDrawable7 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel.typeOnDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable6 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable8 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel.typeOnDrawable7 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        paramPanel.filter1Modes = modeButtonPanel;

        // Envelope 1 gets five bars for attack, decay, sustain, release and amount, with their
        // readouts. It also gets a shape button with linear, exponential and offset drawables, and
        // a link toggle.
        ValuePanel valuePanel1 = new ValuePanel();
        paramPanel.env1AttackBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env1AttackBar);
        paramPanel.env1DecayBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env1DecayBar);
        paramPanel.env1SustainBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env1SustainBar);
        paramPanel.env1ReleaseBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env1ReleaseBar);
        paramPanel.env1AmountBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env1AmountBar);
        valuePanel1.attackText = (DynamicTextView) findView(ViewIds.env1AttackText);
        valuePanel1.decayText = (DynamicTextView) findView(ViewIds.env1DecayText);
        valuePanel1.sustainText = (DynamicTextView) findView(ViewIds.env1SustainText);
        valuePanel1.releaseText = (DynamicTextView) findView(ViewIds.env1ReleaseText);
        valuePanel1.amountText = (DynamicTextView) findView(ViewIds.env1AmountText);
        valuePanel1.shapeButton = (CustomButton) findViewForTouchOff(ViewIds.env1ShapeButton);
        valuePanel1.linearDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatklin.png", false));
        valuePanel1.expDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkexp.png", false));
        valuePanel1.offsetDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkoffset.png", false));
        (valuePanel1.linkToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.env1LinkToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        valuePanel1.linkToggle.setText(resources.getString(StringIds.linkLabel));
        valuePanel1.linkToggle.setTextScaleX(0.95F);
        paramPanel.env1Panel = valuePanel1;

        paramPanel.filter2CutoffBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.filter2CutoffBar);
        paramPanel.filter2ResonanceBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.filter2ResonanceBar);
        paramPanel.filter2Pad = (XyPad) findViewForTouchOff(ViewIds.filter2Pad);

        // Filter 2 matches filter 1 and adds a dual toggle whose text switches between the dual
        // and single labels.
        ModeButtonPanel modeButtonPanel2 = new ModeButtonPanel();
        modeButtonPanel2.modeArea1 = findView(ViewIds.filter2ModeArea1);
        modeButtonPanel2.modeArea2 = findView(ViewIds.filter2ModeArea2);
        modeButtonPanel2.modeArea3 = findView(ViewIds.filter2ModeArea3);
        (modeButtonPanel2.trackToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.filter2TrackToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
        modeButtonPanel2.trackToggle.setCustomTextBoxFactor(0.83F);
        modeButtonPanel2.trackToggle.setText(resources.getString(StringIds.filterTrackLabel));
        modeButtonPanel2.cutoffText = (DynamicTextView) findView(ViewIds.filter2CutoffText);
        modeButtonPanel2.resonanceText = (DynamicTextView) findView(ViewIds.filter2ResonanceText);
        modeButtonPanel2.modeLabel1 = resources.getString(StringIds.filterModeOscLabel);
        modeButtonPanel2.modeLabel2 = resources.getString(StringIds.filterModeFilterLabel);
        modeButtonPanel2.modeLabel3 = resources.getString(StringIds.filterModePitchLabel);
        modeButtonPanel2.modeLabel4 = resources.getString(StringIds.filterModeAmpLabel);
        modeButtonPanel2.modeLabel5 = resources.getString(StringIds.filterModeModLabel);
        (modeButtonPanel2.keyTrackToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.filter2KeyTrackToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
        modeButtonPanel2.keyTrackToggle.setCustomTextBoxFactor(0.83F);
        modeButtonPanel2.keyTrackToggle.setText(resources.getString(StringIds.filterKeyTrackLabel));
        (modeButtonPanel2.dualToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.filter2DualToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
        modeButtonPanel2.dualToggle.setCustomTextBoxFactor(0.83F);
        modeButtonPanel2.dualToggle.setOnOffText(resources.getString(StringIds.filterDualLabel), resources.getString(StringIds.filterSingleLabel));
        (modeButtonPanel2.typeButton1 = (CustomButton) findViewForTouchOff(ViewIds.filter2Hp24Button)).setPressedStateAware(false);
        modeButtonPanel2.typeButton1.setText(resources.getString(StringIds.filterHp24Label));
        (modeButtonPanel2.typeButton2 = (CustomButton) findViewForTouchOff(ViewIds.filter2Hp12Button)).setPressedStateAware(false);
        modeButtonPanel2.typeButton2.setText(resources.getString(StringIds.filterHp12Label));
        (modeButtonPanel2.typeButton3 = (CustomButton) findViewForTouchOff(ViewIds.filter2Lp24Button)).setPressedStateAware(false);
        modeButtonPanel2.typeButton3.setText(resources.getString(StringIds.filterLp24Label));
        (modeButtonPanel2.typeButton4 = (CustomButton) findViewForTouchOff(ViewIds.filter2Lp12Button)).setPressedStateAware(false);
        modeButtonPanel2.typeButton4.setText(resources.getString(StringIds.filterLp12Label));
        (modeButtonPanel2.typeButton5 = (CustomButton) findViewForTouchOff(ViewIds.filter2BpButton)).setPressedStateAware(false);
        modeButtonPanel2.typeButton5.setText(resources.getString(StringIds.filterBpLabel));
        (modeButtonPanel2.typeButton6 = (CustomButton) findViewForTouchOff(ViewIds.filter2NotchButton)).setPressedStateAware(false);
        modeButtonPanel2.typeButton6.setText(resources.getString(StringIds.filterNotchLabel));
        (modeButtonPanel2.typeButton8 = (CustomButton) findViewForTouchOff(ViewIds.filter2LadderHpButton)).setPressedStateAware(false);
        modeButtonPanel2.typeButton8.setText(resources.getString(StringIds.filterLadderHpLabel));
        (modeButtonPanel2.typeButton7 = (CustomButton) findViewForTouchOff(ViewIds.filter2LadderLpButton)).setPressedStateAware(false);
        modeButtonPanel2.typeButton7.setText(resources.getString(StringIds.filterLadderLpLabel));
        modeButtonPanel2.typeOffDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable6 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable8 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOffDrawable7 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        modeButtonPanel2.typeOnDrawable1 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable2 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable3 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable4 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable5 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable6 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable8 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        modeButtonPanel2.typeOnDrawable7 = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        paramPanel.filter2Modes = modeButtonPanel2;

        ValuePanel valuePanel2 = new ValuePanel();
        paramPanel.env2AttackBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env2AttackBar);
        paramPanel.env2DecayBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env2DecayBar);
        paramPanel.env2SustainBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env2SustainBar);
        paramPanel.env2ReleaseBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env2ReleaseBar);
        paramPanel.env2AmountBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env2AmountBar);
        valuePanel2.attackText = (DynamicTextView) findView(ViewIds.env2AttackText);
        valuePanel2.decayText = (DynamicTextView) findView(ViewIds.env2DecayText);
        valuePanel2.sustainText = (DynamicTextView) findView(ViewIds.env2SustainText);
        valuePanel2.releaseText = (DynamicTextView) findView(ViewIds.env2ReleaseText);
        valuePanel2.amountText = (DynamicTextView) findView(ViewIds.env2AmountText);
        valuePanel2.shapeButton = (CustomButton) findViewForTouchOff(ViewIds.env2ShapeButton);
        valuePanel2.linearDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatklin.png", false));
        valuePanel2.expDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkexp.png", false));
        valuePanel2.offsetDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkoffset.png", false));
        (valuePanel2.linkToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.env2LinkToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        valuePanel2.linkToggle.setText(resources.getString(StringIds.linkLabel));
        valuePanel2.linkToggle.setTextScaleX(0.95F);
        paramPanel.env2Panel = valuePanel2;

        // Envelope 3 has the bars, readouts and shape drawables of the other two envelopes, but no
        // link toggle.
        ValuePanel valuePanel3 = new ValuePanel();
        paramPanel.env3AttackBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env3AttackBar);
        paramPanel.env3DecayBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env3DecayBar);
        paramPanel.env3SustainBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env3SustainBar);
        paramPanel.env3ReleaseBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env3ReleaseBar);
        paramPanel.env3AmountBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.env3AmountBar);
        valuePanel3.attackText = (DynamicTextView) findView(ViewIds.env3AttackText);
        valuePanel3.decayText = (DynamicTextView) findView(ViewIds.env3DecayText);
        valuePanel3.sustainText = (DynamicTextView) findView(ViewIds.env3SustainText);
        valuePanel3.releaseText = (DynamicTextView) findView(ViewIds.env3ReleaseText);
        valuePanel3.amountText = (DynamicTextView) findView(ViewIds.env3AmountText);
        valuePanel3.shapeButton = (CustomButton) findViewForTouchOff(ViewIds.env3ShapeButton);
        valuePanel3.linearDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatklin.png", false));
        valuePanel3.expDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkexp.png", false));
        valuePanel3.offsetDrawable = BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.icon("rbutton_synthland_tatkoffset.png", false));
        paramPanel.env3Panel = valuePanel3;

        // Delay, reverb and glide controls. The readouts here are fetched with
        // findViewForTouchOff, like the bars.
        paramPanel.delayTimeText = (DynamicTextView) findViewForTouchOff(ViewIds.delayTimeText);
        paramPanel.delayTimeBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.delayTimeBar);
        paramPanel.delayFeedbackText = (DynamicTextView) findViewForTouchOff(ViewIds.delayFeedbackText);
        paramPanel.delayFeedbackBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.delayFeedbackBar);
        (paramPanel.delaySyncButton = (CustomButton) findViewForTouchOff(ViewIds.delaySyncButton)).setPressedStateAware(false);
        paramPanel.delaySyncButton.setCustomTextBoxFactor(0.83F);
        paramPanel.delaySyncOffLabel = resources.getString(StringIds.offLabel);
        // The sync labels fill one format string with 2, 3 and 5; the off label is a separate
        // string.
        paramPanel.delaySyncLabel2 = resources.getString(StringIds.delaySyncFormat, "2");
        paramPanel.delaySyncLabel3 = resources.getString(StringIds.delaySyncFormat, "3");
        paramPanel.delaySyncLabel5 = resources.getString(StringIds.delaySyncFormat, "5");
        paramPanel.delaySyncOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_off.9.png"), null);
        paramPanel.delaySyncOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_small_on.9.png"), null);
        paramPanel.reverbSizeText = (DynamicTextView) findViewForTouchOff(ViewIds.reverbSizeText);
        paramPanel.reverbMixText = (DynamicTextView) findViewForTouchOff(ViewIds.reverbMixText);
        paramPanel.reverbSizeBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.reverbSizeBar);
        paramPanel.reverbMixBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.reverbMixBar);
        (paramPanel.reverbToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.reverbToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.toggleStates("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
        paramPanel.reverbToggle.setCustomTextBoxFactor(0.83F);
        paramPanel.reverbToggle.setOnOffText(resources.getString(StringIds.onLabel), resources.getString(StringIds.offLabel));
        paramPanel.glideText = (DynamicTextView) findViewForTouchOff(ViewIds.glideText);
        paramPanel.glideBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.glideBar);
        (paramPanel.glideModeButton = (CustomButton) findViewForTouchOff(ViewIds.glideModeButton)).setPressedStateAware(false);
        paramPanel.glideOffDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_off.9.png"), null);
        paramPanel.glideOnDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on.9.png"), null);
        paramPanel.glideLabel1 = resources.getString(StringIds.offLabel);
        paramPanel.glideLabel2 = resources.getString(StringIds.onLabel);
        paramPanel.glideLabel3 = resources.getString(StringIds.glideTimeLabel);
        (paramPanel.legatoToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.legatoToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        paramPanel.legatoToggle.setText(resources.getString(StringIds.legatoLabel));

        // The arpeggiator gets a rate readout and bar, a sync toggle, a mode button with chord,
        // note, arp and sequence labels, an octave button labelled 1 to 4, and an invert toggle.
        StatusPanel statusPanel = new StatusPanel();
        statusPanel.rateText = (DynamicTextView) findView(ViewIds.arpRateText);
        paramPanel.arpBar = (VerticalSeekBar) findViewForTouchOff(ViewIds.arpBar);
        (statusPanel.syncToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.arpSyncToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        statusPanel.syncToggle.setOnOffText(resources.getString(StringIds.onLabel), resources.getString(StringIds.offLabel));
        statusPanel.modeButton = (CustomButton) findViewForTouchOff(ViewIds.arpModeButton);
        statusPanel.modeLabel1 = resources.getString(StringIds.arpModeChordLabel);
        statusPanel.modeLabel2 = resources.getString(StringIds.arpModeNoteLabel);
        statusPanel.modeLabel3 = resources.getString(StringIds.arpModeArpLabel);
        statusPanel.modeLabel4 = resources.getString(StringIds.arpModeSeqLabel);
        statusPanel.modeButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        statusPanel.octaveButton = (CustomButton) findViewForTouchOff(ViewIds.arpOctaveButton);
        statusPanel.octaveLabel1 = resources.getString(StringIds.arpOctaveFormat, "1");
        statusPanel.octaveLabel2 = resources.getString(StringIds.arpOctaveFormat, "2");
        statusPanel.octaveLabel3 = resources.getString(StringIds.arpOctaveFormat, "3");
        statusPanel.octaveLabel4 = resources.getString(StringIds.arpOctaveFormat, "4");
        statusPanel.octaveButton.setBackground(BackgroundFactory.combine(
                ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        (statusPanel.invertToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.arpInvertToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        statusPanel.invertToggle.setText(resources.getString(StringIds.invertLabel));
        paramPanel.arpPanel = statusPanel;

        (paramPanel.unisonToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.unisonToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        // The unison toggle shows on or off text.
        paramPanel.unisonToggle.setOnOffText(resources.getString(StringIds.onLabel), resources.getString(StringIds.offLabel));

        ((DynamicSolidTextView) findView(ViewIds.Te)).setTextScaleX(0.92F);

        (paramPanel.retriggerToggle = (CustomToggleButton) findViewForTouchOff(ViewIds.retriggerToggle))
                .setBackground(BackgroundFactory.combine(
                        ButtonDrawables.buttonStates("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", true), null));
        // The retrigger toggle's background includes a disabled look, unlike the other toggles in
        // this method.
        paramPanel.retriggerToggle.setMaxLines(2);
        paramPanel.retriggerToggle.setText(resources.getString(StringIds.retriggerToggleLabel));

        (paramPanel.monoToggle = (CustomToggleButton) findControl(ViewIds.monoToggle))
                .setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", true), null));
        // The mono toggle is looked up with findControl instead of findViewForTouchOff, and it
        // gets a tooltip.
        paramPanel.monoToggle.enableToolTip(this.theme, getTypeface());
        paramPanel.monoToggle.setCustomTextBoxFactor(0.24020998F);
        paramPanel.monoToggle.setMaxLines(2);
        paramPanel.monoToggle.setText(resources.getString(StringIds.monoLabel));

        // This is the last step, so the engine receives the panel with every field assigned above.
        engine.bindParamPanel(paramPanel);
    }

    public void buildOptionRow() {
        Resources resources = getResources();

        // Returns without building anything when no Resources are available.
        if (resources == null) {
            return;
        }

        RoundButtonHolder[] roundButtonHolders = {
                createRadioButtonHolder(ViewIds.patternButtonA,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterA)), ViewIds.patternToolTipA),
                createRadioButtonHolder(ViewIds.patternButtonB,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterB)), ViewIds.patternToolTipB),
                createRadioButtonHolder(ViewIds.patternButtonC,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterC)), ViewIds.patternToolTipC),
                createRadioButtonHolder(ViewIds.patternButtonD,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterD)), ViewIds.patternToolTipD),
                createRadioButtonHolder(ViewIds.patternButtonE,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterE)), ViewIds.patternToolTipE),
                createRadioButtonHolder(ViewIds.patternButtonF,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterF)), ViewIds.patternToolTipF),
                createRadioButtonHolder(ViewIds.patternButtonG,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterG)), ViewIds.patternToolTipG),
                createRadioButtonHolder(ViewIds.patternButtonH,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterH)), ViewIds.patternToolTipH),
                createRadioButtonHolder(ViewIds.patternButtonI,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterI)), ViewIds.patternToolTipI),
                createRadioButtonHolder(ViewIds.patternButtonJ,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterJ)), ViewIds.patternToolTipJ),
                createRadioButtonHolder(ViewIds.patternButtonK,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterK)), ViewIds.patternToolTipK),
                createRadioButtonHolder(ViewIds.patternButtonL,
                        resources.getString(StringIds.patternToolTipFormat, resources.getString(StringIds.patternLetterL)), ViewIds.patternToolTipL)};

        // The loop bound is fixed at 12, the array's length. A count of 12 or more leaves every
        // button active, and a count of 0 leaves none active.
        for (int i = 0; i < 12; i++) {
            boolean keyPartVisibility = i < ActionFlags.visibleRowCount;
            roundButtonHolders[i].setActive(keyPartVisibility);

            if (!keyPartVisibility) {
                roundButtonHolders[i].setValueText("-");
            }
        }

        // The engine receives all twelve holders, active or not.
        engine.bindOptionRow(roundButtonHolders, rowLabels, rowColors);
    }

    /**
     * Sets up the header button with solo, mute, on and lcsel backgrounds and four labels.
     * bindSoloButton then attaches its click behaviour and passes the holder to the engine.
     */
    public void buildSoloMuteControls() {
        Resources resources = getResources();

        HeaderButtons headerButtons = new HeaderButtons();

        // The header button ignores pressed state and gets a tooltip.
        CustomButton solobutton = (CustomButton) findViewForTouchOff(ViewIds.headerSoloButton);
        headerButtons.soloButton = solobutton;
        solobutton.setPressedStateAware(false);
        solobutton.setupToolTip(theme, getTypeface());
        headerButtons.soloDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_solo_lc.9.png"), null);
        headerButtons.muteDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_mute_lc.9.png"), null);
        headerButtons.onDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc.9.png"), null);
        headerButtons.onSelDrawable = BackgroundFactory.combine(ButtonDrawables.get("rbutton_on_lc_lcsel.9.png"), null);

        headerButtons.soloLabel = resources.getString(StringIds.headerSoloLabel);
        headerButtons.muteLabel = resources.getString(StringIds.headerMuteLabel);
        headerButtons.onLabel = resources.getString(StringIds.headerOnLabel);
        headerButtons.offLabel = resources.getString(StringIds.headerOffLabel);

        bindSoloButton(headerButtons);
    }

    /**
     * Installs a progress drawable made of a background and two neutral layers, and keeps the
     * first neutral layer as neutralDrawable for tinting. It sets equal side margins from
     * ButtonDrawables, then resets the tint to step 0.
     */
    public void setupLevelBar() {
        HorizontalProgressBar levelBar = (HorizontalProgressBar) findView(ViewIds.cpuLoadBar);

        levelBar.setProgressDrawable(ProgressDrawables.createHorizontalProgress(ButtonDrawables.get("rprogress_h_bg.9.png"),
                neutralDrawable = ButtonDrawables.get("rprogress_h_neutral.9.png"),
                ButtonDrawables.get("rprogress_h_neutral.9.png")));

        // The existing layout params are edited and set back, so the new margins take effect.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) levelBar.getLayoutParams();
        int marginPx = ButtonDrawables.getProgressMargin();
        layoutParams.setMargins(marginPx, 0, marginPx, 0);

        levelBar.setLayoutParams(layoutParams);

        // Reset before posting, so levelUpdater applies the lowest tint even if an earlier level
        // was higher.
        currentLevel = 0;

        levelBar.post(levelUpdater);
    }

    /**
     * Shows the CPU load area, prepares the bar, and starts a RepeatingTimer whose ticks push
     * fresh loads to the bar. The max of 100 means a load of 100 fills the bar.
     */
    public final void startLevelMeter() {
        findView(ViewIds.cpuLoadArea).setVisibility(View.VISIBLE);
        setupLevelBar();
        HorizontalProgressBar levelBar = (HorizontalProgressBar) findView(ViewIds.cpuLoadBar);
        levelBar.setMax(100);
        // Each tick refreshes CpuMonitor before reading CpuMonitor.load, so the value passed on is
        // the one just computed.
        refreshTimer = new RepeatingTimer(5000, 1, new TickListener() {
            @Override
            public void onTick() {
                // the load since the last tick
                CpuMonitor.refresh();
                int load = CpuMonitor.load;
                updateLevelProgress(load, levelBar);
            }
        }, true);
        // Takes an immediate reading, so the bar has a value before the first tick.
        CpuMonitor.refresh();
        updateLevelProgress(CpuMonitor.load, levelBar);
    }

    /**
     * Chooses which views the sample editor shows for a loop mode from 0 to 8. Modes 0 to 2 show
     * only pathOverlay, modes 3, 5, 6 and 8 show only the second parameter, and modes 4 and 7 show
     * the third and fourth together. Any other mode changes nothing. showWaveformEditor passes the
     * range waveform and the start and end detail waveforms in those positions.
     */
    public void showWaveformForMode(int mode,
                                    WaveformDetailVisualizer mirrorWaveform, WaveformDetailVisualizer smoothWaveform,
                                    WaveformDetailVisualizer reverseWaveform, View pathOverlay) {

        switch (mode) {
            case 0:
            case 1:
            case 2:
                pathOverlay.setVisibility(View.VISIBLE);
                mirrorWaveform.setVisibility(View.GONE);
                smoothWaveform.setVisibility(View.GONE);
                reverseWaveform.setVisibility(View.GONE);
                return;
            case 3:
            case 5:
            case 6:
            case 8:
                pathOverlay.setVisibility(View.GONE);
                mirrorWaveform.setVisibility(View.VISIBLE);
                smoothWaveform.setVisibility(View.GONE);
                reverseWaveform.setVisibility(View.GONE);
                return;
            case 4:
            case 7:
                pathOverlay.setVisibility(View.GONE);
                mirrorWaveform.setVisibility(View.GONE);
                smoothWaveform.setVisibility(View.VISIBLE);
                reverseWaveform.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * The keyboard weighs 22, or 44 at double size, and 0 when hidden. The controls take 90 minus
     * that weight minus 8.95, which is 81.05 when hidden, 59.05 at normal size and 37.05 at double
     * size.
     */
    public void updateLayoutWeights(View keyboardView, View synthControls) {
        float kbWeight;

        if (engine.keyboardVisible) {
            kbWeight = engine.keyboardDoubleSize ? 44F : 22F;
        } else {
            kbWeight = 0F;
        }

        // The params are edited in place and then set again, so a new layout pass uses the new
        // weight.
        LinearLayout.LayoutParams keyboardViewLayoutParams = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
        keyboardViewLayoutParams.weight = kbWeight;
        keyboardView.setLayoutParams(keyboardViewLayoutParams);

        LinearLayout.LayoutParams synthControlsLayoutParams = (LinearLayout.LayoutParams) synthControls.getLayoutParams();
        synthControlsLayoutParams.weight = 90F - kbWeight - 8.95F;
        synthControls.setLayoutParams(synthControlsLayoutParams);
    }

    /**
     * The arrows by the parameter area: direction 0 steps to the previous page of the menu's
     * pages, 1 to the next; the engine wraps them.
     */
    public void stepPage(int synth, int direction) {
        // The new page is currentPage minus 1 for direction 0 and plus 1 for any other value; no
        // bounds are applied before setCurrentPage.
        engine.setCurrentPage(engine.currentPage + (direction == 0 ? -1 : 1));
    }

    /** Opens the editor's tab dialog for synth with the tab tagged tab in front. */
    public void showParamEditor(int synth, String tab) {
        // Does nothing when no sample editor is attached.
        SampleEditorBase editor = sampleEditor;
        if (editor != null) {
            editor.showModeTabs(synth, tab);
        }
    }

    /**
     * The octave buttons move the keyboard the engine plays by one octave, within the 0..8 the
     * key labels show.
     */
    public void onOctaveUp() {
        // Stops at 8, and does nothing while the engine has no keyboard.
        KeyboardPanel keys = engine.keyboard;
        if (keys != null && keys.octave < 8) {
            keys.setOctave(keys.octave + 1);
        }
    }

    /**
     * The counterpart of onOctaveUp: it lowers the octave by one and stops at 0.
     */
    public void onOctaveDown() {
        KeyboardPanel keys = engine.keyboard;
        if (keys != null && keys.octave > 0) {
            keys.setOctave(keys.octave - 1);
        }
    }

    /**
     * Attaches the octave up and down clicks. They act on engine.keyboard through onOctaveUp and
     * onOctaveDown, not on the panel passed in. Both holders are then passed to
     * engine.bindChannelControls.
     */
    public void bindKeyboardListeners(final ToggleRowView toggleRowView,
                                      final KeyboardPanel keyboardPanelView) {

        keyboardPanelView.octaveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOctaveUp();
            }
        });

        keyboardPanelView.octaveDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOctaveDown();
            }
        });

        engine.bindChannelControls(toggleRowView, keyboardPanelView);
    }

    /**
     * A click on the header button jumps to the engine's default page when
     * DeviceSetup.quickPageSwitch is set, and opens the page menu otherwise.
     */
    public void bindSoloButton(final HeaderButtons headerButtonsView) {
        headerButtonsView.soloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceSetup.quickPageSwitch) {
                    engine.setCurrentPage(engine.getDefaultPage());
                    return;
                }
                showMainMenu();
            }
        });

        engine.bindHeaderButtons(headerButtonsView);
    }

    /**
     * Opens the sample start/end editor for synth modeA, buffer modeB and the engine's selected
     * voice. Six waveform views and the marker strip each read the sample through their own
     * WaveSampleReader. The seek bars and the two draggable edit waveforms are linked: moving one
     * stores the value, notifies the engine and moves the others, keeping start and end at least
     * 10 frames apart. The dismiss listener detaches the readers and clears editDialog.
     */
    public void showWaveformEditor(int modeA, int modeB) {
        // Only one editor can be open at a time: editDialog stays set until the dismiss listener
        // clears it.
        if (editDialog != null) {
            return;
        }

        Resources resources = getResources();

        // The settings come from the mixer's MIDI track at modeA, then its buffer at modeB, then
        // the element for the selected voice. Their state holds the sample reference and the start
        // and end values edited below.
        PlayerPart bank = engine.getMixer().midiTracks[modeA];
        int currentVoice = engine.selectedVoice;
        EnvelopeSettings envelopeSettings = ((ViewStateHolder[]) bank.buffers[modeB].elements)[currentVoice].state;

        // Inflated without a parent; the dialog builder attaches it later through setView.
        View contentLayout = (ViewGroup) LayoutInflater.from(activity).inflate(LayoutIds.sampleEditorPanel, null);

        contentLayout.setBackground(BackgroundProvider.getDialogBackground());

        Drawable bg = ButtonDrawables.getThemed("ctrl_frame.9.png", !ButtonDrawables.lightFrames);

        contentLayout.findViewById(ViewIds.soundEditorFrame).setBackground(bg);

        DynamicSolidTextView title = (DynamicSolidTextView) contentLayout.findViewById(ViewIds.soundEditorTitle);
        title.setText(resources.getString(StringIds.soundEditorTitle));
        title.setTypeface(AppTheme.fontBold, AppTheme.titleStyle);

        contentLayout.findViewById(ViewIds.dialogCloseButton).setBackground(
                BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                        BackgroundFactory.scaledIcon(2, "rbutton_synthland_tclose.png", false)));

        HorizontalSeekBar startSeekBar = (HorizontalSeekBar) contentLayout.findViewById(ViewIds.soundStartSeekBar);
        setupSlider(startSeekBar);

        HorizontalSeekBar endSeekBar = (HorizontalSeekBar) contentLayout.findViewById(ViewIds.soundEndSeekBar);
        setupSlider(endSeekBar);

        WaveformVisualizer fullSoundBuffer = (WaveformVisualizer) contentLayout.findViewById(ViewIds.soundWaveform);
        WaveformMarkers soundMarkers = (WaveformMarkers) contentLayout.findViewById(ViewIds.soundMarkers);
        WaveformDetailVisualizer startEditWaveform = (WaveformDetailVisualizer) contentLayout.findViewById(ViewIds.startEditWaveform);
        WaveformDetailVisualizer endEditWaveform = (WaveformDetailVisualizer) contentLayout.findViewById(ViewIds.endEditWaveform);
        WaveformDetailVisualizer rangeWaveform = (WaveformDetailVisualizer) contentLayout.findViewById(ViewIds.rangeWaveform);
        WaveformDetailVisualizer startDetailWaveform = (WaveformDetailVisualizer) contentLayout.findViewById(ViewIds.startDetailWaveform);
        WaveformDetailVisualizer endDetailWaveform = (WaveformDetailVisualizer) contentLayout.findViewById(ViewIds.endDetailWaveform);
        View pathOverlay = contentLayout.findViewById(ViewIds.soundPathOverlay);

        View leftPanel = contentLayout.findViewById(ViewIds.soundLeftPanel);

        // The outer panels get the base margin with a gap on their inner side, and the waveform
        // strips get gap spacing between them.
        float baseMargin = DialogScreenController.baseMargin;
        float gapSpacing = DialogScreenController.gapSpacing;
        BaseScreen.setMarginsScaled(leftPanel, baseMargin, baseMargin, baseMargin, gapSpacing);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.xh), baseMargin, gapSpacing, baseMargin, baseMargin);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.startEditWaveform), 0F, 0F, gapSpacing, 0F);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.rangeWaveform), gapSpacing, 0F, gapSpacing, 0F);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.startDetailWaveform), gapSpacing, 0F, gapSpacing, 0F);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.endDetailWaveform), gapSpacing, 0F, gapSpacing, 0F);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.soundPathOverlay), gapSpacing, 0F, gapSpacing, 0F);
        BaseScreen.setMarginsScaled(contentLayout.findViewById(ViewIds.endEditWaveform), gapSpacing, 0F, 0F, 0F);

        // The range view shows both markers: CenterPos1 at the start value and CenterPos2 at the
        // end value, drawn in the start and end colours with a segment size of 120.
        rangeWaveform.setWaveSegmentSize(120);
        rangeWaveform.setScaleColor(AppTheme.panelColors[2]);
        rangeWaveform.setSecondaryScaleColor(ThemeColors.getSecondaryScaleColor());
        rangeWaveform.setPrimaryWaveformColor(ThemeColors.getStartColor());
        rangeWaveform.setCenterScaleColor(AppTheme.panelColors[2]);
        rangeWaveform.setSecondaryWaveformColor(ThemeColors.getEndColor());
        rangeWaveform.setOverlayMask(ButtonDrawables.getThemed("generic_glow_mask.9.png", true));
        rangeWaveform.setBackgroundColor(ThemeColors.getBackgroundColor());
        rangeWaveform.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));
        rangeWaveform.setCenterPos1(envelopeSettings.getMinValue());
        rangeWaveform.setCenterPos2(envelopeSettings.getMaxValue());

        // The two detail views each follow one marker with a segment size of 60; the start view is
        // set with mirror 1 and the end view with mirror 2.
        startDetailWaveform.setVisibility(View.VISIBLE);
        startDetailWaveform.setWaveSegmentSize(60);
        startDetailWaveform.setScaleColor(AppTheme.panelColors[2]);
        startDetailWaveform.setSecondaryScaleColor(ThemeColors.getSecondaryScaleColor());
        startDetailWaveform.setPrimaryWaveformColor(ThemeColors.getStartColor());
        startDetailWaveform.setCenterScaleColor(AppTheme.panelColors[2]);
        startDetailWaveform.setSecondaryWaveformColor(ThemeColors.getStartColor());
        startDetailWaveform.setOverlayMask(ButtonDrawables.getThemed("generic_glow_mask.9.png", true));
        startDetailWaveform.setBackgroundColor(ThemeColors.getBackgroundColor());
        startDetailWaveform.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));
        startDetailWaveform.setCenterPos(envelopeSettings.getMinValue());
        startDetailWaveform.setMirror(1);

        endDetailWaveform.setVisibility(View.VISIBLE);
        endDetailWaveform.setWaveSegmentSize(60);
        endDetailWaveform.setScaleColor(AppTheme.panelColors[2]);
        endDetailWaveform.setSecondaryScaleColor(ThemeColors.getSecondaryScaleColor());
        endDetailWaveform.setPrimaryWaveformColor(ThemeColors.getEndColor());
        endDetailWaveform.setCenterScaleColor(AppTheme.panelColors[2]);
        endDetailWaveform.setSecondaryWaveformColor(ThemeColors.getEndColor());
        endDetailWaveform.setOverlayMask(ButtonDrawables.getThemed("generic_glow_mask.9.png", true));
        endDetailWaveform.setBackgroundColor(ThemeColors.getBackgroundColor());
        endDetailWaveform.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));
        endDetailWaveform.setCenterPos(envelopeSettings.getMaxValue());
        endDetailWaveform.setMirror(2);

        // The full view and the marker strip show the whole sample. The markers are drawn at 75%
        // alpha, with thumbs a fifth of the view's height.
        fullSoundBuffer.setScaleColor(AppTheme.panelColors[2]);
        fullSoundBuffer.setSecondaryScaleColor(ThemeColors.getSecondaryScaleColor());
        fullSoundBuffer.setWaveformColor(ThemeColors.getWaveformColor());
        fullSoundBuffer.setOverlayMask(ButtonDrawables.getThemed("generic_glow_mask.9.png", true));
        fullSoundBuffer.setBackgroundColor(ThemeColors.getBackgroundColor());
        fullSoundBuffer.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));

        soundMarkers.setStartColor(ThemeColors.getStartColor());
        soundMarkers.setEndColor(ThemeColors.getEndColor());
        soundMarkers.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));
        soundMarkers.setStartPos(envelopeSettings.getMinValue());
        soundMarkers.setEndPos(envelopeSettings.getMaxValue());
        soundMarkers.setAlpha(0.75F);
        soundMarkers.setThumbHeightFactor(0.2F);

        // The start edit view is seekable, centres on the start value, and has centre priority 1;
        // the end view has priority 2.
        startEditWaveform.setWaveSegmentSize(120);
        startEditWaveform.setScaleColor(AppTheme.panelColors[2]);
        startEditWaveform.setSecondaryScaleColor(ThemeColors.getSecondaryScaleColor());
        startEditWaveform.setPrimaryWaveformColor(ThemeColors.getStartColor());
        startEditWaveform.setCenterScaleColor(ThemeColors.getStartColor());
        startEditWaveform.setSecondaryWaveformColor(ThemeColors.getWaveformColor());
        startEditWaveform.setOverlayMask(ButtonDrawables.getThemed("generic_glow_mask.9.png", true));
        startEditWaveform.setBackgroundColor(ThemeColors.getBackgroundColor());
        startEditWaveform.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));
        startEditWaveform.setCenterPriority(1);
        startEditWaveform.setCenterPos(envelopeSettings.getMinValue());
        startEditWaveform.setSeekable(true);
        // Dragging the start view past the end minus 10 pulls it back. For example, with the end
        // bar at 1000, a drag to 995 resets the view to 990, stores 990 as the start value, and
        // moves the seek bar and the marker there.
        startEditWaveform.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            @Override
            public void onCenterPosChanged(WaveformDetailVisualizer view, float newPos) {
                // Keep the start at least 10 steps before the end
                float maxStartPos = endSeekBar.getProgress() - 10;

                if (newPos > maxStartPos) {
                    view.setCenterPos(maxStartPos);
                    newPos = maxStartPos;
                }

                // The setting is written before any other view moves, and engine.notifyChanged
                // follows the write.
                envelopeSettings.setStartValue(newPos);
                engine.notifyChanged();

                if (rangeWaveform != null) {
                    rangeWaveform.setCenterPos1(newPos);
                }

                if (startDetailWaveform != null) {
                    startDetailWaveform.setCenterPos(newPos);
                }

                // The bar and the markers take whole frames, so a position of 512.7 becomes 512
                // there while the settings keep the float.
                int progress = (int) newPos;
                startSeekBar.setProgress(progress);
                soundMarkers.setStartPos(progress);
            }
        });

        endEditWaveform.setWaveSegmentSize(120);
        endEditWaveform.setScaleColor(AppTheme.panelColors[2]);
        endEditWaveform.setSecondaryScaleColor(ThemeColors.getSecondaryScaleColor());
        endEditWaveform.setPrimaryWaveformColor(ThemeColors.getWaveformColor());
        endEditWaveform.setCenterScaleColor(ThemeColors.getEndColor());
        endEditWaveform.setSecondaryWaveformColor(ThemeColors.getEndColor());
        endEditWaveform.setOverlayMask(ButtonDrawables.getThemed("generic_glow_mask.9.png", true));
        endEditWaveform.setBackgroundColor(ThemeColors.getBackgroundColor());
        endEditWaveform.setFloatBufferCursor(new WaveSampleReader(envelopeSettings.sampleRef, true));
        endEditWaveform.setCenterPriority(2);
        endEditWaveform.setCenterPos(envelopeSettings.getMaxValue());
        endEditWaveform.setSeekable(true);
        endEditWaveform.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            @Override
            public void onCenterPosChanged(WaveformDetailVisualizer view, float newPos) {
                // Keep the end at least 10 steps after the start
                float minEndPos = startSeekBar.getProgress() + 10;

                // The mirror rule for the end view: with the start bar at 200, a drag to 205 is
                // pulled up to 210.
                if (newPos < minEndPos) {
                    view.setCenterPos(minEndPos);
                    newPos = minEndPos;
                }

                envelopeSettings.setEndValue(newPos);
                engine.notifyChanged();

                if (rangeWaveform != null) {
                    rangeWaveform.setCenterPos2(newPos);
                }

                if (endDetailWaveform != null) {
                    endDetailWaveform.setCenterPos(newPos);
                }

                int progress = (int) newPos;
                endSeekBar.setProgress(progress);
                soundMarkers.setEndPos(progress);
            }
        });

        // Both bars span frames 0 to frameCount - 1 and start at the stored values truncated to
        // whole frames. For example, 48000 frames gives a max of 47999.
        startSeekBar.setMax(envelopeSettings.sampleRef.frameCount - 1);
        startSeekBar.setProgress((int) envelopeSettings.getMinValue());

        startSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter() {
            @Override
            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user are handled. A move past the end minus 10 is clamped
                // by calling this same listener with the clamped value, which applies that value
                // to the settings and views; the bar is then set to it.
                if (fromUser) {
                    int maxProgress = endSeekBar.getProgress() - 10;

                    if (progress > maxProgress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, maxProgress, fromUser);
                        seekBar.setProgress(maxProgress);
                        return;
                    }
                    float pos = progress;
                    envelopeSettings.setStartValue(pos);
                    engine.notifyChanged();

                    soundMarkers.setStartPos(pos);
                    startEditWaveform.setCenterPos(pos);

                    if (rangeWaveform != null) {
                        rangeWaveform.setCenterPos1(pos);
                    }

                    if (startDetailWaveform != null) {
                        startDetailWaveform.setCenterPos(pos);
                    }
                }
            }
        });

        endSeekBar.setMax(envelopeSettings.sampleRef.frameCount - 1);
        endSeekBar.setProgress((int) envelopeSettings.getMaxValue());

        endSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter() {
            @Override
            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                // The end bar follows the same rule in the other direction, clamping to the start
                // plus 10.
                if (fromUser) {
                    int minProgress = startSeekBar.getProgress() + 10;

                    if (progress < minProgress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, minProgress, fromUser);
                        seekBar.setProgress(minProgress);
                        return;
                    }
                    float pos = progress;
                    envelopeSettings.setEndValue(pos);
                    engine.notifyChanged();

                    soundMarkers.setEndPos(pos);
                    endEditWaveform.setCenterPos(pos);

                    if (rangeWaveform != null) {
                        rangeWaveform.setCenterPos2(pos);
                    }

                    if (endDetailWaveform != null) {
                        endDetailWaveform.setCenterPos(pos);
                    }
                }
            }
        });

        // The starting loop mode decides which waveform views are visible before the dialog opens.
        int loopMode = engine.getLoopMode(envelopeSettings);

        showWaveformForMode(loopMode, rangeWaveform, startDetailWaveform, endDetailWaveform, pathOverlay);

        int style = PanelDialogBuilder.getThemeStyle(this.theme);

        // editDialog is still null at this point, so when the screen reports itself available only
        // the inherited part of onClose has any effect.
        if (isAvailable()) {
            onClose();
        }

        // The dialog's width comes from getDialogWidthFactor and its height factor is 0.525.
        Dialog dialog = new PanelDialogBuilder(activity, getDialogWidthFactor(), 0.525F,
                style, false).setView(contentLayout).create();

        editDialog = dialog;

        // The new dialog is also recorded as DialogScreenController.activeDialog.
        DialogScreenController.activeDialog = dialog;

        // Clears engine.dismissHandler and editDialog so a new editor can open, and tells the
        // engine the editor closed. It then detaches the sample reader from every waveform view
        // and from the markers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cleared first, so the engine no longer holds the handler for a dialog that is
                // closing.
                engine.dismissHandler = null;

                // clearDialogReference receives the dialog before the next line sets the field to
                // null.
                clearDialogReference(editDialog);
                editDialog = null;

                engine.onEditorClosed();
                fullSoundBuffer.setFloatBufferCursor(null);
                soundMarkers.setFloatBufferCursor(null);
                startEditWaveform.setFloatBufferCursor(null);
                endEditWaveform.setFloatBufferCursor(null);

                if (rangeWaveform != null) {
                    rangeWaveform.setFloatBufferCursor(null);
                }
                if (startDetailWaveform != null) {
                    startDetailWaveform.setFloatBufferCursor(null);
                }
                if (endDetailWaveform != null) {
                    endDetailWaveform.setFloatBufferCursor(null);
                }
            }
        });

        // Channel selectors only for stereo samples
        if (envelopeSettings.sampleRef.channelCount == 2) {
            // Each button keeps its own pair of drawables: A uses aDrawable when on and bDrawable
            // when off, and B uses aDrawable2 and bDrawable2. A starts selected, on channel 0.
            Drawable aDrawable = ButtonDrawables.get("rbutton_on.9.png");
            Drawable bDrawable = ButtonDrawables.get("rbutton_off.9.png");
            Drawable aDrawable2 = ButtonDrawables.get("rbutton_on.9.png");
            Drawable bDrawable2 = ButtonDrawables.get("rbutton_off.9.png");

            CustomButton a = (CustomButton) contentLayout.findViewById(ViewIds.soundChannelAButton);
            a.setText(resources.getString(StringIds.soundChannelALabel));
            a.setTextColors(AppTheme.textColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
            a.setVirtualOn(true);
            a.setBackground(aDrawable);
            a.setVisibility(View.VISIBLE);

            CustomButton b = (CustomButton) contentLayout.findViewById(ViewIds.soundChannelBButton);
            b.setText(resources.getString(StringIds.soundChannelBLabel));
            b.setTextColors(AppTheme.textColors[2], AppTheme.borderColors[2], AppTheme.shadowColors[2]);
            b.setVirtualOn(false);
            b.setBackground(bDrawable2);
            b.setVisibility(View.VISIBLE);

            // Channel A selects channel 0 on every view that draws the waveform, then marks A on
            // and B off.
            a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullSoundBuffer.setCurrentCh(0);
                    startEditWaveform.setCurrentCh(0);
                    endEditWaveform.setCurrentCh(0);
                    if (rangeWaveform != null) {
                        rangeWaveform.setCurrentCh(0);
                    }
                    if (startDetailWaveform != null) {
                        startDetailWaveform.setCurrentCh(0);
                    }
                    if (endDetailWaveform != null) {
                        endDetailWaveform.setCurrentCh(0);
                    }

                    a.setVirtualOn(true);
                    a.setBackground(aDrawable);
                    b.setVirtualOn(false);
                    b.setBackground(bDrawable2);
                }
            });
            // Channel B does the same for channel 1 and swaps the marks.
            View.OnClickListener channelBClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullSoundBuffer.setCurrentCh(1);
                    startEditWaveform.setCurrentCh(1);
                    endEditWaveform.setCurrentCh(1);
                    if (rangeWaveform != null) {
                        rangeWaveform.setCurrentCh(1);
                    }
                    if (startDetailWaveform != null) {
                        startDetailWaveform.setCurrentCh(1);
                    }
                    if (endDetailWaveform != null) {
                        endDetailWaveform.setCurrentCh(1);
                    }

                    a.setVirtualOn(false);
                    a.setBackground(bDrawable);
                    b.setVirtualOn(true);
                    b.setBackground(aDrawable2);
                }
            };
            b.setOnClickListener(channelBClick);
        } else {
            // Without two channels, both channel buttons and stereoOnlyFrame are hidden and monoOnlyFrame is shown.
            contentLayout.findViewById(ViewIds.soundChannelAButton).setVisibility(View.GONE);
            contentLayout.findViewById(ViewIds.soundChannelBButton).setVisibility(View.GONE);
            contentLayout.findViewById(ViewIds.stereoOnlyFrame).setVisibility(View.GONE);
            contentLayout.findViewById(ViewIds.monoOnlyFrame).setVisibility(View.VISIBLE);
        }

        // The loop mode readout is styled as a screen readout with style 3 and inset by a scaled
        // margin of 15 on each side.
        DynamicTextView valueText = (DynamicTextView) contentLayout.findViewById(ViewIds.loopModeText);

        DialogScreenController.applyScreenButtonStyle(contentLayout.findViewById(ViewIds.loopModeArea), valueText, 3);

        float horizontalMargin = BaseScreen.scaleToDesign(15F);
        BaseScreen.setMarginsScaled(valueText, horizontalMargin, 0F, horizontalMargin, 0F);

        // The label comes from the pad controls of engine.paramPanel; while that field is null,
        // the text stays unset.
        ParamPanel am1 = engine.paramPanel;

        if (am1 != null) {
            valueText.setText(am1.padControls.pickLabel(envelopeSettings.loopMode, envelopeSettings.loopStart));
        }

        View lessMode = (CustomButton) contentLayout.findViewById(ViewIds.loopModeDownButton);
        lessMode.setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.scaledIcon(2, "rbutton_wide_tleft.png", false)));
        // Steps the loop mode down, wrapping from 0 to 8, then refreshes the label and the visible
        // waveform views. For example, mode 0 becomes 8, which shows the range waveform.
        lessMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = engine.getLoopMode(envelopeSettings) - 1;
                int newMode = previous < 0 ? 8 : previous;

                engine.setLoopMode(envelopeSettings, newMode);

                ParamPanel am = engine.paramPanel;

                if (am != null) {
                    valueText.setText(am.padControls.pickLabel(envelopeSettings.loopMode, envelopeSettings.loopStart));
                }

                showWaveformForMode(engine.getLoopMode(envelopeSettings), rangeWaveform,
                        startDetailWaveform, endDetailWaveform, pathOverlay);
            }
        });

        View moreMode = (CustomButton) contentLayout.findViewById(ViewIds.loopModeUpButton);
        moreMode.setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                BackgroundFactory.scaledIcon(2, "rbutton_wide_tright.png", false)));
        // Steps the loop mode up, wrapping from 8 to 0. For example, mode 7 becomes 8, which swaps
        // the detail pair for the range waveform.
        moreMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = engine.getLoopMode(envelopeSettings) + 1;
                int newMode = next > 8 ? 0 : next;

                engine.setLoopMode(envelopeSettings, newMode);

                ParamPanel am = engine.paramPanel;

                if (am != null) {
                    valueText.setText(am.padControls.pickLabel(envelopeSettings.loopMode, envelopeSettings.loopStart));
                }

                showWaveformForMode(engine.getLoopMode(envelopeSettings), rangeWaveform,
                        startDetailWaveform, endDetailWaveform, pathOverlay);
            }
        });

        // Close only dismisses the dialog, so the same dismiss listener does the cleanup as any
        // other way of closing it.
        View closeButton = contentLayout.findViewById(ViewIds.dialogCloseButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The handler is created before show but given to the engine only after show; the dismiss
        // listener clears engine.dismissHandler again.
        DismissHandler handler = new DismissHandler(dialog);
        dialog.show();

        engine.dismissHandler = handler;
    }

    /**
     * Opens the modulation target chooser for slot mode. It is skipped while a chooser is already
     * open or once the activity is no longer alive.
     */
    public void showOptionsDialog(int mode) {
        if (popupDialog != null || !Dialogs.isActivityAlive(activity)) {
            return;
        }

        int mode2;
        // Slots 3 and above get the full layout with 22 targets, and lower slots get the compact
        // layout with 16. For example, slot 2 is compact and slot 3 is full.
        if (mode >= 3) {
            mode2 = 1;
        } else {
            mode2 = 0;
        }
        int id = mode2 != 0 ? LayoutIds.synthInfoPanel : LayoutIds.synthInfoPanelCompact;

        View dialogView = LayoutInflater.from(activity).inflate(id, null);

        DialogScreenController.applyFrameBackground(dialogView.findViewById(ViewIds.dialogFrame));

        Dialog dialog = new DialogBuilder(activity).setView(dialogView).create();

        // popupDialog is set before the buttons are wired and cleared by the dismiss listener, so
        // a second call while the dialog is open returns at the guard.
        popupDialog = dialog;

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                popupDialog = null;
            }
        });

        // Each call pairs one button with a target number; the numbers match the targetLabelN
        // fields built in buildSynthControls.
        setupChoiceButton(ViewIds.modTargetPanButton, mode, 5, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetPwmButton, mode, 6, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetFmButton, mode, 7, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetRingButton, mode, 8, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetDriveButton, mode, 9, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetDelayButton, mode, 10, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetPitchButton, mode, 1, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetCutoffButton, mode, 2, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetAmpButton, mode, 4, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetReverbButton, mode, 11, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetLfo1Button, mode, 13, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetEnv1Button, mode, 15, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetChorusButton, mode, 12, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetLfo2Button, mode, 14, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetInitButton, mode, 16, dialogView, dialog);
        setupChoiceButton(ViewIds.modTargetResonanceButton, mode, 3, dialogView, dialog);

        // The six extra targets, 17 to 22, are in the full layout only, so their buttons are set
        // up only there.
        if (mode2 != 0) {
            setupChoiceButton(ViewIds.modTargetSubButton, mode, 20, dialogView, dialog);
            setupChoiceButton(ViewIds.modTargetMixButton, mode, 21, dialogView, dialog);
            setupChoiceButton(ViewIds.modTargetDetuneButton, mode, 22, dialogView, dialog);
            setupChoiceButton(ViewIds.modTargetEnv2Button, mode, 17, dialogView, dialog);
            setupChoiceButton(ViewIds.modTargetGlideButton, mode, 18, dialogView, dialog);
            setupChoiceButton(ViewIds.modTargetNoiseButton, mode, 19, dialogView, dialog);
        }

        Dialogs.showDialog(dialog, activity);
    }

    /**
     * Inflates the page menu through inflateMenuDialog and returns when that gives nothing back.
     * Four entries map to pages 0 to 3, setupPresetOption disables the current page, and the
     * inherited menuDialog is shown.
     */
    public void showMainMenu() {
        View messageVew = inflateMenuDialog(LayoutIds.synthMenuDialog);

        if (messageVew == null) {
            return;
        }

        Dialog dialog = menuDialog;

        setupPresetOption(ViewIds.synthPage1Button, 0, messageVew, dialog);
        setupPresetOption(ViewIds.synthPage2Button, 1, messageVew, dialog);
        setupPresetOption(ViewIds.synthPage3Button, 2, messageVew, dialog);
        setupPresetOption(ViewIds.synthPage4Button, 3, messageVew, dialog);

        dialog.show();
    }

    /**
     * Sets the tint first and then fills the bar with the raw load, so both follow the same
     * reading.
     */
    public void updateLevelProgress(int cpuLoad, HorizontalProgressBar levelBar) {
        updateLevelBar(cpuLoad, levelBar);
        levelBar.setProgress(cpuLoad);
    }

    /**
     * Stops the CPU timer and, unless the reduced layout is in use, pauses the engine's
     * visualizers and meters. onScreenHidden runs whenever an engine exists.
     */
    @Override
    public void onHide() {
        super.onHide();
        // Cancelled only if startLevelMeter has created the timer.
        RepeatingTimer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
        ParameterPanel synthEngine = engine;
        if (synthEngine != null) {
            if (!AppTheme.reducedLayout) {
                synthEngine.pauseVisualizers();
                engine.pauseMeters();
            }
            engine.onScreenHidden();
        }
    }

    /**
     * Dismissing the editor here runs its dismiss listener, which clears editDialog and detaches
     * the sample readers.
     */
    @Override
    public void onClose() {
        super.onClose();
        Dialog dialog = editDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Entry point for the screen's views. After the inherited setup it runs initLayout, starts the
     * level meter, applies margins, prepares every slider and both XY pads, and frames and colours
     * several views. It then builds the channel row with the keyboard, the synth controls, the
     * pattern row and the header button, in that order. The mixer and sends buttons are then
     * disabled or wired, and finishSetup ends the sequence.
     */
    @Override
    public void setupViews(ViewGroup group) {
        super.setupViews(group);
        Resources resources = getResources();
        initLayout();
        startLevelMeter();
        BaseScreen.setMarginsScaled(findView(ViewIds.no), 0.0F, DialogScreenController.edgeInset, 0.0F, 0.0F);
        BaseScreen.setMarginsScaled(findView(ViewIds.up), 0.0F, 0.0F, 0.0F, DialogScreenController.hairline);
        // The parameter value text gets the same scaled 15 inset on both sides as the editor's
        // loop mode readout.
        float horizontalMargin = BaseScreen.scaleToDesign(15.0F);
        BaseScreen.setMarginsScaled(findView(ViewIds.paramValueText), horizontalMargin, 0.0F, horizontalMargin, 0.0F);
        View ctrl = findView(ViewIds.so);
        float leftInset = DialogScreenController.innerSmallSpacing;
        // The top inset applies only in the reduced layout; otherwise it is 0.
        float topInset = AppTheme.reducedLayout ? DialogScreenController.innerSpacing : 0.0F;
        float sideInset = DialogScreenController.innerSpacing;
        BaseScreen.setMarginsScaled(ctrl, leftInset, topInset, sideInset, sideInset);
        // Every seek bar and XY pad that buildSynthControls collects is prepared here, before that
        // method runs.
        setupVerticalSlider(ViewIds.lfo1RateBar);
        setupVerticalSlider(ViewIds.lfo1DepthBar);
        setupVerticalSlider(ViewIds.lfo2RateBar);
        setupVerticalSlider(ViewIds.lfo2DepthBar);
        setupVerticalSlider(ViewIds.lfo2DelayBar);
        setupVerticalSlider(ViewIds.osc1Bar);
        setupVerticalSlider(ViewIds.osc2Bar);
        setupVerticalSlider(ViewIds.An);
        setupVerticalSlider(ViewIds.delayTimeBar);
        setupVerticalSlider(ViewIds.delayFeedbackBar);
        setupVerticalSlider(ViewIds.reverbSizeBar);
        setupVerticalSlider(ViewIds.reverbMixBar);
        setupVerticalSlider(ViewIds.filter1CutoffBar);
        setupVerticalSlider(ViewIds.filter1ResonanceBar);
        setupVerticalSlider(ViewIds.env1AttackBar);
        setupVerticalSlider(ViewIds.env1DecayBar);
        setupVerticalSlider(ViewIds.env1SustainBar);
        setupVerticalSlider(ViewIds.env1ReleaseBar);
        setupVerticalSlider(ViewIds.env1AmountBar);
        setupVerticalSlider(ViewIds.filter2CutoffBar);
        setupVerticalSlider(ViewIds.filter2ResonanceBar);
        setupVerticalSlider(ViewIds.env2AttackBar);
        setupVerticalSlider(ViewIds.env2DecayBar);
        setupVerticalSlider(ViewIds.env2SustainBar);
        setupVerticalSlider(ViewIds.env2ReleaseBar);
        setupVerticalSlider(ViewIds.env2AmountBar);
        setupVerticalSlider(ViewIds.env3AttackBar);
        setupVerticalSlider(ViewIds.env3DecayBar);
        setupVerticalSlider(ViewIds.env3SustainBar);
        setupVerticalSlider(ViewIds.env3ReleaseBar);
        setupVerticalSlider(ViewIds.env3AmountBar);
        setupVerticalSlider(ViewIds.glideBar);
        setupVerticalSlider(ViewIds.arpBar);
        setupHorizontalSlider(ViewIds.osc2StartBar);
        setupHorizontalSlider(ViewIds.osc2EndBar);
        setupHorizontalSlider(ViewIds.noiseBar);
        setupXyPad(ViewIds.filter1Pad);
        setupXyPad(ViewIds.filter2Pad);
        DialogScreenController.applyFrameBackground(findView(ViewIds.ri));
        DialogScreenController.applyFrameBackground(findView(ViewIds.yi));
        DialogScreenController.applyFrameBackground(findView(ViewIds.pi));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.ro), null);
        DialogScreenController.applyDefaultFrame(findView(ViewIds.Xi), findView(ViewIds.Yi));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.a), findView(ViewIds.b));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.Bj), findView(ViewIds.zj));
        DialogScreenController.applyTextColor(findView(ViewIds.Aj));
        DialogScreenController.applyTextColor(findView(ViewIds.padPageText));
        DialogScreenController.applyTextColor(findView(ViewIds.Cj));
        float smallMargin = BaseScreen.scaleToDesign(2.0F);
        View insetView = findView(ViewIds.Ej);
        float smallInset = DialogScreenController.smallMargin;
        BaseScreen.setPaddingScaled(insetView, smallInset, smallMargin, smallInset, smallMargin);
        DialogScreenController.applyDefaultFrame(findView(ViewIds.hi), findView(ViewIds.ji));
        DialogScreenController.applyTextColor(findView(ViewIds.gi));
        BaseScreen.setMarginsScaled(findView(ViewIds.ii), smallMargin, smallInset, smallMargin, smallInset);
        DialogScreenController.applyDefaultFrame(findView(ViewIds.di), findView(ViewIds.fi));
        DialogScreenController.applyTextColor(findView(ViewIds.ci));
        BaseScreen.setMarginsScaled(findView(ViewIds.ei), smallMargin, smallInset, smallMargin, smallInset);
        DialogScreenController.applyDefaultFrame(findView(ViewIds.Ft), findView(ViewIds.Gt));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.c), findView(ViewIds.d));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.f), findView(ViewIds.g));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.li), findView(ViewIds.mi));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.Se), findView(ViewIds.Te));
        DialogScreenController.applyDefaultFrame(findView(ViewIds.yt), findView(ViewIds.zt));
        // Build order: the channel row first, which also builds the keyboard, then the synth
        // controls, the pattern row and the header button.
        buildChannelControls();
        buildSynthControls();
        buildOptionRow();
        buildSoloMuteControls();
        // Reduced layout: one section is removed from its parent LinearLayout and a bottom margin
        // of 1.5 times the top margin is set. A top of 10 gives 15, and a top of 7 gives 10 after
        // truncation. The mixer and sends buttons are shown disabled, with their icons.
        if (AppTheme.reducedLayout) {
            ((LinearLayout) findView(ViewIds.to)).removeView(findView(ViewIds.no));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findView(ViewIds.hp).getLayoutParams();
            layoutParams.bottomMargin = (int) (layoutParams.topMargin * 1.5F);
            CustomPaddingButton button = (CustomPaddingButton) findView(ViewIds.A4);
            button.setBackground(BackgroundFactory.combine(ButtonDrawables.get("rbutton_disabled.9.png"),
                    BackgroundFactory.paddedIcon(2, "rbutton_cmnland_tmixer.png", 4)));
            DialogScreenController.setupSmallButton(button, resources.getString(StringIds.mixerPageButtonLabel));
            button.setEnabled(false);
            CustomPaddingButton button1 = (CustomPaddingButton) findView(ViewIds.sendsButton);
            button1.setBackground(BackgroundFactory.combine(ButtonDrawables.get("rbutton_disabled_lc.9.png"),
                    BackgroundFactory.paddedIcon(2, "rbutton_cmnland_tefxedit.png", 4)));
            DialogScreenController.setupSmallButton(button1, resources.getString(StringIds.sendsButtonLabel));
            button1.setEnabled(false);
            // GONE takes the menu views button out of the layout, while INVISIBLE on the next view
            // keeps its space.
            findView(ViewIds.menuViewsButton).setVisibility(View.GONE);
            findView(ViewIds.Bh).setVisibility(View.INVISIBLE);
        } else {
            // Full layout: the mixer and sends buttons pass their target screens to
            // activity.updateStepIndicator, and a long press on sends passes the alternate effect
            // screen.
            CustomPaddingButton button = (CustomPaddingButton) findView(ViewIds.A4);
            button.setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on.9.png", "rbutton_off.9.png", false),
                    BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tmixer.png", false)));
            DialogScreenController.setupSmallButton(button, resources.getString(StringIds.mixerPageButtonLabel));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.updateStepIndicator(ScreenFactory.mixer);
                }
            });
            CustomPaddingButton button1 = (CustomPaddingButton) findView(ViewIds.sendsButton);
            button1.setBackground(BackgroundFactory.combine(ButtonDrawables.toggleStates("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                    BackgroundFactory.scaledIcon(2, "rbutton_cmnland_tefxedit.png", false)));
            DialogScreenController.setupSmallButton(button1, resources.getString(StringIds.sendsButtonLabel));
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.updateStepIndicator(ScreenFactory.effectEdit);
                }
            });
            button1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    activity.updateStepIndicator(ScreenFactory.effectEditAlt);
                    return true;
                }
            });
            // The section and panel backgrounds use the inherited sectionColor and panelColor, and
            // only in the full layout.
            setSectionBackground(findView(ViewIds.no), sectionColor);
            setPanelBackground(findView(ViewIds.Cm), panelColor);
        }
        finishSetup();
    }

    /**
     * Also reports true while the sample editor dialog is open, even when the inherited check says
     * no.
     */
    @Override
    public boolean isAvailable() {
        if (super.isAvailable()) {
            return true;
        }
        return editDialog != null;
    }

    /**
     * A message handler that dismisses the editor dialog on a message whose what is 0 and ignores
     * every other message. It holds the dialog through a WeakReference, so it does not keep a
     * dismissed dialog from being garbage collected.
     */
    public static class DismissHandler extends MessageHandlerBase {
        public final WeakReference dialogRef;

        public DismissHandler(Dialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // get returns null once the dialog has been collected, and the check below then skips
            // the dismiss.
            Dialog dialog = (Dialog) dialogRef.get();
            if (dialog != null && msg.what == 0) {
                dialog.dismiss();
            }
        }
    }
}
