/*
 * Shows the last help page, whose btn_four1 button runs an AppHelpFourthNextListener that is built
 * with this activity when the field is initialized, before onCreate.
 */
package com.talletia.fullshare.dmc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talletia.fullshare.R;

/**
 * help fourth page.
 * 
 * 
 */
public class AppHelpFourth extends Activity
{
    private View.OnClickListener clickListener = new AppHelpFourthNextListener(this);

    private Button nextButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_pager_fourth);
        
        // The button exists only after setContentView inflates help_pager_fourth, so the lookup
        // must follow it.
        nextButton = (Button) this.findViewById(R.id.btn_four1);
        nextButton.setOnClickListener(clickListener);
    }
}
