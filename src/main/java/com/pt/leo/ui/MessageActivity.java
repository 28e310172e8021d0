/*
 * Hosts MessageFragment in a titled screen whose back button takes the same path as the back key,
 * popping the fragment stack before it finishes.
 */
package com.pt.leo.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.fragment.MessageFragment;

/**
 * The user's messages in a screen of their own, with a back button.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.title)).setText(R.string.tab_message);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressedSupport());
        // After a recreation the restored fragment is reused, so no second copy is loaded on top
        // of it.
        if (findFragment(MessageFragment.class) == null) {
            loadRootFragment(R.id.container, MessageFragment.newInstance());
        }
    }
}
