/*
 * Activity without a title bar that parses the "module" intent extra into a ModuleType, shows the
 * about layout found by resource name and binds its OK button through the shared presenter.
 */
package com.talletia.statistics.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talletia.statistics.sdk.util.ResourceUtil;

public class ViewActivity extends Activity {
    private ModuleType moduleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android throws if a window feature is
        // requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // valueOf needs an exact constant name, so a missing or unknown extra throws and onCreate
        // does not finish.
        moduleType = ModuleType.valueOf(intent.getStringExtra("module"));
        setContentView(ResourceUtil.getLayoutId(this, "zte_about"));

        AboutPresenter.getInstance().bindOkButton(this);
    }
}
