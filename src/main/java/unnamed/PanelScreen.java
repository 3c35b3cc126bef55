/*
 * Keeps three panes, each holding at most one BaseScreen, and routes page changes into them.
 * showPage and replaceScreen both build the screen through the superclass's showPage, then
 * setNotifier swaps it into a pane, releasing the screen it replaces and hiding a pane left empty.
 * The arrows step through the pages array by layout id, wrapping at both ends, and the new page
 * takes the pane of the screen whose arrow was pressed. Back handling, id lookups and release all
 * walk the three panes through screenAt.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Main screen with three panes side by side. A page opens in the centre pane and a page's arrows
 * and Views put another page in its place; panes without a screen are hidden. Pages without
 * those buttons of their own get the screen's bar above the panes.
 */
public abstract class PanelScreen extends ScreenFactory {
    /**
     * The pages the arrows step through, in turn.
     */
    public static final int[] pages = {homePage, firstPage, secondPage, thirdPage, fourthPage, sixthPage, eighthPage};
    public View rootView;
    public View bar;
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
        this.bar = this.rootView.findViewById(R.id.panelBar);
        this.rootView.findViewById(R.id.panelBack).setOnClickListener(new OnClickListener() {
            // Back and Next act on the centre screen, whose page is replaced in the centre pane.
            @Override public void onClick(View v) { addNotifier(PanelScreen.this.centerScreen); }
        });
        this.rootView.findViewById(R.id.panelNext).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { removeNotifier(PanelScreen.this.centerScreen); }
        });
        // The page list of the centre page's editor: the page itself or the editor it holds
        this.rootView.findViewById(R.id.panelViews).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A centre screen that is neither a BaseEditor nor a SynthDialogController makes
                // the cast below throw ClassCastException.
                BaseScreen screen = PanelScreen.this.centerScreen;
                (screen instanceof BaseEditor ? (BaseEditor)screen : ((SynthDialogController)screen).sampleEditor).showSettingsDialog();
            }
        });
    }

    public BaseScreen screenAt(int position) {
        // Any position other than 0 or 1 maps to the right pane.
        return position == 0 ? this.leftScreen : position == 1 ? this.centerScreen : this.rightScreen;
    }

    /**
     * Puts the screen in pane 0 (left), 1 (centre) or 2 (right). The screen shown there before
     * is released unless it is the same one.
     */
    public void setNotifier(int position, BaseScreen screen) {
        BaseScreen old = screenAt(position);
        ViewGroup pane = this.panes[position];
        // The pane is emptied before the old screen is released, so the old root is already
        // detached when it releases.
        pane.removeAllViews();
        // Putting the same screen back skips the release, so the screen stays usable after being
        // re-added.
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
        // A null screen clears and hides the pane; for the centre pane the bar keeps whatever
        // visibility it had.
        if (screen == null) {
            pane.setVisibility(View.GONE);
            return;
        }
        pane.setVisibility(View.VISIBLE);
        pane.addView(screen.rootView);
        screen.setContainer(pane);
        screen.rootView.setVisibility(View.VISIBLE);
        if (position == 1) {
            // findViewById searches the whole page tree, so a settings button anywhere in the new
            // centre page hides the bar.
            this.bar.setVisibility(screen.rootView.findViewById(ViewIds.settingsViewsButton) == null ? View.VISIBLE : View.GONE);
        }
    }

    public int positionOf(BaseScreen screen) {
        for (int i = 0; i < 3; i++) {
            // A null screen never matches, so positionOf(null) is -1 even when a pane is empty.
            if (screen != null && screenAt(i) == screen) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Left arrow of a screen: the page before it takes its place.
     */
    public void addNotifier(BaseScreen screen) {
        // With seven pages, stepping by 6 modulo 7 is one step back: from index 0 it lands on
        // index 6, the last page.
        stepPage(screen, pages.length - 1);
    }

    /**
     * Right arrow of a screen: the page after it takes its place.
     */
    public void removeNotifier(BaseScreen screen) {
        stepPage(screen, 1);
    }

    public void stepPage(BaseScreen screen, int step) {
        int i = 0;
        // The loop stops at the last index, so a screen whose layout id is not in pages is treated
        // as the last page and a forward step from it goes to pages[0].
        while (i < pages.length - 1 && pages[i] != screen.layoutId) {
            i++;
        }
        // Example: at index 6 with step 1, (6 + 1) % 7 = 0 wraps to the first page.
        replaceScreen(pages[(i + step) % pages.length], screen);
    }

    /**
     * Opens the page in the centre pane.
     */
    @Override
    public BaseScreen showPage(int page) {
        // A null result means no screen for that page, and the panes stay as they were.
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
        // Looked up before the new screen is built, while current still sits in its pane.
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
        // Centre first, then left, then right; only one dialog closes per back press.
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
        // False for any centre screen that is not a BaseEditor, including an empty centre pane.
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
            // Each pane is emptied even when it held no screen.
            this.panes[i].removeAllViews();
        }
        this.leftScreen = null;
        this.centerScreen = null;
        this.rightScreen = null;
        // Drops every callback and message still queued on the inherited handler, so none of them
        // touches the released screens.
        this.handler.removeCallbacksAndMessages(null);
    }
}
