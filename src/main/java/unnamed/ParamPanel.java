/*
 * Holds the seek bars, XY pads, toggles and buttons of a control panel, plus the state this panel
 * last asked those views to show. Each setter stores the wanted state in a field and posts a
 * matching Runnable to the target view with View.post, so the view itself is changed from that
 * view's message queue rather than on the caller's thread. The Runnables read the fields when they
 * run, not when posted, so several calls made before the queue drains all end with the latest
 * value. The checked-state setters and setTitle post only on change, while the enable and mode
 * setters post on every call. Nothing here assigns the view fields, so each setter needs its
 * target view set before it is called, or it throws NullPointerException.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * Control surface panel with multiple faders and buttons
 */

public class ParamPanel extends BasePanel {
    public VerticalSeekBar arpBar;
    public StatusPanel arpPanel;
    public ButtonGroupPanel buttonGroup;
    public VerticalSeekBar delayFeedbackBar;
    public DynamicTextView delayFeedbackText;
    public CustomButton delaySyncButton;
    public String delaySyncLabel2;
    public String delaySyncLabel3;
    public String delaySyncLabel5;
    public Drawable delaySyncOffDrawable;
    public String delaySyncOffLabel;
    public Drawable delaySyncOnDrawable;
    public VerticalSeekBar delayTimeBar;
    public DynamicTextView delayTimeText;
    public VerticalSeekBar env1AmountBar;
    public VerticalSeekBar env1AttackBar;
    public VerticalSeekBar env1DecayBar;
    public ValuePanel env1Panel;
    public VerticalSeekBar env1ReleaseBar;
    public VerticalSeekBar env1SustainBar;
    public VerticalSeekBar env2AmountBar;
    public VerticalSeekBar env2AttackBar;
    public VerticalSeekBar env2DecayBar;
    public ValuePanel env2Panel;
    public VerticalSeekBar env2ReleaseBar;
    public VerticalSeekBar env2SustainBar;
    public VerticalSeekBar env3AmountBar;
    public VerticalSeekBar env3AttackBar;
    public VerticalSeekBar env3DecayBar;
    public ValuePanel env3Panel;
    public VerticalSeekBar env3ReleaseBar;
    public VerticalSeekBar env3SustainBar;
    public VerticalSeekBar filter1CutoffBar;
    public ModeButtonPanel filter1Modes;
    public XyPad filter1Pad;
    public VerticalSeekBar filter1ResonanceBar;
    public VerticalSeekBar filter2CutoffBar;
    public ModeButtonPanel filter2Modes;
    public XyPad filter2Pad;
    public VerticalSeekBar filter2ResonanceBar;
    public VerticalSeekBar filterTypeBar;
    public VerticalSeekBar glideBar;
    public String glideLabel1;
    public String glideLabel2;
    public String glideLabel3;
    public CustomButton glideModeButton;
    public Drawable glideOffDrawable;
    public Drawable glideOnDrawable;
    public DynamicTextView glideText;
    public CustomToggleButton legatoToggle;
    public VerticalSeekBar lfo1DepthBar;
    public ModePanel lfo1Panel;
    public VerticalSeekBar lfo1RateBar;
    public VerticalSeekBar lfo2DelayBar;
    public VerticalSeekBar lfo2DepthBar;
    public ModePanel2 lfo2Panel;
    public VerticalSeekBar lfo2RateBar;
    public CustomToggleButton monoToggle;
    public HorizontalSeekBar noiseBar;
    public VerticalSeekBar osc1Bar;
    public ControlPanelView osc1Panel;
    public VerticalSeekBar osc2Bar;
    public HorizontalSeekBar osc2EndBar;
    public ControlPanelView osc2Panel;
    public HorizontalSeekBar osc2StartBar;
    public PadControlPanel padControls;
    public CustomToggleButton retriggerToggle;
    public VerticalSeekBar reverbMixBar;
    public DynamicTextView reverbMixText;
    public VerticalSeekBar reverbSizeBar;
    public DynamicTextView reverbSizeText;
    public CustomToggleButton reverbToggle;
    public CustomToggleButton unisonToggle;
    public View valueArea;
    public DynamicTextView valueText;
    /**
     * Length limit handed to TextTruncator.ellipsize by setTitle; it is set once, by the
     * constructor.
     */
    public int maxLength;

    // Views
    public View headerView;
    public DynamicTextView titleText;
    public CustomButton buttonMain;
    public CustomButton buttonAlt;

    public StatusPanel curveHolder;

    public ModeButtonPanel presetStore;

    public XyPad padXy;

    public VerticalSeekBar fader25;
    public VerticalSeekBar fader26;
    public VerticalSeekBar fader27;

    public ModePanel presetHolder;

    public VerticalSeekBar fader28;
    public VerticalSeekBar fader29;

    public VerticalSeekBar fader30;

    public XyPad padXy2;

