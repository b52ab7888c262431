/*
 * Defines the backend service contract. It has marker event types for an application being
 * configured or about to be deconfigured, and for a task being displayed or hidden. It also has
 * context types that expose the engine's application and task objects, and two asynchronous
 * queries that answer through a DataRequestMonitor.
 */
package com.ti.ccstudio.debug.service;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IDSBackendService extends IDsfService
{
       /**
        * The event interfaces add no members; their type alone tells listeners which change
        * occurred.
        */
       interface IDSAppConfiguredEvent extends  IDMEvent<IDSApplicationContext>
       {
           // empty on purpose
       }
       
       interface IDSAppAboutToBeDeconfiguredEvent extends  IDMEvent<IDSApplicationContext>
       {
           // empty on purpose
       }
       
       interface IDSTaskDisplayedEvent extends IDMEvent<IDSTaskContext>
       {
           // empty on purpose
       }
       interface IDSTaskHiddenEvent extends IDMEvent<IDSTaskContext>
       {
           // empty on purpose
       }
       
       interface IDSApplicationContext extends IDMContext
       {
           IApplication getApplication();
       }
       
       interface IDSTaskContext extends IDMContext
       {
           IDspTask getTask();
       }

       void getDSApplcationContext(DataRequestMonitor<IDSApplicationContext> rm);
       void getVisibleDSTasks(DataRequestMonitor<IDSTaskContext[]> rm);
}
