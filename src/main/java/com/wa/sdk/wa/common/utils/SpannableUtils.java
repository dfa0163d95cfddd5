/*
 * Styles text by finding keywords with regular expressions and attaching click or color spans to
 * every match. onlySpan returns a builder-only OnlySpan whose get() hands back the styled text.
 * with binds a TextView: setClick and setColor chain on it, and complete() writes the result into
 * the view.
 */
package com.wa.sdk.wa.common.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableUtils {
    public static class OnlySpan {
        private final String text;
        private final SpannableStringBuilder builder;
        public OnlySpan(String text) {
            this.text = text;
            builder = new SpannableStringBuilder(text);
        }

        /**
         * The keyword is compiled as a regex, so characters like "." or "(" act as syntax, and
         * each match, not just the first, is reported.
         */
        private void findKeyword(String text, String keyword, FindKeywordCallback callback) {
            Pattern pattern = Pattern.compile(keyword);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                callback.onFindResult(matcher.start(), matcher.end());
            }
        }

        public OnlySpan click(String keyword, ClickableSpan span) {
            findKeyword(text, keyword, (start, end) -> {
                // A span object can sit at only one range in a Spannable, so each match gets its
                // own wrapper that forwards clicks and drawing to the caller's span.
                ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        span.updateDrawState(ds);
                    }
                };
                // Exclusive flags mean text later inserted at either edge of the match is not
                // styled.
                builder.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            });
            return this;
        }

        public OnlySpan color(String keyword, int color) {
            findKeyword(text, keyword, (start, end) -> {
                // A new color span is created per match for the same one-range-per-object reason.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            });
            return this;
        }

        public SpannableStringBuilder get() {
            return builder;
        }
    }

    private final TextView mTextView;
    private OnlySpan mOnlySpan;

    private SpannableUtils(TextView textView, String text) {
        mTextView = textView;
        mOnlySpan = new OnlySpan(text);
    }

    private interface FindKeywordCallback {
        void onFindResult(int start, int end);
    }

    public SpannableUtils setClick(String keyword, ClickableSpan span) {
        mOnlySpan.click(keyword, span);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public static OnlySpan onlySpan(String text) {
        // The TextView is null here and only the inner OnlySpan is returned, so setClick and
        // complete are out of reach on this path.
        return new SpannableUtils(null, text).mOnlySpan;
    }

    public static SpannableUtils with(TextView textView, String text) {
        return new SpannableUtils(textView, text);
    }

    /**
     * 大功告成
     */
    public void complete() {
        // Sets the builder the spans were added to; later setClick or setColor calls need another
        // complete() to reach the view.
        mTextView.setText(mOnlySpan.get());
    }

    public SpannableUtils setColor(String keyword, int color) {
        mOnlySpan.color(keyword, color);
        return this;
    }
}
