/*
 * Base state machine for one BIOS execution object, holding its object handle, function handle and
 * name, priority, execution type and the time of its last state change for NewBios6Sys to fill in.
 * Subclasses supply the error state.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.FSM;

public abstract class NewBiosFSM extends FSM {
	
	//Back pointer to the big object that holds this machine
	protected NewBios6Sys parentSys=null;

	/**
	 * Long.MIN_VALUE marks a handle that has not been set yet.
	 */
	protected long objHandle = Long.MIN_VALUE;
	
	protected long funcHandle = Long.MIN_VALUE;
	protected String funcName = "";
	
	protected int priority = 0;
	protected NewBios6Sys.ExeType exeType = NewBios6Sys.ExeType.Task;
	
	protected long stateChangeTime = 0;
	
	public void setFuncInfo(long handle, String name)
	{
		funcHandle = handle;
		funcName = name;
	}
	
	public long getObjHandle()
	{
		return objHandle;
	}
	
	public String getFuncName() 
	{
		return funcName;
	}
	
	//Returns the error state of this machine.
	public abstract int getErrorState();
	
	public int getPriority()
	{
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public NewBios6Sys.ExeType getExeType() {
		return exeType;
	}

	public void setExeType(NewBios6Sys.ExeType exeType) {
		this.exeType = exeType;
	}

	public long getStateChangeTime() {
		return stateChangeTime;
	}
	
	public void setStateChangeTime(long stateChangeTime) {
		this.stateChangeTime = stateChangeTime;
	}
}
