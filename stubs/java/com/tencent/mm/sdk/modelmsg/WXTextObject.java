// Stand-in for the WeChat SDK's (libammsdk) WXTextObject.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
