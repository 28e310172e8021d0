/*
 * Connects LoginFragment to its inflated layout. The constructor looks up the top bar and the
 * three login buttons in the given root view and assigns the top bar to the fragment. It gives
 * each button a click listener that forwards to the matching fragment handler. The views are kept
 * so that unbind can later remove those listeners and release the fragment.
 */
package com.pt.leo.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pt.leo.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Keeps the WeChat button so unbind can clear its listener; the other two view fields do the
   * same for the QQ and Weibo buttons.
   */
  private View view2131296958;

  private View view2131296730;

  private View view2131296959;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the binding in the error raised when the view is absent from
    // the layout.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    view = Utils.findRequiredView(source, R.id.wechat_login, "method 'onWeChatLoginClick'");
    view2131296958 = view;
    // The debouncing listener drops rapid repeated clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeChatLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_login, "method 'onQQLoginClick'");
    view2131296730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQQLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.weibo_login, "method 'onWeiBoLoginClick'");
    view2131296959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeiBoLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind call fails here because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous listener classes.
    view2131296958.setOnClickListener(null);
    view2131296958 = null;
    view2131296730.setOnClickListener(null);
    view2131296730 = null;
    view2131296959.setOnClickListener(null);
    view2131296959 = null;
  }
}
