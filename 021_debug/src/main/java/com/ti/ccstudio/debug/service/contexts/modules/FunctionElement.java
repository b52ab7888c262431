/*
 * FunctionElement is a tree node for one function that records its start address and its source
 * file paths. It computes its local count when asked whether it has children, and builds one
 * LocalElement per local when expanded, without grouping. A shallow clone shares the same function
 * info and recomputes the count lazily.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.IValue;

import java.util.ArrayList;

public class FunctionElement extends SymbolElement implements IPathElement {
    IFunctionInfo functionInfo;
    int numParams;
    
    String dirName;
    String fileName;
    String fullPath;

    FunctionElement(String name, IFunctionInfo info, Element parent) {
        // The start address comes from the logical start address of the function info.
        super(name, parent);
        imageId = 74;
        functionInfo = info;
        IValue value = info.getLogicalStartAddress();
        setAddress(value.getDspValue());
        dirName = info.getFileFullName().getCompilationPath();
        fileName = info.getFileFullName().getRelativePath();
        fullPath = info.getFileFullName().getFullPath();
    }
    
    /**
     * This constructor is used only by cloneShallow, which copies the fields directly.
     */
    private FunctionElement(String name, Element parent) {
        super(name, parent);
        imageId = 74;
    }

    /**
     * numParams is not copied, so the clone recomputes it from the shared functionInfo through its
     * own initialzeHasChildren.
     */
    public Element cloneShallow(Element newParent) {
        FunctionElement newElement = new FunctionElement(getName(), newParent);
        newElement.functionInfo = functionInfo;
        newElement.addressAsString = addressAsString;
        newElement.addressAsLong = addressAsLong;
        newElement.dirName = dirName;
        newElement.fileName = fileName;
        newElement.fullPath = fullPath;
        return newElement; 
    }

    public void dispose() {
        super.dispose();
        functionInfo = null;        
    }

    /**
     * If the symbol package is null, numParams stays 0 and the later build creates no locals.
     */
    protected void initialzeHasChildren() {

        ISymbolPackage symbolPackage= getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
        numParams = functionInfo.getNumLocals();
        hasChildren = numParams > 0;
    }

    /**
     * This relies on numParams from initialzeHasChildren, which ensureInitialized always runs
     * first.
     */
    protected void initialze() {

        ISymbolPackage symbolPackage= getRoot().getSymbolPackage();
        if (symbolPackage == null) {
            return;
        }
                
        // Locals are not split into groups, so addChildrenInGroups is not used
        ArrayList<Element> filteredChildren = new ArrayList<Element>();
        for (int i = 0; i < numParams; i++) {
            ISymbolInfo info = functionInfo.getLocalInfo(i);
            String name = info.getName();
            filteredChildren.add(new LocalElement(name, this));                
        }
        
        // Assigning children directly leaves ungroupedChildren at its initial empty array.
        children = filteredChildren.toArray(new Element[0]);
    }

    @Override
    public String getDirName() {
        return dirName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }
    
    @Override
    public String getFullpath() {
        return fullPath;
    }
    
    @Override
    public String getPropertiesString() {
        return super.getPropertiesString() + "\nFile Path: " + getFullpath();
    }
}
