/*
 * Element is the base node of a lazily built tree of module symbol contexts, where each node is a
 * DSF context whose parent context is the parent node. A node starts with no children and fills
 * them on first demand. hasChildren() runs only the cheap initialzeHasChildren hook, while
 * getChildren() runs that hook and then initialze, and each hook runs at most once. Subclasses
 * override the hooks and call addChildrenInGroups, which splits long lists into GroupElement nodes
 * and also keeps a flat list of the real children. dispose() tears the subtree down recursively.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.service.contexts.AbstractCCSDMContext;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.ISymbolPackage;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

public class Element extends AbstractCCSDMContext implements IElement {
    
    /**
     * A list of exactly 100 stays flat, while 101 already becomes two groups.
     */
    final static int CHILDREN_PER_GROUP = 100;
    /**
     * This is a shared counter appended to every generated id, so siblings with the same name
     * under the same parent still get distinct ids.
     */
    static long uniqueId = 0; 
    Element parent;
    RootElement root;
    String name;
    /**
     * children is what the tree shows and may hold GroupElements, while ungroupedChildren holds
     * the real entries. Both start as the same empty array and stay aliased when no grouping
     * happens.
     */
    Element children[] = new Element[0];
    Element ungroupedChildren[] = children;
    /**
     * Each flag is set before its hook runs, so every hook runs at most once even if it throws.
     */
    boolean initialized = false;
    boolean initializedHasChildren = false;
    protected boolean hasChildren;
    protected int imageId;
    protected String propertiesString = "";

    Element(String name, Element parent) {
        // The id is the name, the parent's id and the incremented counter joined together; for
        // example "main", parent id "P" and counter 5 give "mainP5".
        super(parent.getModuleDMContext().getSessionId(), name + parent.getId() + new Long(++uniqueId),
                new IDMContext[] { parent });
        this.name = name;
        this.parent = parent;    
        if (parent != null) {
            root = parent.getRoot();
        }
        imageId = 14;
    }

    Element(String sessionId, String id, IDMContext[] parents) {
        super(sessionId, id, parents);
    }
    
    /**
     * This recursively disposes both lists and then swaps in empty arrays. The initialized flag is
     * not reset, so a later getChildren() returns the empty array instead of rebuilding.
     */
    public void dispose() {
        if (children != null) {
            for (Element e : children) {
                e.dispose();
            }
            children = new Element[0];
        }
        if (ungroupedChildren != null) {
            for (Element e : ungroupedChildren) {
                e.dispose();
            }
            ungroupedChildren = new Element[0];
        }
        parent = null;
        root = null;
        name = null;
        propertiesString = null;
    }

    /**
     * This yields null when either the root or its module context is missing, rather than
     * throwing.
     */
    protected ThreadDMContext getThreadDMContext() {
        RootElement re = getRoot();
        if (re == null) {
            return null;
        }
        ModuleDMContext mc = re.getModuleDMContext();
        if (mc == null) {            
            return null;
        }
        return (ThreadDMContext)DMContexts.getAncestorOfType(mc, ThreadDMContext.class);
    }
    
    public ModuleDMContext getModuleDMContext() {
        return getRoot().getModuleDMContext();
    }

    public synchronized Element[] getChildren() {
        ensureInitialized();
        return children;
    }

    public Element getParent() {
        return parent;
    }
    
    Element[] getUngroupedChildren() {
        ensureInitialized();
        return ungroupedChildren;
    }

    public String getName() {
        return name;
    }
    
    /**
     * The has-children hook always runs first because subclasses such as FunctionElement compute
     * state there that initialze then reads.
     */
    private synchronized void ensureInitialized() {
        ensureHasChildrenInitialized();
        
        if (initialized) {
            return;
        }
        // Setting the flag before the call stops a failing initialze from being retried on every
        // access. It also lets addChildrenInGroups call getChildren() while initialze is running
        // without recursing.
        initialized = true;
        try {
            initialze();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private synchronized void ensureHasChildrenInitialized() {
        if (initializedHasChildren) {
            return;
        }
        initializedHasChildren = true;
        try {
            initialzeHasChildren();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the full build this answers from the cheap hasChildren flag; afterwards it uses the
     * real array, whose length counts groups when the list was grouped.
     */
    public synchronized boolean hasChildren() {
        ensureHasChildrenInitialized();

        if (initialized) {
            if (children.length > 0) {
                return true;
            }
            return false;
        }
        return hasChildren;
    }
    
    /**
     * Subclasses fill children here; this default leaves a leaf with the empty array.
     */
    protected void initialze() {       

    }

    protected void initialzeHasChildren() {
        
    }

    RootElement getRoot() {
        return root;
    }
    
    public String getPropertiesString() {
        return "Name: " + getName();
    }

    public IPartInitData[] getOpenPartData() {
        return new IPartInitData[] {};
    }
    
    protected boolean isLibraryFile(String realtivePath){
        return this.getRoot().isLibraryFile(realtivePath);
    }

    // Lists longer than CHILDREN_PER_GROUP are split into GroupElements of at most that size
    protected void addChildrenInGroups(ArrayList<Element> filteredChildren) {
        
        if (filteredChildren.size() <= CHILDREN_PER_GROUP) {
            children = filteredChildren.toArray(new Element[0]);
            ungroupedChildren = children;
            return;
        }
        
        int childrentCount = filteredChildren.size();
        // This is ceiling division; for example 250 children give (249 / 100) + 1 = 3 groups,
        // covering indexes 0–99, 100–199 and 200–249.
        int numGrops = (childrentCount - 1) / CHILDREN_PER_GROUP + 1;
        
        ArrayList<Element> groups = new ArrayList<Element>();
        
        for (int i = 0; i < numGrops; i++) {
            int firstIndex = i * CHILDREN_PER_GROUP;
            int lastIndex = firstIndex + CHILDREN_PER_GROUP - 1;

            if (lastIndex >= childrentCount) {
                lastIndex = childrentCount - 1;
            }
            
            // The group label is built from its first and last child names, such as "a to m".
            String groupName = filteredChildren.get(firstIndex).getName() + " to " + filteredChildren.get(lastIndex).getName();
            
            // subList excludes its end index, hence lastIndex + 1.
            Element[] subChildren = filteredChildren.subList(firstIndex, lastIndex + 1).toArray(new Element[0]);
            
            groups.add(new GroupElement(groupName, subChildren, this));
        }
        
        children = groups.toArray(new Element[0]);
        
        // When run from initialze, getChildren() returns the groups just assigned because
        // initialized is already true. Their children are concatenated in order to rebuild the
        // flat list.
        ArrayList<Element> newUngroupedChildren = new ArrayList<Element>();
        for (Element cur : getChildren()) {
            newUngroupedChildren.addAll(Arrays.asList(cur.getChildren()));
        }
        
        ungroupedChildren = newUngroupedChildren.toArray(new Element[0]);
    }

    public int getImageId() {
        return imageId;
    }
    
    public ISymbolPackage getSymbolPackage() {
        
        ModulesDMContext modules = (ModulesDMContext)DMContexts.getAncestorOfType(this, ModulesDMContext.class);
        ModuleDMContext module = (ModuleDMContext)DMContexts.getAncestorOfType(this, ModuleDMContext.class);        
        return modules.getSymbolPackage(module.getIndex());
    }        
    
    public ModulesDMContext getModuleManager() {
        return (ModulesDMContext)DMContexts.getAncestorOfType(this, ModulesDMContext.class);
    }
    
    public String toString() {
        return name;
    }
    
    public Element cloneShallow(Element newParent) {
        return new Element(getName(), newParent);
    }
    
    /**
     * This finds this node with equals in the parent's displayed children array, which holds
     * groups when the list is grouped, and returns 0 if nothing matches.
     */
    public int indexInParentList() {
        Element parent = getParent();
        for (int i = 0; i < parent.children.length; i++) {
            if (parent.children[i].equals(this)) {
                return i;
            }
        }
        return 0;
    }

}
