// Stand-in for the Weibo share SDK's WeiboShareSDK: makes the link to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI(context, appKey);
    }
}
