/*
 * An abstract LinearLayout base for custom widgets that stores the Context, its Resources and the
 * package name once at construction, whichever of the four view constructors is used. Subclasses
 * also get colour lookups that work on both older and newer Android runtimes.
 */
package com.wa.sdk.wa.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ThemedLinearLayout extends LinearLayout {
    protected final Context context;
    protected final Resources resources;
    protected final String packageName;

    public ThemedLinearLayout(Context context) {
        super(context);
        // The base constructor stores the Context first, so getContext() returns the same object
        // passed in; the other three constructors repeat this setup.
        this.context = getContext();
        this.resources = this.context.getResources();
        this.packageName = this.context.getPackageName();
    }

    public ThemedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = getContext();
        this.resources = this.context.getResources();
        this.packageName = this.context.getPackageName();
    }

    public ThemedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = getContext();
        this.resources = this.context.getResources();
        this.packageName = this.context.getPackageName();
    }

    public ThemedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = getContext();
        this.resources = this.context.getResources();
        this.packageName = this.context.getPackageName();
    }

    protected int getColorCompat(int resId) {
        int color;
        try {
            // The theme-aware getColor(int, Theme) is missing on runtimes before API 23, where the
            // call throws NoSuchMethodError and the older one-argument form is used instead; a
            // null theme resolves the colour without theme attributes.
            color = getResources().getColor(resId, null);
        } catch (NoSuchMethodError nsme) {
            color = getResources().getColor(resId);
        }
        return color;
    }

    protected ColorStateList getColorStateListCompat(int resId) {
        ColorStateList colorStateList;
        try {
            // The same fallback applies here: the two-argument overload exists only from API 23,
            // and older runtimes use the deprecated single-argument call.
            colorStateList = getResources().getColorStateList(resId, null);
        } catch (NoSuchMethodError nsme) {
            colorStateList = getResources().getColorStateList(resId);
        }
        return colorStateList;
    }
}
