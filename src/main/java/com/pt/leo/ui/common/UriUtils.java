/*
 * Turns the query parameters of a deep link into fragment arguments.
 */
package com.pt.leo.ui.common;

import android.net.Uri;
import android.os.Bundle;

/**
 * Deep-link helpers.
 */
public class UriUtils {

    /**
     * Copies every query parameter of the uri into a Bundle as a string, e.g.
     * leo://ui/detail?content_id=1&param_url=/content/getVideoInfo gives the id-only detail args.
     */
    public static Bundle parseUriParamsToBundle(Uri uri) {
        Bundle args = new Bundle();
        // Opaque uris have no query, and getQueryParameterNames throws on them, so such uris give
        // an empty Bundle.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // A name that appears more than once keeps only its first value.
                args.putString(name, uri.getQueryParameter(name));
            }
        }
        return args;
    }
}
