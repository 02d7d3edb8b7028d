/*
 * Uncaught exception handler that queues a crash report built from the throwable and its top stack
 * frame. It then passes the exception on to the handler that was in place before reporting was
 * enabled.
 */
package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.event.ExceptionEvent;
import com.talletia.statistics.sdk.event.PayloadSender;

class UncaughtCrashHandler
  implements Thread.UncaughtExceptionHandler
{
  final CrashReporter crashReporter;

  UncaughtCrashHandler(CrashReporter crashReporter)
  {
    this.crashReporter = crashReporter;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    StackTraceElement frame = throwable.getStackTrace()[0];
    String report = String.format("[%s]:%s[%s](%s)", throwable.toString(), frame.getFileName(), frame.getLineNumber(), frame.getMethodName());
    PayloadSender.getInstance().enqueue(new ExceptionEvent("1", report));
    // Hand the crash on to the handler that was installed before
    CrashReporter.defaultHandler.uncaughtException(thread, throwable);
  }
}
