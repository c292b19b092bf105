package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A feature's own resolver: the router hands it the links whose feature name it lists.
 */
public abstract class AbstractYcUrlResolver {

    /** The Intent that opens the link, or null when the resolver started the feature itself. */
    public abstract Intent resolve(YCUrl url, Context context);

    /** The feature names (the link's last path segment) that this resolver answers for. */
    public abstract String[] getFeatures();

    /** The link's query parameters. */
    protected Map<String, String> parseYCUrl(YCUrl url) {
        Map<String, String> parameters = new HashMap<>();
        Uri uri = Uri.parse(url.toStringUrl());
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                parameters.put(name, uri.getQueryParameter(name));
            }
        }
        return parameters;
    }
}
