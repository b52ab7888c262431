/*
 * FilesElement is the container node listing a module's source files. It always reports children
 * so the tree offers to expand it, and builds them only on expansion. Its file entries are read
 * from the symbol package, optionally filtered against library code, sorted and de-duplicated
 * through a TreeSet, and then grouped in blocks of 100.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.ISourceFileName;
import com.ti.debug.engine.ISymbolPackage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.core.runtime.Path;

public class FilesElement extends Element {

    FilesElement(String name, Element parent) {
        super(name, parent);
        imageId = 60;
    }

    /**
     * Answering true without a lookup keeps expansion cheap until the files are actually
     * requested.
     */
    protected void initialzeHasChildren() {
        hasChildren = true;
    }

    protected void initialze() {

        ISymbolPackage symbolPackage= getSymbolPackage();
        
        // With no symbol package, the node stays empty with zero children.
        if (symbolPackage == null) {
            return;
        }
        
        int num = symbolPackage.getNumFiles();
        CCSDebugPlugin.debug("FilesElement count=" + num, IDebugFilter.MODULES);
        
        // Files are ordered by lowercase file name and then by the combined directory and path.
        // Two entries that compare equal count as duplicates, and the TreeSet keeps only the
        // first.
        TreeSet<FileElement> filteredChildren = new TreeSet<FileElement>(new Comparator<FileElement>(){

            public int compare(FileElement o1, FileElement o2) {
                String s1 = o1.getName().toLowerCase() + SymbolSourceFileInfo.combineNames(o1.getDirName(), o1.getFileName());
                String s2 = o2.getName().toLowerCase() + SymbolSourceFileInfo.combineNames(o2.getDirName(), o2.getFileName());
                return s1.compareTo(s2);
            }});
        
        for (int i = 0; i < num; i++) {
            IFileInfo info = symbolPackage.getFileInfo(i);
            ISourceFileName sourceFileName = info.getFileFullName();
            
            // The display name is just the last segment of the relative path; for example
            // "src/app/main.c" becomes "main.c".
            String name = new Path(sourceFileName.getRelativePath()).lastSegment();
            
            // A file is dropped only when library symbols are hidden and its first function
            // carries at least one category. Files with no functions are always kept.
            if (!getModuleManager().hideLibrarySymbols() || info.getNumFunctions() <= 0 || info.getFunctionInfo(0).getNumCategories() <= 0) {
                filteredChildren.add(new FileElement(name, sourceFileName.getCompilationPath(), sourceFileName.getRelativePath(), sourceFileName.getFullPath(), this));
            }
        }
            
        // The set is copied to a list so the sorted order carries into the groups.
        addChildrenInGroups(new ArrayList<Element>(filteredChildren));
    }

    public String getPropertiesString() {
        return "";
    }
}
