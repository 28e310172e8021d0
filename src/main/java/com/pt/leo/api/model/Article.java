/*
 * Holds the title and body text of an article post; unknown JSON fields are skipped.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article {
    public String title;
    public String content;
}
