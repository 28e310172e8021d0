/*
 * Plain holder read from JSON with unknown fields skipped; getId returns userId.
 */
package com.pt.leo.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in user as third-party login returns it, with the session token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    public String userId;
    public String nickname;
    public String headUrl;
    public String token;

    public String getId() {
        return userId;
    }
}
