package com.ti.common.ui;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base class of the TI UI plug-ins: the {@link AbstractUIPlugin} counterpart of
 * com.ti.common.core.BaseTIPlugin, with the same start sequence (singletonInit, internalStart,
 * doStart) and logging helpers.
 */
public abstract class BaseTIUIPlugin extends AbstractUIPlugin {

	/**
	 * Starts the plug-in, then calls {@link #singletonInit()},
	 * {@link #internalStart(BundleContext)} and {@link #doStart(BundleContext)}.
	 */
	@Override
	final public void start(final BundleContext context) throws Exception {
		// singletonInit runs before internalStart and doStart, so getDefault already answers
		// inside both.
		super.start(context);
		singletonInit();
		internalStart(context);
		doStart(context);
	}

	/**
	 * Calls {@link #doStop(BundleContext)} and {@link #singletonDispose()}, then stops the
	 * plug-in.
	 */
	@Override
	final public void stop(final BundleContext context) throws Exception {
		// Through finally, the singleton is cleared and the plug-in stopped even if doStop throws;
		// the exception still propagates.
		try {
			doStop(context);
		} finally {
			// The singleton is cleared before the plug-in stops.
			singletonDispose();
			super.stop(context);
		}
	}

	/**
	 * Additional initialization of a base class; called by {@link #start(BundleContext)} before
	 * {@link #doStart(BundleContext)}.
	 */
	protected void internalStart(final BundleContext context) throws Exception {}

	/**
	 * Initialization code of the plug-in; called by {@link #start(BundleContext)}.
	 */
	protected void doStart(final BundleContext context) throws Exception {}

	/**
	 * Disposing code of the plug-in; called by {@link #stop(BundleContext)}.
	 */
	protected void doStop(final BundleContext context) throws Exception {}

	/**
	 * Initialize the singleton variable
	 */
	abstract protected void singletonInit();

	/**
	 * Dispose the singleton variable
	 */
	abstract protected void singletonDispose();

	/**
	 * Creates a status of this plug-in.
	 */
	protected IStatus doCreateStatus(final int severity, final int code, final String msg, final Throwable t) {
		// The plug-in id of the status is the bundle's symbolic name.
		return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
	}

	/**
	 * Logs the given status.
	 */
	protected void doLog(final IStatus status) {
		getLog().log(status);
	}

	/**
	 * Logs the given throwable; a CoreException is logged with its own status.
	 */
	protected void doLog(final Throwable t) {
		// A CoreException keeps its own status and severity; anything else is logged as an error.
		if (t instanceof CoreException) {
			doLog(((CoreException) t).getStatus());
		} else {
			doLog(null, t);
		}
	}

	/**
	 * Logs an error with the given message (a default one when <code>null</code>) and throwable.
	 */
	protected void doLog(final String message, final Throwable t) {
		String msg = message;
		if (msg == null) {
			// In MessageFormat, the doubled quotes give single quotes around the name.
			msg = MessageFormat.format("An internal error was logged by ''{0}''.", getBundle().getSymbolicName()); //$NON-NLS-1$
		}
		doLog(doCreateStatus(IStatus.ERROR, 0, msg, t));
	}

	/** The instance-scope preferences node of this plug-in. */
	public IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
	}
}
