/*
 * Lets the user edit their nickname, sex and profile text. On start it asks UserInfoViewModel for
 * the user's own profile and fills the form from the first non-null profile observed. Save checks
 * the nickname, maps the checked radio button to a sex code, then observes the result of
 * updatePersonalInfo to show a toast and close on success. Because the view model outlives a
 * recreation, the profile is requested only on a fresh start.
 */
package com.pt.leo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.R;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.fragment.UserInfoViewModel;

/**
 * Edits one's nickname, sex and profile text, saved through /user/updatePersonalInfoV2. An empty
 * nickname is refused.
 */
public class UserCenterEditActivity extends BaseSwipeBackActivity {
    /**
     * Codes sent as the sex value; save() sends 0 when neither button is checked.
     */
    private static final int SEX_MALE = 1;
    private static final int SEX_FEMALE = 2;

    private EditText mNicknameEdit;
    private RadioGroup mSexGroup;
    private EditText mProfileEdit;
    private UserInfoViewModel mUserInfoViewModel;
    /**
     * Guards the fill, so later profile emissions do not replace what the user has typed.
     */
    private boolean mFilled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_edit);
        mNicknameEdit = findViewById(R.id.edit_nickname);
        mSexGroup = findViewById(R.id.edit_sex);
        mProfileEdit = findViewById(R.id.edit_profile_text);
        ((TextView) findViewById(R.id.title)).setText(R.string.user_center_edit);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.save).setOnClickListener(v -> save());

        mUserInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        // The form is filled once, from the first profile that arrives.
        mUserInfoViewModel.getProfile().observe(this, profile -> {
            if (profile != null && !mFilled) {
                mFilled = true;
                mNicknameEdit.setText(profile.getNickname());
                // Puts the cursor at the end of the filled nickname.
                mNicknameEdit.setSelection(mNicknameEdit.length());
                mProfileEdit.setText(profile.profile);
                // Any other sex value leaves the group with nothing checked.
                if (profile.sex == SEX_MALE || profile.sex == SEX_FEMALE) {
                    mSexGroup.check(profile.sex == SEX_MALE ? R.id.sex_male : R.id.sex_female);
                }
            }
        });
        // On recreation the view model from ViewModelProviders is kept, so the request is not sent
        // again.
        if (savedInstanceState == null) {
            mUserInfoViewModel.requestProfile(UserSelfRepository.getInstance().getUserId());
        }
    }

    private void save() {
        String nickname = mNicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastHelper.show(this, R.string.user_edit_nickname_empty, Toast.LENGTH_SHORT);
            return;
        }
        int checked = mSexGroup.getCheckedRadioButtonId();
        // Neither button checked gives 0.
        int sex = checked == R.id.sex_male ? SEX_MALE : checked == R.id.sex_female ? SEX_FEMALE : 0;
        // Each tap observes the LiveData this call returns: true shows the success toast and
        // closes, false shows the failure toast and keeps the form open.
        mUserInfoViewModel.updatePersonalInfo(nickname, sex, mProfileEdit.getText().toString().trim())
                .observe(this, saved -> {
                    ToastHelper.show(this, saved ? R.string.user_edit_success : R.string.user_edit_failed, Toast.LENGTH_SHORT);
                    if (saved) {
                        finish();
                    }
                });
    }
}
