/*
 * Lays out a horizontal title row in code: a left image button and a title that takes the rest of
 * the width. The button stays hidden until setLeftButton gives it an icon and a click listener.
 */
package com.wa.sdk.wa.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The SDK pages' title bar: a left (back) button and the title, in one row.
 */
public class TitleBar extends ThemedLinearLayout {

    private final ImageButton mLeftButton;
    private final TextView mTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftButton = new ImageButton(context);
        mLeftButton.setBackgroundColor(Color.TRANSPARENT);
        // The button starts GONE, so the title sits at the left edge until setLeftButton is
        // called.
        mLeftButton.setVisibility(GONE);
        addView(mLeftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        // A width of 0 with weight 1 makes the title fill whatever width the button leaves.
        addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setLeftButton(int iconId, View.OnClickListener listener) {
        mLeftButton.setImageResource(iconId);
        mLeftButton.setOnClickListener(listener);
        // Nothing here hides the button again once it has been shown.
        mLeftButton.setVisibility(VISIBLE);
    }

    public void setTitleText(int textId) {
        mTitle.setText(textId);
    }

    /**
     * colorId is a colour resource id that getColorCompat resolves. It is not a raw ARGB value.
     */
    public void setTitleTextColor(int colorId) {
        mTitle.setTextColor(getColorCompat(colorId));
    }
}
