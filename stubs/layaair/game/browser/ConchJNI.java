// Stand-in for the Laya engine's script runner (an engine, not rebuilt): logs the script it would run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
	public static void RunJS(String js) {
		Log.i("ConchJNI", js);
	}
}
