/*
 * Colours keyword matches in a string for display; an empty text or keyword returns the text
 * unstyled.
 */
package com.naver.glink.android.sdk.ui;

import android.text.TextUtils;

import com.naver.glink.android.sdk.util.ColoredTextBuilder;

import java.util.Locale;

/**
 * 검색어 강조.
 */
public class TextHighlighter {

    /**
     * Colours every occurrence of the keyword, ignoring case.
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        ColoredTextBuilder builder = new ColoredTextBuilder();
        int start = 0;
        // Lowercased copies are searched but pieces are cut from the original text, which keeps
        // its casing. Each search resumes after the previous match, so "aaa" with "aa" colours
        // only the first two letters.
        for (int found; (found = lowerText.indexOf(lowerKeyword, start)) >= 0; start = found + keyword.length()) {
            builder.append(text.substring(start, found)).appendColored(text.substring(found, found + keyword.length()), color);
        }
        return builder.append(text.substring(start)).build();
    }
}
