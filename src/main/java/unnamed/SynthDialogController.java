/*
 * A shared base of dialog-style pages. The constructor casts MidiHost.instance to ParameterPanel
 * and starts a progress helper. setContainer then points theme at the container and calls
 * setupViews. Activity results and flag changes reach the sample editor before the superclass.
 * Closing runs the superclass first and then dismisses the info and menu dialogs and the editor.
 * Those dialog fields are non-null only while their dialog exists, and they count toward
 * isAvailable together with the editor. release undoes the build in a fixed order: onHide, editor
 * release, tracked views, then the superclass. Many methods only forward to superclass styling and
 * touch helpers under other names.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalWheel;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.gstompercommon.GstBaseActivity;

import android.graphics.drawable.Drawable;

/**
 * Base of the synth pages. Holds the song controller and the page's sample editor, which sees
 * results, flags and close requests before the page does, and names the shared styling helpers
 * the way the synth pages call them.
 */
public abstract class SynthDialogController extends DialogScreenController {
    /**
     * Kept as the concrete activity type because the shared button listener calls
     * updateStepIndicator on it, and the dialogs inflate from it as their Context.
     */
    public GstBaseActivity activity;
    /**
     * MidiHost.instance, which must be a ParameterPanel when a page is built.
     */
    public ParameterPanel controller;
    /**
     * The page's editor delegate; set by the concrete page in setContainer, may be null.
     */
    public SampleEditorBase sampleEditor;
    /**
     * Progress display handed to the page's editor for its loads and saves.
     */
    public ProgressDialogHelper progress;
    /**
     * The group the page's tooltips are shown in: the page's container.
     */
    public ViewGroup theme;
    /**
     * Each is non-null only while its dialog is open; the dismiss listener clears it.
     */
    public Dialog infoDialog = null;
    public Dialog menuDialog = null;

    /**
     * The page's message handler, and the one the track strips' tooltips are posted through;
     * both go with the strips to the controller.
     */
    public final Handler handler = this.messageHandler;
    public final Handler showHandler = HandlerFactory.newCurrentHandler();
    /**
     * The strips a sequencer page hands the controller run from stripStart up to stripEnd
     * (exclusive).
     */
    public int stripStart = 0;
    /**
     * The default range covers strip indices 0 through 11. A page narrows it by changing either
     * bound before its strips are handed over.
     */
    public int stripEnd = 12;
    /**
     * Labels and text colours of a page's option row, handed to the controller with the row; null
     * leaves the row's own.
     */
    public String[] rowLabels;
    public int[] rowColors;
    /**
     * Background colours of a page's top spacer and of its side column in the landscape layout.
     */
    public int sectionColor = AppTheme.panelColors[0];
    /**
     * Both defaults read AppTheme.panelColors when the page is created. The ints are copied, so a
     * later change to that array does not reach an existing page.
     */
    public int panelColor = AppTheme.panelColors[2];

