// Stand-in for the Facebook SDK's ShareLinkContent: a link with its title, description and image.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final String title;
    private final String description;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        title = b.title;
        description = b.description;
        imageUrl = b.imageUrl;
        contentUrl = b.contentUrl;
    }

    public String describe() {
        return contentUrl == null ? null : title + "\n" + description + "\n" + contentUrl + (imageUrl == null ? "" : "\n" + imageUrl);
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
