/*
 * Models a topic as parsed from the server, parcelled as JSON through JsonParcelable. Equality and
 * hash use the id alone, so a change in followed or fansNum does not make two instances differ.
 */
package com.pt.leo.api.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A topic; two instances are the same topic when their ids match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic extends JsonParcelable {
    public String id;
    public String topicName;
    public String topicDesc;
    public String icon;
    public String background;
    public long fansNum;
    public boolean followed;

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Topic && TextUtils.equals(id, ((Topic) o).id));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0, and two topics with null ids compare
        // equal.
        return id != null ? id.hashCode() : 0;
    }

    public static final Creator<Topic> CREATOR = creator(Topic.class);
}
