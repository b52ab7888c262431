package com.ti.dvt.rta.interfaces;

/**
 * Adds CPU state notifications and viewer refresh control to the basic server.
 */
public interface IRTAServer2 extends IRTAServer {
	
	/**
	 * Event signaling that the CPU has been halted.
	 */
	public void onCpuHalted();
	
	/**
	 * Event signaling that the CPU is running.
	 */
	public void onCpuRunning();
	
	/**
	 * @param autoRefresh whether the RTA viewer gets redrawn when new log data is added
	 */
	public void setAutoRefreshEnabled(boolean autoRefresh);
	
	/**
	 * Immediately refresh the RTA viewer
	 */
	public void refreshNow();
	
	/**
	 * @return If the control portion of the viewer is supported on the server. <b>Note: This
	 * simply asks if this server is even able to support these things. But because there are many
	 * possible configurations, they could also be not functional.</b>
	 */
	public boolean supportsControl();

}
