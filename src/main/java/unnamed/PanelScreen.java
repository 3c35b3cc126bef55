package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Main screen with three panes side by side. A page opens in the centre pane; a screen's arrow
 * buttons move it one pane to the left or right. Panes without a screen are hidden.
 */
public abstract class PanelScreen extends ScreenFactory {
    public View rootView;
    public BaseScreen leftScreen;
    public BaseScreen centerScreen;
    public BaseScreen rightScreen;
    public ViewGroup[] panes;

    public PanelScreen(GstBaseActivity activity) {
        super(activity);
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.panel_screen, (ViewGroup)null);
        this.panes = new ViewGroup[] {
            (ViewGroup)this.rootView.findViewById(R.id.panelLeft),
            (ViewGroup)this.rootView.findViewById(R.id.panelCenter),
            (ViewGroup)this.rootView.findViewById(R.id.panelRight)};
    }

    public BaseScreen screenAt(int position) {
        return position == 0 ? this.leftScreen : position == 1 ? this.centerScreen : this.rightScreen;
    }

    /**
     * Puts the screen in pane 0 (left), 1 (centre) or 2 (right). The screen shown there before
     * is released unless it is the same one.
     */
    public void setNotifier(int position, BaseScreen screen) {
        BaseScreen old = screenAt(position);
        ViewGroup pane = this.panes[position];
        pane.removeAllViews();
        if (old != null && old != screen) {
            old.release();
        }
        if (position == 0) {
            this.leftScreen = screen;
        } else if (position == 1) {
            this.centerScreen = screen;
        } else {
            this.rightScreen = screen;
        }
        if (screen == null) {
            pane.setVisibility(View.GONE);
            return;
        }
        pane.setVisibility(View.VISIBLE);
        pane.addView(screen.rootView);
        screen.setContainer(pane);
        screen.rootView.setVisibility(View.VISIBLE);
    }

    public int positionOf(BaseScreen screen) {
        for (int i = 0; i < 3; i++) {
            if (screen != null && screenAt(i) == screen) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the screen from one pane to another, swapping with the screen there.
     */
    public void moveScreen(BaseScreen screen, int to) {
        int from = positionOf(screen);
        if (from == -1 || to < 0 || to > 2) {
            return;
        }
        BaseScreen other = screenAt(to);
        this.panes[from].removeAllViews();
        this.panes[to].removeAllViews();
        if (from == 0) { this.leftScreen = null; } else if (from == 1) { this.centerScreen = null; } else { this.rightScreen = null; }
        if (to == 0) { this.leftScreen = null; } else if (to == 1) { this.centerScreen = null; } else { this.rightScreen = null; }
        setNotifier(to, screen);
        setNotifier(from, other);
    }

    /**
     * Left arrow of a screen.
     */
    public void addNotifier(BaseScreen screen) {
        moveScreen(screen, positionOf(screen) - 1);
    }

    /**
     * Right arrow of a screen.
     */
    public void removeNotifier(BaseScreen screen) {
        moveScreen(screen, positionOf(screen) + 1);
    }

    /**
     * Opens the page in the centre pane.
     */
    @Override
    public BaseScreen showPage(int page) {
        BaseScreen screen = super.showPage(page);
        if (screen != null) {
            setNotifier(1, screen);
        }
        return screen;
    }

    /**
     * Builds the screen and puts it in the pane of the current screen, the centre pane when the
     * current one is not shown.
     */
    public void replaceScreen(int screenId, BaseScreen current) {
        int position = positionOf(current);
        BaseScreen screen = super.showPage(screenId);
        if (screen != null) {
            setNotifier(position == -1 ? 1 : position, screen);
        }
    }

    /**
     * Back closes the first open dialog of a pane, centre first.
     */
    public boolean tryHandle() {
        BaseScreen[] order = {this.centerScreen, this.leftScreen, this.rightScreen};
        for (BaseScreen screen : order) {
            if (screen != null && screen.isAvailable()) {
                screen.onClose();
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the panes shows the page with this id.
     */
    public boolean matchesId(int id) {
        for (int i = 0; i < 3; i++) {
            BaseScreen screen = screenAt(i);
            if (screen != null && screen.layoutId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the centre screen's editor has a dialog open.
     */
    public boolean isActive() {
        BaseScreen screen = this.centerScreen;
        return screen instanceof BaseEditor && ((BaseEditor)screen).hasActiveEngine();
    }

    /**
     * The centre pane's editor. Throws ClassCastException when it is not a BaseEditor.
     */
    public BaseEditor getController() {
        return (BaseEditor)this.centerScreen;
    }

    public void release() {
        for (int i = 0; i < 3; i++) {
            BaseScreen screen = screenAt(i);
            if (screen != null) {
                screen.release();
            }
            this.panes[i].removeAllViews();
        }
        this.leftScreen = null;
        this.centerScreen = null;
        this.rightScreen = null;
        this.handler.removeCallbacksAndMessages(null);
    }
}
