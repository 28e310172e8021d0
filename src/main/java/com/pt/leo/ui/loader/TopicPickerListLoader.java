/*
 * Loads topics through the picker repository and turns each one into a TopicPickerItemModel for
 * the list, labelling the first with the topic_picker_hot_header string.
 */
package com.pt.leo.ui.loader;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.TopicPickerListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.TopicPickerItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicPickerListLoader extends ItemModelLoader<Topic> {

    public TopicPickerListLoader(TopicPickerListRepository repository) {
        super(repository);
    }

    /**
     * Null or empty input yields an immutable empty list. Otherwise order and size are kept, so
     * three topics give three models, and only the model at index 0 gets a header title.
     */
    protected List<BaseItemModel> transformFunction(List<Topic> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        } else {
            final int size = items.size();
            List<BaseItemModel> itemModels = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                Topic topic = items.get(i);
                TopicPickerItemModel itemModel = new TopicPickerItemModel(topic);
                if (i == 0) {
                    itemModel.setHeaderTitle(App.getContext().getResources().getString(R.string.topic_picker_hot_header));
                }
                itemModels.add(itemModel);
            }
            return itemModels;
        }
    }
}
