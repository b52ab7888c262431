/*
 * GlobalsElement is the container node for a module's global variables, built lazily from the
 * root's symbol package. It always reports children, and on expansion it drops globals matching
 * the name filter or declared in a library file. The remaining entries are grouped in blocks of
 * 100.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolPackage;

import java.util.ArrayList;

public class GlobalsElement extends Element {

    GlobalsElement(String name, Element parent) {
        super(name, parent);
        imageId = 76;
    }

    protected void initialzeHasChildren() {
        hasChildren = true;
    }

    protected void initialze() {
        ISymbolPackage symbolPackage= getRoot().getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
        
        int count = symbolPackage.getNumGlobals();
        CCSDebugPlugin.debug("GlobalsElement count=" + count, IDebugFilter.MODULES);
        
        ArrayList<Element> filteredChildren = new ArrayList<Element>();
        for (int i = 0; i < count; i++) {
            ISymbolInfo info = symbolPackage.getGlobalInfo(i);
            String name = info.getName();
            if (getModuleManager().hideSymbolBasedOnNameFilter(name)) {
                continue;
            }
            // The library check is delegated to the root using the symbol's file name.
            if (isLibraryFile(info.getFileName())){
                continue;
            }
            filteredChildren.add(new GlobalElement(info, name, this));                
        }

        addChildrenInGroups(filteredChildren);
    }

    public String getPropertiesString() {
        return "";
    }
    

}
