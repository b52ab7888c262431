package com.ti.dvt.uia.activities;

import com.ti.dvt.control.engine.activities.Activity;
import com.ti.dvt.control.engine.activities.ActivityProvider;

/**
 * Offers the UIA log session activities to the control engine: "UIA-Java", which groups the
 * "UIA Log Viewer" that the analyzer's shortcuts copy into a live session, and the "System
 * Analyzer" that they add to the analysis session to hold the live sessions.
 */
public class UIAActivityProvider extends ActivityProvider
{
	public static final String UIA_ACTIVITY_CATEGORY = "UIA-Java";
	public static final String UIA_LOG_VIEWER = "UIA Log Viewer";
	public static final String SYSTEM_ANALYZER = "System Analyzer";

	public UIAActivityProvider()
	{
		// The category only groups the two activities, so it is the only one handed to the engine;
		// its children are reached through it.
		Activity category = new Activity()
		{
		};
		category.setName(UIA_ACTIVITY_CATEGORY);
		category.addChild(new UIAActivity(UIA_LOG_VIEWER));
		// one in an analysis session, found there by its plain name
		Activity systemAnalyzer = new Activity()
		{
			@Override
			protected String addInstanceName()
			{
				// The instance name is the plain activity name, with nothing added to it.
				return getName();
			}
		};
		systemAnalyzer.setName(SYSTEM_ANALYZER);
		category.addChild(systemAnalyzer);
		addActivity(category);
	}
}
