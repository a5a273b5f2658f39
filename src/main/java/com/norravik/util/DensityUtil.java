/*
 * Converts dip to whole pixels, rounded to the nearest, through MiscUtil.
 */
package com.norravik.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Same as MiscUtil.dipToPx.
     */
    public static int dip2px(Context context, float dpValue) {
        return MiscUtil.dipToPx(context, dpValue);
    }
}
