package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

import com.ti.ccstudio.debug.memoryserver.enums.EnumRegisterRequestType;

/**
 * Told when a register request of a register handler has completed.
 */
public interface IRegisterRequestCompleteEventHandler extends EventListener {

	/**
	 * RegisterRequestCompleteEvent.raise calls this with the kind of request that completed.
	 */
	void handleRegisterRequestCompleteEvent(EventObject sender, EnumRegisterRequestType requestType);

	/**
	 * This overload carries the written register's name and value.
	 */
	void handleRegisterRequestCompleteEvent(EventObject sender, RegisterUpdateArgs args);
}
