package com.ti.dvt.control.engine.types;

import com.ti.dvt.control.engine.activities.IActivity;

/**
 * An action that adds an analysis (a solution) to a session: its activity holds the analysis'
 * settings as properties.
 */
public interface ISolutionStatement
{
	IActivity getActivity();
}
