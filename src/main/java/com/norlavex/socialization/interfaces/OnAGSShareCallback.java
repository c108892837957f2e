package com.norlavex.socialization.interfaces;

/**
 * 分享結果接收器。<br/>
 * Share result receiver: type 1 WeChat, 2 Weibo, 3 Facebook, 4 LINE, 5 Twitter, 6 Naver Cafe, 7 QQ;
 * code is the platform's result code (0 success).
 */
public interface OnAGSShareCallback {
	/**
	 * type names the platform that answered, so one receiver can serve every share.
	 */
	void onShare(int type, int code, String msg);
}
