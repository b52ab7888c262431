package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMmuDomainAccessPermission;

/**
 * What the memory server knows of the target's MMU.
 */
public interface IMmuHandler {

	boolean isDriverMmuAware();

	int getNumDomains();

	boolean isMmuEnabled();

	EnumMmuDomainAccessPermission getDomainAP(int domainId);
}
