/*
 * Gives a view new RelativeLayout params with the given width, height and margins, and makes the
 * view visible.
 */
package com.veldelin.ui.util;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 设置控件宽高等信息
 *
 */

public class LayoutUtils {

    public static void RelativeLayout(View view, int width, int height,
                                      int left, int top, int right, int bottom) {
        // The WRAP_CONTENT values passed here are overwritten just below, so size comes only from
        // the arguments. These params take effect when the view's parent is a RelativeLayout.
        android.widget.RelativeLayout.LayoutParams image_params = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        image_params.width = width;
        image_params.height = height;

        image_params.setMargins(left, top, right, bottom);
        view.setVisibility(View.VISIBLE);
        view.setLayoutParams(image_params);
    }
}
