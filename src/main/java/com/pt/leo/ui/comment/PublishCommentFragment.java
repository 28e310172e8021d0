/*
 * A bottom DialogFragment for writing a comment or a reply. It is opened only through
 * showPublishCommentFragment, which sets its listeners and mode as plain fields. When it opens it
 * fills in the host's draft, preferring the live draft object over the saved one. Every change to
 * the text or media runs onContentChanged, which passes the draft to the PublishListener, copies
 * it into the live draft object and sends the text to the UpdateContentListener. Publishing checks
 * for empty input and login before handing off. A close without a successful publish passes the
 * draft to onRequestKeep, and then both listeners hear of the close.
 */
package com.pt.leo.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.data.LocalMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment input sheet at the bottom: text plus up to nine pictures or one video. Every edit is
 * handed to the listener as the draft, so the draft outlives the sheet; publishing an empty
 * comment is refused and publishing asks for login first.
 */
public class PublishCommentFragment extends DialogFragment {
    /**
     * Also the fragment tag given to show().
     */
    private static final String TAG = "PublishCommentFragment";
    /** Reasons given to PublishListener.onHide. */
    public static final int HIDE_REASON_CANCEL = 0;
    public static final int HIDE_REASON_PUBLISH = 1;
    /**
     * Request codes for the two pickers; onActivityResult uses them to tell a picture pick from a
     * video pick.
     */
    private static final int REQUEST_PICK_PICTURE = 1;
    private static final int REQUEST_PICK_VIDEO = 2;
    /**
     * Limit for pictures; a video pick keeps at most one item.
     */
    private static final int MAX_PICTURES = 9;

    /**
     * What the sheet asks of its host. The detail page publishes through the List forms, the reply
     * page through the String forms (media as LocalMediaInfo.toJson makes them); the members a host
     * leaves out do nothing, and the List form of onRequestPublish hands over to the String form.
     */
    public abstract static class PublishListener {
        /** The saved draft shown when the sheet opens, or null. */
        public abstract CommentPublishCache.PublishCache getWithoutPublishCache();

        /** A draft object the sheet keeps up to date itself; null when the host keeps drafts through the callbacks. */
        public CommentPublishCache.PublishCache getDraftCache() {
            return null;
        }

        /** The text or media changed. */
        public void onCommentEditUpdate(String text, List<LocalMediaInfo> medias, int mediaType) {
        }

        /** Publish was tapped on a non-empty comment; true closes the sheet. */
        public boolean onRequestPublish(String text, List<LocalMediaInfo> medias, int mediaType) {
            // Default bridge: it turns the medias into JSON for the String form and always closes
            // the sheet. A host that overrides this form can return false to keep the sheet open.
            onRequestPublish(text, LocalMediaInfo.toJson(medias), mediaType);
            return true;
        }

        public void onRequestPublish(String text, String mediaData, int mediaType) {
        }

        /** The sheet closed unpublished with this draft. */
        public void onRequestKeep(String text, String mediaData, int mediaType) {
        }

        /** The sheet closed, for HIDE_REASON_CANCEL or HIDE_REASON_PUBLISH. */
        public void onHide(int reason) {
        }

        /** The user touched above the sheet (which then closes). */
        public void onTouchOutside() {
        }
    }

    /**
     * Must not be null: onContentChanged and onDismiss call it without checking.
     */
    public interface UpdateContentListener {
        /**
         * Called with the text on each edit (isHide false) and when the sheet closes (isHide true).
         */
        void onKeyBoardHide(String text, boolean isHide);
    }

    /**
     * Both listeners are set only by showPublishCommentFragment and are not put in the arguments.
     * Every callback below calls mPublishListener without a null check.
     */
    private PublishListener mPublishListener;
    private UpdateContentListener mUpdateContentListener;
    private String mAuthorName;
    /**
     * True for a comment on content, false for a reply to mAuthorName. Only the hint depends on
     * it.
     */
    private boolean mIsComment;
    /**
     * The sheet owns this list. Listeners receive copies, so their lists do not change as the user
     * keeps editing.
     */
    private final List<LocalMediaInfo> mMedias = new ArrayList<>();
    /**
     * Stays CANCEL unless publish() closes the sheet. onDismiss reads it to decide whether the
     * draft goes to onRequestKeep.
     */
    private int mHideReason = HIDE_REASON_CANCEL;
    private EditText mEditText;
    private LinearLayout mMediaContainer;