    public VerticalSeekBar fader31;
    public VerticalSeekBar fader32;
    public VerticalSeekBar fader33;

    public ModeButtonPanel2 styleHolder;
    public ModeButtonPanel presetHolder2;

    public ButtonGroupPanel modeHolder;

    public VerticalSeekBar fader1;
    public VerticalSeekBar fader2;
    public VerticalSeekBar fader3;
    public VerticalSeekBar fader4;
    public VerticalSeekBar fader5;
    public VerticalSeekBar fader6;
    public VerticalSeekBar fader7;
    public VerticalSeekBar fader8;
    public VerticalSeekBar fader9;
    public VerticalSeekBar fader10;
    public VerticalSeekBar fader11;
    public VerticalSeekBar fader12;
    public VerticalSeekBar fader13;
    public VerticalSeekBar fader14;
    public VerticalSeekBar fader15;
    public VerticalSeekBar fader16;
    public VerticalSeekBar fader17;
    public VerticalSeekBar fader18;
    public VerticalSeekBar fader19;
    public VerticalSeekBar fader20;
    public VerticalSeekBar fader21;
    public VerticalSeekBar fader22;
    public VerticalSeekBar fader23;
    public VerticalSeekBar fader24;

    public EnvelopeView envelopeA;
    public EnvelopeView envelopeB;
    public ControlPanelView envelopeC;
    public ControlPanelView envelopeD;
    public EnvelopeView envelopeF;

    public PadControlPanel envelopeE;

    public DynamicTextView valueTextA;
    public DynamicTextView valueTextB;
    public DynamicTextView valueTextC;
    public DynamicTextView valueTextD;
    public DynamicTextView valueTextE;

    public CustomToggleButton toggleOne;
    public CustomToggleButton toggleX;
    public CustomToggleButton toggleY;
    public CustomToggleButton toggleZ;
    public CustomToggleButton toggleK;

    public HorizontalSeekBar rangeH1;
    public HorizontalSeekBar rangeH2;

    public HorizontalSeekBar rangeH3;

    /**
     * Labels applyButtonMode puts on buttonMain: textOff for mode 0, textOnShort for mode 1 on one
     * line, textOnLong for mode 2 with up to two lines.
     */
    public CharSequence textOff;
    public CharSequence textOnShort;
    public CharSequence textOnLong;

    /**
     * Labels applyPageMode puts on buttonAlt: textAltOff for mode -1, and textAltA, textAltB,
     * textAltC for modes 0, 1 and 2.
     */
    public CharSequence textAltOff;
    public CharSequence textAltA;
    public CharSequence textAltB;
    public CharSequence textAltC;

    /**
     * Backgrounds for buttonMain: backgroundOff for mode 0, backgroundOn for modes 1 and 2.
     */
    public Drawable backgroundOff;
    public Drawable backgroundOn;

    /**
     * Backgrounds for buttonAlt: backgroundAltOff for mode -1, backgroundAltOn for modes 0 to 2.
     */
    public Drawable backgroundAltOff;
    public Drawable backgroundAltOn;

    // Pending state flags
    public boolean checkedY;
    /**
     * These flags start false, as Java defaults, so a first setter call with false counts as no
     * change and posts nothing, leaving the view in whatever state it already had.
     */
    public boolean checkedOne;
    public boolean checkedZ;
    public boolean enabledZ;
    public boolean checkedK;
    public boolean checkedX;

    /**
     * Values waiting for buttonModeUpdater and pageUpdater; both start at 0, and only the value
     * set last before the Runnable runs is applied.
     */
    public int pendingButtonMode;
    public int pendingLabelMode;

    /**
     * titleString is the shortened text titleUpdater shows; lastTitle is the raw string last
     * passed to setTitle, kept for its change check.
     */
    public String titleString;
    public String lastTitle;

    /**
     * Only stores maxLength; the Runnable fields come from their initializers, which run after
     * super() and before this body.
     */
    public ParamPanel(int maxLength) {
        super();
        this.maxLength = maxLength;
    }

    /**
     * Reads titleString at run time, so if the title is set again before this runs, only the newer
     * one is shown.
     */
    public Runnable titleUpdater = new Runnable() {
        public void run() {
            titleText.setText(titleString);
        }
    };

    /**
     * Applies whatever pendingLabelMode holds when it runs, not the value it had at post time.
     */
    public Runnable pageUpdater = new Runnable() {
        public void run() {
            applyPageMode(pendingLabelMode);
        }
    };

    public Runnable toggleXUpdater = new Runnable() {
        public void run() {
            toggleX.setChecked(checkedX);
        }
    };

    public Runnable buttonModeUpdater = new Runnable() {
        public void run() {
            applyButtonMode(pendingButtonMode);
        }
    };

    public Runnable toggleKUpdater = new Runnable() {
        public void run() {
            toggleK.setChecked(checkedK);
        }
    };

    public Runnable toggleYUpdater = new Runnable() {
        public void run() {
            toggleY.setChecked(checkedY);
        }
    };

