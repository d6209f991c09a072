// Stand-in for the Laya engine's settings (an engine, not rebuilt): loads the ini's properties.
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {
	private static final config instance = new config();
	public boolean m_bCheckNetwork = true;
	private final Properties properties = new Properties();

	public static config GetInstance() {
		return instance;
	}

	public void init(InputStream in) {
		try (InputStream ini = in) {
			properties.load(ini);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
