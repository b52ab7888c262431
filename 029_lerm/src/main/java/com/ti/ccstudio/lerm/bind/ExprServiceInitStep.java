package com.ti.ccstudio.lerm.bind;

import com.ti.ccstudio.debug.launch.IServiceInitStep;
import com.ti.ccstudio.lerm.model.ExprService;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Initialize expression service.
 *
 * @noimplement This class is not intended to be subclassed by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */

public class ExprServiceInitStep implements IServiceInitStep {
  //---------------------------------------------------------------------
  // Interface Methods

  @Override
  public Class<?> execute(DsfSession session, RequestMonitor rm) {
    // The service is created for this session and initialized asynchronously; rm completes when it
    // is registered.
    ExprService service = new ExprService(session);
    service.initialize(rm);

    // The class is returned so the launch sequence can look the service up later.
    return service.getClass();
  }
}
