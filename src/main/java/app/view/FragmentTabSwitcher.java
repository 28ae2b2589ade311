/*
 * Keeps a fixed list of fragments in one container and switches tabs by showing one fragment and
 * hiding the others, instead of replacing them. The constructor adds every fragment hidden and
 * then shows index 0. After that, setFragments shows one index, hides the rest and records it in
 * currentTab, which getCurrentFragment reads.
 */
package app.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentTabSwitcher {
    private int containerId;
    private ArrayList fragments;
    private FragmentManager fragmentManager;
    private int currentTab;

    public FragmentTabSwitcher(FragmentManager fragmentManager, int containerId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
        initTabs();
    }

    private void initTabs() {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            // Each fragment is added already hidden, in its own committed transaction, so none
            // shows before a tab is chosen.
            this.fragmentManager.beginTransaction().add(this.containerId, fragment).hide(fragment)
                    .commit();
        }
        this.setFragments(0);
    }

    public Fragment getCurrentFragment() {
        return (Fragment) this.fragments.get(this.currentTab);
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    /**
     * A tab outside the list's range hides every fragment but is still stored as currentTab.
     */
    public void setFragments(int tab) {
        for (int i = 0; i < this.fragments.size(); ++i) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            Fragment fragment = (Fragment) this.fragments.get(i);
            if (i == tab) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();

        }
        this.currentTab = tab;
    }
}
