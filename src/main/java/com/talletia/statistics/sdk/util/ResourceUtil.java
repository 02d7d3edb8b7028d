/*
 * Thin wrappers over Resources.getIdentifier that fix the resource type and search the given
 * context's own package; a lookup by name is slower than a compiled R field.
 */
package com.talletia.statistics.sdk.util;

import android.content.Context;

/**
 * Looks the application's resources up by name, so the SDK needs no R class; 0 when absent.
 */
public class ResourceUtil
{
	public static int getLayoutId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
