/*
 * Connects CommentReplyFragment to its layout by finding the title, bottom text field, post button
 * and close button by id. The three text and button views are stored on the fragment's fields, and
 * all clickable ones get listeners that call the fragment's click handlers. unbind reverses this
 * by clearing the fields and listeners. The superclass binds and clears the inherited fields, so
 * its constructor runs first and its unbind runs last.
 */
package com.pt.leo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pt.leo.R;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment_ViewBinding;

public class CommentReplyFragment_ViewBinding extends RecyclerListLoaderFragment_ViewBinding {
    /**
     * Non-null only between construction and unbind; unbind uses it to detect a second call.
     */
    private CommentReplyFragment target;

    /**
     * The clicked views are kept so unbind can detach their listeners.
     */
    private View publishCommentTextView;
    private View publishCommentButtonView;
    private View closeView;

    @UiThread
    public CommentReplyFragment_ViewBinding(CommentReplyFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different type.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.publish_comment_text, "field 'mPublishCommentText' and method 'onPublishCommentEdit'");
        target.mPublishCommentText = Utils.castView(view, R.id.publish_comment_text, "field 'mPublishCommentText'", TextView.class);
        publishCommentTextView = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap calls the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onPublishCommentEdit();
			}
		});
        view = Utils.findRequiredView(source, R.id.publish_comment_button, "field 'mPublishCommentButton' and method 'onPublishCommentPost'");
        target.mPublishCommentButton = Utils.castView(view, R.id.publish_comment_button, "field 'mPublishCommentButton'", ImageView.class);
        publishCommentButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onPublishCommentPost();
			}
		});

        // The close button only needs a click handler, so it has no field on the fragment.
        view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onCloseClick();
			}
		});


	}

	@Override
	public void unbind() {
		CommentReplyFragment target = this.target;
		if (target == null) {
			// Calling unbind twice throws instead of clearing state that is already gone.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mTitle = null;
		target.mPublishCommentText = null;
		target.mPublishCommentButton = null;

		publishCommentTextView.setOnClickListener(null);
		publishCommentTextView = null;
		publishCommentButtonView.setOnClickListener(null);
		publishCommentButtonView = null;
		closeView.setOnClickListener(null);
		closeView = null;

		super.unbind();
	}
}
