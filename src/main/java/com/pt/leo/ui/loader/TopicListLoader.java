/*
 * Turns each list of Topic results from the repository into list item models, one per topic, for
 * the list adapter to render.
 */
package com.pt.leo.ui.loader;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.TopicListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.TopicGroupOfficialItemModel;
import com.pt.leo.ui.data.TopicItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic rows; with officialFirst the first topic is the large official card of a topic group.
 */
public class TopicListLoader extends ItemModelLoader<Topic> {
    private final boolean mOfficialFirst;

    public TopicListLoader(@NonNull TopicListRepository repository, boolean officialFirst) {
        super(repository);
        mOfficialFirst = officialFirst;
    }

    @Override
    protected List<BaseItemModel> transformFunction(List<Topic> input) {
        List<BaseItemModel> itemModels = new ArrayList<>(input.size());
        for (Topic topic : input) {
            // itemModels.isEmpty() is true only for the first topic of each call, so with
            // officialFirst each input list gets its first row as the official card; e.g. 3 topics
            // yield official, topic, topic.
            itemModels.add(mOfficialFirst && itemModels.isEmpty() ? new TopicGroupOfficialItemModel(topic) : new TopicItemModel(topic));
        }
        return itemModels;
    }
}
