package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * A button of an activity's configuration: pressing it runs what was added to it, in order.
 */
public class ConfigButton extends ConfigWidget implements IRun
{
	private final ArrayList<IRun> runs = new ArrayList<IRun>();

	public void addRun(IRun run)
	{
		runs.add(run);
	}

	public void removeRun(IRun run)
	{
		runs.remove(run);
	}

	/** Presses the button. */
	public void run()
	{
		// Iterates a copy, so a run that adds or removes runs does not break the loop.
		for (IRun r : new ArrayList<IRun>(runs))
			r.run();
	}
}
