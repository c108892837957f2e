/*
 * Accumulates plain and colored text pieces and records the character range of each colored piece.
 * build turns them into one SpannableStringBuilder with a foreground color span per range.
 */
package com.naver.glink.android.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.naver.glink.android.sdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ColoredTextBuilder {
    private List<SpanEntry> spans = new ArrayList<>();

    private StringBuilder text = new StringBuilder();

    public ColoredTextBuilder append(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.text.append(text);
        }
        return this;
    }

    public ColoredTextBuilder appendColored(String text, int color) {
        // Empty or null pieces are skipped, so no zero-length span is recorded.
        if (!TextUtils.isEmpty(text)) {
            ForegroundColorSpan fgSpan = new ForegroundColorSpan(color);
            // Offsets are taken before appending: after append("Hi "), appendColored("you", c)
            // spans 3 to 6.
            spans.add(new SpanEntry(fgSpan, this.text.length(), this.text.length() + text.length()));

            this.text.append(text);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text.toString());
        for (SpanEntry entry : spans) {
            // Exclusive on both ends, so text inserted later at a span's edge is not colored.
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            builder.setSpan(entry.span, entry.start, entry.end, flag);
        }
        return builder;
    }

    private static class SpanEntry extends BaseModel {
        final Object span;
        final int start;
        final int end;

        SpanEntry(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }
}
