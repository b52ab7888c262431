package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The access an MMU domain grants.
 */
public enum EnumMmuDomainAccessPermission {
	NO_ACCESS, USER_ACCESS, SUPERVISOR_ACCESS
}
