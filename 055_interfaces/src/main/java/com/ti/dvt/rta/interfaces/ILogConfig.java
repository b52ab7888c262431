/*
 * Contract for a logging configuration: named log levels, each read or set with a Status.
 */
package com.ti.dvt.rta.interfaces;

public interface ILogConfig {

	
	public static enum Status {ALWAYS_OFF, ALWAYS_ON, RUNTIME_OFF, RUNTIME_ON};
	
	public String[] getLogLevels();

	public Status getLevelStatus(String level);
	public void setLevelStatus(String level, Status status);
	
	
}
