/*
 * Static logging layer over android.util.Log. Each public method fixes a priority and passes
 * through one routine, which filters by level, applies printf-style formatting and writes the
 * message and any throwable under a fixed tag.
 */
package com.talletia.statistics.sdk;

import android.util.Log;

import java.util.IllegalFormatException;

public class Logger
{
  private static void logInternal(int logLevel, Throwable exception, String msg, Object... parameters)
  {
    // Levels up to DEBUG are only logged for debuggable apps
    boolean enabled = (SdkState.debuggable) || (logLevel > Log.DEBUG);
    if (!enabled)
      return;

    if (msg == null)
      return;

    // Formatting runs only when arguments are given, so a message with a literal % and no
    // arguments prints unchanged. A bad format string is logged raw at ERROR priority instead of
    // throwing.
    if (parameters.length > 0)
      try
      {
        msg = String.format(msg, parameters);
      } catch (IllegalFormatException ex) {
        msg = "Error formatting log message [level=" + logLevel + "]: " + msg;
        logLevel = Log.ERROR;
      }

    Log.println(logLevel, "ZTE_Statistics", msg);

    if (exception != null)
    {
      if (exception.getMessage() != null)
      {
        Log.println(logLevel, "ZTE_Statistics", exception.getMessage());
      }
      // The exception message and the stack trace go out as separate entries, at the same priority
      // as the main message.
      Log.println(logLevel, "ZTE_Statistics", Log.getStackTraceString(exception));
    }
  }

  public static void logException(String msg, Throwable exception, Object... parameters)
  {
    logInternal(Log.ERROR, exception, msg, parameters);
  }

  public static void logVerbose(String msg, Object... parameters)
  {
    logInternal(Log.VERBOSE, null, msg, parameters);
  }

  public static void logDebug(String msg, Object... parameters)
  {
    logInternal(Log.DEBUG, null, msg, parameters);
  }

  public static void logInfo(String msg, Object... parameters)
  {
    logInternal(Log.INFO, null, msg, parameters);
  }

  public static void logWarn(String msg, Object... parameters)
  {
    logInternal(Log.WARN, null, msg, parameters);
  }

  public static void logError(String msg, Object... parameters)
  {
    logInternal(Log.ERROR, null, msg, parameters);
  }
}
