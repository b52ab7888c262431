/*
 * Routes target I/O events from a DSF session to Eclipse IO consoles and to the message log. The
 * constructor registers the nested TargetIOListener on the session executor. Each output event is
 * written to the MessageLogger and then, if printing to the console is enabled, written on the UI
 * thread to a per-stream output stream in a console chosen by the affinity mode. Each input event
 * starts an InputReader job that reads one line typed into the console and passes it back to the
 * event. The affinity mode is resolved lazily from the first usable event and reset by
 * onSharedChanged; dispose unregisters the listeners and removes the consoles created here.
 */
package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.TargetIOEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * Target message listener
 *
 */
class TargetMessageListener 
	implements ConsoleOptionsChangeListener.IChangeListener
{
	/**
	 * Affinity mode describes number of threads and consoles
	 */
	enum AffinityMode 
	{
		shared, // Shared stream for all threads
		singleton, // Single thread mode (same as shared)
		multiple, // Use stream to show each thread
		undefined // Don't know
	}
	/**
	 * Stays undefined until initializeAffinity finds a launch configuration. While it is
	 * undefined, getConsole returns null, so output is logged but not shown on a console.
	 */
	AffinityMode affinityMode = AffinityMode.undefined; 
	DsfSession session;
	/**
	 * Created lazily by getConsole and keyed by console name: "cfg:CIO" in shared or singleton
	 * mode, "cfg:originator:CIO" in multiple mode. dispose sets it to null.
	 */
	HashMap<String, IOConsole> consoleMap; 
	/**
	 * Keyed by the bare stream id in shared or singleton mode, or by "originator:streamId" in
	 * multiple mode. OutputWriter fills it on the UI thread, and PropListener matches keys against
	 * "stdout" or "stderr" in either form.
	 */
	HashMap<String, IOConsoleOutputStream> outputStreams
		= new HashMap<String, IOConsoleOutputStream>();
	IPropertyChangeListener propListener;
	TargetIOListener iolistener = new TargetIOListener();
	ConsoleOptionsChangeListener consoleOptionsChangeListener;

	/**
	 * Input jobs still waiting for a line, guarded by synchronizing on the set. An
	 * AppTerminatedEvent replaces the whole set.
	 */
	HashSet<InputReader> inputReaders = new HashSet<InputReader>(4);
	String cfgName; //launch configuration name
	CCSLaunch launch;
 
	TargetMessageListener(CCSLaunch ccsLaunch) {
		session = ccsLaunch.getSession();
		launch = ccsLaunch;
		consoleOptionsChangeListener = new ConsoleOptionsChangeListener(ccsLaunch, this);
		if (session != null && session.isActive()) {
			try {
				// Registration is queued on the session executor. The runnable checks again that
				// the session is active, because the session may end before the runnable runs.
				session.getExecutor().execute(new Runnable() {
					public void run() {
						if (session == null || !session.isActive()) {
							return;
						}

						session.addServiceEventListener(iolistener, null);
						// allocate a file/stream for writing into
						MessageLogger.getInstance().openStream(launch);
					}
				});
			} catch (RejectedExecutionException e) {
				// Unable to queue a runnable for the session executor.
			}
		}
	}

	public class TargetIOListener {
		/**
		 * A one-element array so that getText can update the last originator it tagged through its
		 * parameter.
		 */
		String[] prevTag = new String[1];

		TargetIOListener() {
			prevTag[0] = null;
		}

		@DsfServiceEventHandler
		public void eventDispatched(TargetIOEvent e) {
			String ot = null;
			// Affinity is resolved first, because getText and getConsole both depend on the mode.
			initializeAffinity(e);
			if (!e.isInputMessage()) {
				// The text, tagged by getText in shared mode, is logged even when it is not shown.
				// ot is assigned only for output events and stays null for input events.
				MessageLogger.getInstance().write(launch, ot = getText(e, prevTag));
				// Only output events can return here. Input events always go on to a console so
				// the user can type a reply.
				if (!consoleOptionsChangeListener.getPrintToConsole()) {
					return; // Not showing log messages on the main console
				}
			}

			IOConsole targetConsole = getConsole(e);
			if (targetConsole == null) {
				return;
			}

			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display == null) {
				return;
			}

			if (e.isInputMessage()) { 
				// The reader is added to the set before it is scheduled, so an AppTerminatedEvent
				// that arrives meanwhile can still cancel it.
				InputReader reader = new InputReader(e, targetConsole);
				synchronized (inputReaders) {
					inputReaders.add(reader);
				}
				reader.schedule(0);
				e.waitUserInput(reader);
			} else {
				// The write is queued on the UI thread. Because of this, OutputWriter rechecks its
				// state when it runs, since dispose may have run in between.
				display.asyncExec(new OutputWriter(e, targetConsole, ot));
			}
		}

		@DsfServiceEventHandler
		public void eventDispatched(AppTerminatedEvent evt) {
			HashSet<InputReader> localitems = null;
			// The set is swapped under the lock and the readers are cancelled outside it. A reader
			// that later removes itself does so from the new set, where it is absent.
			synchronized (inputReaders) {
				localitems = inputReaders;
				inputReaders = new HashSet<InputReader>(4);
			}

			for (Iterator<InputReader> it = localitems.iterator(); it.hasNext();) {
				InputReader reader = it.next();
				try {
					// Cancelling calls canceling(), which appends a newline to the console input
					// so a blocked read returns.
					reader.cancel(); // This job will cleanup also
				} catch (Exception e) {
				}
			}
		}
	}

	class InputReader extends Job {
		TargetIOEvent event;
		IOConsole targetConsole;

		InputReader(TargetIOEvent e, IOConsole c) {
			// The job name is made of the console name, the event originator and a localized
			// label, separated by single spaces.
			super(new StringBuilder(String.valueOf(c.getName())).append(" ").append(e.getOriginator()) //$NON-NLS-1$
				.append(" ").append(CCSDebugUIMessages.TargetMessageListener_InputReaderJob).toString());  //$NON-NLS-1$

			event = e;
			targetConsole = c;
			// setup scheduling
			setUser(false);
			setSystem(false);
			setPriority(Job.INTERACTIVE);
		}

		@Override
		protected void canceling() {
			// Appending "\n" ends a pending istream.read. The cancel check after that read then
			// stops the loop without waiting for real input.
			super.canceling();
			try {
				IOConsoleInputStream istream = targetConsole.getInputStream();
				if (istream != null) {
					// Unblock the reader
					istream.appendData("\n"); //$NON-NLS-1$
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Activates the console, then reads chunks of up to 256 bytes. The line ends only when
			// the last byte of a chunk is '\n'. A newline elsewhere in a chunk is kept as text.
			IOConsoleInputStream istream = targetConsole.getInputStream();
			targetConsole.activate();
			StringBuilder sb = new StringBuilder();
			byte buf[] = new byte[256];
			try {
				boolean done = false;
				do {
					if (monitor != null && monitor.isCanceled()) {
						break;
					}
					int read = istream.read(buf);
					if (read <= 0) {
						break;
					}

					if (monitor != null && monitor.isCanceled()) {
						break;
					}

					// A trailing CRLF or LF is removed. Example: the chunk "ab\r\n" (read=4)
					// becomes "ab\n" with read=3, then read=2, giving "ab". done ends the loop.
					if (buf[read - 1] == '\n') {
						if (read >= 2 && buf[read - 2] == '\r') {
							buf[read - 2] = buf[read - 1];
							read--;
						}
						done = true;
						read--;
					}
					// Decodes with the platform default charset.
					sb.append(new String(buf, 0, read));
				} while (!done);
			}
			catch (IOException e) {
			}
			
			// The job removes itself from the set before it reports back, so a later termination
			// does not cancel a job that has finished.
			synchronized (inputReaders) {
				inputReaders.remove(this);
			}

			// Passes the collected text, which is empty if the job was cancelled before any data
			// arrived, together with whether the job was cancelled.
			event.setInputMessage(sb.toString(), monitor != null ? monitor.isCanceled() : false);
			return Status.OK_STATUS;
		}
	}

	/**
	 * Cleanup this listener. 
	 */
	
	void dispose() {
		// dispose options listener data
		if(consoleOptionsChangeListener != null) {
			// The options listener is disposed first and the field set to null, so a second
			// dispose skips it.
			consoleOptionsChangeListener.dispose();
			consoleOptionsChangeListener = null;
		}
		
		if (session != null && session.isActive()) {
			try {
				// The event listener is removed on the session executor. session is cleared only
				// there, and only while the session is still active.
				session.getExecutor().execute(new Runnable() {
					public void run() {
						if (session.isActive()) {
							session.removeServiceEventListener(iolistener);
							session = null;
						}
					}
				});
			} catch (RejectedExecutionException e) {
				// Unable to queue a runnable for the session executor.
			}
		}

		// clean up
		if (propListener != null) {
			DebugUIPlugin.getDefault().getPreferenceStore()
					.removePropertyChangeListener(propListener);
			propListener = null;
		}

		// Removes every console created by getConsole from the console manager. consoleMap is set
		// to null, so a later getConsole starts a new map.
		if (consoleMap != null) {
			Collection<IOConsole> x = consoleMap.values();
			IConsole[] y = x.toArray(new IConsole[x.size()]);
			ConsolePlugin.getDefault().getConsoleManager()
					.removeConsoles(y);
			consoleMap.clear();
			consoleMap = null;
		}

		outputStreams.clear();
	}

	/**
	 * Returns interleave preference. Uses the the value ATTR_SHARED_CONSOLE_MULTICPUS
	 * @param cfg launch configuration
	 * @return <code>true</code> if the single console to be used for showing
	 * multiple threads. <code>false<code> otherwise
	 */
	private static boolean getInterleavePreference(ILaunchConfiguration cfg) {
		// The default true means a shared console is used when the attribute is absent or cannot
		// be read.
		boolean result = true;
		try {
			result = cfg.getAttribute("com.ti.ccstudio.debug.debugModel.ATTR_SHARED_CONSOLE_MULTICPUS", true); //$NON-NLS-1$
		}
		catch (CoreException e) {
		}

		return  result;
	}

	/**
	 * Keeps existing streams and consoles in line with preference changes. It is registered on the
	 * first getConsole call and removed by dispose.
	 */
	class PropListener implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {

			Iterator<Map.Entry<String, IOConsoleOutputStream>> it = null;
			String prop = event.getProperty();
			if ("org.eclipse.debug.ui.outColor".equals(prop)) {
				String ptn2 = ":stdout";
				// The color is looked up only when there are streams to apply it to.
				Color c = outputStreams.isEmpty() ? null : DebugUIPlugin
						.getPreferenceColor("org.eclipse.debug.ui.outColor");
				for (it = outputStreams.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, IOConsoleOutputStream> e = it.next();
					String s = e.getKey();
					if (s == null || e.getValue() == null) {
						continue;
					}

					// Matches both the shared key "stdout" and the multiple-mode key form
					// "originator:stdout".
					if (s.equals("stdout") || s.endsWith(ptn2)) {
						e.getValue().setColor(c);
					}
				}

			} else if ("DEBUG.consoleOpenOnOut".equals(prop)) {
				String ptn2 = ":stdout";
				boolean flag = DebugUIPlugin.getDefault().getPreferenceStore()
						.getBoolean("DEBUG.consoleOpenOnOut");
				for (it = outputStreams.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, IOConsoleOutputStream> e = it.next();
					String s = e.getKey();
					if (s == null || e.getValue() == null) {
						continue;
					}

					if (s.equals("stdout") || s.endsWith(ptn2)) {
						e.getValue().setActivateOnWrite(flag);
					}
				}
			} else if ("org.eclipse.debug.ui.errorColor".equals(prop)) {
				String ptn2 = ":stderr";
				Color c = outputStreams.isEmpty() ? null : DebugUIPlugin
						.getPreferenceColor("org.eclipse.debug.ui.errorColor");
				for (it = outputStreams.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, IOConsoleOutputStream> e = it.next();
					String s = e.getKey();
					if (s == null || e.getValue() == null) {
						continue;
					}

					if (s.equals("stderr") || s.endsWith(ptn2)) {
						e.getValue().setColor(c);
					}
				}
			} else if ("DEBUG.consoleOpenOnErr".equals(prop)) {
				String ptn2 = ":stderr";
				boolean flag = DebugUIPlugin.getDefault().getPreferenceStore()
						.getBoolean("DEBUG.consoleOpenOnErr");
				for (it = outputStreams.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, IOConsoleOutputStream> e = it.next();
					String s = e.getKey();
					if (s == null || e.getValue() == null) {
						continue;
					}

					if (s.equals("stderr") || s.endsWith(ptn2)) {
						e.getValue().setActivateOnWrite(flag);
					}
				}
			} else if ("org.eclipse.debug.ui.inColor".equals(prop)) {
				// The input color goes to the input stream of every console, since each console
				// has one shared input stream.
				if (consoleMap == null) {
					return;
				}
				Collection<IOConsole> x = consoleMap.values();
				Iterator<IOConsole> it2 = x.iterator();
				Color c = consoleMap.isEmpty() ? null : DebugUIPlugin
						.getPreferenceColor("org.eclipse.debug.ui.inColor");
				for (; it2.hasNext();) {
					IOConsoleInputStream istream = it2.next()
							.getInputStream();
					if (istream != null) {
						istream.setColor(c);
					}
				}
			} else if ("org.eclipse.debug.ui.consoleBackground"
					.equals(prop)) {
				if (consoleMap == null) {
					return;
				}
				Collection<IOConsole> x = consoleMap.values();
				Iterator<IOConsole> it2 = x.iterator();
				Color c = consoleMap.isEmpty() ? null : DebugUIPlugin
						.getPreferenceColor("org.eclipse.debug.ui.consoleBackground");
				for (; it2.hasNext();) {
					it2.next().setBackground(c);
				}
			}
		}
	}


	/**
	 * Return target message color
	 * 
	 * @param e
	 *            target message event
	 * @return message color
	 */
	static Color getColor(TargetIOEvent e) {
		// Error is checked before input, so an event that is both gets the error color.
		if (e.isErrorMessage()) {
			return DebugUIPlugin
					.getPreferenceColor("org.eclipse.debug.ui.errorColor");
		}

		if (e.isInputMessage()) {
			return DebugUIPlugin
					.getPreferenceColor("org.eclipse.debug.ui.inColor");
		}

		return DebugUIPlugin
				.getPreferenceColor("org.eclipse.debug.ui.outColor");
	}

	/**
	 * Return activate console on write flag.
	 * 
	 * @param e
	 *            target message evet
	 * @return flag state
	 */
	@SuppressWarnings("deprecation")
	static boolean getActivateOnWrite(TargetIOEvent e) {
		if (e.isErrorMessage()) {
			return DebugUIPlugin.getDefault().getPreferenceStore()
					.getBoolean("DEBUG.consoleOpenOnErr");   //$NON-NLS-1$
		}

		return DebugUIPlugin.getDefault().getPreferenceStore()
				.getBoolean("DEBUG.consoleOpenOnOut");    //$NON-NLS-1$
	}

	/**
	 * Update IO console color
	 * 
	 * @param console
	 *            io console
	 */
	private static void updateIStreamColor(final IOConsole console) {

		Display workbenchDisplay = PlatformUI.getWorkbench().getDisplay();
		if (workbenchDisplay == null) {
			return;
		}

		workbenchDisplay.asyncExec(new Runnable() {
			public void run() {
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (display == null || display.isDisposed()) {
					return;
				}

				IOConsoleInputStream istream = console
						.getInputStream();
				if (istream != null) {
					istream.setColor(DebugUIPlugin
							.getPreferenceColor("org.eclipse.debug.ui.inColor"));
				}
			}
		});
	}

	/**
	 * create an io console for the given name.
	 * 
	 * @param name
	 *            console name
	 * @return io console
	 */
	@SuppressWarnings("deprecation")
	private static IOConsole createConsole(String name) {
		// Creates the console with no image and with automatic lifecycle, then registers it with
		// the console manager.
		IOConsole result = new IOConsole(name,
				"org.eclipse.ui.MessageConsole", null, true); //$NON-NLS-1$
		ConsolePlugin.getDefault().getConsoleManager()
				.addConsoles(new IConsole[] { result });
		// The input color is applied later on the UI thread, not during creation.
		updateIStreamColor(result);
		return result;
	}

	/**
	 * get the corresponding console for the target message event
	 * 
	 * @param e
	 *            target message event
	 * @return io console for discription, it can be groupid, etc
	 */
	IOConsole getConsole(TargetIOEvent e) {

		if (e == null) {
			return null;
		}

		// No console is chosen until the mode is known, so such events are not shown on a console.
		if (affinityMode == AffinityMode.undefined) {
			return null; // Not enough data passed yet
		}

		String x = "";

		if (affinityMode == AffinityMode.singleton
			|| affinityMode == AffinityMode.shared) {
			// Example: with cfgName "Demo" the key is "Demo:CIO". In multiple mode with originator
			// "C1" it is "Demo:C1:CIO". Each distinct key gets its own console.
			x = new StringBuilder(String.valueOf(cfgName)).append(":").append("CIO").toString();
		}
		else if (affinityMode == AffinityMode.multiple) {
			x = new StringBuilder(String.valueOf(cfgName)).append(":").append(e.getOriginator()) //$NON-NLS-1$
				.append(":").append("CIO").toString(); //$NON-NLS-1$
 		}
		else {
			return null; // Never
		}

		// for local slow insert (once) performance is not a major problem
		if (consoleMap == null) {
			consoleMap = new HashMap<String, IOConsole>(4);
		}

		IOConsole result = consoleMap.get(x);
		if (result == null) {
			result = createConsole(x);
			consoleMap.put(x, result);
		}

		// The preference listener is registered once, on the first console lookup.
		if (propListener == null) {
			propListener = new PropListener();
			DebugUIPlugin.getDefault().getPreferenceStore()
					.addPropertyChangeListener(propListener);
		}

		return result;
	}

	private void initializeAffinity(TargetIOEvent e) {
		// Runs only while the mode is undefined. If the context, launch or configuration is
		// missing, the mode stays undefined and a later event tries again.
		if (affinityMode == AffinityMode.undefined) {

			ApplicationDMContext appDMContext 
				= (ApplicationDMContext) DMContexts.getAncestorOfType(
					e.getDMContext(), ApplicationDMContext.class);
			if (appDMContext == null || appDMContext.launch == null) {
				return;
			}

			ILaunchConfiguration cfg = appDMContext.launch
					.getLaunchConfiguration();
			if (cfg == null) {
				return;
			}

			cfgName = cfg.getName();
			int threadcount = appDMContext.getThreadContextCount();
			// A single thread context always gives singleton, whatever the interleave attribute
			// says. Otherwise true gives shared and false gives multiple.
			if (threadcount == 1) { // Mode singleton
				affinityMode = AffinityMode.singleton;
			}
			else if (getInterleavePreference(cfg)) { // Mode shared
				affinityMode = AffinityMode.shared;
			}
			else { // Mode multiple
				affinityMode = AffinityMode.multiple;
			}
		}
	}

	/**
	 * Runs on the UI thread and writes one output event's text to the stream selected by its
	 * stream id.
	 */
	class OutputWriter implements Runnable {
		TargetIOEvent event;
		IOConsole targetConsole;
		String x;

		OutputWriter(TargetIOEvent e, IOConsole c, String x) {
			event = e;
			targetConsole = c;
			this.x = x;
		}

		public void run() {
			Display display = PlatformUI.getWorkbench().getDisplay();
			
			// Input events and a disposed listener (consoleMap null) are dropped here.
			if (display == null || display.isDisposed()
				|| event.isInputMessage() || consoleMap == null) {
				return;
			}

			String sid = null;
			if (affinityMode == AffinityMode.shared
				|| affinityMode == AffinityMode.singleton) {
				
				sid = event.getStreamId();
			} else if (affinityMode == AffinityMode.multiple) {
				sid = new StringBuilder(String.valueOf(event.getOriginator()))
						.append(":").append(event.getStreamId()).toString(); //$NON-NLS-1$
			} else {
				return;
			}

			IOConsoleOutputStream stream = outputStreams.get(sid);
			// A stream is created once for each key. Its color and activate-on-write flag come
			// from the first event for that key, and later changes arrive through PropListener.
			if (stream == null) {
				stream = targetConsole.newOutputStream();
				outputStreams.put(sid, stream);
				stream.setColor(getColor(event));
				stream.setActivateOnWrite(getActivateOnWrite(event));
			}

			try {
				stream.write(x);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * In shared mode, prefixes "[originator] " whenever the originator differs from the previous
	 * tagged one. Example: texts from A, A, B give "[A] t1", "t2", "[B] t3". Other modes return
	 * the text unchanged.
	 */
	private String getText(TargetIOEvent event, String[] prevTag) {
		if (prevTag == null || event == null) {
			return "";
		}

		if (affinityMode == AffinityMode.shared) {
			if (prevTag[0] == null
				|| !prevTag[0].equals(event.getOriginator())) {
				// first occurrence or id has changed, remember it and insert
				// [x] to messages
				String m = event.getText();
				StringBuilder sb = new StringBuilder(m.length() + 16);
				sb.append("[").append(event.getOriginator()).append("] ") //$NON-NLS-1$
					.append(m);
				prevTag[0] = event.getOriginator();
				return sb.toString();
			}
		}
		return event.getText();
	}

	/**
	 * Nothing to update here when the file or append option changes.
	 */
	@Override
	public void onFileOrAppendChanged() {
	}

	@Override
	public void onSharedChanged() {
		// Forces the next event to work out the affinity mode again. Consoles and streams already
		// created stay in their maps.
		affinityMode = AffinityMode.undefined;
		
	}
}
