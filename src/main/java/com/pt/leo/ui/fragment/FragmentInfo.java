/*
 * Plain holder of one pager tab's fixed description, with a mutable fragment slot that is filled
 * in later.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One tab of a PagerTabLayout: its title, fragment class and arguments, and the fragment once
 * the pager has made it.
 */
public class FragmentInfo {
    public final String title;
    public final Class<?> cls;
    /**
     * May be null; the constructor stores the Bundle as given.
     */
    public final Bundle args;
    public final String tag;
    /** The tab's fragment; null until the pager makes it. */
    public Fragment fragment;

    public FragmentInfo(String title, Class<?> cls, Bundle args, String tag) {
        this.title = title;
        this.cls = cls;
        this.args = args;
        this.tag = tag;
    }
}
