package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.mptv.MptvUIMessages;
import com.ti.ccstudio.debug.mptv.model.MptvDebugContext;
import com.ti.ccstudio.debug.mptv.ui.internal.MptvView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Implementation of the Pin To Context action.
 *<p>
 * Toggles whether the MPTV view is pinned to its current debug context, and keeps the action's tooltip in line with
 * the toggle state and the name of the selected device.
 */
public class PinToContextAction
    implements IViewActionDelegate
{
//=============================================================================
// constants, variables, and types
//

    /** Pin tooltip prefix */
    private static final String PIN_MSG = MptvUIMessages.PinToContextAction_pin_message;

    /** Unpin tooltip prefix */
    private static final String UNPIN_MSG = MptvUIMessages.PinToContextAction_unpin_message;

    /** Device name used when no device is known */
    private static final String DEFAULT_DEVICE = MptvUIMessages.PinToContextAction_defaultDeviceName;


    /** The device name portion of the tooltip */
    private String deviceName = DEFAULT_DEVICE;

    /** The MPTV view that this action is associated with. */
    private MptvView fView;
	

//=============================================================================
// IViewActionDelegate Implementation
//

//-----------------------------------------------------------------------------
    /**
     * @see IViewActionDelegate#init
     */
    @Override
    public void init(IViewPart view) {
        // Views that are not an MptvView leave fView null, and run then does nothing.
        if (view instanceof MptvView){
            this.fView = (MptvView) view;
        }
    }


//-----------------------------------------------------------------------------
    /**
     * @see IViewActionDelegate#run
     */
    @Override
    public void run(IAction action) {
    	// fView is only set when this action was initialized with an MPTV view.
        if (this.fView == null) {
            return;
        }
        // The pin state is flipped first, and the check mark and tooltip are then made to match
        // the new state.
        boolean pin = !this.fView.isPinned();
        this.fView.setIsPinned(pin);
        action.setChecked(pin);
        if (action.isChecked()) {
            action.setToolTipText(UNPIN_MSG + this.deviceName);
        } else {
            action.setToolTipText(PIN_MSG + this.deviceName);
        }
    }


//-----------------------------------------------------------------------------
    public void selectionChanged(IAction action, ISelection selection)
    {
        // If Pin To Context is on, then don't bother executing this code
        if (action.isChecked()) {
            // While pinned, the device name is frozen, so the tooltip keeps naming the pinned
            // device.
            return;
        }

        // Set to default display for the tooltip
        this.deviceName = DEFAULT_DEVICE;

        if (selection instanceof StructuredSelection) {
            if (!selection.isEmpty()) {
                Object element = ((StructuredSelection) selection).getFirstElement();
                // Only selections whose first element is an MptvView with a debug context replace
                // the default device name.
                if (element instanceof MptvView) {
                	MptvDebugContext debugContext = ((MptvView)element).getDebugContext();
                	if(debugContext != null){
                        // set different display for the tooltip
                        this.deviceName = debugContext.getDspTaskItem().getTaskName();
                    }
                }
            } 
        }
        // The tooltip is reset on every unpinned selection change, even when the selection is
        // empty or of another type.
        action.setToolTipText(PIN_MSG + this.deviceName);
    }


} // class PinToContextAction
