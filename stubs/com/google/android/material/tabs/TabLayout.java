/*
 * Stand-in for Material Components' TabLayout (with its shrunk member names): a row whose child
 * views, given in the layout, are the tabs. Tapping one selects it and tells the listeners.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    /**
     * a: a tab was unselected, b: selected, c: selected again.
     */
    public interface d {
        void a(g tab);

        void b(g tab);

        void c(g tab);
    }

    /**
     * A tab; d is its position.
     */
    public static class g {
        public int d;
    }

    public final List<d> listeners = new ArrayList<>();
    public final List<g> tabs = new ArrayList<>();
    public g selected = null;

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
            final g tab = new g();
            tab.d = position;
            tabs.add(tab);
            getChildAt(position).setOnClickListener(v -> select(tab));
        }
        if (!tabs.isEmpty()) {
            selected = tabs.get(0);
            getChildAt(0).setSelected(true);
        }
    }

    public void a(d listener) {
        listeners.add(listener);
    }

    public void select(g tab) {
        g previous = selected;
        if (previous == tab) {
            for (d listener : listeners) {
                listener.c(tab);
            }
            return;
        }
        selected = tab;
        for (int position = 0; position < getChildCount(); position++) {
            getChildAt(position).setSelected(position == tab.d);
        }
        for (d listener : listeners) {
            if (previous != null) {
                listener.a(previous);
            }
            listener.b(tab);
        }
    }
}
