/*
 * Models one notification as parsed from the server. Jackson picks the attachData class from the
 * sibling attachType property, so a feed item or a comment arrives as its own subclass.
 * getCreateTimeString formats only positive times.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pt.leo.ui.common.TimeUtils;

/**
 * One notification: who did what (eventType 1 like, 2 comment) on which item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    public String id;
    public int eventType;
    /** 2 means deleted. */
    public int status;
    public long createTime;
    public String messageTitle;
    public String messageDetail;
    public Author fromUser;
    /** The item acted on; the sibling field attachType ("content" or "comment") names its kind. */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "attachType")
    @JsonSubTypes({@JsonSubTypes.Type(value = FeedItem.class, name = "content"),
            @JsonSubTypes.Type(value = Comment.class, name = "comment")})
    public DataItem attachData;
    /** The comment or reply the sender wrote, for comment events. */
    public Comment messageContent;
    /** The top-level comment of the thread a reply belongs to. */
    public Comment firstComment;

    public String getCreateTimeString() {
        // A createTime of 0 or less, including a missing one, yields an empty string instead of a
        // formatted time.
        return createTime > 0 ? TimeUtils.getShortTime(createTime) : "";
    }
}
