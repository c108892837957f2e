// Stand-in for the Facebook SDK's SharePhotoContent: photos to post.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public String describe() {
        StringBuilder text = new StringBuilder();
        for (SharePhoto photo : photos) {
            if (photo.bitmap == null) {
                return null;
            }
            text.append("photo ").append(photo.bitmap.getWidth()).append('x').append(photo.bitmap.getHeight()).append('\n');
        }
        return text.length() == 0 ? null : text.toString().trim();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder setPhotos(List<SharePhoto> photos) {
            this.photos.clear();
            this.photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
