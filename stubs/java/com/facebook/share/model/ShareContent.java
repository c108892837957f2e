// Stand-in for the Facebook SDK's ShareContent: what a share posts, as the share screen shows it.
package com.facebook.share.model;

public abstract class ShareContent {
    /** The post as text; null when there is nothing to post. */
    public abstract String describe();
}
