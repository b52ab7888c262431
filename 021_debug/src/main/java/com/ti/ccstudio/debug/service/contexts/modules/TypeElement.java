/*
 * Represents one type definition in the module tree. When the type is compound, its children are
 * built on first initialization as one node per member, in member order, named by the type's
 * member names.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.debug.engine.ICompoundType;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.IType;

import java.util.ArrayList;

public class TypeElement extends Element {
    IType typeInfo;

    TypeElement(IType info, String name, Element parent) {
        super(name, parent);
        typeInfo = info;
        imageId = 80;
    }

    @Override
    public void dispose() {
        super.dispose();
        typeInfo = null;
    }

    @Override
    protected void initialzeHasChildren() {
        // Without a symbol package, hasChildren is left as it was and the type's compound flag is
        // not consulted.
        ISymbolPackage symbolPackage = getRoot().getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
        hasChildren = typeInfo.isCompound();
    }

    @Override
    protected void initialze() {
        ISymbolPackage symbolPackage = getRoot().getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
        // This relies on initialzeHasChildren having run first, and non-compound types get no
        // member nodes.
        if (hasChildren == false) {
            return;
        }
        ArrayList<Element> filteredChildren = new ArrayList<Element>();
        ICompoundType compoundType = typeInfo.getCompoundType();
        int count = compoundType.getNumMembers();
        for (int i = 0; i < count; i++) {
            String name = compoundType.getMemberName(i);
            filteredChildren.add(new TypeMemberElement(name, this));
        }
        // Members are stored directly rather than grouped as in TypesElement; a type with zero
        // members gives an empty array.
        children = filteredChildren.toArray(new Element[0]);
    }
}
