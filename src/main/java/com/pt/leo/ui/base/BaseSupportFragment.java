package com.pt.leo.ui.base;

import com.android.m.fragmentation.SupportFragment;

/**
 * Base of every fragment of the app's Fragmentation stack and of the main screen's tabs.
 */
public class BaseSupportFragment extends SupportFragment {
}
