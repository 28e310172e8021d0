package com.pt.leo.topic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.pt.leo.AppTestBase;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.fragment.TopicListFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import android.content.Intent;
import android.net.Uri;

public class TopicDbgTest extends AppTestBase {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    @Test public void dbg() {
        login();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("leo://ui/main/discovery/discovery_my_follow_topic"))).setup().visible().get();
        try { waitFor("x", () -> false); } catch (AssertionError e) {}
        for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("top " + f);
        TopicListFragment t = (TopicListFragment) TopicTestAccess.find(a);
        System.out.println("tlf " + t + " visible " + (t == null ? null : t.isSupportVisible()));
        if (t != null && t.getView() != null) dump(t.getView(), "");
    }
}
