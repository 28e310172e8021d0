/*
 * Jackson reads it generically: T is fixed by the JavaType BaseRequest builds, or left as plain
 * values when untyped.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's reply envelope: code 200 means success, 401 an invalid token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResult<T> {
    public static final int CODE_SUCCESS = 200;

    public int code;
    public String desc;
    public T data;
}
