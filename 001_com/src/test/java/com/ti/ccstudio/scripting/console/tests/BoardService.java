package com.ti.ccstudio.scripting.console.tests;

import java.io.File;

import org.eclipse.ui.IWorkbenchWindow;

import com.ti.ccstudio.scripting.console.IActiveContext;
import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.console.IScriptingService;

/**
 * A scripting service as the other parts register theirs: the object "board" (its active context
 * "activeBoard"), a command file and a keyword file from the folder console.test.dir.
 */
public class BoardService implements IScriptingService {

	/** The object scripts see as board */
	public static class Board {
		/** @return the program counter */
		public long readPC() {
			// 0x3f8000 = 4161536, as the tests expect it shown.
			return 0x3f8000;
		}
	}

	private static class BoardObject implements IScriptableObject, IActiveContext {
		public String getName() {
			return "board"; //$NON-NLS-1$
		}

		public Object getScriptObject(IWorkbenchWindow workbenchWindow) {
			return new Board();
		}

		public String getContextAlias() {
			return "activeBoard"; //$NON-NLS-1$
		}

		public Object getContextObject() {
			// A plain string, so scripts see activeBoard as "C28xx_CPU1".
			return "C28xx_CPU1"; //$NON-NLS-1$
		}

		public void dispose() {
		}
	}

	private static String file(String name) {
		// The property is read on every call, so it must be set before the console asks the
		// service for its files.
		return new File(System.getProperty("console.test.dir"), name).getPath(); //$NON-NLS-1$
	}

	public String[] getExternalCommandFiles() {
		return new String[] { file("board.js") }; //$NON-NLS-1$
	}

	public String[] getKeywordFiles() {
		return new String[] { file("board.keywords") }; //$NON-NLS-1$
	}

	public IScriptableObject getScriptableObject() {
		// A new object on every call.
		return new BoardObject();
	}

	public String[] getAutoCompleteClassPrefix() {
		// null means this service gives no class prefixes for completion.
		return null;
	}

	public void dispose() {
	}
}
