/*
 * Fixed set of event kinds; getValue gives the lower-case text written into payloads.
 */
package com.talletia.statistics.sdk.comm;

/**
 * Event types, written as the "type" field of a payload.
 */
public enum EventType
{
	LAUNCH("launch"), EXCEPTION("exception");

	private final String value;

	private EventType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return this.value;
	}
}
