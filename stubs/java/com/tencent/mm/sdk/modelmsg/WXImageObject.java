// Stand-in for the WeChat SDK's (libammsdk) WXImageObject: an image file to share.
package com.tencent.mm.sdk.modelmsg;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public boolean checkArgs() {
        return imagePath != null && new File(imagePath).isFile();
    }
}
