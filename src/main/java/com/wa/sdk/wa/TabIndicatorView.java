/*
 * A tab header that takes an equal share of its row's width and centres a 16 sp title. The title's
 * colour follows the selected state through a colour state list.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.wa.sdk.wa.widget.ThemedLinearLayout;

/**
 * A tab of the log viewer: its title, coloured by the tab's selected state.
 */
public class TabIndicatorView extends ThemedLinearLayout {
    private final TextView titleView;

    public TabIndicatorView(Context context) {
        super(context);
        // Zero width with weight 1 splits the row evenly, so three tabs each get a third.
        setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(getColorStateListCompat(R.color.wa_sdk_selector_tab_text));
        // Padding is given in pixels, not dp.
        titleView.setPadding(0, 24, 0, 24);
        addView(titleView);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
