/*
 * List row that wraps one Message for a diffing adapter. Rows match by message id. Contents count
 * as the same only for the very same row object, so any new model built for an id is bound again.
 */
package com.pt.leo.ui.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Message;

/**
 * One row of the message list.
 */
public class MessageItemModel implements BaseItemModel {
    public final Message message;

    public MessageItemModel(@NonNull Message message) {
        this.message = message;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // Two null ids count as equal under TextUtils.equals.
        return other instanceof MessageItemModel && TextUtils.equals(message.id, ((MessageItemModel) other).message.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        return other == this;
    }
}
