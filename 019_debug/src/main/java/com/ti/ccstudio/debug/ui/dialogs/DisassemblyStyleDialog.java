package com.ti.ccstudio.debug.ui.dialogs;

import com.ti.base.ui.DebugPropertiesCompositeDelegate;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.IProperty;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class DisassemblyStyleDialog extends SelectionDialog {

    /** Context of the thread */
    private final ThreadDMContext fThreadDmc;
    
    /** CPU associated with the thread */
    private CPUWrapper fCpu;
    
    private String fDisassemblyStylePropertyNode;
    
    /** Working copy of the device model that may be edited in dialog */
    private IDebugProperties fWorkingDebugProperties;

    /**
     * Construct a disassembly style dialog
     *
     * @param parentShell for the dialog
     * @param threadDmc the thread data model context
     */
    public DisassemblyStyleDialog(final Shell parentShell, final ThreadDMContext threadDmc) {
        super(parentShell);
        this.setMessage(CCSDebugUIMessages.Disassembly_style_dialog_message);
        this.setTitle(CCSDebugUIMessages.Disassembly_style_dialog_title);

        this.fThreadDmc = threadDmc;
        this.fCpu = this.fThreadDmc.getCPUWrapper();
        this.fDisassemblyStylePropertyNode = getDisassemblyStyleNode(threadDmc);
    }

    /**
     * Retrieve the string id for the disassembly style properties
     *
     * @param threadDmc - the thread data model context
     * @return the string id for the disassembly style properties
     */
    public static String getDisassemblyStyleNode(final ThreadDMContext threadDmc) {
        // Built from the task's target type, for example a target type of X gives
        // "X_DisassemblyStyleNode"; any failure gives an empty id.
        String disassemblyStyleNode;
        try {
            disassemblyStyleNode =
                    threadDmc.getTask().getTargetType() + "_DisassemblyStyleNode"; //$NON-NLS-1$
        } catch (Exception e) {
           // An empty id reaches getProperty in createDialogArea, whose result is then cast to
           // INode.
           disassemblyStyleNode = ""; //$NON-NLS-1$
        }
        return disassemblyStyleNode;
    }

    /**
     * Creates and returns the control for the top level composite of the dialog
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        this.createMessageArea(composite);

        Map<String, String> deviceProperties =
                TargetConfigurationManager.INSTANCE.getDeviceProperties(
                        this.fCpu.getFullPath(), this.fCpu.getCpu());
        IDebugPropertiesManager debugPropertiesManager =
                this.fThreadDmc.getPropertiesDMContext().getPropertiesManager();
        // Save the settings from the currently active device model
        String savedSettings =
                this.fThreadDmc.getPropertiesDMContext().getProperties().saveSettings();
        // Use the UID trick to make sure we don't get the same device model as the one that is
        // currently active
        this.fWorkingDebugProperties =
                debugPropertiesManager.getDebugPropertiesWithAttribute(
                        Double.toString(Math.random()),
                        this.fCpu.getISA(),
                        deviceProperties);
        // Make this device model appear the same as the one that's currently active except that we
        // can edit our copy without affecting what is active
        this.fWorkingDebugProperties.loadSettings(savedSettings);
        // The style property must be an INode; any other type throws ClassCastException here.
        IProperty disassmblyStyleProperty =
                this.fWorkingDebugProperties.getProperty(this.fDisassemblyStylePropertyNode);
        new DebugPropertiesCompositeDelegate(composite,
                                             this.fWorkingDebugProperties,
                                             ((INode) disassmblyStyleProperty).getChildren());

        return composite;
    }
    
    @Override
    protected void okPressed() {
       // Copying the settings back only on OK means Cancel discards all edits.
       if (fWorkingDebugProperties != null) {
           // Take any properties that may have been changed in the
           // dialog and apply them to the active device model
           final String settings = fWorkingDebugProperties.saveSettings();
           final IDebugProperties debugProperties =
                   fThreadDmc.getPropertiesDMContext().getProperties();
           debugProperties.loadSettings(settings);
       }

       super.okPressed();
    }
}
