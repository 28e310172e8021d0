/*
 * Holds an image url with its width and height; fields missing from the JSON stay 0 or null.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {
    public String url;
    public int width;
    public int height;
}
