/*
 * Fills SettingsActivity's bound view fields by looking up each id under a source view, and clears
 * them again in unbind. ButterKnife.bind(this) in SettingsActivity reaches this class, which uses
 * the window's decor view as the source. A missing id or a view of the wrong type makes
 * findRequiredViewAsType throw, naming the field in its message.
 */
package com.pt.leo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pt.leo.R;
import com.pt.leo.ui.view.SettingItemView;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // An activity binds against its whole window, so the decor view is the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.back, "field 'backButton'", ImageView.class);
    target.autoPlayInWifi = Utils.findRequiredViewAsType(source, R.id.auto_play_wifi, "field 'autoPlayInWifi'", SettingItemView.class);
    target.autoPlayIn4G = Utils.findRequiredViewAsType(source, R.id.auto_play_4g, "field 'autoPlayIn4G'", SettingItemView.class);
    target.clearCache = Utils.findRequiredViewAsType(source, R.id.clear_cache, "field 'clearCache'", SettingItemView.class);
    target.convention = Utils.findRequiredViewAsType(source, R.id.convention, "field 'convention'", SettingItemView.class);
    target.privation = Utils.findRequiredViewAsType(source, R.id.privation, "field 'privation'", SettingItemView.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout'", TextView.class);
    target.currentVersion = Utils.findRequiredViewAsType(source, R.id.current_version, "field 'currentVersion'", TextView.class);
    target.checkUpdate = Utils.findRequiredViewAsType(source, R.id.check_update, "field 'checkUpdate'", SettingItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws instead of running again, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the bound views.
    target.backButton = null;
    target.autoPlayInWifi = null;
    target.autoPlayIn4G = null;
    target.clearCache = null;
    target.convention = null;
    target.privation = null;
    target.logout = null;
    target.currentVersion = null;
    target.checkUpdate = null;
  }
}
