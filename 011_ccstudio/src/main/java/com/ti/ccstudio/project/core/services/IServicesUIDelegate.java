/*
 * Declares a delegate that runs a project service command and returns an untyped result.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.internal.services.IServiceCommand;

public interface IServicesUIDelegate {
    public Object run(AProjectService service, IServiceCommand command);

}
