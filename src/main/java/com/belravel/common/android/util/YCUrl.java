package com.belravel.common.android.util;

import android.net.Uri;

import java.io.Serializable;

/**
 * A link inside the app ("yc:/feature/NAME?key=value") or a web address. It keeps the link as
 * text so that it can travel in an Intent.
 */
public class YCUrl implements Serializable {

    private final String url;

    public YCUrl(String url) {
        this.url = url == null ? "" : url.trim();
    }

    private Uri uri() {
        return Uri.parse(url);
    }

    public String getQueryParameter(String key) {
        Uri uri = uri();
        return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }

    public String getQueryParameterIgnoreCase(String key) {
        Uri uri = uri();
        if (!uri.isHierarchical()) {
            return null;
        }
        for (String name : uri.getQueryParameterNames()) {
            if (name.equalsIgnoreCase(key)) {
                return uri.getQueryParameter(name);
            }
        }
        return null;
    }

    public boolean isYCLink() {
        String scheme = uri().getScheme();
        return scheme != null && scheme.toLowerCase().startsWith("yc");
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
