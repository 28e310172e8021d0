/*
 * Pairs one comment with the post it belongs to, read as one JSON object; unknown fields are
 * skipped.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A comment together with the post it was made on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItemCommentItem {
    public Comment comment;
    public FeedItem content;
}
