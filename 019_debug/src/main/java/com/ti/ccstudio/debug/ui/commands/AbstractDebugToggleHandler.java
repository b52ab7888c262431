package com.ti.ccstudio.debug.ui.commands;

import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Provides a base implementation for toggle commands that update
 * their state.
 * 
 */
public abstract class AbstractDebugToggleHandler extends
        AbstractDebugHandler implements IElementUpdater 
{
    /**
     * This is resolved at field initialization, before the constructor body runs, so it is already
     * set when fCommand is looked up.
     */
    protected final ICommandService fService =  PlatformUI.getWorkbench().getService(ICommandService.class);
    protected final Command fCommand;
    
    public AbstractDebugToggleHandler(String commandId)
    {
        assert(fService != null);
        fCommand = fService.getCommand(commandId);
        assert(fCommand != null);
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
    }

    /**
     * Updates the element's checked state, and also updates 
     * the external representation of the state.
     */
    public final void updateElement(UIElement element, Map map)
    {
       final boolean checked = isChecked();
       element.setChecked(checked);
       
       // The command's toggle state is kept in step with the checked element, so both always agree
       // after an update.
       final State state = fCommand.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
       if (state != null)
           state.setValue(checked);
       
       final String tooltipText = getTooltipText();
       
       // A null tooltip leaves the element's existing tooltip unchanged.
       if (tooltipText != null)
           element.setTooltip(tooltipText);
    }

    /**
     * Tests if the toggle is checked.  This method is invoked when the 
     * service is updating the element state.  This means if the checked 
     * state returned true then the checkbox is displayed as checked.  
     * If the state returned false, then the checkbox is displayed as 
     * unchecked.
     *   
     * @return true if the toggle is checked, false otherwise.
     */
    protected abstract boolean isChecked();
    
    /**
     * Retrieves a string for the tooltip.
     */
    protected String getTooltipText()
    {
        return null;
    }
    
    /**
     * Refreshes the command's UI elements so they show the 
     * current checked state.
     */
    @Override
    public void updateUIElement()
    {
        // Refreshing elements touches widgets, so it is posted to the display thread; this method
        // is called from the background job in execute.
        asyncExec(new Runnable()
        {
            
            public void run()
            {
                fService.refreshElements(fCommand.getId(), null);
                
            }
        });
        super.updateUIElement();
    }
}
