/*
 * Shows a tabbed dialog of effect buttons in six categories and reports the picked effect through
 * a SelectionHandler. showDialog inflates the layout, registers a tab-change adapter and builds
 * the dialog. When the dialog appears, the tabs are recreated and one is selected, which fires the
 * adapter; the adapter fills a tab's buttons only the first time that tab is shown. Pressing an
 * enabled button passes the effect's index to the handler and dismisses the dialog, and the
 * dismiss listener clears the dialog field so another can open.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomTabHost;

import java.util.HashSet;
import java.util.Set;

public class EffectPickerDialog extends DialogScreenController {
    /**
     * Non-null only while a dialog is open; showDialog returns early when it is set, so at most
     * one picker shows per instance.
     */
    public Dialog dialog = null;
    /**
     * Controller this picker was opened from; touch-off registration is forwarded to it, and
     * release drops the reference.
     */
    public DialogScreenController parent;
    /**
     * Static, so it is shared by every picker instance; it holds the tag of the last tab the user
     * switched to in a dialog opened without a requested tab.
     */
    public static String lastTab = null;

    public EffectPickerDialog(DialogScreenController dialogScreenController) {
        // Borrows the parent's activity, layout id and root view instead of setting up its own
        // screen.
        super(dialogScreenController.activity2, null);
        this.layoutId = dialogScreenController.layoutId;
        this.rootView = dialogScreenController.rootView;
        this.parent = dialogScreenController;
    }

    public static String nonNullOrDash(String str) {
        // Returns the string unchanged, or "-" when it is null.
        return str != null ? str : "-";
    }

    @Override
    public void release() {
        super.release();
        this.parent = null;
    }

    /**
     * Pairs an effect provider, which maps display names to effect indices, with the action run
     * when an effect is picked.
     */
    public abstract static class SelectionHandler {
        public EfxProvider provider;

        public SelectionHandler(EfxProvider efxProvider) {
            this.provider = efxProvider;
        }

        public abstract void onSelect(int i);
    }

    public void addTabButton(View view, int i, final String str, final SelectionHandler selectionHandler) {
        // The button label doubles as the lookup key, so the text passed here must match the
        // provider's effect name exactly.
        final int findEffectIndex = selectionHandler.provider.findEffectIndex(str);
        if (findEffectIndex == -1 && !"<none>".equals(str)) {
            DialogScreenController.prepareCustomButton(view, i).setText(str);
            return;
        }
        CustomButton findCustomButton = DialogScreenController.findCustomButton(view, i);
        findCustomButton.setText(str);
        findCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Uses the index captured when the tab was filled, and closes the dialog only
                // after the handler has run.
                selectionHandler.onSelect(findEffectIndex);
                EffectPickerDialog.this.dismissDialog();
            }
        });
    }

    /**
     * Wires the dynamics buttons inside this tab's own view to the handler; the tab-change adapter
     * calls it once per dialog, when the tab is first shown.
     */
    public void fillDynamicsTab(View view, SelectionHandler selectionHandler) {
        DialogScreenController.applyFrameBackground(view.findViewById(R.id.textView_ef_framedist));
        getResources();
        addTabButton(view, R.id.button_ef_pick_comp, "Compressor/Limiter", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_comp2, "Compressor/Limiter II", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_compsimple, "Compressor (simple)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_liminiter, "Limiter (simple)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_stereotool, "Stereo Tool", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_noisegate, "Gate", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_transientshaper, "Transient Shaper", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_exciter, "Exciter", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_bottomboost, "Bottom Booster", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_stereoenh, "Stereo Enhancer", selectionHandler);
    }

    /**
     * Like the dynamics tab, this runs only on the first visit to the distortion tab in a dialog,
     * with the view found for that tab.
     */
    public void fillDistortionTab(View view, SelectionHandler selectionHandler) {
        DialogScreenController.applyFrameBackground(view.findViewById(R.id.textView_ef_framedist));
        getResources();
        addTabButton(view, R.id.button_ef_pick_disto, "Distortion", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_overdrive, "Overdrive", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_lowfi, "Overdrive II", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_tubesaturation, "Saturation", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_bitcrusher, "Bit Crusher", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_waveshaper, "Waveshaper", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_bender, "Bender Distortion", selectionHandler);
    }

    /**
     * Fills the delay tab's buttons, including the two reverbs, on its first visit.
     */
    public void fillDelayTab(View view, SelectionHandler selectionHandler) {
        DialogScreenController.applyFrameBackground(view.findViewById(R.id.textView_ef_framedist));
        getResources();
        addTabButton(view, R.id.button_ef_pick_stereodelay, "Stereo Delay", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_singlexdelay, "Single X-Delay", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_dualxdelay, "Dual X-Delay", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_lfoxdelay, "LFO X-Delay", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_reverb, "Reverb", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_reverb_xl, "Reverb (X-Large)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_shortdelay, "Short Delay", selectionHandler);
    }

    /**
     * Fills the modulation tab's buttons on its first visit.
     */
    public void fillModulationTab(View view, SelectionHandler selectionHandler) {
        DialogScreenController.applyFrameBackground(view.findViewById(R.id.textView_ef_framedist));
        getResources();
        addTabButton(view, R.id.button_ef_pick_tremolo, "Tremolo", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_autopan, "Auto Panner", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_chorusflanger, "Chorus/Flanger", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_phaser, "Phaser", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_wahwah, "Static Phaser", selectionHandler);
    }

    /**
     * Fills the filter tab's buttons, covering the low-, band-, high-pass, notch and equalizer
     * entries, on its first visit.
     */
    public void fillFilterTab(View view, SelectionHandler selectionHandler) {
        DialogScreenController.applyFrameBackground(view.findViewById(R.id.textView_ef_framedist));
        getResources();
        addTabButton(view, R.id.button_ef_pick_lp12, "LP Filter 12dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_lp24, "LP Filter 24dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_bp12, "BP Filter 12dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_lp24moog, "Moog LP Filter 24dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_eq1band, "Equalizer (1-Band)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_hp12, "HP Filter 12dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_hp24, "HP Filter 24dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_notch12, "Notch Filter 12dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_hp24moog, "Moog HP Filter 24dB", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_eq2band, "Equalizer (2-Band)", selectionHandler);
    }

    /**
     * Fills the pitch tab's buttons, including the four vocoders, on its first visit.
     */
    public void fillPitchTab(View view, SelectionHandler selectionHandler) {
        DialogScreenController.applyFrameBackground(view.findViewById(R.id.textView_ef_framedist));
        getResources();
        addTabButton(view, R.id.button_ef_pick_singlepitch, "Single Pitch Shifter", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_dualpitch, "Dual Pitch Shifter", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_granulator, "Granulator", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_pan_vol, "Pan/Vol", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_vocoder1, "Vocoder A (8-Band)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_vocoder2, "Vocoder B (8-Band)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_vocoder3, "Vocoder C (8-Band)", selectionHandler);
        addTabButton(view, R.id.button_ef_pick_vocoder4, "Vocoder D (8-Band)", selectionHandler);
    }

    @Override
    public void setContainer(ViewGroup viewGroup) {
        super.setContainer(viewGroup);
    }

    @Override
    public void registerTouchOff(View view) {
        // Touch-off registration goes to the parent controller rather than being handled here.
        this.parent.registerTouchOff(view);
    }

    /**
     * Opens the picker with no requested tab, so it starts on the remembered lastTab, or on the
     * first tab when none is remembered.
     */
    public void show(final SelectionHandler selectionHandler) {
        showDialog(selectionHandler, null);
    }

    /**
     * str is the tag of a tab to open; while it is non-null, tab switches in this dialog are not
     * saved to lastTab.
     */
    public void showDialog(final SelectionHandler selectionHandler, final String str) {
        // A call while a picker is already open does nothing; the new handler and tab are ignored.
        if (this.dialog != null) {
            return;
        }
        Resources resources = getResources();
        // The localized tab titles are also used as tab tags, so onTabChanged identifies a tab by
        // comparing its tag with these strings.
        final String string = resources.getString(R.string.tab_efl_dynamics);
        final String string2 = resources.getString(R.string.tab_efl_distortion);
        final String string3 = resources.getString(R.string.tab_efl_delays);
        final String string4 = resources.getString(R.string.tab_efl_modulation);
        final String string5 = resources.getString(R.string.tab_efl_filters);
        final String string6 = resources.getString(R.string.tab_efl_pitch);
        LayoutInflater from = LayoutInflater.from(this.activity2);
        // Inflated without a parent because the view is handed to the dialog through setView.
        View inflate = from.inflate(R.layout.tabbed_efl, (ViewGroup) null);
        final View findViewById = inflate.findViewById(R.id.tab_efl_dynamics);
        final View findViewById2 = inflate.findViewById(R.id.tab_efl_distortion);
        final View findViewById3 = inflate.findViewById(R.id.tab_efl_delays);
        final View findViewById4 = inflate.findViewById(R.id.tab_efl_modulation);
        final View findViewById5 = inflate.findViewById(R.id.tab_efl_filters);
        final View findViewById6 = inflate.findViewById(R.id.tab_efl_pitch);
        // android.R.id.tabhost is the platform id for a tab host inside the inflated layout.
        final CustomTabHost customTabHost = (CustomTabHost) inflate.findViewById(android.R.id.tabhost);
        customTabHost.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter() {
            // Tags of tabs already filled in this dialog; a fresh adapter is created on each
            // showDialog, so every new dialog fills its tabs again.
            private Set handled;
            private boolean seenInit;

            {
                this.seenInit = false;
                this.handled = new HashSet();
            }

            @Override
            public void onTabChanged(String str2) {
                // the first change comes from the initial selection and is not remembered
                if (this.seenInit) {
                    // Example: after show(), picking the filters tab stores its title, and the
                    // next show() opens on filters.
                    if (str == null) {
                        EffectPickerDialog.lastTab = str2;
                    }
                } else {
                    this.seenInit = true;
                }
                // tab contents are filled lazily on first visit
                if (!this.handled.contains(str2)) {
                    this.handled.add(str2);
                    // Once the tag is marked handled, at most one fill runs; a tag matching none
                    // of the six titles is recorded without filling anything.
                    if (string.equals(str2)) {
                        EffectPickerDialog.this.fillDynamicsTab(findViewById, selectionHandler);
                        return;
                    }
                    if (string2.equals(str2)) {
                        EffectPickerDialog.this.fillDistortionTab(findViewById2, selectionHandler);
                        return;
                    }
                    if (string3.equals(str2)) {
                        EffectPickerDialog.this.fillDelayTab(findViewById3, selectionHandler);
                        return;
                    }
                    if (string4.equals(str2)) {
                        EffectPickerDialog.this.fillModulationTab(findViewById4, selectionHandler);
                        return;
                    }
                    if (string5.equals(str2)) {
                        EffectPickerDialog.this.fillFilterTab(findViewById5, selectionHandler);
                    } else if (string6.equals(str2)) {
                        EffectPickerDialog.this.fillPitchTab(findViewById6, selectionHandler);
                    }
                }
            }
        });
        // The tabs are built in the show listener, once the dialog is displayed; selecting a tab
        // there triggers onTabChanged, which fills that first tab.
        this.dialog = new DialogBuilder(this.activity2).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override // android.content.DialogInterface.OnShowListener
            public void onShow(DialogInterface dialogInterface) {
                // Clearing first keeps the six tabs from being added twice if the show listener
                // runs more than once.
                customTabHost.clearTabs();
                customTabHost.addTab(R.id.tab_efl_dynamics, string, string);
                customTabHost.addTab(R.id.tab_efl_distortion, string2, string2);
                customTabHost.addTab(R.id.tab_efl_delays, string3, string3);
                customTabHost.addTab(R.id.tab_efl_modulation, string4, string4);
                customTabHost.addTab(R.id.tab_efl_filters, string5, string5);
                customTabHost.addTab(R.id.tab_efl_pitch, string6, string6);
                // Selection order: the requested tag, otherwise tab 0 when nothing is remembered,
                // otherwise the remembered lastTab.
                if (str != null) {
                    customTabHost.setCurrentTabHostTabByTag(str);
                } else if (EffectPickerDialog.lastTab == null) {
                    customTabHost.setCurrentTabHostTab(0);
                } else {
                    customTabHost.setCurrentTabHostTabByTag(EffectPickerDialog.lastTab);
                }
            }
        }).setView(inflate).create();
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field lets showDialog open a new picker; this runs on every
                // dismissal, whether from a button press or otherwise.
                EffectPickerDialog.this.dialog = null;
            }
        });
        this.dialog.show();
    }

    public void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            // Dismissal runs the dismiss listener, which resets the dialog field; with no open
            // dialog this does nothing.
            dialog.dismiss();
        }
    }
}
