/*
 * Local, unserialized state of a post being published: the entered text, topic and picked media,
 * plus upload state and progress. Fields are public and unchecked, so state and progress hold
 * whatever value the uploader sets.
 */
package com.pt.leo.api.model;

import com.pt.leo.ui.data.LocalMediaInfo;

/**
 * A post being published: what the user entered, kept locally until the upload ends.
 */
public class PublishPostInfo {
    public static final int STATE_UPLOADING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_DONE = 2;

    /** 0 video, 1 picture, 2 article. */
    public int contentType;
    public String desc;
    public Topic topic;
    /** The picked pictures, or the one video. */
    public java.util.List<LocalMediaInfo> medias;
    /** One of the STATE_* values. */
    public int state;
    /** Upload progress in percent. */
    public int progress;
}
