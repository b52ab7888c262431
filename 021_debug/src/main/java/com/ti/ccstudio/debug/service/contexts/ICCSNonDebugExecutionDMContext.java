package com.ti.ccstudio.debug.service.contexts;

/**
 * Marker interface for execution contexts that are not debugged.
 */
public interface ICCSNonDebugExecutionDMContext extends ICCSExecutionDMContext
{}
