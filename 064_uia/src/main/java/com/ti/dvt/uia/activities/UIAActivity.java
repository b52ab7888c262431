package com.ti.dvt.uia.activities;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.activities.Output;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.Status;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.ViewModel;
import com.ti.dvt.uia.dp.UIALogSource;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.util.SimpleMetaDataParser;

/**
 * A UIA log session activity (the "UIA Log Viewer" and its "Live Session" copies). Once enabled
 * in a session, its status holds the "Run" button that connects the session and runs the
 * analyses below it, and a line that shows what the session does; its log opens: a solution
 * whose UIA log source reads the session into a buffer shown in a table view, the activity's
 * output. Run starts the log, whose source connects the session.
 */
public class UIAActivity extends Activity
{
	/** the view that shows the log */
	public static final String LOG_VIEW = "com.ti.dvt.ui.views.table";
	/** the name of the log's buffer */
	public static final String LOG_BUFFER = "Logs";

	/**
	 * This stays null until the first enable, which is what enable tests to build the status only
	 * once.
	 */
	private ConfigWidget statusLine;
	private Solution log;
	private UIALogSource source;
	private boolean connected;
	private boolean resetAFBeforeConnect;

	public UIAActivity(String name)
	{
		setName(name);
	}

	/** @return a copy that is not enabled or connected yet */
	@Override
	public synchronized IActivity copy()
	{
		// The per-session state is cleared, so the copy builds its own status line and log when
		// enabled and starts unconnected.
		UIAActivity c = (UIAActivity) super.copy();
		c.statusLine = null;
		c.connected = false;
		c.log = null;
		c.source = null;
		return c;
	}

	@Override
	public synchronized boolean enable()
	{
		// Only the first enable builds the status and opens the log; enabling again does nothing
		// and still returns true.
		if (statusLine == null)
		{
			Status status = new Status();
			ConfigButton runButton = new ConfigButton();
			runButton.setText("Run");
			runButton.addRun(new IRun()
			{
				public void run()
				{
					UIAActivity.this.run();
				}
			});
			statusLine = new ConfigWidget();
			statusLine.setText("");
			status.addWidget(runButton);
			status.addWidget(statusLine);
			addStatus(status);
			openLog();
		}
		return true;
	}

	/** Stops and closes the session's log. */
	@Override
	public void disable()
	{
		// The log is taken and cleared under the lock, then stopped and closed outside it.
		// statusLine stays set, so a later enable won't reopen the log, but run() will.
		Solution s;
		synchronized (this)
		{
			connected = false;
			s = log;
			log = null;
		}
		// The output children are removed so a reopened log adds its output afresh.
		for (IActivity output : getOutputChildren())
			removeChild(output);
		if (s != null)
		{
			s.stop();
			SolutionManager.getDefault().closeSolution(s);
		}
		// This clears the status line; it does nothing if the activity was never enabled.
		reportStatus("");
	}

	/** Connects the session and runs the analyses below it. */
	@Override
	public void run()
	{
		Solution s;
		synchronized (this)
		{
			// The configuration is pushed on every run, so a changed "uiaConfig" property takes
			// effect even when the log is already open.
			connected = true;
			s = openLog();
			source.setUiaSessionConfig(config());
		}
		// The solution is started outside the lock and only if it isn't running yet. super.run
		// then runs the analyses below.
		if (!s.isRunning())
			s.run();
		super.run();
	}

	/** @return the configuration the session was set up with, else the debugger's */
	private Session.Config config()
	{
		// A stored Session.Config is reused. Anything else, null included, is replaced by the
		// debugger's configuration, which is stored for the next call.
		Object cfg = getProperty("uiaConfig");
		if (!(cfg instanceof Session.Config))
		{
			cfg = autoConfigFromDebugger();
			setProperty("uiaConfig", cfg);
		}
		return (Session.Config) cfg;
	}

	/**
	 * Opens the session's log, once: a solution whose UIA log source reads the session into a
	 * buffer, shown in a table view that becomes this activity's output.
	 */
	private synchronized Solution openLog()
	{
		// When the log is already open, that same log is returned.
		if (log != null)
			return log;
		String name = getName();
		log = SolutionManager.getDefault().createSolution(name);
		// The activity's name names the solution, the source and the output, so
		// findProcessorByName(name) finds the source just created.
		log.createDP(UIALogSource.class, null, 0, name, false);
		source = (UIALogSource) log.getDataModel().findProcessorByName(name);
		source.setUiaSessionConfig(config());
		// The buffer reads the source's output 0 under the name LOG_BUFFER, which the view is
		// connected to by that name.
		log.createDP(UnlimitedBuffer.class, source, 0, LOG_BUFFER, false);
		// For example, the name "Live Session" gives "com.ti.dvt.ui.views.table:Live Session".
		String viewId = LOG_VIEW + ":" + name;
		addChild(new Output(name, viewId));
		ViewModel vm = (ViewModel) log.getViewModel();
		// Without a view model no view is shown, but the Output child was already added.
		if (vm != null)
		{
			vm.addView(viewId, name);
			vm.connect(LOG_BUFFER, viewId);
			ViewManager.getDefault().showView(viewId);
		}
		return log;
	}

	/**
	 * @return a session configuration for the current debug session: events over UDP, and an
	 *         endpoint for each CPU whose program has UIA metadata (an *.rta.xml beside it)
	 */
	public Session.Config autoConfigFromDebugger()
	{
		Session.Config cfg = new Session.Config();
		cfg.setEventTransport(new Session.Config.Transport());
		// Destination ids count from 1 in the order endpoints are added. CPUs without metadata use
		// no number, so two CPUs with metadata get 1 and 2.
		int destID = 1;
		for (IDECPU cpu : IDEAdapterManager.getCurrentIDEBoard().getCPUList())
		{
			IDESymbolFile[] files = cpu.getSymbolFileList();
			String rta = null;
			// The loop stops at the first symbol file with metadata, so each CPU gives at most one
			// endpoint. A null file list gives none.
			for (int i = 0; files != null && i < files.length && rta == null; i++)
			{
				rta = SimpleMetaDataParser.getRtaMetaFile(files[i].getFileName());
				if (rta != null)
				{
					Session.Config.Endpoint ep = new Session.Config.Endpoint();
					ep.setName(cpu.toString());
					ep.setDestID(destID++);
					ep.setOutFile(files[i].getFileName());
					ep.setRtaFile(rta);
					ep.setUiaFile(SimpleMetaDataParser.getUiaMetaFile(rta));
					cfg.addEndpoint(ep);
				}
			}
		}
		return cfg;
	}

	/** @return true once the session was run and until it is disabled */
	public synchronized boolean isUiaSessionConnected()
	{
		return connected;
	}

	/** Shows a message on the session's status line. */
	public synchronized void reportStatus(String message)
	{
		if (statusLine != null)
			statusLine.setText(message);
	}

	/** @return the run parameters the session was set up with */
	public Object getRunParamLive()
	{
		return getProperty("runParam");
	}

	/** Sets whether the target's analysis state is reset before the session connects. */
	public synchronized void setResetAFBeforeConnect(boolean value)
	{
		resetAFBeforeConnect = value;
	}

	public synchronized boolean isResetAFBeforeConnect()
	{
		return resetAFBeforeConnect;
	}
}
