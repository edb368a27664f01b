/*
 * Builds the float button's menu view lazily: the first getPopWindow call inflates it and later
 * calls return that same view.
 */
package com.torvato.sdk.app.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.torvato.sdk.framework.utils.CommonUtil;

/**
 * The float button's menu, inflated once from torvato_float_popwindow.
 */
class FloatMenuView {
    private final Context context;
    private View popView;

    FloatMenuView(Context context) {
        this.context = context;
    }

    View getPopWindow() {
        if (popView == null) {
            // Inflated with a null root, so the layout's own root layout parameters are not
            // applied here.
            popView = LayoutInflater.from(context).inflate(CommonUtil.getResourcesID("torvato_float_popwindow", "layout", context), null);
        }
        return popView;
    }
}
