/*
 * One check-box action per MemoryView option. Together these actions behave like a radio group for
 * choosing the rendering's virtual or physical view. The id is built by formatting a message
 * pattern with the view enum's string, and the label is the view's description. isChecked is
 * derived from the rendering's current view, and doExecute switches views only when this action is
 * not already the checked one. The action always reports itself enabled, but counts as handled
 * only when the active rendering supports virtual memory.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class VirtualPhysicalMemoryViewAction
    extends AbstractMemoryViewAction
    implements IMemoryViewAction
{
	/**
	 * The view option this action selects. It supplies the id, the label, and the enum compared in
	 * isChecked.
	 */
	MemoryView supportedView;
	String desc;
	
	public VirtualPhysicalMemoryViewAction( MemoryView supportedView )
	{

        // The array is passed to MessageFormat.format as its arguments. For example, a view whose
        // enum string is PHYSICAL fills the pattern's first placeholder with "PHYSICAL".
        super(MessageFormat.format(CCSDebugUIMessages.ShowVirtualPhysicalMemoryView_action_id, new String[] {supportedView.getView().toString()}),
				supportedView.getDescription(),
				Action.AS_CHECK_BOX);
		this.supportedView = supportedView;
	}
	
    @Override
    public ImageDescriptor getDisabledImageDescriptor()
    {
        return null;
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor()
    {
        return null;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }
    
    public String getToolTipText()
    {
        return null;
    }

    @Override
    public void doExecute()
    {
        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null)
        {
            if (activeRendering.isVirtualMemorySupported())
            {
                // isChecked reads the rendering's current view, so choosing the view that is
                // already active does nothing.
                if (this.isChecked() == false)
                {
                    activeRendering.setVirtualPhysicalView(supportedView.getView(), true);
                }
            }
        }
    }

    @Override
    public void updateEnablement()
    {
        // NO OP
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public boolean isChecked()
    {
        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null)
        {
            // The rendering's current view is compared with this action's view by reference.
            if (activeRendering.getVirtualPhysicalView() == supportedView.getView())
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isHandled()
    {
        // Handled only when an active rendering exists and supports virtual memory, even though
        // isEnabled always returns true.
        MemoryRendering activeRendering = getActiveRendering();
        if (activeRendering != null)
        {
            if (activeRendering.isVirtualMemorySupported())
            {
                return true;
            }
        }
        return false;
    }

	/**
	 * Exposes the enum of the view this action selects.
	 */
	public EnumMemoryViews getViewID()
	{
		return supportedView.getView();
	}
}
