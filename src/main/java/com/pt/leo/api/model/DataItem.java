/*
 * Holds the fields shared by parsed items: a status code and an analytics payload. Subclasses add
 * their own fields and a CREATOR, and JsonParcelable parcels the whole object as JSON.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the server's content items (feed items and comments); parcelable as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataItem extends JsonParcelable {
    /** 2 and 4 mean deleted. */
    public int status;
    public StatInfo statInfo;

    /**
     * The analytics payload the server attaches to an item, kept as sent.
     */
    public static class StatInfo {
        /**
         * LinkedHashMap keeps the keys in the order they were read, so the log shows them as the
         * server sent them.
         */
        private final Map<String, Object> mParams = new LinkedHashMap<>();

        /**
         * Jackson calls this for every property of the statInfo object, whatever its name, so no
         * key is dropped.
         */
        @JsonAnySetter
        public void set(String key, Object value) {
            mParams.put(key, value);
        }

        /**
         * On writing, the entries come out as plain properties, so parcelling round-trips the
         * payload.
         */
        @JsonAnyGetter
        public Map<String, Object> getParams() {
            return mParams;
        }

        @Override
        public String toString() {
            return mParams.toString();
        }
    }
}
