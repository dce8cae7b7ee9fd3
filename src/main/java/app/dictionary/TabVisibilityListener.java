package app.dictionary;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import eu.lanlazo.slownikanagramatorliteraki.DictionaryView;
import eu.lanlazo.slownikanagramatorliteraki.R;

/**
 * Shows or hides the page scroll view that matches a tab.
 */
public class TabVisibilityListener implements TabLayout.d {
    public final DictionaryView view;

    public TabVisibilityListener(DictionaryView view) {
        this.view = view;
    }

    @Override
    public void a(TabLayout.g tab) {
        // 8 is View.GONE.
        this.setTabVisibility(tab, 8);
    }

    @Override
    public void b(TabLayout.g tab) {
        // 0 is View.VISIBLE.
        this.setTabVisibility(tab, 0);
    }

    @Override
    public void c(TabLayout.g tab) {
    }

    public final void setTabVisibility(TabLayout.g tab, int visibility) {
        View view = null;
        // Values 0 to 3 pick the four pages. Any other value leaves every view unchanged.
        switch ((int) tab.d) {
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
