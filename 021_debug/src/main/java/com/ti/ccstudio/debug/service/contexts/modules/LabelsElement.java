/*
 * LabelsElement is the container node for a module's labels, built lazily from the root's symbol
 * package in package order. It always reports children, and on expansion it skips labels matching
 * the name filter or coming from a library file. The remaining entries are grouped in blocks of
 * 100.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolPackage;

import java.util.ArrayList;

public class LabelsElement extends Element {

    LabelsElement(String name, Element parent) {
        super(name, parent);
        imageId = 79;
    }

    protected void initialzeHasChildren() {
        hasChildren = true;
    }

    protected void initialze() {
        ISymbolPackage symbolPackage= getRoot().getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
        
        int count = symbolPackage.getNumLabels();
        CCSDebugPlugin.debug("LabelsElement count=" + count, IDebugFilter.MODULES);
        
        ArrayList<Element> filteredChildren = new ArrayList<Element>();
        for (int i = 0; i < count; i++) {
            ISymbolInfo info = symbolPackage.getLabelInfo(i);
            String name = info.getName();
            if (getModuleManager().hideSymbolBasedOnNameFilter(name)) {
                continue;
            }            
            if (isLibraryFile(info.getFileName())){
                continue;
            }                    
            filteredChildren.add(new LabelElement(info, name, this));                
        }
            
        addChildrenInGroups(filteredChildren);
    }

    public String getPropertiesString() {
        return "";
    }
}
