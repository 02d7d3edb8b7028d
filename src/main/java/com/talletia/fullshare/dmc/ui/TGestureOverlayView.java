/*
 * A GestureOverlayView that paints nothing; touch and gesture handling are inherited, and only
 * drawing is replaced.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TGestureOverlayView extends GestureOverlayView {

    public TGestureOverlayView(Context context) {
        super(context);
    }

    public TGestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
