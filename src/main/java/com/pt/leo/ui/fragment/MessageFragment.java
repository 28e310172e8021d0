/*
 * Extends the shared paged list fragment with a message adapter and a loader that wraps each
 * Message in a MessageItemModel. Login state is read in two ways. The UserViewModel user LiveData
 * switches between the login hint and the loader layout. The load paths ask UserSelfRepository
 * directly, so nothing is requested while logged out. onSupportVisible marks messages read and
 * forces a refresh, but skips it while a page load is already running.
 */
package com.pt.leo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.api.model.Message;
import com.pt.leo.data.User;
import com.pt.leo.repository.MessageListRepository;
import com.pt.leo.repository.MessageRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.activity.LoginActivity;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.MessageItemModel;
import com.pt.leo.ui.itemview.MessageItemViewBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.pt.leo.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's messages (likes, comments, replies), paged; the login hint while logged
 * out. Showing it clears the unread state and reloads the list.
 */
public class MessageFragment extends RecyclerListLoaderFragment {
    private View mLoginLayout;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_message;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginLayout = view.findViewById(R.id.message_login_layout);
        // The login screen is started without a result; the return is handled by the reload in
        // onSupportVisible.
        view.findViewById(R.id.message_login_button).setOnClickListener(
                v -> startActivity(new Intent(mContext, LoginActivity.class)));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observed with the view lifecycle owner, so updates stop once the view is destroyed and
        // mLoginLayout is not touched after that.
        UserViewModel.get(this).getUser().observe(getViewLifecycleOwner(), this::onUserChanged);
    }

    private void onUserChanged(User user) {
        // A null user means logged out, and only one of the two layouts is shown.
        mLoginLayout.setVisibility(user == null ? View.VISIBLE : View.GONE);
        mLoaderLayout.setVisibility(user == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void startLoadContentData() {
        showContent();
        // Logged out, no request is made and the content stays on the login hint.
        if (UserSelfRepository.getInstance().isLoggedIn()) {
            mLoaderLayout.startLoad(false);
        }
    }

    /** Reloads on every showing, which also catches a login made in another screen. */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        MessageRepository.getInstance().updateMessageUnRead(false, 0);
        // mPagingLoader is null before the first load is set up; a load already in progress is not
        // restarted.
        if (UserSelfRepository.getInstance().isLoggedIn() && (mPagingLoader == null || !mPagingLoader.isLoading())) {
            showContent();
            mLoaderLayout.startLoad(true);
        }
    }

    @Override
    protected boolean supportAutoPlay() {
        return false;
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        loaderLayout.setEmptyViewData(0, 0, getString(R.string.message_empty), null);
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        adapter.registerRenderer(new MessageItemViewBinder());
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        return new ItemModelLoader<Message>(new MessageListRepository()) {
            @Override
            protected List<BaseItemModel> transformFunction(List<Message> input) {
                // Sized to the input because each message maps to exactly one model, in the same
                // order.
                List<BaseItemModel> models = new ArrayList<>(input.size());
                for (Message message : input) {
                    models.add(new MessageItemModel(message));
                }
                return models;
            }
        };
    }
}
