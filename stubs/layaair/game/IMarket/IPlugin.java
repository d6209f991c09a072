// Stand-in for the Laya engine's plug-in type (an engine, not rebuilt): the members the activity calls.
package layaair.game.IMarket;

public interface IPlugin {
	void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy);
	void game_plugin_set_option(String key, String value);
	void game_plugin_init(int type);
	Object game_plugin_get_view();
	void game_plugin_onPause();
	void game_plugin_onResume();
	void game_plugin_onDestory();
}
