package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.core.properties.Property;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.ui.breakpoint.BreakpointPropertyFactory;
import com.ti.ccstudio.debug.ui.SymbolCompletionProvider;
import com.ti.ccstudio.ui.properties.IPropertyViewerInputProvider;
import com.ti.ccstudio.ui.properties.IPropertyViewerInputProvider2;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointProperties;

import org.eclipse.swt.widgets.Text;

/**
 * AbstractPropertyViewerInputProvider implements IPropertyViewerInputProvider
 * and IPropertyViewerInputProvider2. The property values are taken from a
 * clone of the breakpoint.
 */
public abstract class AbstractPropertyViewerInputProvider implements IPropertyViewerInputProvider,
        IPropertyViewerInputProvider2 {
    /** Properties root */
    private Property fRootProperty;
    /** The clone breakpoint */
    private IBreakpoint fCloneDsBp;
    /** The debug service based breakpoint properties */
    private IBreakpointProperties fDsProperties;
    /** The associated breakpoint target data. */
    protected BreakpointTargetData fBpTargetData;

    /**
     * Constructor.
     * 
     * @param data
     *            The breakpoint target data.
     */
    public AbstractPropertyViewerInputProvider(BreakpointTargetData data) {
        fBpTargetData = data;
        // With no target data or no breakpoint context, the provider stays empty: the root, clone
        // and properties all stay null.
        if (fBpTargetData == null || fBpTargetData.bpDmc == null) {
            return;
        }

        // Editing works on a clone, so changes reach the real breakpoint only when a subclass
        // submits them.
        fCloneDsBp = fBpTargetData.bpDmc.getBreakpoint().getClone();
        // Get the properties from the debug service framework.
        fDsProperties = fCloneDsBp.getProperties();

        // Create the property root.
        boolean modifiable = fBpTargetData.threadDmc.getBreakpointManagerDMContext().allowModifyBreakpoint(
                fCloneDsBp);
        fRootProperty = BreakpointPropertyFactory.createDebuggerProperties(fDsProperties, modifiable, null);
    }

    /**
     * Get the result breakpoint.
     */
    protected IBreakpoint getResultBreakpoint() {
        return fCloneDsBp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.ui.properties.IPropertyViewerInputProvider#getRoot()
     */
    @Override
    public Property getRoot() {
        return fRootProperty;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.ui.properties.IPropertyViewerInputProvider#propertyChanged
     * (com.ti.ccstudio.core.properties.Property, java.lang.Object)
     */
    @Override
    public void propertyChanged(Property property, Object validationResult) {
        // Writes the edited values back into the debugger properties, pushes them into the clone,
        // then reads them back and rebuilds the tree. The rebuilt root is always marked
        // modifiable.
        BreakpointPropertyFactory.setDebuggerProperties(fRootProperty.getChildren(), fDsProperties,
                fBpTargetData.threadDmc.getBreakpointManagerDMContext().getDSBreakpointManager()
                );

        // Set the properties value into the dsf breakpoint.
        fCloneDsBp.setProperties(fDsProperties);
        fDsProperties = fCloneDsBp.getProperties();
        fRootProperty = BreakpointPropertyFactory.createDebuggerProperties(fDsProperties, true, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.ui.properties.IPropertyViewerInputProvider2#createSymbolCompletionProvider
     * (org.eclipse.swt.widgets.Text)
     */
    @Override
    public void createSymbolCompletionProvider(Text control) {
        // The provider is created only for its effect of attaching symbol completion to the text
        // control; the object itself is not kept.
        new SymbolCompletionProvider(control, fBpTargetData.threadDmc);
    }

    /**
     * Submit the changes and return status message.
     * 
     * @return status message if there is any, otherwise return empty string
     */
    abstract public String submit();
}
