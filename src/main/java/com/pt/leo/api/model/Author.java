/*
 * Holds who posted a content or comment; getAuthorName just returns the field, and unknown JSON
 * fields are ignored.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Author {
    public String userId;
    public String authorName;
    public String authorAvatarUrl;

    public String getAuthorName() {
        return authorName;
    }
}
