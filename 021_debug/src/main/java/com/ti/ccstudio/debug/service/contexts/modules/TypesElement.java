/*
 * The Types category node reads every type definition from the symbol package on initialization
 * and gives each a name. It drops those hidden by the module manager's name filter and passes the
 * rest to addChildrenInGroups.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.IType;

import java.util.ArrayList;

public class TypesElement extends Element {

    TypesElement(String name, Element parent) {
        super(name, parent);
        imageId = 80;
    }

    @Override
    protected void initialzeHasChildren() {
        // The node is reported as having children before the symbol package is read.
        hasChildren = true;
    }

    @Override
    protected void initialze() {
        ISymbolPackage symbolPackage = getSymbolPackage();
        // Without a symbol package no children are built.
        if (symbolPackage == null) {
            return;
        }

        ArrayList<Element> filteredChildren = new ArrayList<Element>();
        final int count = symbolPackage.getNumTypeDefs();
        CCSDebugPlugin.debug("TypesElement count=" + count, IDebugFilter.MODULES);
        for (int i = 0; i < count; i++) {
            IType info = symbolPackage.getTypeDef(i);
            String name = info.getTypeDefName();
            // A type with no typedef name falls back to its toString text.
            if ((name == null) || (name.length() == 0)) {
                name = info.toString();
            }
            if (getModuleManager().hideSymbolBasedOnNameFilter(name) == false) {
                filteredChildren.add(new TypeElement(info, name, this));
            }
        }
        addChildrenInGroups(filteredChildren);
    }

    @Override
    public String getPropertiesString() {
        // Category nodes show no properties text.
        return "";
    }
}
