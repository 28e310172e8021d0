/*
 * Holds LoginFragment as the root of its stack. It adds the fragment only on a fresh start, so a
 * recreated screen keeps the restored one.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.fragment.LoginFragment;

/**
 * Plain host of LoginFragment, which finishes this activity when the user closes it or logs in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (findFragment(LoginFragment.class) == null) {
            loadRootFragment(R.id.container, LoginFragment.newInstance());
        }
    }
}
