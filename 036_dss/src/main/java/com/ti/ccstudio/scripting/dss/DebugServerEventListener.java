package com.ti.ccstudio.scripting.dss;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.debug.engine.scripting.DebugServer;
import com.ti.debug.engine.scripting.DebugSession;
import com.ti.debug.engine.scripting.IDebugServerEventListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Listens for the openSession event and launches CCS
 */
public class DebugServerEventListener implements IDebugServerEventListener {

	protected DebugServer fDebugServer;
	protected ITargetConfigurationFile fCurrentFile;

	/**
	 * Constructor
	 */
	public DebugServerEventListener(DebugServer debugServer) {
		fDebugServer = debugServer;
		fDebugServer.addListener(this);
	}

	/**
	 * To be called when plugin is disposed
	 */
	synchronized public void dispose() {
		fDebugServer.removeListener(this);
		fDebugServer = null;
	}

	/**
	 * Not implemented
	 */
	public void onServerStarted(DebugServer arg0) {
	}

	/**
	 * Not implemented
	 */
	public void onServerStarting(DebugServer arg0) {
	}

	/**
	 * Not implemented
	 */
	public void onServerStopped(DebugServer arg0) {
	}

	/**
	 * Terminate the CCS launch for the current configuration file
	 */
	public void onServerStopping(DebugServer arg0) {
		// Terminates the launch for the configuration of the last opened session only.
		CCSLauncher.terminate(fCurrentFile);
	
	}

	/*
	 * Save current configuration file and initiate launch
	 */
	public void onSessionOpened(DebugSession debugSession) {

		// Remember current configuration file
		String configFileName = debugSession.getConfig();
		// Overwritten by each opened session; stopping the server terminates only the most recent
		// one.
		fCurrentFile = CCSLauncher.getTargetConfigurationFile(configFileName);

		// Initiate CCS launch
		new WorkbenchJob("Starting CCS Launch") { //$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor arg0) {
				if (CCSLaunch.getCanLaunch()) {
					CCSLauncher.launch(fCurrentFile);
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * Not implemented
	 */
	public void onSessionOpening(String arg0, String arg1) {
	}

	/**
	 * Not implemented
	 */
	public void onSessionTerminated(DebugSession arg0) {
	}

	/**
	 * Not implemented
	 */
	public void onSessionTerminating(DebugSession arg0) {
	}

	/**
	 * Always returns true
	 */
	public boolean isSafeToStart(DebugSession arg0) {
		return true;
	}

	/**
	 * Always returns true
	 */
	public boolean isSafeToTerminate(DebugSession arg0) {
		return true;
	}

}
