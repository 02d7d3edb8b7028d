/*
 * Shows a help layout whose gesture overlay forwards every touch to a GestureDetector wrapped
 * around a HelpGestureListener, and whose help_btn layout runs a HelpFinishListener on click. Both
 * listeners are built with this activity in the constructor or a field initializer, so they exist
 * before onCreate runs.
 */
package com.talletia.fullshare.dmc.ui;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.BasicActivity;

/**
 * help activity.
 * 
 * 
 */
public class Help
    extends BasicActivity
    implements View.OnTouchListener
{
    private RelativeLayout helpButtonLayout;
    
    final int width;

    final int height;

    String compileData = null;

    private GestureDetector gestureDetector;
    
    private View.OnClickListener helpClickListener = new HelpFinishListener(this);

    public Help()
    {
        width = 200;

        height = 200;

        gestureDetector = new GestureDetector(new HelpGestureListener(this));
    }

    /**
     * 重写onCreate回调函数
     * @param savedInstanceState
     *          savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate and setContentView, because window features must be
        // requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help);

        ((GestureOverlayView) findViewById(R.id.gestures)).setOnTouchListener(this);

        helpButtonLayout = (RelativeLayout) findViewById(R.id.help_btn);
        helpButtonLayout.setOnClickListener(helpClickListener);
    }
    /**
     * 重写onTouch回调函数
     * @param v
     *          View
     * @param event
     *          MotionEvent
     * @return boolean
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns the detector's own result, so a touch counts as consumed only when the detector
        // handles it.
        return gestureDetector.onTouchEvent(event);
    }
}
