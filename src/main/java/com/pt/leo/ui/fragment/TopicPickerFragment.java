/*
 * Lets the user pick a topic from a paged list and returns the choice to the hosting activity,
 * which then finishes. Tapping a row returns RESULT_OK with that topic under
 * "topic_picker_result". The cancel-tag view also returns RESULT_OK, but with a null topic under
 * the same key. The top bar's close button returns RESULT_CANCELED. The list loader comes from a
 * fragment-scoped view model, so it survives configuration changes.
 */
package com.pt.leo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.pt.leo.R;
import com.pt.leo.api.model.Topic;
import com.pt.leo.ui.data.TopicPickerItemModel;
import com.pt.leo.ui.itemview.TopicPickerItemBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TopicPickerFragment extends RecyclerListLoaderFragment {
    private TopicPickerViewModel mTopicPickerViewModel;
    @BindView(R.id.cancel_selected_tag)
    View mCancelPickTopic;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    public static TopicPickerFragment newInstance() {
        return new TopicPickerFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the top bar's background to transparent.
        mTopBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The close icon reuses the back-item id, and tapping it cancels with no intent.
        mTopBar.addLeftImageButton(R.drawable.ic_app_bar_close_black, R.id.qmui_topbar_item_left_back).setOnClickListener(
                v -> setResultBeforeFinished(false, null)
        );
        mTopBar.setTitle(R.string.topic_picker_title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment scope gives this picker its own view model, and createLoader reads this field.
        mTopicPickerViewModel = ViewModelProviders.of(this).get(TopicPickerViewModel.class);
    }

    @OnClick(R.id.cancel_selected_tag)
    void cancelSelectedTopic() {
        setResultBeforeFinished(true, null);
    }

    private void setResultBeforeFinished(boolean success, Topic topic) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so no result is set and nothing finishes.
        if (activity == null) {
            return;
        }
        if (success) {
            Intent intent = new Intent();
            // A null topic still writes the key, so the caller receives RESULT_OK with a null
            // extra.
            intent.putExtra("topic_picker_result", topic);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        // Finishing right after setResult hands the result back to the activity that started this
        // one.
        activity.finish();
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_topic_picker;
    }

    @Override
    protected boolean supportAutoPlay() {
        // Auto-play is off for this list.
        return false;
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        // Pull-to-refresh is off because the picker list is loaded only once.
        loaderLayout.setEnableRefresh(false);
    }

    /**
     * Set at construction, so it already exists when createMultiTypeAdapter runs. The row position
     * is ignored, and only the topic is returned.
     */
    private TopicPickerItemBinder.onTopicItemClickListener mTopicItemClickListener =
            (pos, topic) -> setResultBeforeFinished(true, topic);


    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        // Only TopicPickerItemModel items are rendered, and each row click goes through the
        // listener above.
        adapter.registerRenderer(new TopicPickerItemBinder(mTopicItemClickListener, getContext(), TopicPickerItemModel.class));
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        return mTopicPickerViewModel.getLoader();
    }
}
