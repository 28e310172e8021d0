/*
 * Renders a TopicGroupOfficialItemModel as the large card of a topic group. createViewHolder
 * inflates the layout and caches its four views in OfficialViewHolder. bindView copies the model's
 * topic into those views and sets a click that opens the topic's detail page with its id and name.
 * Nothing is kept between binds except the holder's view references.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.Topic;
import com.pt.leo.ui.data.TopicGroupOfficialItemModel;
import com.pt.leo.util.NumberTextUtil;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * The large official card of a topic group: the topic's background with its name, description and
 * follower count; a tap opens the topic page.
 */
public class TopicGroupOfficialItemViewBinder extends ViewRenderer<TopicGroupOfficialItemModel, TopicGroupOfficialItemViewBinder.OfficialViewHolder> {

    public TopicGroupOfficialItemViewBinder() {
        // No context is passed here, so bindView takes its resources from the item view.
        super(TopicGroupOfficialItemModel.class);
    }

    @NonNull
    @Override
    public OfficialViewHolder createViewHolder(ViewGroup parent) {
        return new OfficialViewHolder(inflate(R.layout.item_topic_group_official, parent, false));
    }

    @Override
    public void bindView(@NonNull TopicGroupOfficialItemModel model, @NonNull OfficialViewHolder holder) {
        Topic topic = model.mTopic;
        holder.mBackground.setImageURI(topic.background);
        holder.mName.setText(topic.topicName);
        holder.mDesc.setText(topic.topicDesc);
        // The follower count goes through NumberTextUtil before being placed into the
        // topic_followed_count string.
        holder.mFansCount.setText(holder.itemView.getResources().getString(R.string.topic_followed_count,
                NumberTextUtil.formatNumberText(topic.fansNum)));
        // The lambda captures this bind's topic, so a recycled card opens the topic it currently
        // shows.
        holder.itemView.setOnClickListener(v -> NavigationHelper.startTopicDetail(v.getContext(), topic.id, topic.topicName));
    }

    static class OfficialViewHolder extends ViewHolder {
        final SimpleDraweeView mBackground;
        final TextView mName;
        final TextView mDesc;
        final TextView mFansCount;

        OfficialViewHolder(@NonNull View itemView) {
            super(itemView);
            mBackground = itemView.findViewById(R.id.topic_background);
            mName = itemView.findViewById(R.id.topic_name);
            mDesc = itemView.findViewById(R.id.topic_desc);
            mFansCount = itemView.findViewById(R.id.topic_fans_count);
        }
    }
}
