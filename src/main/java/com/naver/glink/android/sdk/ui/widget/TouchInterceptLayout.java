/*
 * Lets touches pass through the glink root to what lies beneath it. While interceptable is true,
 * every touch is dispatched normally. Once it is cleared, only touches whose raw screen point
 * falls inside a shown, registered view are dispatched, and the rest are refused.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 글링크 루트 레이아웃. 가로채지 않게 하면 intercept view 위의 터치만 받고, 나머지는 아래 게임 화면으로 흘려보낸다.
 */
public class TouchInterceptLayout extends FrameLayout {

    /**
     * Views whose on-screen bounds still take touches when interception is off; null is never
     * added.
     */
    private final List<View> interceptViews = new ArrayList<>();
    private boolean interceptable = true;

    public TouchInterceptLayout(Context context) {
        super(context);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addInterceptView(View view) {
        if (view != null) {
            interceptViews.add(view);
        }
    }

    public void setInterceptable(boolean interceptable) {
        this.interceptable = interceptable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!interceptable && !isOnInterceptView(ev)) {
            // Returning false reports the event as unhandled, leaving it to whatever lies behind
            // this layout.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnInterceptView(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : interceptViews) {
            view.getLocationOnScreen(location);
            // Bounds include the left and top edges and exclude the right and bottom ones: a view
            // 100 pixels wide at x 20 accepts raw x from 20 up to, but not including, 120.
            if (view.isShown() && ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
                    && ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
