/*
 * Holds a user's profile as parsed from the server; the counters are longs, while sex and
 * followStatus are ints passed through as sent. Fields absent from the reply keep their defaults.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user's public profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileInfo {
    public String userId;
    public String nickId;
    public String nickname;
    public String headUrl;
    /** The self-description. */
    public String profile;
    public int sex;
    public long contentCount;
    public long followCount;
    public long fansCount;
    /** 1 when the current user follows this user. */
    public int followStatus;

    public String getNickname() {
        return nickname;
    }
}
