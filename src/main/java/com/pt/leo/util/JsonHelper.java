/*
 * Holds one Jackson ObjectMapper, configured once when the class loads and shared by every caller;
 * a configured ObjectMapper can be reused across threads. Reads pass IOException on to the caller,
 * while toJson turns a write failure into an unchecked IllegalArgumentException.
 */
package com.pt.leo.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The app's shared Jackson mapper; unknown JSON fields are skipped.
 */
public class JsonHelper {

    private static final ObjectMapper sMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getMapper() {
        return sMapper;
    }

    public static JsonNode readTree(String json) throws IOException {
        return sMapper.readTree(json);
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        return sMapper.readValue(json, type);
    }

    /**
     * For generic targets, such as a List of a model type built through
     * getMapper().getTypeFactory().
     */
    public static <T> T fromJson(String json, JavaType type) throws IOException {
        return sMapper.readValue(json, type);
    }

    public static String toJson(Object value) {
        try {
            return sMapper.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
