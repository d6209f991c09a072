// Stand-in for the Laya engine's runtime proxy type (an engine, not rebuilt): nothing calls a member.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
