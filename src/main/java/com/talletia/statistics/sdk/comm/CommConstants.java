package com.talletia.statistics.sdk.comm;

/**
 * Constants of the SDK's communication.
 */
public class CommConstants
{
	// Device ID used when the phone reports none
	public static final String DEFAULT_DEVICE_ID = "000000000000000";

	// Content provider that uploads payloads for the SDK when proxy mode is on
	public static final String PROVIDER_URI = "content://com.talletia.statistics.provider/payload";

	// Most launch times kept in one launch record
	public static final int MAX_TIMES = 10;
}
