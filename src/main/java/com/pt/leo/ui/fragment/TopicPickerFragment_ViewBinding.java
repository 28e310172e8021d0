/*
 * Extends the base list binding to also bind the picker's top bar and cancel view, and routes
 * cancel-view clicks to cancelSelectedTopic. unbind nulls these fields and detaches the listener,
 * then calls the base class's unbind. A second call throws.
 */
package com.pt.leo.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pt.leo.R;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TopicPickerFragment_ViewBinding extends RecyclerListLoaderFragment_ViewBinding {
  private TopicPickerFragment target;

  private View viewCancelPickTopic;

  @UiThread
  public TopicPickerFragment_ViewBinding(final TopicPickerFragment target, View source) {
    // The base class binds its own views first, then this class binds the picker's views.
    super(target, source);

    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel_selected_tag, "field 'mCancelPickTopic' and method 'cancelSelectedTopic'");
    target.mCancelPickTopic = view;
    viewCancelPickTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSelectedTopic();
      }
    });
  }

  @Override
  public void unbind() {
    TopicPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mCancelPickTopic = null;

    // Detaching the listener drops the captured fragment reference from the cancel view.
    viewCancelPickTopic.setOnClickListener(null);
    viewCancelPickTopic = null;

    // Runs last, so the base class clears its fields only after this class has cleared its own.
    super.unbind();
  }
}
