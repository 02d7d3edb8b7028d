/*
 * Builds an exception report as JSON, with a type tag, device info, SDK version and the caller's
 * type and message nested under record.exception; any JSON error is only logged.
 */
package com.talletia.statistics.sdk.event;

import com.talletia.statistics.sdk.Logger;
import com.talletia.statistics.sdk.comm.EventType;

import org.json.JSONException;

public class ExceptionEvent extends JsonEvent
{
	public ExceptionEvent(String type, String message)
	{
		try
		{
			put(EventType.EXCEPTION.getValue(), "type");

			addDeviceInfo();
			addSdkVersion();

			put(type, "record", "exception", "type");
			put(message, "record", "exception", "info");
		}
		catch (JSONException e)
		{
			Logger.logError(e.getMessage());
		}
	}
}
