/*
 * Holds the state of one control panel and pushes it to its views. Each setter stores values in
 * fields on the caller's thread, then posts one of the Runnable fields to a view, so the widgets
 * change on that view's thread. setState carries the whole state and posts fullUpdater. Narrower
 * setters post smaller updaters for the toggles, pattern, zone, mode, labels and panel switch. The
 * updaters read the fields when they run, not when they are posted, so several quick setter calls
 * show only the latest values. Every view field must be assigned before any setter runs, since
 * setters and updaters use them without null checks.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;

public class ControlPanelView2 extends BasePanel {
    /**
     * Starts at -1 and is not changed by the code here.
     */
    public int panelIndex = -1;
    /**
     * mainView and alternateView are shown one at a time by panelSwitcher.
     */
    public View mainView;
    public View alternateView;
    public CustomToggleButton mainToggle;
    public XyPad xyPad;
    public VerticalSeekBar primarySeekBar;
    public VerticalSeekBar secondarySeekBar;
    public DynamicTextView primaryLabelView;
    public DynamicTextView secondaryLabelView;
    public VerticalProgressBar primaryProgressBar;
    public HorizontalProgressBar horizontalProgressBar;
    public VerticalProgressBar secondaryProgressBar;
    public DynamicTextView titleView;
    public CustomButton extraButton;
    public CustomButton primaryModeButton;
    /**
     * On and off backgrounds for the two mode buttons, chosen by setModeBackgrounds.
     */
    public Drawable primaryModeOn;
    public Drawable primaryModeOff;
    public CustomButton secondaryModeButton;
    public Drawable secondaryModeOn;
    public Drawable secondaryModeOff;
    public CustomToggleButton toggleA;
    public CustomToggleButton toggleB;
    public CustomToggleButton toggleC;
    public CustomToggleButton toggleD;
    public CustomButton patternButton;
    /**
     * Enabled and disabled backgrounds that fullUpdater puts on toggles B, C and D.
     */
    public Drawable toggleBEnabledBackground;
    public Drawable toggleBDisabledBackground;
    public Drawable toggleCEnabledBackground;
    public Drawable toggleCDisabledBackground;
    public Drawable toggleDEnabledBackground;
    public Drawable toggleDDisabledBackground;
    /**
     * Pattern button backgrounds for indices 0 to 6. Off is used when mode is nonzero and zone is
     * false, On when mode is nonzero and zone is true, and Alt whenever mode is 0.
     */
    public Drawable patternBackground0Off;
    public Drawable patternBackground1Off;
    public Drawable patternBackground2Off;
    public Drawable patternBackground3Off;
    public Drawable patternBackground4Off;
    public Drawable patternBackground5Off;
    public Drawable patternBackground6Off;
    public Drawable patternBackground0On;
    public Drawable patternBackground1On;
    public Drawable patternBackground2On;
    public Drawable patternBackground3On;
    public Drawable patternBackground4On;
    public Drawable patternBackground5On;
    public Drawable patternBackground6On;
    public Drawable patternBackground0Alt;
    public Drawable patternBackground1Alt;
    public Drawable patternBackground2Alt;
    public Drawable patternBackground3Alt;
    public Drawable patternBackground4Alt;
    public Drawable patternBackground5Alt;
    public Drawable patternBackground6Alt;
    /**
     * Both start true, so the first null label passed to applyLabels takes the disable branch and
     * resets the seek bar and the pad axis.
     */
    public boolean primaryActive = true;
    public boolean secondaryActive = true;
    /**
     * The last requested state; setMainToggleChecked compares against it to skip redundant posts.
     */
    public boolean mainToggleChecked;
    public boolean alternateShown;
    public String title;
    public String primaryLabel;
    public String secondaryLabel;
    public String tertiaryLabel;
    public String quaternaryLabel;
    public boolean toggleBEnabled;
    public boolean toggleCEnabled;
    /**
     * 0 disables the pattern button and selects the Alt backgrounds; 2 is the only value that
     * enables toggleD.
     */
    public int mode;
    public boolean patternActive;
    public int pattern;
    public boolean zone;
    public boolean toggleBActive;
    public boolean toggleCActive;
    public boolean toggleDActive;
    public boolean toggleAChecked;
    /**
     * 0 selects the primary mode button and 1 the secondary; setModeBackgrounds ignores any other
     * value.
     */
    public int secondaryMode;
    /**
     * Posted by setMainToggleChecked; copies mainToggleChecked onto the toggle when it runs.
     */
    public Runnable toggleUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.mainToggle.setChecked(ControlPanelView2.this.mainToggleChecked);
        }
    };
    /**
     * Shows exactly one of the two views: Android visibility 8 is GONE, which takes no layout
     * space, and 0 is VISIBLE.
     */
    public Runnable panelSwitcher = new Runnable() {
        @Override
        public void run() {
            if (ControlPanelView2.this.alternateShown) {
                ControlPanelView2.this.mainView.setVisibility(8);
                ControlPanelView2.this.alternateView.setVisibility(0);
            } else {
                ControlPanelView2.this.mainView.setVisibility(0);
                ControlPanelView2.this.alternateView.setVisibility(8);
            }

        }
    };
    /**
     * Posted by setLabelTexts. It reapplies the stored title and runs applyLabels with the stored
     * labels, but leaves toggles and the pattern button alone.
     */
    public Runnable titleUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.titleView.setText(ControlPanelView2.this.title);
            refreshLabelsFor(ControlPanelView2.this, ControlPanelView2.this.primaryLabel, ControlPanelView2.this.secondaryLabel, ControlPanelView2.this.tertiaryLabel, ControlPanelView2.this.quaternaryLabel);
        }
    };
    /**
     * Posted by setState; applies every stored field in one pass on the view thread.
     */
    public Runnable fullUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.titleView.setText(ControlPanelView2.this.title);
            refreshLabelsFor(ControlPanelView2.this, ControlPanelView2.this.primaryLabel, ControlPanelView2.this.secondaryLabel, ControlPanelView2.this.tertiaryLabel, ControlPanelView2.this.quaternaryLabel);
            // A disabled toggle gets the disabled background and is always shown unchecked,
            // whatever toggleBActive holds.
            if (ControlPanelView2.this.toggleBEnabled) {
                ControlPanelView2.this.toggleB.setBackground(ControlPanelView2.this.toggleBEnabledBackground);
                ControlPanelView2.this.toggleB.setEnabled(true);
                ControlPanelView2.this.toggleB.setChecked(ControlPanelView2.this.toggleBActive);
            } else {
                ControlPanelView2.this.toggleB.setBackground(ControlPanelView2.this.toggleBDisabledBackground);
                ControlPanelView2.this.toggleB.setEnabled(false);
                ControlPanelView2.this.toggleB.setChecked(false);
            }

            // Toggle C follows the same rule, using toggleCEnabled and toggleCActive.
            if (ControlPanelView2.this.toggleCEnabled) {
                ControlPanelView2.this.toggleC.setBackground(ControlPanelView2.this.toggleCEnabledBackground);
                ControlPanelView2.this.toggleC.setEnabled(true);
                ControlPanelView2.this.toggleC.setChecked(ControlPanelView2.this.toggleCActive);
            } else {
                ControlPanelView2.this.toggleC.setBackground(ControlPanelView2.this.toggleCDisabledBackground);
                ControlPanelView2.this.toggleC.setEnabled(false);
                ControlPanelView2.this.toggleC.setChecked(false);
            }

            // Toggle D has no enabled flag of its own and is enabled only when mode is 2. For
            // example, mode 1 leaves it disabled and unchecked even if toggleDActive is true.
            if (ControlPanelView2.this.mode == 2) {
                ControlPanelView2.this.toggleD.setBackground(ControlPanelView2.this.toggleDEnabledBackground);
                ControlPanelView2.this.toggleD.setEnabled(true);
                ControlPanelView2.this.toggleD.setChecked(ControlPanelView2.this.toggleDActive);
            } else {
                ControlPanelView2.this.toggleD.setBackground(ControlPanelView2.this.toggleDDisabledBackground);
                ControlPanelView2.this.toggleD.setEnabled(false);
                ControlPanelView2.this.toggleD.setChecked(false);
            }

            // Any mode other than 0 enables the pattern button.
            if (ControlPanelView2.this.mode != 0) {
                ControlPanelView2.this.patternButton.setEnabled(true);
            } else {
                ControlPanelView2.this.patternButton.setEnabled(false);
            }

            // 4 is INVISIBLE, which hides the bar but keeps its layout space, unlike the GONE used
            // by panelSwitcher.
            ControlPanelView2.this.horizontalProgressBar.setVisibility(!ControlPanelView2.this.patternActive ? 4 : 0);
            ControlPanelView2.this.setPatternBackground(ControlPanelView2.this.pattern, ControlPanelView2.this.zone);
        }
    };
    /**
     * patternUpdater and zoneUpdater do the same work: each redraws the pattern button from both
     * the pattern and zone fields.
     */
    public Runnable patternUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.setPatternBackground(ControlPanelView2.this.pattern, ControlPanelView2.this.zone);
        }
    };
    public Runnable zoneUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.setPatternBackground(ControlPanelView2.this.pattern, ControlPanelView2.this.zone);
        }
    };
    /**
     * Posted by setToggleAChecked.
     */
    public Runnable toggleAUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.toggleA.setChecked(ControlPanelView2.this.toggleAChecked);
        }
    };
    /**
     * Posted by setSecondaryMode; reads secondaryMode when it runs.
     */
    public Runnable modeUpdater = new Runnable() {
        @Override
        public void run() {
            ControlPanelView2.this.setModeBackgrounds(ControlPanelView2.this.secondaryMode);
        }
    };

    /**
     * A static bridge used by the anonymous updaters, which always pass the instance's own label
     * fields.
     */
    public static void refreshLabelsFor(ControlPanelView2 controlPanel, String primaryLabel, String secondaryLabel, String tertiaryLabel, String quaternaryLabel) {
        controlPanel.applyLabels(primaryLabel, secondaryLabel, tertiaryLabel, quaternaryLabel);
    }

    // A missing label disables its seek bar and resets the matching axis of the XY pad.
    public final void applyLabels(String primaryLabel, String secondaryLabel, String tertiaryLabel, String quaternaryLabel) {
        // The argument only decides between null and non-null; the text shown is read from the
        // field, which the updaters pass as the argument anyway.
        if (primaryLabel != null) {
            this.primaryLabelView.setText(this.primaryLabel);
            // Views are re-enabled only on the change from inactive to active, so repeated calls
            // with a label do no extra view work.
            if (!this.primaryActive) {
                this.primaryActive = true;
                this.primarySeekBar.setEnabled(true);
                this.primaryLabelView.setEnabled(true);
            }
        } else {
            this.primaryLabelView.setText("-");
            // The reset happens once, on the change to inactive: the seek bar goes to 0 and the
            // pad's Y position goes to 0 while its X is kept.
            if (this.primaryActive) {
                this.primaryActive = false;
                this.primarySeekBar.setProgress(0);
                this.primarySeekBar.setEnabled(false);
                this.xyPad.setProgressPosition(this.xyPad.getProgressX(), 0);
                this.primaryLabelView.setEnabled(false);
            }
        }

        if (secondaryLabel != null) {
            this.secondaryLabelView.setText(this.secondaryLabel);
            if (!this.secondaryActive) {
                this.secondaryActive = true;
                this.secondarySeekBar.setEnabled(true);
                this.secondaryLabelView.setEnabled(true);
            }
        } else {
            this.secondaryLabelView.setText("-");
            // The secondary label drives the pad's X axis, so losing it zeroes X and keeps Y.
            if (this.secondaryActive) {
                this.secondaryActive = false;
                this.secondarySeekBar.setProgress(0);
                this.secondarySeekBar.setEnabled(false);
                this.xyPad.setProgressPosition(0, this.xyPad.getProgressY());
                this.secondaryLabelView.setEnabled(false);
            }
        }

        // Unlike the first two labels, a null here resets the pad's secondary position on every
        // call, not only on a change, and touches no other view.
        if (tertiaryLabel == null) {
            this.xyPad.setSecondaryProgressPosition(this.xyPad.getSecondaryProgressX(), 0);
        }

        if (quaternaryLabel == null) {
            this.xyPad.setSecondaryProgressPosition(0, this.xyPad.getSecondaryProgressY());
        }

        // Primary controls the pad's vertical axis and secondary its horizontal one. The pad stays
        // enabled while either label is present; for example, primary null with secondary set
        // leaves only horizontal movement.
        this.xyPad.verticalEnabled = this.primaryActive;
        this.xyPad.horizontalEnabled = this.secondaryActive;
        this.xyPad.setEnabled(this.primaryActive || this.secondaryActive);
    }

    public void setToggleAChecked(boolean checked) {
        // Posts only when the value changes, so duplicate calls do nothing.
        if (checked != this.toggleAChecked) {
            this.toggleAChecked = checked;
            this.toggleA.post(this.toggleAUpdater);
        }
    }

    public void setMainToggleChecked(boolean checked) {
        if (checked != this.mainToggleChecked) {
            this.mainToggleChecked = checked;
            this.mainToggle.post(this.toggleUpdater);
        }
    }

    /**
     * Always posts, even if the pattern is unchanged.
     */
    public void setPatternIndex(int pattern) {
        this.pattern = pattern;
        this.patternButton.post(this.patternUpdater);
    }

    /**
     * The switch is posted through mainToggle; panelSwitcher then changes both panel views.
     */
    public void setPanelSwitched(boolean switched) {
        this.alternateShown = switched;
        this.mainToggle.post(this.panelSwitcher);
    }

    public void setZoneActive(boolean zone) {
        this.zone = zone;
        this.patternButton.post(this.zoneUpdater);
    }

    /**
     * Picks the background from the mode field, the zone flag and the index; an index outside 0 to
     * 6 leaves the background unchanged. For example, index 3 with mode 1 uses
     * patternBackground3On when zone is true and patternBackground3Off when it is false, while
     * mode 0 uses patternBackground3Alt either way.
     */
    public void setPatternBackground(int index, boolean zoneActive) {
        boolean active = this.mode != 0;

        if (zoneActive) {
            switch(index) {
                case 0:
                    this.patternButton.setBackground(active ? this.patternBackground0On : this.patternBackground0Alt);
                    return;
                case 1:
                    this.patternButton.setBackground(active ? this.patternBackground1On : this.patternBackground1Alt);
                    return;
                case 2:
                    this.patternButton.setBackground(active ? this.patternBackground2On : this.patternBackground2Alt);
                    return;
                case 3:
                    this.patternButton.setBackground(active ? this.patternBackground3On : this.patternBackground3Alt);
                    return;
                case 4:
                    this.patternButton.setBackground(active ? this.patternBackground4On : this.patternBackground4Alt);
                    return;
                case 5:
                    this.patternButton.setBackground(active ? this.patternBackground5On : this.patternBackground5Alt);
                    return;
                case 6:
                    this.patternButton.setBackground(active ? this.patternBackground6On : this.patternBackground6Alt);
                    return;
                default:
                    return;
            }
        } else {
            switch(index) {
                case 0:
                    this.patternButton.setBackground(active ? this.patternBackground0Off : this.patternBackground0Alt);
                    return;
                case 1:
                    this.patternButton.setBackground(active ? this.patternBackground1Off : this.patternBackground1Alt);
                    return;
                case 2:
                    this.patternButton.setBackground(active ? this.patternBackground2Off : this.patternBackground2Alt);
                    return;
                case 3:
                    this.patternButton.setBackground(active ? this.patternBackground3Off : this.patternBackground3Alt);
                    return;
                case 4:
                    this.patternButton.setBackground(active ? this.patternBackground4Off : this.patternBackground4Alt);
                    return;
                case 5:
                    this.patternButton.setBackground(active ? this.patternBackground5Off : this.patternBackground5Alt);
                    return;
                case 6:
                    this.patternButton.setBackground(active ? this.patternBackground6Off : this.patternBackground6Alt);
                    return;
                default:
                    return;
            }
        }
    }

    public void setLabelTexts(String primaryLabel, String secondaryLabel, String tertiaryLabel, String quaternaryLabel) {
        // Labels are uppercased with LocaleUtils.defaultLocale. A null stays null, and applyLabels
        // later shows it as "-" and treats it as missing.
        this.primaryLabel = primaryLabel != null ? primaryLabel.toUpperCase(LocaleUtils.defaultLocale) : primaryLabel;
        this.secondaryLabel = secondaryLabel != null ? secondaryLabel.toUpperCase(LocaleUtils.defaultLocale) : secondaryLabel;
        this.tertiaryLabel = tertiaryLabel != null ? tertiaryLabel.toUpperCase(LocaleUtils.defaultLocale) : tertiaryLabel;
        this.quaternaryLabel = quaternaryLabel != null ? quaternaryLabel.toUpperCase(LocaleUtils.defaultLocale) : quaternaryLabel;
        // Only titleUpdater is posted, so this call does not redraw the toggles or the pattern
        // state.
        this.titleView.post(this.titleUpdater);
    }

    public void setState(String title, String primaryLabel, String secondaryLabel, String tertiaryLabel, String quaternaryLabel, boolean toggleBEnabled, boolean toggleBActive, boolean toggleCEnabled, boolean toggleCActive, int mode, boolean toggleDActive, int pattern, boolean zone, boolean patternActive) {
        // Non-breaking space and hyphen keep the title on one line.
        this.title = title != null ? title.replaceAll(" ", "\u00a0").replaceAll("-", "\u2011").toUpperCase(LocaleUtils.defaultLocale) : title;
        this.primaryLabel = primaryLabel != null ? primaryLabel.toUpperCase(LocaleUtils.defaultLocale) : primaryLabel;
        this.secondaryLabel = secondaryLabel != null ? secondaryLabel.toUpperCase(LocaleUtils.defaultLocale) : secondaryLabel;
        this.tertiaryLabel = tertiaryLabel != null ? tertiaryLabel.toUpperCase(LocaleUtils.defaultLocale) : tertiaryLabel;
        this.quaternaryLabel = quaternaryLabel != null ? quaternaryLabel.toUpperCase(LocaleUtils.defaultLocale) : quaternaryLabel;
        // These flags reach the views only when fullUpdater runs.
        this.toggleBEnabled = toggleBEnabled;
        this.toggleBActive = toggleBActive;
        this.toggleCEnabled = toggleCEnabled;
        this.toggleCActive = toggleCActive;
        this.mode = mode;
        this.toggleDActive = toggleDActive;
        this.pattern = pattern;
        this.zone = zone;
        this.patternActive = patternActive;
        // A single fullUpdater post covers all the fields set above.
        this.titleView.post(this.fullUpdater);
    }

    /**
     * Posts through primaryModeButton; setModeBackgrounds also updates secondaryModeButton, both
     * seek bars and the pad.
     */
    public void setSecondaryMode(int mode) {
        this.secondaryMode = mode;
        this.primaryModeButton.post(this.modeUpdater);
    }

    public void setModeBackgrounds(int modeIndex) {
        // 0 highlights the primary mode button and turns secondary activity off on the seek bars
        // and the pad. 1 does the reverse, and any other value leaves every view unchanged.
        if (modeIndex != 0) {
            if (modeIndex == 1) {
                this.primaryModeButton.setBackground(this.primaryModeOff);
                this.secondaryModeButton.setBackground(this.secondaryModeOn);
                this.primaryModeButton.setVirtualOn(false);
                this.secondaryModeButton.setVirtualOn(true);
                this.primarySeekBar.setSecondaryActive(true);
                this.secondarySeekBar.setSecondaryActive(true);
                this.xyPad.setSecondaryActive(true);
            }
        } else {
            this.primaryModeButton.setBackground(this.primaryModeOn);
            this.secondaryModeButton.setBackground(this.secondaryModeOff);
            this.primaryModeButton.setVirtualOn(true);
            this.secondaryModeButton.setVirtualOn(false);
            this.primarySeekBar.setSecondaryActive(false);
            this.secondarySeekBar.setSecondaryActive(false);
            this.xyPad.setSecondaryActive(false);
        }

    }
}
