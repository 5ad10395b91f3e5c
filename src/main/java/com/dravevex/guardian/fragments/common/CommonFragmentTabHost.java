package com.dravevex.guardian.fragments.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import com.dravevex.guardian.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Main tab host. Tabs are tagged by their titles; each tab fragment gets its tab id as the
 * argument "tabId", by which getFragment and reloadTabFragment find it.
 */
public class CommonFragmentTabHost extends FragmentTabHost {

    private final Map<String, String> mTagByTabId = new HashMap<String, String>();
    private FragmentManager mFragmentManager;

    public CommonFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        mFragmentManager = manager;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        if (args != null && args.getString("tabId") != null) {
            mTagByTabId.put(args.getString("tabId"), tabSpec.getTag());
        }
        super.addTab(tabSpec, clss, args);
    }

    /**
     * The tab's fragment, or null while the tab has never been shown.
     */
    public Fragment getFragment(String tabId) {
        String tag = mTagByTabId.get(tabId);
        return tag == null || mFragmentManager == null ? null : mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * Reloads the tab's fragment if its views exist; a tab not on screen rebuilds its views, and
     * so reloads, when it is shown again.
     */
    public void reloadTabFragment(String tabId) {
        Fragment fragment = getFragment(tabId);
        if (fragment instanceof BaseFragment && fragment.getView() != null) {
            ((BaseFragment) fragment).reload();
        }
    }
}
