/*
 * FunctionsElement is the container node for a module's functions. It always reports children, and
 * on expansion it reads every function from the symbol package in package order and labels each
 * entry with its signature. Functions matching the name filter are skipped, as are library
 * functions when library symbols are hidden. The remaining entries are grouped in blocks of 100.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ISymbolPackage;

import java.util.ArrayList;

public class FunctionsElement extends Element {

    FunctionsElement(String name, Element parent) {
        super(name, parent);
        imageId = 74;
    }

    protected void initialzeHasChildren() {
        hasChildren = true;
    }

    protected void initialze() {
        ISymbolPackage symbolPackage= getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
        
        int count = symbolPackage.getNumFunctions();
        CCSDebugPlugin.debug("FunctionsElement count=" + count, IDebugFilter.MODULES);
        
        ArrayList<Element> filteredChildren = new ArrayList<Element>();
        for (int i = 0; i < count; i++) {
            IFunctionInfo info = symbolPackage.getFunctionInfo(i);
            // The signature rather than the bare name serves as the label and as the name-filter
            // input.
            String name = info.getSignature();
            if (getModuleManager().hideSymbolBasedOnNameFilter(name)) {
                continue;
            }
            // Any function that carries a category counts as library code here.
            if (getModuleManager().hideLibrarySymbols() && info.getNumCategories() > 0) {
                continue;
            }
            
            filteredChildren.add(new FunctionElement(name, info, this));                
        }

        addChildrenInGroups(filteredChildren);
    }

    public String getPropertiesString() {
        return "";
    }
    
}
