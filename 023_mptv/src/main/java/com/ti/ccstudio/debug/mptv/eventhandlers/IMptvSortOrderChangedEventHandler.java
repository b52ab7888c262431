package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The event handler interface used to comm from the MPTV to the container if the sort order should be changed.
 */
public interface IMptvSortOrderChangedEventHandler extends EventListener
{
	/*******************************************************************************************************************
	 * handleSortOrderChangedEvent
	 *   The event handler signature method, used to accept notification to change the sort order for the axis, based off of the sort option.
	 * @param sourceObj The object that raised this event.
	 * @param sortFor The axis to reorder for.
	 * @param defaultSort The sort option to use.
	 ******************************************************************************************************************/
	public abstract void handleSortOrderChangedEvent(EventObject sourceObj, EnumSortOptions sortFor, int defaultSort);
}
