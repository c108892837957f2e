// Stand-in for the WeChat SDK's (libammsdk) WXMediaMessage: a message with text, image or web page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** The content of a message (WXTextObject, WXImageObject, WXWebpageObject). */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
