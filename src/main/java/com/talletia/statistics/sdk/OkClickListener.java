/*
 * Click listener that finishes its activity when the clicked view's id matches the OK button id,
 * looked up by resource name; clicks on other views do nothing.
 */
package com.talletia.statistics.sdk;

import android.app.Activity;
import android.view.View;

import com.talletia.statistics.sdk.util.ResourceUtil;

class OkClickListener
  implements View.OnClickListener
{
  private final Activity activity;
  final AboutPresenter aboutPresenter;

  OkClickListener(AboutPresenter aboutPresenter, Activity activity)
  {
    this.aboutPresenter = aboutPresenter;
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == ResourceUtil.getViewId(this.activity, "zte_button_about_okay"))
    {
      this.activity.finish();
    }
  }
}
