/*
 * Holds a panel's buttons, text views, drawables and texts, and applies style, label text,
 * enabled, toggle and secondary states to them. Each setter stores its value in a field and posts
 * a Runnable to a widget, so the change lands later on the UI thread. The Runnable reads the field
 * when it runs, so only the latest value is shown. styleIndex is shared: applyStyle picks
 * backgrounds and texts by it, updateDetailText picks the detail and value texts by it, and
 * setToggleChecked forces false under style 10.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class ControlPanelView extends BasePanel
{
    public Drawable dualSineDrawable;
    public DynamicTextView endText;
    public CustomButton loopButton;
    public String loopLabel1;
    public String loopLabel2;
    public String loopLabel3;
    public DynamicTextView nameText;
    public Drawable noiseDrawable;
    public CustomButton octaveButton;
    public String octaveLabel1;
    public String octaveLabel2;
    public String octaveLabel3;
    public String octaveLabel4;
    public String octaveLabel5;
    public Drawable plainDrawable;
    public String positionLabel1;
    public String positionLabel2;
    public String positionLabel3;
    public String positionLabel4;
    public String positionLabel5;
    public String positionLabel6;
    public Drawable pulseDrawable;
    public String sampleLabel;
    public Drawable sawDrawable;
    public Drawable sineDrawable;
    public DynamicTextView startText;
    public String syncLabel1;
    public String syncLabel2;
    public String syncLabel3;
    public Drawable syncOffDrawable;
    public Drawable syncOnDrawable;
    public CustomToggleButton syncToggle;
    public Drawable triangleDrawable;
    public CustomButton waveButton;
    public DynamicTextView titleView;
    public DynamicTextView detailView;
    public DynamicTextView valueView;
    public CustomButton primaryButton;
    public CustomToggleButton toggleButton;
    public CustomButton labelButton;
    public CustomButton secondaryButton;
    public Drawable style0Background;
    public Drawable style1Background;
    public Drawable style2Background;
    public Drawable style3Background;
    public Drawable style4Background;
    public Drawable style5Background;
    public Drawable style10Background;
    public Drawable toggleBackground;
    public Drawable style10ToggleBackground;
    public String detailText;
    public String detailTextAlt;
    public String detailTextOff;
    public String valueText;
    public String valueTextAlt;
    public String valueTextOff;
    public CharSequence toggleText;
    public CharSequence toggleTextStyle5;
    public CharSequence toggleTextStyle10;
    public CharSequence labelText0;
    public CharSequence labelText1;
    public CharSequence labelText2;
    public CharSequence labelText3;
    public CharSequence labelText4;
    public CharSequence secondaryText0;
    public CharSequence secondaryText1;
    public CharSequence secondaryText2;
    public CharSequence style10Text;
    /**
     * The handled values are 0 to 5 and 10. Any other value leaves both buttons as they are but
     * still refreshes the detail text.
     */
    public int styleIndex;
    /**
     * 0 to 4 pick labelText0 to labelText4 for labelButton; other values leave its text unchanged.
     */
    public int textMode;
    public boolean toggleChecked;
    /**
     * 0 to 2 pick secondaryText0 to secondaryText2; other values are ignored.
     */
    public int secondaryMode;
    public boolean labelEnabled;
    /**
     * Each Runnable is created once and reused for every post, so several posts made before one
     * runs all apply the same latest field value.
     */
    public Runnable applyStyleRunnable;
    public Runnable applyTextRunnable;
    public Runnable applyEnabledRunnable;
    public Runnable applyToggleRunnable;
    public Runnable applySecondaryRunnable;
    
    public ControlPanelView() {
        super();
        // Each Runnable calls back into this view with the field's value at run time, not at post
        // time.
        this.applyStyleRunnable = new Runnable() {
            public void run() {
                ControlPanelView.this.applyStyle(ControlPanelView.this.styleIndex);
            }
        };
        this.applyTextRunnable = new Runnable() {
            public void run() {
                ControlPanelView.this.applyTextMode(ControlPanelView.this.textMode);
            }
        };
        // labelEnabled starts as true, so the label button counts as enabled until
        // setButtonEnabled says otherwise.
        this.labelEnabled = true;
        this.applyEnabledRunnable = new Runnable() {
            public void run() {
                ControlPanelView.this.labelButton.setEnabled(ControlPanelView.this.labelEnabled);
                // The label text is reapplied after the enabled state changes, using the current
                // textMode.
                ControlPanelView.this.applyTextMode(ControlPanelView.this.textMode);
            }
        };
        this.applyToggleRunnable = new Runnable() {
            public void run() {
                ControlPanelView.this.toggleButton.setChecked(ControlPanelView.this.toggleChecked);
                // The detail and value texts follow the toggle only under style 4; see
                // updateDetailText.
                ControlPanelView.this.updateDetailText(ControlPanelView.this.toggleChecked);
            }
        };
        this.applySecondaryRunnable = new Runnable() {
            public void run() {
                ControlPanelView.this.applySecondaryMode(ControlPanelView.this.secondaryMode);
            }
        };
    }
    
    public void setButtonEnabled(final boolean labelEnabled) {
        this.labelEnabled = labelEnabled;
        // Posted to labelButton, the view the Runnable changes; its text is refreshed at the same
        // time.
        this.labelButton.post(this.applyEnabledRunnable);
    }
    
    public void setToggleChecked(boolean toggleChecked) {
        // style 10 never shows the toggle as checked
        if (this.styleIndex == 10) {
            toggleChecked = false;
        }
        // A post happens only when the stored value changes. The check compares with the field,
        // not with what the widget shows. Example: under style 10 a call with true becomes false,
        // and if toggleChecked is already false nothing is posted.
        if (toggleChecked != this.toggleChecked) {
            this.toggleChecked = toggleChecked;
            this.toggleButton.post(this.applyToggleRunnable);
        }
    }
    
    public void setTextMode(final int textMode) {
        // Unlike setToggleChecked there is no change check here, so every call posts.
        this.textMode = textMode;
        this.labelButton.post(this.applyTextRunnable);
    }
    
    /**
     * Runs through applyTextRunnable or applyEnabledRunnable. Values outside 0 to 4 leave the
     * label as it is.
     */
    public void applyTextMode(final int n) {
        switch (n) {
            default: {
                return;
            }
            case 4: {
                this.labelButton.setText(this.labelText4);
                return;
            }
            case 3: {
                this.labelButton.setText(this.labelText3);
                return;
            }
            case 2: {
                this.labelButton.setText(this.labelText2);
                return;
            }
            case 1: {
                this.labelButton.setText(this.labelText1);
                return;
            }
            case 0: {
                this.labelButton.setText(this.labelText0);
                return;
            }
        }
    }
    
    public void setSecondaryMode(final int secondaryMode) {
        this.secondaryMode = secondaryMode;
        // Posted to secondaryButton, the view the Runnable changes.
        this.secondaryButton.post(this.applySecondaryRunnable);
    }
    
    /**
     * Modes 0 to 2 each set the text and allow two lines. Other modes change nothing, including
     * the line limit.
     */
    public void applySecondaryMode(final int n) {
        switch (n) {
            default: {
                return;
            }
            case 2: {
                this.secondaryButton.setText(this.secondaryText2);
                this.secondaryButton.setMaxLines(2);
                return;
            }
            case 1: {
                this.secondaryButton.setText(this.secondaryText1);
                this.secondaryButton.setMaxLines(2);
                return;
            }
            case 0: {
                this.secondaryButton.setText(this.secondaryText0);
                this.secondaryButton.setMaxLines(2);
                return;
            }
        }
    }
    
    /**
     * Styles 0 to 4 differ only in primaryButton's background and all use toggleText; style 5 uses
     * toggleTextStyle5. Style 10 also puts style10Text on primaryButton, allows two toggle lines
     * and forces a normal button. The detail text is refreshed for every value, handled or not.
     */
    public void applyStyle(final int styleIndex) {
        switch (styleIndex) {
            case 0: {
                this.primaryButton.setBackground(this.style0Background);
                // Clearing the primary text removes the style10Text that style 10 puts there.
                this.primaryButton.setText(null);
                this.toggleButton.setBackground(this.toggleBackground);
                this.toggleButton.setMaxLines(1);
                this.toggleButton.setText(this.toggleText);
                this.toggleButton.setForceNormalButton(false);
                break;
            }
            case 1: {
                this.primaryButton.setBackground(this.style1Background);
                this.primaryButton.setText(null);
                this.toggleButton.setBackground(this.toggleBackground);
                this.toggleButton.setMaxLines(1);
                this.toggleButton.setText(this.toggleText);
                this.toggleButton.setForceNormalButton(false);
                break;
            }
            case 2: {
                this.primaryButton.setBackground(this.style2Background);
                this.primaryButton.setText(null);
                this.toggleButton.setBackground(this.toggleBackground);
                this.toggleButton.setMaxLines(1);
                this.toggleButton.setText(this.toggleText);
                this.toggleButton.setForceNormalButton(false);
                break;
            }
            case 3: {
                this.primaryButton.setBackground(this.style3Background);
                this.primaryButton.setText(null);
                this.toggleButton.setBackground(this.toggleBackground);
                this.toggleButton.setMaxLines(1);
                this.toggleButton.setText(this.toggleText);
                this.toggleButton.setForceNormalButton(false);
                break;
            }
            case 4: {
                this.primaryButton.setBackground(this.style4Background);
                this.primaryButton.setText(null);
                this.toggleButton.setBackground(this.toggleBackground);
                this.toggleButton.setMaxLines(1);
                this.toggleButton.setText(this.toggleText);
                this.toggleButton.setForceNormalButton(false);
                break;
            }
            case 5: {
                this.primaryButton.setBackground(this.style5Background);
                this.primaryButton.setText(null);
                this.toggleButton.setBackground(this.toggleBackground);
                this.toggleButton.setMaxLines(1);
                this.toggleButton.setText(this.toggleTextStyle5);
                this.toggleButton.setForceNormalButton(false);
                break;
            }
            case 10: {
                this.primaryButton.setBackground(this.style10Background);
                this.primaryButton.setText(this.style10Text);
                this.toggleButton.setBackground(this.style10ToggleBackground);
                this.toggleButton.setMaxLines(2);
                this.toggleButton.setText(this.toggleTextStyle10);
                this.toggleButton.setForceNormalButton(true);
                break;
            }
        }
        // Runs last, after the new style's backgrounds and texts are set, because updateDetailText
        // also branches on styleIndex.
        this.updateDetailText(this.toggleChecked);
    }
    
    public void setStyleIndex(final int styleIndex) {
        this.styleIndex = styleIndex;
        // styleIndex changes at once, so setToggleChecked and updateDetailText see the new style
        // even before the post runs.
        this.primaryButton.post(this.applyStyleRunnable);
    }
    
    /**
     * Does nothing when detailView is null; otherwise valueView is written too, so it must be set.
     * Style 4 switches between the normal and the off texts by b, style 5 always shows the alt
     * texts, and every other style shows the normal ones.
     */
    public void updateDetailText(final boolean b) {
        final TextView view = this.detailView;
        if (view == null) {
            return;
        }
        switch (this.styleIndex) {
            case 4: {
                if (view != null) {
                    // Example: style 4 with b false shows detailTextOff and valueTextOff.
                    if (b) {
                        view.setText(this.detailText);
                        this.valueView.setText(this.valueText);
                    }
                    else {
                        view.setText(this.detailTextOff);
                        this.valueView.setText(this.valueTextOff);
                    }
                }
                break;
            }
            case 5: {
                view.setText(this.detailTextAlt);
                this.valueView.setText(this.valueTextAlt);
                break;
            }
            default: {
                view.setText(this.detailText);
                this.valueView.setText(this.valueText);
                break;
            }
        }
    }
}
