package com.talletia.statistics.sdk;

import android.app.Activity;
import android.view.View;

import com.talletia.statistics.sdk.util.ResourceUtil;

class OkClickListener
  implements View.OnClickListener
{
  private final Activity activity;
  final AboutPresenter aboutPresenter;

  OkClickListener(AboutPresenter paramAboutPresenter, Activity paramActivity)
  {
    this.aboutPresenter = paramAboutPresenter;
    this.activity = paramActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // Looks the id up by name on each click and finishes the activity only for the OK button.
    if (paramView.getId() == ResourceUtil.getViewId(this.activity, "zte_button_about_okay"))
    {
      this.activity.finish();
    }
  }
}
