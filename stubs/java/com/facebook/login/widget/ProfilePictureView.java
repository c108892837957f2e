// Stand-in for the Facebook Android SDK's ProfilePictureView: a plain square in a colour of the
// profile's own in place of the picture; none without a profile.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        setBackgroundColor(profileId == null ? Color.TRANSPARENT
                : Color.HSVToColor(new float[] {(profileId.hashCode() & 0xffff) % 360, 0.6f, 0.8f}));
    }
}
