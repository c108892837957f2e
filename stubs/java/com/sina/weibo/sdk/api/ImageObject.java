// Stand-in for the Weibo share SDK's ImageObject: an image file.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
