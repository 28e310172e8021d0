/*
 * Settings row inflated from view_setting_item. The host picks a mode by calling either
 * bindTitleSwitch or bindTitleClick. Each sets the title, shows its own right-hand control, hides
 * the other one and replaces the row's click listener. The subtitle, the switch state and the red
 * point can be set in either mode.
 */
package com.pt.leo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pt.leo.R;

/**
 * One settings row: a title, an optional subtitle, and either a switch or an arrow with a red
 * point. The row itself is the click target, so the host's onClick can switch on the row's id.
 */
public class SettingItemView extends FrameLayout {
    private TextView mTitle;
    private TextView mSubTitle;
    private CompoundButton mSwitch;
    private View mArrow;
    private View mRedPoint;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true);
        mTitle = findViewById(R.id.setting_title);
        mSubTitle = findViewById(R.id.setting_sub_title);
        mSwitch = findViewById(R.id.setting_switch);
        mArrow = findViewById(R.id.setting_arrow);
        mRedPoint = findViewById(R.id.setting_red_point);
    }

    public void bindTitleSwitch(String title, CompoundButton.OnCheckedChangeListener listener) {
        mTitle.setText(title);
        mArrow.setVisibility(GONE);
        mSwitch.setVisibility(VISIBLE);
        // Once this listener is set, setSwitch also fires it whenever it changes the checked
        // state, so set the initial state before binding if that must not trigger the callback.
        mSwitch.setOnCheckedChangeListener(listener);
        // Tapping anywhere on the row toggles the switch, which fires the checked-change listener
        // the same as tapping the switch itself.
        setOnClickListener(v -> mSwitch.toggle());
    }

    public void bindTitleClick(String title, OnClickListener listener) {
        mTitle.setText(title);
        mSwitch.setVisibility(GONE);
        mArrow.setVisibility(VISIBLE);
        setOnClickListener(listener);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
        // Null and empty both hide the subtitle line, leaving the title alone in the row.
        mSubTitle.setVisibility(subTitle == null || subTitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setSwitch(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public CompoundButton getSettingSwitch() {
        return mSwitch;
    }

    public void setRightRedPointVisible(boolean visible) {
        mRedPoint.setVisibility(visible ? VISIBLE : GONE);
    }
}
