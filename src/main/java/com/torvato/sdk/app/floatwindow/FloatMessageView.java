/*
 * Inflates a new message bubble on each call and aligns its text left or right according to the
 * orientation asked for.
 */
package com.torvato.sdk.app.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvato.sdk.framework.utils.CommonUtil;

/**
 * The message bubble beside the float button (torvato_float_message_view), its text on the side
 * it opens towards.
 */
class FloatMessageView {
    /**
     * LEFT aligns the bubble text with Gravity.LEFT, RIGHT with Gravity.RIGHT.
     */
    enum Orientaion {LEFT, RIGHT}

    private final Context context;

    FloatMessageView(Context context) {
        this.context = context;
    }

    View getMessageView(Orientaion orientaion) {
        // A new view on each call, unlike the menu view, so each caller gets its own bubble.
        View view = LayoutInflater.from(context).inflate(CommonUtil.getResourcesID("torvato_float_message_view", "layout", context), null);
        TextView text = view.findViewById(CommonUtil.getResourcesID("torvato_float_message_txt", "id", context));
        // Gravity.LEFT and RIGHT are absolute, so right-to-left layouts do not flip them.
        text.setGravity(orientaion == Orientaion.LEFT ? Gravity.LEFT : Gravity.RIGHT);
        return view;
    }
}
