package com.torvato.sdk.framework.view.common;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup shown beside an anchor view, level with it.
 */
public class RelativePopupWindow extends PopupWindow {
    public RelativePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * toLeft puts the popup's right edge on the anchor's left edge, otherwise its left edge goes
     * on the anchor's right edge.
     */
    public void showBeside(View anchor, boolean toLeft) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = toLeft ? -content.getMeasuredWidth() : anchor.getWidth();
        showAsDropDown(anchor, x, -anchor.getHeight());
    }
}
