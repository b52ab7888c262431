package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

/**
 * A group of widgets an activity shows: its status line and the buttons next to it.
 */
public class Status
{
	private final ArrayList<ConfigWidget> widgets = new ArrayList<ConfigWidget>();

	public void addWidget(ConfigWidget widget)
	{
		widgets.add(widget);
	}

	public void removeWidget(ConfigWidget widget)
	{
		widgets.remove(widget);
	}

	public ArrayList<ConfigWidget> getWidgets()
	{
		// Returns the list itself, not a copy: changing it changes the group.
		return widgets;
	}
}
