/*
 * Robolectric check that the application's package name, main layout and app name all resolve.
 */
package com.talletia.fullshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
	@Test
	public void mainLayoutAndStringsLoad() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.talletia.fullshare", context.getPackageName());
		// A null parent inflates the layout without attaching it, so only the view tree itself is
		// checked.
		assertNotNull(android.view.LayoutInflater.from(context).inflate(R.layout.main, null).findViewById(R.id.main_layout));
		assertEquals("FullShare", context.getString(R.string.app_name));
	}
}
