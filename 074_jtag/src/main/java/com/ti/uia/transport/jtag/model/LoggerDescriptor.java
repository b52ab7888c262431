package com.ti.uia.transport.jtag.model;

import com.ti.uia.host.core.EndpointMetaModel;

/**
 * Public fields keep their defaults ("unknown", -1, 0) until a constructor sets them.
 */
public class LoggerDescriptor {
	public String instanceName = "unknown";
	public int instanceId = -1;
	public int priority = 0;
	public String moduleName = "unknown";
	/**
	 * The first constructor leaves this at 0; the stream reader uses it as the key to find the
	 * endpoint receiver.
	 */
	public int targetEndpointID = 0;

	/**
	 * Constructs a new LoggerDescriptor.
	 * @param instanceName
	 * @param instanceId
	 * @param priority
	 * @param moduleName
	 */
	public LoggerDescriptor(String instanceName, int instanceId, int priority, String moduleName)
	{
		this.instanceName = instanceName;
		this.instanceId = instanceId;
		this.priority = priority;
		this.moduleName = moduleName;
	}
	
	/**
	 * Constructs a new LoggerDescriptor.
	 * 
	 * @param loggerInstance
	 * @param targetEndpointID
	 */
	public LoggerDescriptor(EndpointMetaModel.Logger loggerInstance, int targetEndpointID) {
		this.instanceName = loggerInstance.name;
		this.instanceId = loggerInstance.id;
		this.moduleName = loggerInstance.type;
		this.priority = loggerInstance.priority;
		this.targetEndpointID = targetEndpointID;
	}
}
