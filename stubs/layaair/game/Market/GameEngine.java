// Stand-in for the Laya engine (an engine, not rebuilt): it keeps its options, logs what it would
// run and shows a plain View where the game would render.
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
	private static final String TAG = "GameEngine";
	private final View view;
	private final Map<String, String> options = new TreeMap<>();

	public GameEngine(Context context) {
		view = new View(context);
	}

	@Override public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) { } // nothing runs that would call it
	@Override public void game_plugin_set_option(String key, String value) { options.put(key, value); }
	@Override public void game_plugin_init(int type) { Log.i(TAG, "init " + type + " " + options); }
	@Override public Object game_plugin_get_view() { return view; }
	@Override public void game_plugin_onPause() { Log.i(TAG, "onPause"); }
	@Override public void game_plugin_onResume() { Log.i(TAG, "onResume"); }
	@Override public void game_plugin_onDestory() { Log.i(TAG, "onDestory"); }
}
