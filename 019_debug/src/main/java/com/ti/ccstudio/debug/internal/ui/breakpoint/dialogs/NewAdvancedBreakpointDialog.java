package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.internal.breakpoint.BreakpointFactory;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.DefaultPropertyInfo;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.ui.properties.PropertyComposite;
import com.ti.debug.engine.IBreakpoint;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Builds a breakpoint of the given type on the active debug thread and lets the user edit its
 * properties before it is inserted.
 */
public class NewAdvancedBreakpointDialog extends AbstractBaseDialog {

    private int fType;
    private boolean fAutoSubmit;
    // keep results in a provider
    private NewBreakpointPropertyInputProvider fProvider;

    /**
     * Create a new instance of {@link NewAdvancedBreakpointDialog}
     * @param parentShell is a parent shell
     * @param title is a title
     * @param type is a new breakpoint type
     * @param defaultProperties is a default properties of the new breakpoint
     * @param enabled is true if a breakpoint has to be enabled
     * @param autoSubmit is a auto submit flag
     */
    public NewAdvancedBreakpointDialog(Shell parentShell, String title, int type,
            DefaultPropertyInfo[] defaultProperties, boolean enabled, boolean autoSubmit) {

        super(parentShell, title);

        setShellStyle(getShellStyle() | SWT.RESIZE);

        fType = type;
        fAutoSubmit= autoSubmit;
        init(defaultProperties, enabled);
    }

    /**
     * Initialize dialog
     * @param defaultProperties is a list of properties to set
     * @param enabled is breakpoint will be enabled after creation
     */
    private void init(DefaultPropertyInfo[] defaultProperties, boolean enabled) {

        // An active debug thread is required here. Without one, the next line dereferences null.
        ThreadDMContext threadDmc = DebugUIUtils.getActiveDebugThreadDMContext();
        assert threadDmc != null;

        BreakpointManagerDMContext bpManagerDmc = threadDmc.getBreakpointManagerDMContext();
        // Created from an empty property map. Nothing reaches the target until the provider's
        // submit runs.
        IBreakpoint dsBp =
            BreakpointFactory.newDSBreakpoint(bpManagerDmc, new HashMap(), fType);
        BreakpointDMContext bpDmc = new BreakpointDMContext(bpManagerDmc, dsBp);

        BreakpointTargetData bpTargetData = new BreakpointTargetData(threadDmc, bpDmc);

        fProvider =
            new NewBreakpointPropertyInputProvider(bpTargetData, defaultProperties, enabled);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractBaseDialog#initializeControls()
     */
    @Override
    protected void initializeControls() {

    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractBaseDialog#storeData()
     */
    @Override
    protected boolean storeData() {

        String error = fProvider.submit();
        // Only an empty string counts as success. A null, returned when no result was produced, is
        // shown as an error as well.
        boolean ok = (error != null && error.length() <= 0);
        if (!ok) {
            BreakpointUIUtils.showMessageBox(error, getShell());

        }

        // Returns true whether or not an error was shown, so the dialog closes in both cases.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractBaseDialog#createControls(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected void createControls(Composite parent) {

        PropertyComposite composite = new PropertyComposite(parent, fProvider);

        GridData gd = new GridData(GridData.FILL_BOTH);

        gd.minimumHeight = 350;
        gd.minimumWidth = 250;
        gd.horizontalSpan = 2;
        composite.setLayoutData(gd);

        if(fAutoSubmit) {
            // With auto-submit the shell is not redrawn. The queued runnable presses OK and closes
            // after control returns to the event loop, so the dialog is never seen.
            getShell().setRedraw(false);
            Runnable r = new Runnable() {

                public void run() {
                    okPressed();
                    close();
                }
            };
            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
        }
    }
}
