/*
 * Builds the reply list rows from each list of comments the repository posts, keeping one header
 * model for the whole life of the loader.
 */
package com.pt.leo.ui.loader;

import android.text.TextUtils;

import com.pt.leo.api.model.Comment;
import com.pt.leo.repository.CommentReplyListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.CommentHeaderModel;
import com.pt.leo.ui.data.CommentNormalItemModel;
import com.pt.leo.ui.data.EmptyItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the reply list: the replied comment first, then its replies (the reply topId, when
 * loaded, leading them) or the empty row. The repository posts only finished loads.
 */
public class CommentReplyListLoader extends ItemModelLoader<Comment> {
    private final CommentHeaderModel mHeaderModel;
    private final String mTopId;

    public CommentReplyListLoader(CommentReplyListRepository repository, String topId) {
        super(repository);
        // Made once from the repository's comment, so every mapped list starts with the same
        // header instance.
        mHeaderModel = new CommentHeaderModel(repository.getComment());
        mTopId = topId;
    }

    @Override
    protected List<BaseItemModel> transformFunction(List<Comment> input) {
        List<BaseItemModel> output = new ArrayList<>();
        output.add(mHeaderModel);
        // A null and an empty input both give the header plus the empty row, that is [header,
        // empty].
        if (input == null || input.isEmpty()) {
            output.add(new EmptyItemModel());
            return output;
        }
        for (Comment reply : input) {
            BaseItemModel model = new CommentNormalItemModel(reply);
            if (TextUtils.equals(reply.id, mTopId)) {
                // Index 1 is just below the header, ahead of replies already added. For [a, b, c]
                // with b's id equal to topId, the rows are header, b, a, c.
                output.add(1, model);
            } else {
                output.add(model);
            }
        }
        return output;
    }
}
