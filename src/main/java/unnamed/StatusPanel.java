/*
 * Holds the widgets of a status row and changes two button labels and two toggles through posted
 * Runnables. Each setter stores the wanted value in a pending field and posts a shared Runnable to
 * the widget, and that Runnable applies whatever the field holds when it runs. So several calls
 * before it runs end with only the latest value shown.
 */
package unnamed;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;

public class StatusPanel extends BaseRow {
    public CustomToggleButton invertToggle;
    public CustomButton modeButton;
    public String modeLabel1;
    public String modeLabel2;
    public String modeLabel3;
    public String modeLabel4;
    public CustomButton octaveButton;
    public String octaveLabel1;
    public String octaveLabel2;
    public String octaveLabel3;
    public String octaveLabel4;
    public DynamicTextView rateText;
    public CustomToggleButton syncToggle;
    public CustomButton buttonA;
    public CustomButton buttonB;
    public DynamicTextView statusText;
    public CustomToggleButton toggleA;
    public CustomToggleButton toggleB;
    public CharSequence labelA0;
    public CharSequence labelA1;
    public CharSequence labelA2;
    public CharSequence labelA3;
    public CharSequence labelB1;
    public CharSequence labelB2;
    public CharSequence labelB3;
    public CharSequence labelB4;

    /**
     * Last values asked for; the Runnables read them at run time, not when posted.
     */
    public int pendingStateA;
    public int pendingStateB;

    public boolean pendingToggleA;
    public boolean pendingToggleB;
    public Runnable applyStateATask = new Runnable() {
        @Override
        public void run() {
            applyStateA(pendingStateA);
        }
    };
    public Runnable applyStateBTask = new Runnable() {
        @Override
        public void run() {
            applyStateB(pendingStateB);
        }
    };
    public Runnable applyToggleA = new Runnable() {
        @Override
        public void run() {
            toggleA.setChecked(pendingToggleA);
        }
    };
    public Runnable applyToggleB = new Runnable() {
        @Override
        public void run() {
            toggleB.setChecked(pendingToggleB);
        }
    };

    public void setStateA(final int stateA) {
        pendingStateA = stateA;
        buttonA.post(applyStateATask);
    }

    /**
     * States 0 to 3 pick labelA0 to labelA3; any other value leaves the text unchanged.
     */
    public void applyStateA(final int stateA) {
        switch (stateA) {
            case 0: {
                buttonA.setText(labelA0);
                break;
            }
            case 1: {
                buttonA.setText(labelA1);
                break;
            }
            case 2: {
                buttonA.setText(labelA2);
                break;
            }
            case 3: {
                buttonA.setText(labelA3);
                break;
            }
        }
    }

    public void setStateB(final int stateB) {
        pendingStateB = stateB;
        buttonB.post(applyStateBTask);
    }

    /**
     * Unlike applyStateA, states run 1 to 4, so 0 leaves the text unchanged, like any other value
     * outside that range.
     */
    public void applyStateB(final int stateB) {
        switch (stateB) {
            case 1: {
                buttonB.setText(labelB1);
                break;
            }
            case 2: {
                buttonB.setText(labelB2);
                break;
            }
            case 3: {
                buttonB.setText(labelB3);
                break;
            }
            case 4: {
                buttonB.setText(labelB4);
                break;
            }
        }
    }

    /**
     * Posts only when the value differs from the pending one, so on a new panel, where
     * pendingToggleA starts false, setToggleA(false) posts nothing. The parameter hides the field,
     * hence this.toggleA.
     */
    public void setToggleA(final boolean toggleA) {
        if (toggleA != pendingToggleA) {
            pendingToggleA = toggleA;
            this.toggleA.post(applyToggleA);
        }
    }

    /**
     * Same rule as setToggleA: a value equal to pendingToggleB is not posted again.
     */
    public void setToggleB(final boolean toggleB) {
        if (toggleB != pendingToggleB) {
            pendingToggleB = toggleB;
            this.toggleB.post(applyToggleB);
        }
    }
}
