/*
 * Stand-in for Material Components' TabLayout: a row whose child views, given in the layout, are
 * the tabs. Tapping one selects it and tells the listeners.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout, where Material's TabLayout is a HorizontalScrollView.
 */
public class TabLayout extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabUnselected(Tab tab);

        void onTabSelected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private int position;

        public int getPosition() {
            return position;
        }
    }

    public final List<OnTabSelectedListener> listeners = new ArrayList<>();
    public final List<Tab> tabs = new ArrayList<>();
    public Tab selected = null;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int position = 0; position < getChildCount(); position++) {
            final Tab tab = new Tab();
            tab.position = position;
            tabs.add(tab);
            getChildAt(position).setOnClickListener(v -> select(tab));
        }
        if (!tabs.isEmpty()) {
            selected = tabs.get(0);
            getChildAt(0).setSelected(true);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void select(Tab tab) {
        Tab previous = selected;
        if (previous == tab) {
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selected = tab;
        for (int position = 0; position < getChildCount(); position++) {
            getChildAt(position).setSelected(position == tab.position);
        }
        // Each listener hears the unselect and then the select before the next listener, where
        // Material tells every listener of the unselect first.
        for (OnTabSelectedListener listener : listeners) {
            if (previous != null) {
                listener.onTabUnselected(previous);
            }
            listener.onTabSelected(tab);
        }
    }
}
