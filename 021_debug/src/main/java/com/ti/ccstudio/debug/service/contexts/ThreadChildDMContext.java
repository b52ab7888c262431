/*
 * Base for contexts that sit under a thread. Each constructor makes the given context the only
 * parent and builds the id from a prefix, "_" and subId. The accessors find the ThreadDMContext by
 * walking the ancestors, and user, task, memory retrieval and recurring-context adapters all come
 * from that thread.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;

import org.eclipse.cdt.debug.core.model.provisional.IRecurringDebugContext;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.model.DsfMemoryBlockRetrieval;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;

public class ThreadChildDMContext extends AbstractCCSDMContext {

  public ThreadChildDMContext(ThreadDMContext threadDMContext, String subId) {
    super(threadDMContext.getSessionId(), threadDMContext.getId() + "_" + subId, new IDMContext[] { threadDMContext });
  }

  public ThreadChildDMContext(AbstractCCSDMContext parent, String subId) {
    super(parent.getSessionId(), parent.getId() + "_" + subId, new IDMContext[] { parent });
  }

  public ThreadChildDMContext(IDMContext parent, String subId) {
    // A plain IDMContext gives a fixed id prefix instead of the parent's id, so two such children
    // with the same subId get equal id strings.
    super(parent.getSessionId(), "unknownThreadDMContext_" + subId, new IDMContext[] { parent });
  }

  /**
   * Returns the parent ThreadDMContext of this context, or this if this context is a ThreadDMContext.
   * 
   * @return The ThreadDMContext of this AbstractCCSDMContext
   */
  public ThreadDMContext getThreadDMContext() {
    // This yields null when no ThreadDMContext ancestor exists; getUser and getTask use the result
    // without a check, so they need one.
    return DMContexts.getAncestorOfType(this, ThreadDMContext.class);
  }

  public IDspUser getUser() {
    return getThreadDMContext().getUser();
  }

  public IDspTask getTask() {
    return getThreadDMContext().getTask();
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Object getAdapter(Class adapterType) {
    Object retVal = null;
    // Both memory retrieval types are served by the thread's retrieval object; if there is no
    // thread, or it gives null, the lookup falls through to the superclass.
    if (adapterType == IMemoryBlockRetrieval.class || adapterType == DsfMemoryBlockRetrieval.class) {
      ThreadDMContext threadDMContext = getThreadDMContext();
      if (threadDMContext != null)
        retVal = getThreadDMContext().getMemoryBlockRetrieval();
    } else if (adapterType == IRecurringDebugContext.class) {
      ThreadDMContext threadDMContext = getThreadDMContext();
      if (threadDMContext != null)
        retVal = threadDMContext.getAdapter(adapterType);
    }

    if (retVal == null)
      retVal = super.getAdapter(adapterType);

    return retVal;
  }

  public ApplicationDMContext getApplicationDMContext() {
    // An empty or null ancestor list gives null; otherwise the first match found is returned.
    ApplicationDMContext[] appCtx = DMContexts.getAllAncestorsOfType(this, ApplicationDMContext.class);
    // if there is no APPDMC, return null
    if (appCtx == null || appCtx.length == 0)
      return null;
    return appCtx[0];
  }
}
