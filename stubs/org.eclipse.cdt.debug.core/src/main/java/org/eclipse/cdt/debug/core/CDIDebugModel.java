// Stand-in for CDT's CDIDebugModel: the identifier of CDT's debug model.
package org.eclipse.cdt.debug.core;

public class CDIDebugModel {

	public static String getPluginIdentifier() {
		return CDebugCorePlugin.PLUGIN_ID;
	}
}