    public Runnable toggleZUpdater = new Runnable() {
        public void run() {
            toggleZ.setChecked(checkedZ);
        }
    };

    /**
     * No change check guards this one upstream, so each setToggleZEnabled call queues one run of
     * it.
     */
    public Runnable toggleZEnableUpdater = new Runnable() {
        public void run() {
            toggleZ.setEnabled(enabledZ);
        }
    };

    /**
     * Writes checkedOne to toggleOne; setToggleAChecked is what posts it.
     */
    public Runnable toggleAUpdater = new Runnable() {
        public void run() {
            toggleOne.setChecked(checkedOne);
        }
    };

    // Setters that post view updates

    public void setToggleYChecked(boolean checked) {
        // Skips both the write and the post when the value already matches, so repeated calls with
        // the same state queue nothing.
        if (checked != checkedY) {
            checkedY = checked;
            toggleY.post(toggleYUpdater);
        }
    }

    public void setToggleAChecked(boolean checked) {
        if (checked != checkedOne) {
            checkedOne = checked;
            toggleOne.post(toggleAUpdater);
        }
    }

    public void setToggleZChecked(boolean checked) {
        if (checked != checkedZ) {
            checkedZ = checked;
            toggleZ.post(toggleZUpdater);
        }
    }

    /**
     * Unlike the checked setters there is no equality check, so every call posts, even with an
     * unchanged value.
     */
    public void setToggleZEnabled(boolean enabled) {
        enabledZ = enabled;
        toggleZ.post(toggleZEnableUpdater);
    }

    public void setToggleKChecked(boolean checked) {
        if (checked != checkedK) {
            checkedK = checked;
            toggleK.post(toggleKUpdater);
        }
    }

    public void setToggleXChecked(boolean checked) {
        if (checked != checkedX) {
            checkedX = checked;
            toggleX.post(toggleXUpdater);
        }
    }

    /**
     * Posts on every call without checking the mode; values other than 0, 1 and 2 are later
     * ignored by applyButtonMode.
     */
    public void setButtonMode(int mode) {
        pendingButtonMode = mode;
        buttonMain.post(buttonModeUpdater);
    }

    /**
     * Sets background, text, line limit and virtual-on state of buttonMain together; mode 2
     * differs from mode 1 only in its text and a two-line limit, and any other mode leaves the
     * button untouched. Reached through setButtonMode it runs on the view's queue, but a direct
     * call changes the view on the caller's thread.
     */
    public void applyButtonMode(int mode) {
        switch (mode) {
            case 2:
                buttonMain.setBackground(backgroundOn);
                buttonMain.setText(textOnLong);
                buttonMain.setMaxLines(2);
                buttonMain.setVirtualOn(true);
                break;
            case 1:
                buttonMain.setBackground(backgroundOn);
                buttonMain.setText(textOnShort);
                buttonMain.setMaxLines(1);
                buttonMain.setVirtualOn(true);
                break;
            case 0:
                buttonMain.setBackground(backgroundOff);
                buttonMain.setText(textOff);
                buttonMain.setMaxLines(1);
                buttonMain.setVirtualOn(false);
                break;
            default:
                break;
        }
    }

    /**
     * Always posts; pageUpdater applies whichever pendingLabelMode is current when it runs.
     */
    public void setPageMode(int mode) {
        pendingLabelMode = mode;
        buttonAlt.post(pageUpdater);
    }

    /**
     * Mode -1 is the off look; 0, 1 and 2 share backgroundAltOn and differ only in label. Other
     * values, such as 3, leave buttonAlt unchanged.
     */
    public void applyPageMode(int mode) {
        switch (mode) {
            case -1:
                buttonAlt.setBackground(backgroundAltOff);
                buttonAlt.setText(textAltOff);
                buttonAlt.setVirtualOn(false);
                break;
            case 0:
                buttonAlt.setBackground(backgroundAltOn);
                buttonAlt.setText(textAltA);
                buttonAlt.setVirtualOn(true);
                break;
            case 1:
                buttonAlt.setBackground(backgroundAltOn);
                buttonAlt.setText(textAltB);
                buttonAlt.setVirtualOn(true);
                break;
            case 2:
                buttonAlt.setBackground(backgroundAltOn);
                buttonAlt.setText(textAltC);
                buttonAlt.setVirtualOn(true);
                break;
            default:
                break;
        }
    }

    public void setTitle(String title) {
        // Compares references, not contents, so an equal but distinct String still counts as new
        // and is shortened and posted again; a null title while lastTitle is still its initial
        // null is skipped.
        if (title != lastTitle) {
            // Shortened here on the calling thread, so titleUpdater only sets text, while
            // lastTitle keeps the unshortened string for the next comparison.
            titleString = TextTruncator.ellipsize(title, maxLength, "..");
            lastTitle = title;
            titleText.post(titleUpdater);
        }
    }
}
