/*
 * Creates a new breakpoint on the target from the user's edited result breakpoint plus a fixed
 * list of default properties. submit wraps the result breakpoint in a fresh context and applies
 * each default property in array order. It inserts the breakpoint only if all of them succeeded,
 * returning an empty string on success or the first error message.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.DefaultPropertyInfo;
import com.ti.ccstudio.debug.service.BreakpointService;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IStatus;

public class NewBreakpointPropertyInputProvider extends AbstractPropertyViewerInputProvider {

    private boolean fEnabled;
    DefaultPropertyInfo[] fDefaultProperties;
    /**
     * Create a new instance of {@link NewBreakpointPropertyInputProvider}
     * 
     * @param data is a target data
     * @param defaultProperties is a list of properties to set
     * @param enabled is a breakpoint state flag
     */
    public NewBreakpointPropertyInputProvider(BreakpointTargetData data, DefaultPropertyInfo[] defaultProperties, boolean enabled) {

        super(data);
        fEnabled = enabled;
        fDefaultProperties = defaultProperties;
        
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractPropertyViewerInputProvider#submit()
     */
    @Override
    public String submit() {
      
        BreakpointManagerDMContext bpManagerDmc =
            fBpTargetData.threadDmc.getBreakpointManagerDMContext();
        BreakpointDMContext bpDmc = new BreakpointDMContext(bpManagerDmc, getResultBreakpoint());
        // Empty means no error so far; later steps run only while it stays empty.
        String error = "";
        
        // set the default properties first
        for (DefaultPropertyInfo info : fDefaultProperties) {
            try {
                // The first failing property stops the loop, so later defaults are not applied and
                // no insert is attempted.
                bpDmc.modifyProperty(info.getName(), info.getValue());
            } catch (ExecutionException e) {
                error = e.getMessage();
                break;
            }
        }
        
        // Insertion passes the session's restore-debug-state setting and the enabled flag given at
        // construction; a non-OK status supplies the returned message.
        if(error.length() == 0) {
            // then insert breakpoint
            IStatus status =
                bpManagerDmc.insertBreakpoint(bpDmc, BreakpointService
                        .isRestoreDebugStateSelected(fBpTargetData.threadDmc), fEnabled);
    
            if (!status.isOK()) {
                error = status.getMessage();
            }
        }
        return error;
    }

}
