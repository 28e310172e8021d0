/*
 * Plain data holder read from JSON with unknown fields skipped; the upload code fills its url,
 * coverUrl, size and duration.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A video; as a feed item's videoInfo it also carries the post's text (desc).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {
    public String url;
    public String coverUrl;
    public String desc;
    /** In seconds. */
    public int duration;
    public int width;
    public int height;
    public long playCount;
}
