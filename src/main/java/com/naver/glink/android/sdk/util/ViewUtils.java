/*
 * Rewrites a view's layout params in place and converts dp to pixels; each setter writes the
 * params back with setLayoutParams so the view is laid out again.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 뷰 배치 관련 간단 유틸.
 */
public class ViewUtils {

    /**
     * Replaces the RelativeLayout rules of a view in a RelativeLayout with the given verbs.
     */
    public static void setRules(View view, List<Integer> verbs) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] rules = layoutParams.getRules();
        // The rules array is indexed by verb, so removing every index clears all old rules before
        // the new ones go in.
        for (int i = 0; i < rules.length; i++) {
            layoutParams.removeRule(i);
        }
        for (int verb : verbs) {
            // addRule with only a verb sets that rule to true.
            layoutParams.addRule(verb);
        }
        view.setLayoutParams(layoutParams);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    public static int toPx(float dp, Context context) {
        // For example, 8 dp at density 2.0 gives 16 px, and 7 dp at 1.5 gives 10.5, rounded to 11.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
