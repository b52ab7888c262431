/*
 * Describes a named trigger with a condition string, an enable switch, a triggered state, a format
 * and one action. `IAction` receives the trigger through `onTriggerEvent`. Providers either list
 * actions or manage a set of triggers: they add, find and remove triggers and arm them all.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ParseException;

import java.util.ArrayList;

public interface ITrigger
{
	public interface IAction
	{
		public String getName();

		public void setName(String name);

		void onTriggerEvent(ITrigger trigger);
	}

	public interface IActionProvider
	{
		ArrayList<IAction> getActions();
	}

	public interface ITriggerProvider
	{

		public String getName();

		ArrayList<ITrigger> getTriggers();

		void setTriggers(ArrayList<?> triggers) throws ParseException;

		/**
		 * The condition text is parsed here, so a bad condition raises `ParseException`.
		 */
		ITrigger addTrigger(String newTriggerName, String initialCondition) throws ParseException;

		void removeTrigger(ITrigger trigger);

		ITrigger findTrigger(String triggerName);
		
		void armAllTriggers();

	}

	boolean isTriggered();

	String getCondition();

	void setCondition(String newCondition) throws ParseException;

	String getName();

	void setName(String newName);

	void enable();

	void disable();

	boolean isEnabled();
	
	IAction getAction();
	
	void setAction(IAction newAction);
	
	IChannelDescriptor getFormat();

}
