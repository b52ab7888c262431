/*
 * IElement is the public contract of a module tree node: lazy children, label data and
 * editor-opening data over a DSF context.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IElement extends IDMContext {

    public void dispose();

    public boolean hasChildren();

    public String getName();

    public IElement[] getChildren();

    public int getImageId();

    public String getPropertiesString();

    public IPartInitData[] getOpenPartData();
    
    public IElement getParent();
    
    public ModuleDMContext getModuleDMContext();
    
    public int indexInParentList();
}
