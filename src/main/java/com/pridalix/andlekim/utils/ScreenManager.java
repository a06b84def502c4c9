/*
 * Answers size questions from the context and window manager given at construction. Each width or
 * height call measures the default display again, so the results follow rotation instead of being
 * cached.
 */
package com.pridalix.andlekim.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

/**
 * Screen sizes for the overlays. Width and height are the display's full size, system bars
 * included, as MainActivity.initView measures it.
 */
public class ScreenManager {

    /**
     * Used only to reach the system resources for the navigation bar height.
     */
    private Context context;
    private WindowManager windowManager;

    public ScreenManager(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
    }

    public int getScreenWidth() {
        return getRealSize().x;
    }

    public int getScreenHeight() {
        return getRealSize().y;
    }

    /**
     * The system's navigation bar height in pixels, or 0 when the system defines none.
     */
    public int getNavigationBarHeightPx() {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name; getIdentifier returns 0 when the name is
        // absent, and the check turns that into a height of 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private Point getRealSize() {
        Point pt = new Point();
        // getRealSize exists only from API 17 on. Older devices fall back to getSize, which leaves
        // out system decorations, so the sizes reported there can be smaller than the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(pt);
        } else {
            windowManager.getDefaultDisplay().getSize(pt);
        }
        return pt;
    }
}
