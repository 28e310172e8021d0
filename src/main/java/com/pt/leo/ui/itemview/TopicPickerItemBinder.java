/*
 * Renders TopicPickerItemModel rows for choosing a topic. A row can carry a section header above
 * it. Tapping the topic part reports the row's position and topic to the listener given at
 * construction. The model class comes from the caller rather than being fixed here, and no state
 * is kept between taps.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;
import com.pt.leo.api.model.Topic;
import com.pt.leo.ui.data.TopicPickerItemModel;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * A topic row of the topic picker, under its header title when it has one; a tap hands the topic
 * to the listener.
 */
public class TopicPickerItemBinder extends ViewRenderer<TopicPickerItemModel, TopicPickerItemBinder.TopicPickerViewHolder> {

    /**
     * The picker's callback; pos is the adapter position at the moment of the tap.
     */
    public interface onTopicItemClickListener {
        void onTopicItemClick(int pos, Topic topic);
    }

    private final onTopicItemClickListener mListener;

    public TopicPickerItemBinder(onTopicItemClickListener listener, Context context, Class<TopicPickerItemModel> type) {
        super(type, context);
        mListener = listener;
    }

    @NonNull
    @Override
    public TopicPickerViewHolder createViewHolder(ViewGroup parent) {
        return new TopicPickerViewHolder(inflate(R.layout.item_topic_picker, parent, false));
    }

    @Override
    public void bindView(@NonNull TopicPickerItemModel model, @NonNull TopicPickerViewHolder holder) {
        Topic topic = model.mTopic;
        // An empty or null title hides the header. The text is set anyway, which also clears the
        // header of a recycled row.
        holder.mHeader.setVisibility(TextUtils.isEmpty(model.mHeaderTitle) ? View.GONE : View.VISIBLE);
        holder.mHeader.setText(model.mHeaderTitle);
        holder.mIcon.setImageURI(topic.icon);
        holder.mName.setText(topic.topicName);
        holder.mDesc.setText(topic.topicDesc);
        // Only the topic row is clickable, not the header. getAdapterPosition is read at tap time,
        // so it reflects moves since binding and can be RecyclerView.NO_POSITION while the row is
        // being removed.
        holder.mTopicRow.setOnClickListener(v -> mListener.onTopicItemClick(holder.getAdapterPosition(), topic));
    }

    static class TopicPickerViewHolder extends ViewHolder {
        final TextView mHeader;
        /**
         * The clickable part of the item, separate from the header.
         */
        final View mTopicRow;
        final SimpleDraweeView mIcon;
        final TextView mName;
        final TextView mDesc;

        TopicPickerViewHolder(@NonNull View itemView) {
            super(itemView);
            mHeader = itemView.findViewById(R.id.topic_picker_header);
            mTopicRow = itemView.findViewById(R.id.topic_picker_row);
            mIcon = itemView.findViewById(R.id.topic_icon);
            mName = itemView.findViewById(R.id.topic_name);
            mDesc = itemView.findViewById(R.id.topic_desc);
        }
    }
}
