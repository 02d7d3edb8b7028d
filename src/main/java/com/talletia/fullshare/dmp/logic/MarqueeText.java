/*
 * A TextView that reports itself as focused at all times: isFocused() returns true and focus
 * changes are ignored, so marquee scrolling, which TextView runs for focused views, keeps going
 * without real focus.
 */
package com.talletia.fullshare.dmp.logic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动文本
 */
public class MarqueeText extends TextView {
    public MarqueeText(Context context) {
        super(context);
    }


    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
