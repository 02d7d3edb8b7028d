package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.event.ExceptionEvent;
import com.talletia.statistics.sdk.event.PayloadSender;

class UncaughtCrashHandler
  implements Thread.UncaughtExceptionHandler
{
  final CrashReporter crashReporter;

  UncaughtCrashHandler(CrashReporter paramCrashReporter)
  {
    this.crashReporter = paramCrashReporter;
  }

  @Override
  public void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    // Only the top frame is reported, e.g. "[java.lang.NullPointerException:
    // x]:Foo.java[42](run)".
    StackTraceElement localStackTraceElement = paramThrowable.getStackTrace()[0];
    String str = String.format("[%s]:%s[%s](%s)", new Object[] { paramThrowable.toString(), localStackTraceElement.getFileName(), Integer.valueOf(localStackTraceElement.getLineNumber()), localStackTraceElement.getMethodName() });
    // The event is queued before delegating, because the default handler may end the process.
    PayloadSender.getInstance().enqueue(new ExceptionEvent("1", str));
    // Hand the crash on to the handler that was installed before
    CrashReporter.defaultHandler.uncaughtException(paramThread, paramThrowable);
  }
}
