/*
 * Stand-in for the native method of interfaces/jni/ThumbnailInterface, which the native DLNA library
 * implemented: a Robolectric shadow that registers the object whose getThumbnailInfo the phone's own
 * media server of this package's LAN asks for the thumbnails of its images and videos.
 */
package dlna;

import com.talletia.fullshare.interfaces.jni.ThumbnailInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ThumbnailInterface.class, isInAndroidSdk = false)
public class ShadowThumbnailInterface {

	@Implementation
	protected void regThumbnailCallBack(Object obj) {
		Lan.get().registerThumbnails(obj);
	}
}
