/*
 * Exposes the active thread and the active stack frame as DSF context objects.
 */
package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

public interface IDebugContextProvider {
    public ThreadDMContext getActiveThread();
    public FrameDMContext getActiveStackframe();
}
