/*
 * Host mend, not the app's code: under Robolectric SDK 35 the host's ActivityThread has no system
 * context, so SdkSandboxActivityAuthority.isSdkSandboxActivityIntent throws a NullPointerException when
 * LocalActivityManager (MainPage's and AppHelp's embedded activities) starts a child. On a phone no
 * activity of this app is an SDK sandbox activity: this shadow answers so.
 */
package host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false and ignores both arguments, unlike the platform method, which inspects the
		// intent to decide whether it starts an SDK sandbox activity.
		return false;
	}
}
