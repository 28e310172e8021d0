/*
 * Feed row for a post being published, built for a diffing adapter. It copies state and progress
 * at construction. Because old and new rows share the same PublishPostInfo, a diff between them
 * can still see that the progress changed.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.PublishPostInfo;

/**
 * The feed row of a post being published. It keeps the state and progress it was made with, as
 * the post itself changes under the row.
 */
public class PublishPostItemModel implements BaseItemModel {
    public final PublishPostInfo postInfo;
    public final int state;
    public final int progress;

    public PublishPostItemModel(@NonNull PublishPostInfo postInfo) {
        this.postInfo = postInfo;
        state = postInfo.state;
        progress = postInfo.progress;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // Whether two rows are the same item depends on the identity of the shared PublishPostInfo
        // object.
        return ((PublishPostItemModel) other).postInfo == postInfo;
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        PublishPostItemModel model = (PublishPostItemModel) other;
        // Same post with changed progress, e.g. 40 in the old row and 60 in the new one, differs
        // here, so the row is bound again.
        return model.postInfo == postInfo && model.state == state && model.progress == progress;
    }
}
