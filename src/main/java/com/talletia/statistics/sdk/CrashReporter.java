/*
 * Singleton switch for crash reporting: enabling installs a reporting handler as the default, and
 * disabling restores the earlier handler.
 */
package com.talletia.statistics.sdk;

public class CrashReporter
{
  private static CrashReporter instance = new CrashReporter();

  /**
   * Captured once when the class initializes, before any enable call, so the reporting handler can
   * forward to it and disabling can put it back.
   */
  static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

  public static CrashReporter getInstance() {
    return instance;
  }

  private CrashReporter() {
  }

  public void setCrashReportEnabled(boolean enabled) {
    if (enabled)
      Thread.setDefaultUncaughtExceptionHandler(new UncaughtCrashHandler(this));
    else
      Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
  }
}
