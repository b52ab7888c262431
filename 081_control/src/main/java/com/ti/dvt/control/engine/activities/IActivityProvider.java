package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;

/**
 * Offers activities to the control engine; providers come from the extension point
 * com.ti.dvt.control.activityProviders.
 */
public interface IActivityProvider
{
	/** @return the top-level activities offered now */
	ArrayList<IActivity> getActivities();
}
