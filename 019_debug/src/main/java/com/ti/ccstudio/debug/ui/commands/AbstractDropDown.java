/*
 * Builds a dynamic drop-down whose items come from the container context of the current debug
 * selection. When no container can be found, it falls back to a fixed empty menu. Subclasses
 * supply the items for a given container, and the selection is resolved again each time the menu
 * is filled.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Abstract base class for creating drop-down menus.
 * 
 */
abstract public class AbstractDropDown extends CompoundContributionItem
{
    /**
     * Either one disabled placeholder item or a zero-length array, chosen once by the constructor
     * and reused whenever no container is available.
     */
    protected IContributionItem[] EMPTY_MENU; 

    /**
     * Constructor
     * 
     * @param fillEmpty If true the menu will be initialized with a "None Available"
     * item, which will be disabled.
     */
    public AbstractDropDown(boolean fillEmpty)
    {
        if (fillEmpty)
        {
            IContributionItem item = new ActionContributionItem(new Action(Messages.AbstractDropDown_NONE_AVAILABLE)
            {
                {
                    setEnabled(false);
                }
            });
            
            EMPTY_MENU   = new IContributionItem[] { item };
        }
        else
        {
            EMPTY_MENU   = new IContributionItem[0];
        }
    }
    
    /**
     * Constructor
     */
    public AbstractDropDown()
    {
        this(false);
    }
    
    
    public boolean isDynamic()
    {
        return true;
    }
    
    final protected IContributionItem[] getContributionItems()
    {
        // This returns null when called off the UI thread, with no selected thread, or when the
        // first thread has no application ancestor, so the empty menu is shown in those cases.
        ContainerDMContext ctx = AbstractDebugHandler.getSelectedContainerDMContext();
        
        if (ctx != null)
        {
            return getContributionItems(ctx);
        }
        
        return EMPTY_MENU;
    }

    abstract protected IContributionItem[] getContributionItems(ContainerDMContext ctx);

}
