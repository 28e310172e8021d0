/*
 * Plain data holder read from JSON, where unknown fields in the reply are skipped.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A named group of topics (a tab of the topic square).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicGroup {
    public String id;
    public String groupName;
}
