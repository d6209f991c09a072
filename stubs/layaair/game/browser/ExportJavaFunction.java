// Stand-in for the Laya engine's reply to the game's script (an engine, not rebuilt): logs the reply.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
	public static void CallBackToJS(Class<?> from, String method, Object reply) {
		Log.i("ExportJavaFunction", method + " " + reply);
	}
}
