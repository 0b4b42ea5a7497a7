/*
 * Process-wide singleton that records the names of entries currently on screen. push adds a name,
 * pull removes it, and isClear reports whether none remain. Because it is backed by a
 * LinkedHashSet, insertion order is kept and duplicates collapse.
 */
package com.telrotro.www.home;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记录（保存）正在显示中的fragment
 */
public class FragmentManager {

    private static FragmentManager sFragmentManager;

    /**
     * Creates the single instance lazily, taking the class lock only while it is still null.
     */
    public static FragmentManager getInstance() {
        if (sFragmentManager == null) {
            synchronized (FragmentManager.class) {
                if (sFragmentManager == null) {
                    sFragmentManager = new FragmentManager();
                }
            }
        }
        return sFragmentManager;
    }

    private Set<String> mFragments;

    private FragmentManager() {
        mFragments = new LinkedHashSet<String>();
    }

    public void push(String activity) {
        // Adding a name already present has no effect. So after push("a") twice, a single
        // pull("a") leaves the set empty.
        mFragments.add(activity);
    }

    public void pull(String activity) {
        mFragments.remove(activity);
    }

    public boolean isClear() {
        return (mFragments.size() == 0);
    }

}
