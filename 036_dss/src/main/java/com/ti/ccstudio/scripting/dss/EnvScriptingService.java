/*
 * Makes a ScriptingEnvironment available to the scripting console under the name "env", with
 * auto-completion for classes in com.ti.ccstudio.scripting. It supplies no command or keyword
 * files and holds no state, so both dispose methods do nothing.
 */
package com.ti.ccstudio.scripting.dss;

import com.ti.ccstudio.debug.server.ScriptingEnvironmentFactory;
import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.console.IScriptingService;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Scripting service for ScriptingEnvironment objects
 */

public class EnvScriptingService implements IScriptingService {

	private class ScriptableObject implements IScriptableObject {

		public void dispose() {
		}

		public String getName() {
			return "env"; //$NON-NLS-1$
		}

		public Object getScriptObject(IWorkbenchWindow workbenchWindow) {
			// The object comes from ScriptingEnvironmentFactory.createInstance on every call and
			// is not kept by this class.
			return ScriptingEnvironmentFactory.createInstance();
		}
	}

	public String[] getExternalCommandFiles() {
		return null;
	}

	public String[] getKeywordFiles() {
		return null;
	}

	public IScriptableObject getScriptableObject() {
		return new ScriptableObject();
	}

	public String[] getAutoCompleteClassPrefix() {
		String[] prefix = new String[1];
		prefix[0] = "com.ti.ccstudio.scripting"; //$NON-NLS-1$
		return prefix;
	}

	public void dispose() {
	}
}
