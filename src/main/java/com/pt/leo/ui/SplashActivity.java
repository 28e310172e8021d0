/*
 * Splash screen with a transparent, light status bar that opens MainActivity and then finishes
 * itself. The first resume schedules that start 300 ms later on a Handler. onPause removes the
 * pending callback, so leaving early cancels it, and any later resume starts MainActivity at once.
 */
package com.pt.leo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.util.StatusBarUtil;

public class SplashActivity extends AppCompatActivity {
    private static final int DELAY_SHOW_DURATION = 300; // ms

    private Handler mDelayHandler = new Handler();
    private Runnable mShowRunnable = SplashActivity.this::startMainActivity;
    private boolean mShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        StatusBarUtil.setColor(this, Color.TRANSPARENT, 0);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent delivered to this instance.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        // mShowed is true only after an earlier resume, whose delayed start onPause may have
        // cancelled; starting now avoids a second 300 ms wait.
        if (mShowed) {
            mDelayHandler.removeCallbacks(mShowRunnable);
            startMainActivity();
        } else {
            delayShowMainActivity();
        }
        mShowed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
        mDelayHandler.removeCallbacks(mShowRunnable);
    }

    private void delayShowMainActivity() {
        // Removing first keeps at most one start pending.
        mDelayHandler.removeCallbacks(mShowRunnable);
        mDelayHandler.postDelayed(mShowRunnable, DELAY_SHOW_DURATION);
    }

    private void startMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
