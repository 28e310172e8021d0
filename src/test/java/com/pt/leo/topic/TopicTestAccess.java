package com.pt.leo.topic;
import androidx.fragment.app.*;
class TopicTestAccess {
    static Fragment find(FragmentActivity a) { return f(a.getSupportFragmentManager()); }
    static Fragment f(FragmentManager fm) { for (Fragment x : fm.getFragments()) { if (x instanceof com.pt.leo.ui.fragment.TopicListFragment) return x; Fragment y = f(x.getChildFragmentManager()); if (y != null) return y; } return null; }
}
