/*
 * Inflates the switcher's root layout, labels its title and subtitle bars for accessibility and
 * shows at most one of them, chosen by the quick navigation setting and the screen orientation.
 * Subclasses supply the strings and build each page's screen in createEffectFor; createScreen
 * prepares that screen and populateContainer attaches the current one. The static flags are shared
 * by every switcher, and hasPendingChanges compares them to tell whether the running layout is
 * stale. release runs last, because it drops the views and clears the handler's queued work.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Main screen that shows one page at a time in its page container. The page buttons sit in the
 * title bar in landscape and in the subtitle bar in portrait; without the quick navigation bar
 * both bars are hidden.
 */
public abstract class PageSwitcherBase {
    /**
     * The setting as last chosen. appliedQuickNavBar is the value the running switcher was built
     * with; the two differ until the main screen is rebuilt.
     */
    public static boolean allowQuickNavBar = true;
    public static boolean appliedQuickNavBar = true;
    /**
     * Layout id of the page shown last, 0 when none; kept across switchers.
     */
    public static int lastPage;
    public BaseScreen currentScreen;
    public View rootView;
    public View titleView;
    public View subtitleView;
    public Handler handler;
    public int containerId;

    public PageSwitcherBase(GstBaseActivity activity, int layoutId, int titleId, int subtitleId, int containerId) {
        this.handler = HandlerFactory.newCurrentHandler();
        this.containerId = containerId;
        this.rootView = LayoutInflater.from(activity).inflate(layoutId, (ViewGroup)null);
        activity.setTitle(getTitleResId());
        View title = this.rootView.findViewById(titleId);
        View subtitle = this.rootView.findViewById(subtitleId);
        title.setContentDescription(activity.getString(getTitleResId()));
        subtitle.setContentDescription(activity.getString(getSubtitleResId()));
        title.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
        // Records the setting this switcher was built with, so hasPendingChanges reads false until
        // allowQuickNavBar is changed again on its own.
        appliedQuickNavBar = allowQuickNavBar;
        if (allowQuickNavBar) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.subtitleView = subtitle;
            } else {
                this.titleView = title;
            }
            // Exactly one of the two fields was set just above, so bar is never null here; the
            // other bar stays GONE from the lines before.
            View bar = this.titleView != null ? this.titleView : this.subtitleView;
            bar.setVisibility(View.VISIBLE);
        }
    }

    public static boolean hasPendingChanges() {
        // Setting allowQuickNavBar directly, without setQuickNavBarAllowed, makes this true until
        // applyPendingChanges copies it across.
        return allowQuickNavBar != appliedQuickNavBar;
    }

    /**
     * Called once the main screen is being rebuilt with the new setting.
     */
    public static void applyPendingChanges() {
        appliedQuickNavBar = allowQuickNavBar;
    }

    public static void setQuickNavBarAllowed(boolean allowed) {
        allowQuickNavBar = allowed;
        // Both flags move together, so a change made here counts as already applied and
        // hasPendingChanges stays false.
        appliedQuickNavBar = allowed;
    }

    public abstract BaseScreen createEffectFor(int screenId);

    public abstract int getTitleResId();

    public abstract int getSubtitleResId();

    /**
     * The page fills the container and stays invisible until showPage makes it visible. Null for
     * a page this switcher has no screen for.
     */
    public BaseScreen createScreen(int page) {
        BaseScreen screen = createEffectFor(page);
        if (screen != null) {
            // -1 is MATCH_PARENT for both width and height, so the page fills whatever container
            // it is added to.
            screen.rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            screen.rootView.setVisibility(View.INVISIBLE);
        }
        return screen;
    }

    /**
     * Adds the current page's root to the container and hands the page its container.
     */
    public void populateContainer(ViewGroup container, ViewGroup parent) {
        if (this.currentScreen != null) {
            container.addView(this.currentScreen.rootView);
            this.currentScreen.setContainer(parent);
        }
    }

    public void releaseCurrent() {
        if (this.currentScreen != null) {
            this.currentScreen.release();
            // The field is cleared after the release, so a second releaseCurrent finds null and
            // does nothing.
            this.currentScreen = null;
        }
    }

    /**
     * True when the page had a dialog open and back closed it.
     */
    public boolean isReady() {
        BaseScreen screen = this.currentScreen;
        if (screen != null && screen.isAvailable()) {
            screen.onClose();
            return true;
        }
        return false;
    }

    public void release() {
        releaseCurrent();
        // A null token removes every callback and message on this switcher's handler, so nothing
        // queued runs against the views cleared below.
        this.handler.removeCallbacksAndMessages(null);
        this.rootView = null;
        this.titleView = null;
        this.subtitleView = null;
    }
}
