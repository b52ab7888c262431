/*
 * Keeps a VarMeta for each key and persists them as memento children, one child per key with the
 * key as its ID; VarPersistableFactory rebuilds the map through restore. Every access to metaMap
 * locks on the map.
 */
package com.ti.ccstudio.leru.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

class VarPersistable implements IPersistableElement, IAdaptable {
    
    HashMap<String, VarMeta> metaMap = new HashMap<String, VarMeta>();
    
    private static final String VarMetaKey = "VarMeta";
    
    public void saveState(IMemento memento) {
        // The copy is made under the lock so saving iterates without holding it; the VarMeta
        // objects themselves are shared with the live map, not copied.
        HashMap<String, VarMeta> clone = null;
        synchronized(metaMap) {
            clone = new HashMap<String, VarMeta>(metaMap);
        }
        
        for (Iterator<Map.Entry<String, VarMeta>> it  = clone.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, VarMeta> entry = it.next();
            IMemento entryMemento = memento.createChild(VarMetaKey, entry.getKey());
            entry.getValue().save(entryMemento);
        }
    }
    
    void restore(IMemento memento) {
        IMemento[] list = memento.getChildren(VarMetaKey);
        // Built without the lock and swapped in afterwards, so readers see the old or the new map,
        // never a half-filled one; earlier entries are dropped, and when two children share an ID
        // the later one wins.
        HashMap<String, VarMeta> clone = new HashMap<String, VarMeta>();
        for (int i = 0; i < list.length; ++i) {
            IMemento entryMemento = list[i];
            VarMeta meta = new VarMeta();
            meta.restore(entryMemento);
            clone.put(entryMemento.getID(), meta);
        }
        synchronized(metaMap) {
            metaMap.clear();
            metaMap.putAll(clone);
        }
    }

    VarMeta getMeta(String key, boolean createIfNotFound) {
        // A null key yields null; otherwise lookup and optional creation happen under one lock, so
        // two callers cannot create separate entries for the same key.
        if (key == null) {
            return null;
        }
        VarMeta meta = null;
        synchronized(metaMap) {
            meta = metaMap.get(key);
            if (meta == null && createIfNotFound) {
                meta = new VarMeta();
                metaMap.put(key, meta);
            }
        }
        return meta;
    }
    
    public String getFactoryId() {
        return VarPersistableFactory.getFactoryId();
    }
    
    public Object getAdapter(Class adapter) {
        // Adapts only to types this object already is; any other request gets null.
        if (adapter.isInstance(this)) {
            return this;
        }
        return null;
    }

}
