/*
 * Stand-in for the debug server's IApplication (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEvent;

public interface IApplication {
	ICancelable configure(String configFile, IObjectEventListener<InitializationException> listener);
	IActionGroup createActionGroup();
	void deConfigure(ISimpleEventListener listener);
	IActivityProviderServer getActivityProviderServer();
	String getConfiguration();
	IDspBoards getDspBoards();
	IProfDataServer getProfileDataServer();
	boolean isConfigured();
	IStringEvent onError();
	IStringEvent onFatal();
	IStringEvent onInfo();
	IObjectEvent onMessageDialog();
	IObjectEvent onTaskStart();
	IStringEvent onWarning();

	/** Exit code of a run that ended normally. */
	int EXIT_OK = 0;

	/** Reports why the target configuration could not be set up. */
	class InitializationException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final boolean userHasSeenMessage;

		public InitializationException(String message, boolean userHasSeenMessage) {
			super(message);
			this.userHasSeenMessage = userHasSeenMessage;
		}

		public boolean UserHasSeenMessage() {
			return userHasSeenMessage;
		}
	}
}
