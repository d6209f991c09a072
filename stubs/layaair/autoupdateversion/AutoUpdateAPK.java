// Stand-in for the Laya engine's APK updater (an engine, not rebuilt): there is nothing to update, so
// it answers 1.
package layaair.autoupdateversion;

import android.content.Context;
import android.webkit.ValueCallback;

public class AutoUpdateAPK {
	public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
		callback.onReceiveValue(1);
	}
}
