// Stand-in for Eclipse CDT's org.eclipse.cdt.utils.spawner.EnvironmentReader: the process environment, read once and kept until the cache is cleared.
package org.eclipse.cdt.utils.spawner;

import java.util.Map;
import java.util.Properties;

public class EnvironmentReader {
	/** The cached environment; null until first read. */
	private static Properties envVars;

	public static synchronized Properties getEnvVars() {
		if (envVars == null) {
			Properties p = new Properties();
			for (Map.Entry<String, String> e : System.getenv().entrySet()) {
				p.setProperty(e.getKey(), e.getValue());
			}
			envVars = p;
		}
		return (Properties) envVars.clone();
	}

	public static String getEnvVar(String key) {
		return getEnvVars().getProperty(key);
	}
}
