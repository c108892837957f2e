package com.twitter;

/**
 * Twitter Post listen the result of post.
 * <p>
 * Example:
 * <blockquote><pre>
 * TwitterSDK.sdkInitialize(activity, consumerKey, consumerSecret, callbackUrl,
 * 		new OnTwitterPostListener() {
 *          public void onPost(int state, String message) {
 *              if (state == 0) {
 *                  // success...
 *              } else if (state == 1) {
 *                  // failure...
 *              } else if (state == 3) {
 *                  // cancel...
 *              }
 *          }
 *      });
 * <pre></blockquote>
 * 
 */
public interface OnTwitterPostListener {

	/**
	 * 
	 * @param state	Post state, 0: success, 1: failure, 3: cancel.
	 * @param message	Post message.
	 */
	public void onPost(final int state, final String message);
}
