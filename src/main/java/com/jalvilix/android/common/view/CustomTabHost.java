/*
 * Wraps TabHost so tabs can be built again and again over content views that live in the layout.
 * addTab sets the host up on first use and binds a tab to a content view by id. clearTabs removes
 * the tabs but puts their content views back hidden, and hideTab hides one tab's indicator.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Tab host of the dialogs: tabs are built each time a dialog is shown from content views that
 * stay in the layout, and may be hidden.
 */
public class CustomTabHost
extends TabHost {

    /**
     * Told the tag of each tab selected, the first one when the tabs are built.
     */
    public static abstract class OnTabChangedAdapter implements TabHost.OnTabChangeListener {
        @Override
        public abstract void onTabChanged(String tag);
    }

    public static abstract class TabChangedAdapter extends OnTabChangedAdapter {
    }

    public CustomTabHost(Context context) {
        super(context);
    }

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangedAdapter(OnTabChangedAdapter adapter) {
        setOnTabChangedListener(adapter);
    }

    public void addTab(int contentId, String tag, String label) {
        // setup must run before tabs are added; a null tab widget shows it has not run yet.
        if (getTabWidget() == null) {
            setup();
        }
        addTab(newTabSpec(tag).setIndicator(label).setContent(contentId));
    }

    /**
     * Removes the tabs but keeps their content views in the layout, so addTab can use them again.
     */
    public void clearTabs() {
        if (getTabWidget() == null) {
            setup();
        }
        FrameLayout content = getTabContentView();
        // The children are collected first because clearAllTabs also empties the content frame;
        // adding them back hidden keeps their ids available to the next addTab.
        View[] views = new View[content.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = content.getChildAt(i);
        }
        clearAllTabs();
        for (View v : views) {
            v.setVisibility(View.GONE);
            content.addView(v);
        }
    }

    public void hideTab(int index) {
        TabWidget tabs = getTabWidget();
        // Needs the tabs built; an index with no tab view is ignored.
        View tab = tabs.getChildTabViewAt(index);
        if (tab != null) {
            tab.setVisibility(View.GONE);
        }
    }

    public void setCurrentTabHostTab(int index) {
        setCurrentTab(index);
    }

    public void setCurrentTabHostTabByTag(String tag) {
        setCurrentTabByTag(tag);
    }
}
