package com.ti.dvt.uia.activities;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.control.engine.types.ConfigButton;
import com.ti.dvt.control.engine.types.ConfigWidget;
import com.ti.dvt.control.engine.types.IRun;
import com.ti.dvt.control.engine.types.Status;

/**
 * A UIA log session activity (the "UIA Log Viewer" and its "Live Session" copies). Once enabled
 * in a session, its status holds the "Run" button that connects the session and runs the
 * analyses below it, and a line that shows what the session does.
 */
public class UIAActivity extends Activity
{
	private ConfigWidget statusLine;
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
		UIAActivity c = (UIAActivity) super.copy();
		c.statusLine = null;
		c.connected = false;
		return c;
	}

	@Override
	public synchronized boolean enable()
	{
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
		}
		return true;
	}

	@Override
	public void disable()
	{
		synchronized (this)
		{
			connected = false;
		}
		reportStatus("");
	}

	/** Connects the session and runs the analyses below it. */
	@Override
	public void run()
	{
		synchronized (this)
		{
			connected = true;
		}
		super.run();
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