    public static void showPublishCommentFragment(FragmentManager fragmentManager, PublishListener publishListener,
                                                  UpdateContentListener updateContentListener, boolean isComment) {
        showPublishCommentFragment(fragmentManager, publishListener, updateContentListener, null, isComment);
    }

    /**
     * Opens the sheet; isComment false makes it a reply to authorName.
     */
    public static void showPublishCommentFragment(FragmentManager fragmentManager, PublishListener publishListener,
                                                  UpdateContentListener updateContentListener, String authorName, boolean isComment) {
        PublishCommentFragment fragment = new PublishCommentFragment();
        fragment.mPublishListener = publishListener;
        fragment.mUpdateContentListener = updateContentListener;
        fragment.mAuthorName = authorName;
        fragment.mIsComment = isComment;
        // No arguments bundle is set; the fields above carry all the state.
        fragment.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The default Dialog.onTouchEvent cancels the dialog on an outside touch, because
        // setCanceledOnTouchOutside is true. The override only reports the touch first.
        Dialog dialog = new Dialog(requireContext(), R.style.CommentPublishDialog) {
            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                // The window sits at the bottom, so a negative y means the touch was above the
                // sheet. Only ACTION_DOWN counts, which gives one call per touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < 0) {
                    mPublishListener.onTouchOutside();
                }
                return super.onTouchEvent(event);
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_publish_sheet, container, false);
        mEditText = view.findViewById(R.id.comment_publish_edit);
        mMediaContainer = view.findViewById(R.id.comment_publish_medias);
        mEditText.setHint(mIsComment ? getString(R.string.detail_publish_comment_hint)
                : getString(R.string.comment_reply_hint, mAuthorName));
        // The live draft object wins over the saved draft, so a host that keeps one sees its
        // latest state.
        CommentPublishCache.PublishCache draft = mPublishListener.getDraftCache();
        if (draft == null) {
            draft = mPublishListener.getWithoutPublishCache();
        }
        if (draft != null) {
            mEditText.setText(draft.text);
            // Puts the caret after the restored text.
            mEditText.setSelection(mEditText.length());
            // Restores the media of the draft and draws their thumbnails.
            mMedias.addAll(LocalMediaInfo.fromJson(draft.mediaData));
            showMedias();
        }
        // The watcher is added only after the draft is filled in, so restoring the text is not
        // reported back as an edit.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onContentChanged();
            }
        });
        // The picture picker allows several items and the video picker allows one (see pick).
        view.findViewById(R.id.comment_publish_pick_picture).setOnClickListener(v -> pick("image/*", REQUEST_PICK_PICTURE));
        view.findViewById(R.id.comment_publish_pick_video).setOnClickListener(v -> pick("video/*", REQUEST_PICK_VIDEO));
        view.findViewById(R.id.comment_publish_send).setOnClickListener(v -> publish());
        // Focus here, together with SOFT_INPUT_STATE_VISIBLE in onStart, brings the keyboard up
        // when the sheet opens.
        mEditText.requestFocus();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window settings live in onStart because the dialog's window exists by then. The
        // sheet is full width, as tall as its content, pinned to the bottom, and resized by the
        // keyboard rather than hidden behind it.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void pick(String type, int requestCode) {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        // EXTRA_ALLOW_MULTIPLE is true only for pictures.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == REQUEST_PICK_PICTURE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Picked pictures join the pictures (up to nine), a picked video replaces all media; either
     * drops media of the other kind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves the media unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        boolean video = requestCode == REQUEST_PICK_VIDEO;
        // Kinds never mix. A video pick always clears the list, and a picture pick clears a video
        // already held. For example, holding one video and picking three pictures leaves just the
        // three pictures.
        if (video || (!mMedias.isEmpty() && mMedias.get(0).isVideo())) {
            mMedias.clear();
        }
        for (LocalMediaInfo media : LocalMediaInfo.fromPickResult(requireContext(), data)) {
            // Stops at the limit for the kind. Holding 7 pictures and picking 4 adds only 2, for a
            // total of 9. A video pick keeps only the first video returned.
            if (mMedias.size() == (video ? 1 : MAX_PICTURES)) {
                break;
            }
            mMedias.add(media);
        }
        // Redraws the thumbnails, then reports the change the same way a text edit is reported.
        showMedias();
        onContentChanged();
    }

    /**
     * One thumbnail per media; tapping one removes it.
     */
    private void showMedias() {
        // The row is rebuilt from scratch on each change, so it always matches mMedias.
        mMediaContainer.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.comment_publish_media_size);
        for (LocalMediaInfo media : mMedias) {
            SimpleDraweeView thumb = new SimpleDraweeView(requireContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // The gap between thumbnails is one eighth of the thumbnail size.
            lp.setMarginEnd(size / 8);
            thumb.setImageURI(Uri.parse(media.uri));
            // Described as delete because a tap removes the media.
            thumb.setContentDescription(getString(R.string.delete));
            thumb.setOnClickListener(v -> {
                // The lambda captures this thumbnail's media, so the tap removes that entry even
                // after other entries were removed.
                mMedias.remove(media);
                showMedias();
                onContentChanged();
            });
            mMediaContainer.addView(thumb, lp);
        }
        // The row is hidden when there is no media, so no blank strip shows.
        mMediaContainer.setVisibility(mMedias.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Every edit path (typing, picking, removing) ends here, so the draft and the text listener
     * never fall behind.
     */
    private void onContentChanged() {
        saveDraft();
        // Called on every edit with isHide false, even though nothing is hiding.
        mUpdateContentListener.onKeyBoardHide(mEditText.getText().toString(), false);
    }

    private void saveDraft() {
        String text = mEditText.getText().toString();
        int mediaType = CommentPublishCache.mediaTypeOf(mMedias);
        // The host gets a copy of the media list. The live draft object below is given mMedias
        // itself, but set() turns it into a JSON string at once.
        mPublishListener.onCommentEditUpdate(text, new ArrayList<>(mMedias), mediaType);
        CommentPublishCache.PublishCache draft = mPublishListener.getDraftCache();
        if (draft != null) {
            draft.set(text, mMedias);
        }
    }

    private void publish() {
        String text = mEditText.getText().toString();
        // Text of only whitespace counts as empty, but media alone is enough: one picture with
        // blank text can be published.
        if (TextUtils.isEmpty(text.trim()) && mMedias.isEmpty()) {
            ToastHelper.show(getContext(), R.string.comment_publish_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Without login the sheet stays open with its content in place.
        if (!NavigationHelper.checkLogin(getContext())) {
            return;
        }
        // Saved before the request, so the draft is current if the host returns false and the
        // sheet stays open.
        saveDraft();
        // A false return keeps the sheet open with mHideReason still CANCEL.
        if (mPublishListener.onRequestPublish(text, new ArrayList<>(mMedias), CommentPublishCache.mediaTypeOf(mMedias))) {
            mHideReason = HIDE_REASON_PUBLISH;
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        String text = mEditText.getText().toString();
        // Any close except a successful publish (back, a touch outside) passes the draft to
        // onRequestKeep, with the media as JSON.
        if (mHideReason != HIDE_REASON_PUBLISH) {
            mPublishListener.onRequestKeep(text, LocalMediaInfo.toJson(mMedias), CommentPublishCache.mediaTypeOf(mMedias));
        }
        // Order on every close: keep (unless published), then the final text with isHide true,
        // then onHide with the reason.
        mUpdateContentListener.onKeyBoardHide(text, true);
        mPublishListener.onHide(mHideReason);
    }
}
