/*
 * Returns DebugUIUtils' thread contexts for the given debug contexts, cast to the backend's
 * task-context array type.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.IDSBackendService;

public class CCSDebugUITools
{
    public static IDSBackendService.IDSTaskContext[] getDSTasks(Object[] debugContexts) {
        return (IDSBackendService.IDSTaskContext[]) DebugUIUtils.getDebugThreadDMContexts(debugContexts); 
    }
}
