package com.ti.common.project.core.internal.services;

import java.util.Map;

/**
 * Contract for data passed to {@link AProjectService}.
 * 
 * @see AProjectService
 */
public interface IServiceCommand {
    
    /**
     * Free-form data shared between the command and the service; keys are agreed between them.
     */
    public void setData(Map<String, Object> data);

	public Map<String, Object> getData();
}
