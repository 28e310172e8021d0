/*
 * Jackson fills it, with T fixed by the JavaType from BaseRequest.listMapper; an absent items
 * field stays null.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a list; hasMore tells whether a later page exists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataList<T> {
    public List<T> items;
    public boolean hasMore;
}
