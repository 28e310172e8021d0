/*
 * Checks the settings screen and the screens it leads to: each test builds SettingsActivity,
 * FeedbackActivity, WebViewActivity or AuthorizeActivity through Robolectric and acts on rows by
 * id. Dialogs are read through ShadowDialog after idling the main looper, and outcomes come from
 * PrefUtils, the cache directory, toasts, started intents or UserSelfRepository's token. Tests
 * that recreate the activity keep an ActivityController instead of using open, so the same
 * controller can be recreated and queried again.
 */
package com.pt.leo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pt.leo.AppTestBase;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.loginentry.AuthorizeActivity;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.FeedbackActivity;
import com.pt.leo.ui.SettingsActivity;
import com.pt.leo.ui.WebViewActivity;
import com.pt.leo.ui.view.SettingItemView;
import com.pt.leo.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class SettingsTest extends AppTestBase {

    /**
     * Runs the activity through setup and returns it without making it visible.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void autoPlaySwitchesAreSavedAndShownAgain() {
        // Starts from whatever the preference holds, so the test passes whichever value earlier
        // runs left.
        boolean wifi = PrefUtils.autoPlayInWifi();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.auto_play_wifi).performClick();
        assertEquals(!wifi, PrefUtils.autoPlayInWifi());
        // After recreation the switch must still show the toggled value, so the state is read back
        // from the saved preference rather than kept from the old view.
        controller.recreate();
        assertEquals(!wifi, ((SettingItemView) controller.get().findViewById(R.id.auto_play_wifi)).getSettingSwitch().isChecked());
    }

    @Test
    public void clearCacheShowsSizeAsksAndClears() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        // Writes 4096 bytes into the cache directory, so the shown cache size is expected to
        // contain the digit 4.
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        SettingsActivity activity = open();
        TextView subTitle = activity.findViewById(R.id.clear_cache).findViewById(R.id.setting_sub_title);
        waitFor("the cache size", () -> subTitle.getText().toString().contains("4"));
        activity.findViewById(R.id.clear_cache).performClick();
        // Idling lets the confirmation dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the success toast", () -> activity.getString(R.string.clear_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        // The file being gone shows the clear reached the application's cache directory.
        assertFalse(junk.exists());
    }

    @Test
    public void clearCacheDialogKeepsItsTextsAndClearsWhenRecreated() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating while the dialog is open checks that the rebuilt dialog still shows its
        // message and that its positive button still clears the cache.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(controller.get().getString(R.string.clear_cache_message), message.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the success toast", () -> controller.get().getString(R.string.clear_cache_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkUpdateShowsTheDialogForANewerVersion() {
        SettingsActivity activity = open();
        // The red point shows only after the update check has an answer; clicking the row then
        // must show a dialog.
        waitFor("the update red point", () -> activity.findViewById(R.id.check_update).findViewById(R.id.setting_red_point).isShown());
        activity.findViewById(R.id.check_update).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void conventionOpensTheWebView() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.convention).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://app.example/convention", intent.getStringExtra("param_url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The opened page's title must be the convention string, checked on a WebViewActivity
        // built from the started intent.
        assertEquals(activity.getString(R.string.convention), ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void logoutAsksThenLogsOutAndCloses() {
        login();
        SettingsActivity activity = open();
        waitFor("the logout row", () -> activity.findViewById(R.id.logout).isShown());
        activity.findViewById(R.id.logout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> confirm = new ArrayList<>();
        dialog.findViewsWithText(confirm, activity.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        // Several views may carry the confirm text; the last one found is clicked.
        confirm.get(confirm.size() - 1).performClick();
        waitFor("the logout", activity::isFinishing);
        // An empty token after the activity finishes shows the logout reached UserSelfRepository.
        assertEquals("", UserSelfRepository.getInstance().getUserToken());
    }

    @Test
    public void versionRowSwitchesHostOnlyOnQuickTaps() throws Exception {
        SettingsActivity activity = open();
        TextView version = activity.findViewById(R.id.current_version);
        waitFor("the version", () -> version.getText().toString().contains("2.1.5"));
        // The host config is read first and rewritten in finally, so the switch this test triggers
        // does not carry over to other tests.
        File config = new File("/data/data/com.pt.leo/files/host_config");
        byte[] host = Files.readAllBytes(config.toPath());
        try {
            for (int i = 0; i < 6; i++) {
                version.performClick();
                // Six taps 550 ms apart must leave the config file in place.
                Thread.sleep(550);
            }
            assertTrue("slow taps keep the host", config.exists());
            for (int i = 0; i < 6; i++) {
                // Six taps with no pause between them must remove the config file.
                version.performClick();
            }
            waitFor("the switch", () -> !config.exists());
        } finally {
            Files.write(config.toPath(), host);
        }
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSentOtherwise() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sending with no content only shows the empty hint toast.
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("The feed is great");
        activity.findViewById(R.id.feedback_send).performClick();
        // The activity finishes after the reply, and the latest toast must then be the success
        // text.
        waitFor("the feedback reply", activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginLogsInWhereQqIsPresentElseOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 2 with no matching package installed must start the store page for the package
        // checked below.
        NavigationHelper.startLoginByThirdPart(activity, 2);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.tencent.mobileqq", store.getDataString());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering that package in the shadow PackageManager makes the same call start
        // AuthorizeActivity instead.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        NavigationHelper.startLoginByThirdPart(activity, 2);
        Intent authorize = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizeActivity.class.getName(), authorize.getComponent().getClassName());
        AuthorizeActivity authorizeActivity = Robolectric.buildActivity(AuthorizeActivity.class, authorize).setup().get();
        waitFor("the login", authorizeActivity::isFinishing);
        // A non-empty token after AuthorizeActivity finishes shows the login completed.
        assertFalse(UserSelfRepository.getInstance().getUserToken().isEmpty());
    }
}
