/*
 * Singleton, created on first request, that finds the about screen's OK button by resource name
 * and attaches a listener that finishes the activity.
 */
package com.talletia.statistics.sdk;

import android.app.Activity;

import com.talletia.statistics.sdk.util.ResourceUtil;

public class AboutPresenter
{
  private static AboutPresenter instance = null;

  private AboutPresenter()
  {
  }

  static AboutPresenter getInstance()
  {
    if (instance == null)
      instance = new AboutPresenter();

    return instance;
  }

  void bindOkButton(Activity activity)
  {
    OkClickListener listener = new OkClickListener(this, activity);

    activity.findViewById(ResourceUtil.getViewId(activity, "zte_button_about_okay")).setOnClickListener(listener);
 
  }
}
