package com.belravel.common.android.social.twitter;

/**
 * Content that a screen can share in each of these ways.
 */
public interface Shareable {

    void shareOnTwitter();

    void shareOnFacebook();

    void shareInEmail();

    void shareInTextMessage();

    void systemShare();
}
