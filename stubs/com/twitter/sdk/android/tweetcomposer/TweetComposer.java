/*
 * Stand-in for Twitter Kit's TweetComposer, which no registry serves: the Builder makes a plain
 * share Intent carrying the tweet's text and image.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private String text = "";
        private Uri image;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image).setType("image/*");
            }
            return intent;
        }
    }
}
