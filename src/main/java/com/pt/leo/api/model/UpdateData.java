/*
 * Plain holder for the update reply, read from JSON with unknown fields ignored. The no-argument
 * constructor serves the JSON reader and toString serves logging.
 */
package com.pt.leo.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The latest released apk: its versionCode as text, download link and change notes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateData {
    public String version;
    public String apkLink;
    public String content;

    public UpdateData() {
    }

    /**
     * The argument order puts content before apkLink, unlike the field order.
     */
    public UpdateData(String version, String content, String apkLink) {
        this.version = version;
        this.content = content;
        this.apkLink = apkLink;
    }

    @Override
    public String toString() {
        return "UpdateData{version=" + version + ", apkLink=" + apkLink + ", content=" + content + "}";
    }
}