    /**
     * Shared click listener of the buttons that carry getListenerTag(): opens the effect editor
     * page. Pages give their own listener to buttons that do something else.
     */
    public final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is ignored, so every button sharing this listener leads to the same
            // page.
            activity.updateStepIndicator(ScreenFactory.effectEdit);
        }
    };

    /**
     * The menu bar opens the main tabs of the page's editor, as the menu button does.
     */
    public final View.OnClickListener menuHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copied to a local so the null check and the call see the same editor, even if
            // release() clears the field in between.
            SampleEditorBase editor = sampleEditor;
            if (editor != null) {
                editor.clearName();
            }
        }
    };
    public View menuBar;

    /**
     * The controller is a plain cast. A MidiHost.instance that is not a ParameterPanel throws
     * ClassCastException here, while a null instance passes and leaves controller null.
     */
    public SynthDialogController(GstBaseActivity activity, int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
        this.controller = (ParameterPanel) MidiHost.instance;
        this.touchHelper = new Events();
        this.progress = newProgressHelper(activity);
    }

    /**
     * Same drawables as DialogScreenController.createProgressOverlay; a progress still running
     * from another page is shown again at once.
     */
    public static ProgressDialogHelper newProgressHelper(GstBaseActivity activity) {
        ProgressDialogHelper helper = new ProgressDialogHelper(activity, ProgressDrawables.createHorizontalProgress(
            DrawableFactory.getDrawable("rprogress_h_bg.9.png"),
            DrawableFactory.getDrawable("rprogress_h_prim.9.png"),
            DrawableFactory.getDrawable("rprogress_h_sec.9.png")));
        // The thread starts before the helper is returned, so every page holds a running helper
        // from its constructor on.
        helper.startProgressThread();
        return helper;
    }

    /**
     * Builds the page once it has its container; pages that build in setContainer leave this
     * empty.
     */
    public void setupViews(ViewGroup group) {
    }

    @Override
    public void setContainer(ViewGroup group) {
        super.setContainer(group);
        // theme is set before setupViews so that a page building its views there can already place
        // tooltips in the container.
        this.theme = group;
        setupViews(group);
    }

    /**
     * Runs before the page looks up its views.
     */
    @Override
    public void initLayout() {
        super.initLayout();
        // theme is reset from container after the superclass step, so whichever of initLayout and
        // setContainer runs last decides its value.
        this.theme = this.container;
    }

    /**
     * Page build steps the concrete pages run: setupViews first, finishLayout or finishSetup
     * once every view is configured.
     */
    public void setupViews() {
    }

    public void finishLayout() {
    }

    public void finishSetup() {
    }

    /**
     * The level indicator row: its LED states and text go to the listener.
     */
    public void bindLevelView(View row, boolean hideLabel, LevelListener listener) {
        bindLevelIndicatorWithText(row, hideLabel, listener);
    }

    public void bindMenuBar(View bar, View.OnClickListener listener) {
        // The bar is stored so that refreshMenuBar can compare it by identity with the layout's
        // menu bar.
        this.menuBar = bar;
        bar.setOnClickListener(listener);
    }

    /**
     * The menu bar shows only once it is bound; a layout that never binds it leaves it hidden.
     */
    public void refreshMenuBar() {
        View bar = findView(Ids.menuBar);
        // The check is by identity: the bar shows only when the bound view is the very view found
        // under Ids.menuBar. Binding any other view leaves it hidden.
        bar.setVisibility(this.menuBar == bar ? View.VISIBLE : View.GONE);
    }

    /**
     * The step ledger of a sequencer page, filling the page's pattern frame; the controller marks
     * the step being played on it.
     */
    public LedgerView createPatternView(View frame, ParameterPanel controller) {
        // frame must be a ViewGroup, otherwise the cast throws. The ledger is added as its last
        // child and fills it in both directions.
        LedgerView ledger = new LedgerView(this.activity);
        ((ViewGroup) frame).addView(ledger, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ledger;
    }

    public void setSectionBackground(View section, int color) {
        section.setBackgroundColor(color);
    }

    public void setPanelBackground(View panel, int color) {
        panel.setBackgroundColor(color);
    }

    /**
     * The page is no longer shown; its timers and meters stop.
     */
    public void onHide() {
    }

    /**
     * New channel levels for the page's meters; pages with meters override it.
     */
    public void onDataChanged(Channel[] levels, GridHandler handler) {
    }

    // Styling helpers under the names the synth pages use.

    public void setupVerticalSlider(int id) {
        styleVerticalSeekBarAt(id);
    }

    public void setupHorizontalSlider(int id) {
        styleHorizontalSeekBarAt(id);
    }

    public void setupSlider(HorizontalSeekBar seekBar) {
        styleHorizontalSeekBar(seekBar, 0);
    }

    public void setupXyPad(int id) {
        styleXyPadOverlayAt(id);
    }

    public void setLabels(VerticalWheel wheel, View badgeHolder, View badgeView) {
        styleVerticalWheel(wheel, badgeHolder, badgeView);
    }

    /**
     * createToolTipBackground, createValueBox and styleSolidText all produce the same styled
     * background; only the name the calling page uses differs.
     */
    public Drawable createToolTipBackground(DynamicSolidTextView view, int trackIndex) {
        return styleToolTipLabel(view, trackIndex);
    }

    public Drawable createValueBox(DynamicSolidTextView view, int trackIndex) {
        return styleToolTipLabel(view, trackIndex);
    }

    public Drawable styleSolidText(DynamicSolidTextView view, int trackIndex) {
        return styleToolTipLabel(view, trackIndex);
    }

    /**
     * The large layout uses the _lc button skins.
     */
    public boolean useLcButtons() {
        // The answer comes from AudioDeviceState.isTier0Only(), not from any view or screen
        // measure.
        return AudioDeviceState.isTier0Only();
    }

    // Touch registration: keys act when the finger goes down, drag handles and buttons when it
    // is lifted.

    public void registerKey(View key) {
        registerTouchOn(key);
    }

    public void registerTouchView(View view) {
        registerTouchOn(view);
    }

    public void unregisterKey(View key) {
        // unregisterKey and prepareButton perform the same removal through removeView2.
        removeView2(key);
    }

    public void setDragHandle(View handle) {
        registerTouchOff(handle);
    }

    /**
     * Drops an earlier registration of the view before it is looked up again.
     */
    public void prepareButton(View view) {
        removeView2(view);
    }

    public View findButton(int id) {
        return findViewForTouchOff(id);
    }

    /**
     * The tag a page's buttons carry for the page's shared click listener.
     */
    public Object getListenerTag() {
        // Returning the page itself makes each page's tag distinct, so buttons of two pages never
        // carry the same tag.
        return this;
    }

    /**
     * Inflates the layout of the info dialog and creates the dialog around it. Null while the
     * dialog is already open.
     */
    public View inflateInfoView(int layoutId) {
        // Returns null instead of a second view while a dialog exists, so repeated calls cannot
        // stack two info dialogs; callers must handle null. The dialog is created but not shown.
        if (this.infoDialog != null) {
            return null;
        }
        // Inflated with a null parent, so the root's own layout parameters from the XML are not
        // applied at this point.
        View view = LayoutInflater.from(this.activity).inflate(layoutId, (ViewGroup)null);
        this.infoDialog = new DialogBuilder(this.activity).setView(view).create();
        this.infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on dismiss is what lets the next inflateInfoView call build a
                // new dialog.
                infoDialog = null;
            }
        });
        return view;
    }

    /**
     * Same for the main menu dialog.
     */
    public View inflateMenuDialog(int layoutId) {
        // Uses the same guard and dismiss-clears-field cycle as inflateInfoView, applied to
        // menuDialog.
        if (this.menuDialog != null) {
            return null;
        }
        View view = LayoutInflater.from(this.activity).inflate(layoutId, (ViewGroup)null);
        this.menuDialog = new DialogBuilder(this.activity).setView(view).create();
        this.menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                menuDialog = null;
            }
        });
        return view;
    }

    @Override
    public boolean isAvailable() {
        // The page counts as available while either dialog or the editor is, even when the
        // superclass says no.
        return super.isAvailable() || this.infoDialog != null || this.menuDialog != null
            || (this.sampleEditor != null && this.sampleEditor.isAvailable());
    }

    /**
     * Closes the page's open dialogs and the editor's.
     */
    @Override
    public void onClose() {
        // The superclass closes first. Each dismiss then clears its field through the listener set
        // at creation.
        super.onClose();
        if (this.infoDialog != null) {
            this.infoDialog.dismiss();
        }
        if (this.menuDialog != null) {
            this.menuDialog.dismiss();
        }
        // The editor is closed only when it reports itself available, matching the test in
        // isAvailable.
        if (this.sampleEditor != null && this.sampleEditor.isAvailable()) {
            this.sampleEditor.onClose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.sampleEditor != null) {
            // The editor sees every result before the superclass, whatever the requestCode;
            // nothing is filtered here.
            this.sampleEditor.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFlagChanged(int flag, boolean value) {
        if (this.sampleEditor != null) {
            this.sampleEditor.onFlagChanged(flag, value);
        }
        super.onFlagChanged(flag, value);
    }

    /**
     * Hides the page, releases its editor and then the tracked views and fields.
     */
    @Override
    public void release() {
        // onHide runs first, while the editor and the tracked views still exist.
        onHide();
        if (this.sampleEditor != null) {
            this.sampleEditor.release();
            // Nulling the field keeps isAvailable, onClose and the forwarding methods from
            // reaching a released editor.
            this.sampleEditor = null;
        }
        clearTrackedViews();
        this.menuBar = null;
        // The superclass releases last, after this class has dropped its own references.
        super.release();
    }
}
