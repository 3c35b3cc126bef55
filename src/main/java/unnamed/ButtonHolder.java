/*
 * Holds a panel's toggle items and one label button. It also keeps a tag pair, a visibility flag
 * for its view, and a label rebuilt from baseLabel plus a number.
 */
package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;

public class ButtonHolder extends BasePanel {
    public ThemedToggleButton[] items;
    public ReleaseAwarePaddingButton button;
    public String baseLabel;
    public String label;
    public boolean visible = false;
    public Runnable labelUpdater = new Runnable() {
        public final void run() {
            ButtonHolder.this.button.setText(ButtonHolder.this.label);
        }
    };
    /**
     * A value of -1 in both tag fields means no tag is set, and clearTag restores that state.
     */
    public int tag = -1;
    public byte tagType = (byte) -1;
    public View view;

    public void setTag(int tag, byte tagType) {
        this.tag = tag;
        this.tagType = tagType;
    }

    public void clearTag() {
        tag = -1;
        tagType = (byte) -1;
    }

    public void setActive(boolean active) {
        // Acts only on a real change while a view is present, so visible stays as it was when view
        // is null.
        if (active != visible && view != null) {
            visible = active;
            if (active) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateLabel(int value) {
        if (baseLabel != null) {
            label = baseLabel + String.valueOf(value);
            // View.post runs the update on the button's UI thread, and label is read only when the
            // runnable runs, so two quick updates can both show the later value.
            button.post(labelUpdater);
        }
    }
}
