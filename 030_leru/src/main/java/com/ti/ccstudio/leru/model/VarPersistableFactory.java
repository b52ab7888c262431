/*
 * Recreates a VarPersistable from a saved memento; VarPersistable reports this factory's ID from
 * getFactoryId, which ties its saved state back here.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class VarPersistableFactory implements IElementFactory {
    
    public static String getFactoryId() {
        return "com.ti.ccstudio.leru.varPersistableFactory";
    }

    @Override
    public IAdaptable createElement(IMemento memento) {
        VarPersistable varpersist = new VarPersistable();
        // restore replaces the new object's empty map with one entry per saved child.
        varpersist.restore(memento);
        return varpersist;
    }
}
