/*
 * Models a comment or reply as parsed from the server, with optional text, picture and video parts
 * and an optional god-comment badge. It inherits status and statInfo from DataItem and parcels as
 * JSON through its CREATOR. The copy constructor copies every field by reference, so any new field
 * must be added there too or copies will lose it.
 */
package com.pt.leo.api.model;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A comment on a content, or a reply to a comment; the source* fields describe the comment
 * replied to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends DataItem {
    public String id;
    /** The content commented on, and its type (0 video, 1 picture, 2 article). */
    public String contentId;
    public int contentType;
    /** The id of the comment this one replies to. */
    public String sourceId;
    public Author author;
    public long createTime;
    public TextCommentInfo textCommentInfo;
    public PictureCommentInfo pictureCommentInfo;
    public VideoCommentInfo videoCommentInfo;
    public boolean isLike;
    public long likeCount;
    public int replyCount;
    public boolean isGoodComment;
    public GodCommentDetail godCommentDetail;
    public Author sourceAuthor;
    public TextCommentInfo sourceTextCommentInfo;
    public PictureCommentInfo sourcePictureCommentInfo;

    /**
     * Jackson needs this no-argument constructor, since declaring the copy constructor removes the
     * implicit one.
     */
    public Comment() {
    }

    /** A copy carrying the same values (nested infos are shared). */
    public Comment(Comment other) {
        // Inherited DataItem fields are copied first; statInfo is the same object in both, so a
        // key set through it shows in both copies.
        status = other.status;
        statInfo = other.statInfo;
        id = other.id;
        contentId = other.contentId;
        contentType = other.contentType;
        sourceId = other.sourceId;
        author = other.author;
        createTime = other.createTime;
        textCommentInfo = other.textCommentInfo;
        pictureCommentInfo = other.pictureCommentInfo;
        videoCommentInfo = other.videoCommentInfo;
        isLike = other.isLike;
        likeCount = other.likeCount;
        replyCount = other.replyCount;
        isGoodComment = other.isGoodComment;
        godCommentDetail = other.godCommentDetail;
        sourceAuthor = other.sourceAuthor;
        sourceTextCommentInfo = other.sourceTextCommentInfo;
        sourcePictureCommentInfo = other.sourcePictureCommentInfo;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TextCommentInfo {
        public String content;

        public String getContent() {
            return content;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PictureCommentInfo {
        public List<Image> pictures;

        public Image getImage(int index) {
            // Returns null rather than throwing when the list is missing or index is at or past
            // its end, e.g. index 2 of two pictures gives null.
            return pictures != null && index < pictures.size() ? pictures.get(index) : null;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoCommentInfo {
        public List<Video> videos;

        public Video getVideo(int index) {
            // Same bounds rule as PictureCommentInfo.getImage.
            return videos != null && index < videos.size() ? videos.get(index) : null;
        }
    }

    /** The god-comment badge: its kind (1, 2 god, 3 knife, 6 heart, others by image) and image. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GodCommentDetail {
        public int type;
        public String imgUrl;
    }

    public int getGodCommentType() {
        // 0 stands for no badge when the detail object is absent; otherwise the server's type
        // value is passed through.
        return godCommentDetail != null ? godCommentDetail.type : 0;
    }

    /**
     * Android requires a public static CREATOR on each Parcelable; creator rebuilds the comment
     * from its JSON text.
     */
    public static final Creator<Comment> CREATOR = creator(Comment.class);
}
