/*
 * Maps a PublishPostItemModel onto a feed row, switching it between an uploading look and a failed
 * look. createViewHolder inflates the layout and caches its views once. bindView then reads the
 * model's post info, state and progress on every rebind. Each bind sets every view's visibility,
 * text and color, so nothing a recycled row showed before survives. The retry button hands the
 * post back to PublishPostManager.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;
import com.pt.leo.api.model.PublishPostInfo;
import com.pt.leo.repository.PublishPostManager;
import com.pt.leo.ui.data.PublishPostItemModel;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * The feed row of a post being published: its first media and text, the upload progress, or the
 * failure with a retry button.
 */
public class PublishPostItemBinder extends ViewRenderer<PublishPostItemModel, PublishPostItemBinder.PublishPostViewHolder> {

    public PublishPostItemBinder(Context context) {
        super(PublishPostItemModel.class, context);
    }

    @NonNull
    @Override
    public PublishPostViewHolder createViewHolder(ViewGroup parent) {
        return new PublishPostViewHolder(inflate(R.layout.item_publish_post, parent, false));
    }

    @Override
    public void bindView(@NonNull PublishPostItemModel model, @NonNull PublishPostViewHolder holder) {
        PublishPostInfo post = model.postInfo;
        // Only STATE_FAILED counts as failure; every other state is drawn as uploading.
        boolean failed = model.state == PublishPostInfo.STATE_FAILED;
        // A null and an empty media list both hide the thumbnail, and only the first media is ever
        // shown.
        boolean hasMedia = post.medias != null && !post.medias.isEmpty();
        holder.mThumb.setVisibility(hasMedia ? View.VISIBLE : View.GONE);
        if (hasMedia) {
            holder.mThumb.setImageURI(post.medias.get(0).uri);
        }
        holder.mDesc.setText(post.desc);
        // Progress is still set while failed, but the bar is gone then, so it is not seen.
        holder.mProgress.setVisibility(failed ? View.GONE : View.VISIBLE);
        holder.mProgress.setProgress(model.progress);
        Context context = holder.itemView.getContext();
        // The uploading text receives model.progress as its format argument, for example 40 when
        // the bar stands at 40.
        holder.mState.setText(failed ? context.getString(R.string.publish_post_failed)
                : context.getString(R.string.publish_post_uploading, model.progress));
        holder.mState.setTextColor(ContextCompat.getColor(context, failed ? R.color.publish_post_failed : R.color.text_gray));
        holder.mRetry.setVisibility(failed ? View.VISIBLE : View.GONE);
        // Set on every bind, visible or not, so the listener always captures the post of the
        // current model.
        holder.mRetry.setOnClickListener(v -> PublishPostManager.getInstance().retry(post));
    }

    static class PublishPostViewHolder extends ViewHolder {
        final SimpleDraweeView mThumb;
        final TextView mDesc;
        final ProgressBar mProgress;
        final TextView mState;
        final TextView mRetry;

        PublishPostViewHolder(@NonNull View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.publish_post_thumb);
            mDesc = itemView.findViewById(R.id.publish_post_desc);
            mProgress = itemView.findViewById(R.id.publish_post_progress);
            mState = itemView.findViewById(R.id.publish_post_state);
            mRetry = itemView.findViewById(R.id.publish_post_retry);
        }
    }
}
