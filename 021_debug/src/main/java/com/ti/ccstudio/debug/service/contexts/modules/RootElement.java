/*
 * Builds the root of a module's symbol tree, with five fixed category nodes created as its
 * children on first initialization. It decides whether a source path belongs to a library by
 * checking the path against the file names listed under the Files category. That name set is built
 * once, lazily, under a lock, and is reused on later calls.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;

import java.util.HashSet;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public class RootElement extends Element {
    final int FILES_INDEX = 0;

    private final ModuleDMContext moduleDMContext;
    HashSet<String> allFileNames = null;
    Object allFilesLock = new Object();

    public RootElement(ModuleDMContext moduleDMContext) {
        // The id appends ":root" to the module context's id, so a module id "m1" gives "m1:root".
        // The module context is the only parent context.
        super(moduleDMContext.getSessionId(), moduleDMContext.getId() + ":root",
              new IDMContext[]{ moduleDMContext });

        // Setting root to this node marks it as the top of the tree that descendants share.
        this.root = this;
        this.moduleDMContext = moduleDMContext;
    }
    
		@Override
    public void dispose()
    {
        super.dispose();
        allFileNames = null;
    	allFilesLock = null;
    }

    @Override
    public ModuleDMContext getModuleDMContext() {
        return moduleDMContext;
    }

    @Override
    protected void initialzeHasChildren() {
        hasChildren = true;
    }

    @Override
    protected void initialze() {
        children = new Element[5];
        // Files must stay at FILES_INDEX, because getFilesElement reads that slot.
        children[FILES_INDEX] = new FilesElement("Files", this);
        children[1] = new FunctionsElement("Functions", this);
        children[2] = new GlobalsElement("Globals", this);
        children[3] = new TypesElement("Types", this);
        children[4] = new LabelsElement("Labels", this);
    }

    @Override
    protected boolean isLibraryFile(String relativePath) {
    	// Null, empty or all-blank paths are never treated as library files.
    	if ((relativePath == null) ||
    		(relativePath.length() == 0) ||
    		(relativePath.trim().length() == 0)) {
    		return false;
    	}
    	synchronized (allFilesLock) {
        	if (allFileNames == null) {
        		allFileNames = new HashSet<String>();
            	// Only the ungrouped file children are collected, each cast to FileElement. The
            	// set is filled on the first non-blank query and kept afterward.
            	IElement[] allFiles = getFilesElement().getUngroupedChildren();
            	for (IElement file : allFiles) {
            		allFileNames.add(((FileElement)file).getName());
            	}
        	}            	
    	}
    	// A path counts as a library file when it is absent from the module's file names. For
    	// example, with files {"main.c"}, "main.c" gives false and "lib.c" gives true.
    	return !allFileNames.contains(relativePath);
    }

    
    private FilesElement getFilesElement() {
        return (FilesElement)getChildren()[FILES_INDEX];
    }

    /**
     * Return the index of this element inside the parent list of elements.
     */
    @Override
    public int indexInParentList() {
        return FILES_INDEX;
    }


}
