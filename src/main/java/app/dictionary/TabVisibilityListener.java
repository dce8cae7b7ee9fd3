/*
 * Keeps one scroll page of a DictionaryView visible per tab: selecting a tab shows its page and
 * unselecting hides it. Tab positions 0 to 3 map to the dictionary, anagramator, two-letter and
 * three-letter pages.
 */
package app.dictionary;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import eu.lanlazo.slownikanagramatorliteraki.DictionaryView;
import eu.lanlazo.slownikanagramatorliteraki.R;

public class TabVisibilityListener implements TabLayout.OnTabSelectedListener {
    public final DictionaryView view;

    public TabVisibilityListener(DictionaryView view) {
        this.view = view;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        this.setTabVisibility(tab, View.GONE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.setTabVisibility(tab, View.VISIBLE);
    }

    /**
     * Reselecting leaves the page as it is.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Pages are looked up by id on each call. Positions above 3, or an id that is not found,
     * change nothing.
     */
    public final void setTabVisibility(TabLayout.Tab tab, int visibility) {
        View view = null;
        switch (tab.getPosition()) {
            case 0:
                view = this.view.findViewById(R.id.scrollViewPageDictionary);
                break;

            case 1: // Anagramator
                view = this.view.findViewById(R.id.scrollViewPageAnagramator);
                break;

            case 2: // Two letter words
                view = this.view.findViewById(R.id.scrollViewPageTwoLetters);
                break;

            case 3: // Three letter words
                view = this.view.findViewById(R.id.scrollViewPageThreeLetters);
                break;

            default:
                break;
        }
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
