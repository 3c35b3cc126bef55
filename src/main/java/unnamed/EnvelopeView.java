/*
 * Shows one envelope stage's value and mode on the parameter panel from any thread. Each setter
 * stores its argument in a field and posts a prebuilt Runnable, which reads the field when it runs
 * on the UI thread. All stage setters share the same text and toggle, so the last one called
 * decides what is shown.
 */
package unnamed;

import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * One envelope stage of the parameter panel: its value text and its mode toggle. Setters store the
 * value and post a reused Runnable to the view, so the view changes on the UI thread with the
 * last value set.
 */
public class EnvelopeView extends BasePanel
{
    public DynamicTextView valueText;
    public CustomToggleButton flagToggle;
    public int value;
    public boolean flag;
    /**
     * The Runnable reads value when it runs, so two setValue calls before it runs both show the
     * second value.
     */
    public Runnable applyValueRunnable = new Runnable() {
        public void run() {
            EnvelopeView.this.valueText.setText(String.valueOf(EnvelopeView.this.value));
        }
    };
    public Runnable applyFlagRunnable = new Runnable() {
        public void run() {
            EnvelopeView.this.flagToggle.setChecked(EnvelopeView.this.flag);
        }
    };

    public void setValue(int value) {
        this.value = value;
        // Every call posts, even with an unchanged value, and valueText must be assigned before
        // any setter runs.
        this.valueText.post(this.applyValueRunnable);
    }

    public void setFlag(boolean flag) {
        // Nothing is posted when the value is unchanged.
        if (flag != this.flag) {
            this.flag = flag;
            this.flagToggle.post(this.applyFlagRunnable);
        }
    }

    public void setAttackValue(int value) {
        setValue(value);
    }

    public void setAttackFlag(boolean flag) {
        setFlag(flag);
    }

    public void setReleaseValue(int value) {
        setValue(value);
    }

    public void setSustainValue(int value) {
        setValue(value);
    }

    public void setSustainFlag(boolean flag) {
        setFlag(flag);
    }
}
