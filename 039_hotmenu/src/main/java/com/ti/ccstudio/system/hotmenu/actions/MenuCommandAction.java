/*
 * Base JFace Action for one user menu entry: its text comes from the MenuCommand's label, and
 * menuItem holds the command for subclasses, whose run decides what the entry does.
 */
package com.ti.ccstudio.system.hotmenu.actions;

import com.ti.ccstudio.system.hotmenu.MenuCommand;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class is the base class to handle a user menu item
 * 
 */
public abstract class MenuCommandAction extends Action {
        
    MenuCommand menuItem;

    /**
     * The private constructors leave the MenuCommand one as the only route for subclasses, so
     * menuItem is always assigned.
     */
    private MenuCommandAction(){
        
    }

    public MenuCommandAction(MenuCommand item) {
        super(item.getLabel());
        menuItem = item;
    }

    private MenuCommandAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    private MenuCommandAction(String text, int style) {
        super(text, style);
    }
    
    public abstract void run();
        
}
