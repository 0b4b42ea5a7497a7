package com.telrotro.www.home;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记录（保存）正在显示中的fragment
 */
public class FragmentManager {

    private static FragmentManager sFragmentManager;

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

    private Set<String> mFragemnts;

    private FragmentManager() {
        mFragemnts = new LinkedHashSet<String>();
    }

    public void push(String activity) {
        mFragemnts.add(activity);
    }

    public void pull(String activity) {
        mFragemnts.remove(activity);
    }

    public boolean isClear() {
        return (mFragemnts.size() == 0);
    }

}
