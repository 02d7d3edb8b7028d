package com.talletia.fullshare.dmc.ui;

import android.app.Activity;
import android.os.Bundle;

import com.talletia.fullshare.R;

/**
 * help activity.
 *
 *
 */
public class AppHelpThird extends Activity
{

    /**
     * called when the first in create .
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Third page of AppHelp's pager; static layout only.
        this.setContentView(R.layout.help_pager_third);
    }
}
