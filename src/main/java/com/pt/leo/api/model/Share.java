/*
 * Plain JSON holder for a post's share card; all four fields are strings and any missing one stays
 * null.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Share card of a content: page url, title, subtitle and thumbnail url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Share {
    public String url;
    public String title;
    public String subtitle;
    public String thumb;
}
