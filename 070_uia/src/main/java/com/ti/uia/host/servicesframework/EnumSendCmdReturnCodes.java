package com.ti.uia.host.servicesframework;

/**
 * Result of a service's sendCmd with JSON arguments.
 */
public enum EnumSendCmdReturnCodes {
	SUCCESS,
	/**
	 * Carries no cause for the failure.
	 */
	FAILED
}
