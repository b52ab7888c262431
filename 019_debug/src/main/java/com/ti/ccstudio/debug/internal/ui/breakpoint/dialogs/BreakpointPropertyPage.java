/*
 * Property page for editing one CCS breakpoint. createContents resolves the page element, either a
 * CCSBreakpoint or its view-model context, to fBp, then builds a PropertyComposite backed by a
 * BreakpointPropertySettingInputProvider. isValid, performOk and isModifiable all read fBp's data,
 * so they rely on createContents having run first. On OK, changes are submitted through the
 * provider only when the breakpoint manager of the bound thread allows the breakpoint to be
 * modified.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.ManagedBreakpointImages;
import com.ti.ccstudio.debug.internal.ui.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;
import com.ti.ccstudio.ui.properties.PropertyComposite;
import com.ti.debug.engine.IBreakpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The dialog to edit the breakpoint property
 */
public class BreakpointPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    /** The breakpoint of this property page */
    CCSBreakpoint fBp;
    /** The breakpoint property viewer input provider */
    AbstractPropertyViewerInputProvider fProvider;

    /**
     * Constructor.
     */
    public BreakpointPropertyPage() {
        // set image
        setImageDescriptor(ManagedBreakpointImages.DESC_NEW_BREAKPOINT);

        // Breakpoint property page has no default and apply button.
        noDefaultAndApplyButton();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {

        // Get the breakpoint or breakpoint under thread
        IAdaptable element = getElement();
        // This check only runs when assertions are enabled; otherwise any other element type fails
        // at the cast below with a ClassCastException.
        assert (element instanceof CCSBreakpoint || element instanceof CCSBreakpointVMContext);

        if (element instanceof CCSBreakpoint) {
            fBp = (CCSBreakpoint) element;
        } else {
            fBp = (CCSBreakpoint) ((CCSBreakpointVMContext) element).getBreakpoint();
        }

        try {
            // A breakpoint with no data still gets a page: the error is shown and the editor below
            // is still built. A CoreException from getData is ignored here.
            if (fBp.getData() == null) {
                setErrorMessage(Messages.Breakpoint__Property_NoContextError);
            }
        } catch (CoreException e1) {
        }

        try {
            // If the provider constructor throws a CoreException, fProvider stays null and an
            // empty composite is returned, so performOk then skips the submit.
            fProvider = new BreakpointPropertySettingInputProvider(fBp);
            return new PropertyComposite(parent, fProvider, true);
        } catch (CoreException e) {
        }

        return new Composite(parent, SWT.NONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#isValid()
     */
    @Override
    public boolean isValid() {
        try {
            Object data = fBp.getData();
            if (data instanceof BreakpointTargetData) {
                // A read-only target shows an information message, but the page stays valid
                // because its data exists.
                if (!isModifiable()) {
                    setMessage(Messages.Breakpoint__Property_NotAccessible, IMessageProvider.INFORMATION);
                }
            }
            // Null data, or a CoreException while reading it, makes the page invalid, which keeps
            // OK from being pressed.
            if (data == null) {
                return false;
            }
            return true;
        } catch (CoreException e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @SuppressWarnings("restriction")
    @Override
    public boolean performOk() {

        // Only submit the change when this breakpoint is modifiable
        if (isModifiable() && fProvider != null) {
            String error = fProvider.submit();
            // submit returns an empty string on success; null or any non-empty text counts as a
            // failure and is shown in a message box.
            boolean ok = (error != null && error.length() <= 0);
            if (!ok) {
                BreakpointUIUtils.showMessageBox(error, getShell());
            }
        }

        // The result comes from the superclass call alone, so a failed submit still lets the page
        // close.
        return super.performOk();
    }

    /*
     * Return true if the breakpoint associated with the target data is
     * modifiable;
     */
    private boolean isModifiable() {
        try {
            Object data = fBp.getData();
            // Null data, or data of any other type, counts as not modifiable.
            if (!(data instanceof BreakpointTargetData)) {
                return false;
            }

            IBreakpoint bp = ((BreakpointTargetData) data).bpDmc.getBreakpoint();
            // The decision is made by the breakpoint manager context of the thread held in the
            // target data, for the engine breakpoint in that same data.
            return ((BreakpointTargetData) data).threadDmc.getBreakpointManagerDMContext().allowModifyBreakpoint(bp);
        } catch (CoreException e) {
            return false;
        }
    }
}
