/*
 * FileElement is a leaf node for one source file that holds its compilation directory, relative
 * path and full path. These fields feed both the properties text and a source editor request bound
 * to the current thread context and the module's file. A shallow clone copies all three paths
 * under a new parent.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

import com.ti.ccstudio.debug.internal.modules.CSourceEditorInitData;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.service.data.ModuleDMData;

public class FileElement extends Element implements IPathElement {
    
    private String fileName;
    private String dirName;
    private String fullpath;

    FileElement(String name, String dirName, String fileName, String fullpath, Element parent) {
        super(name, parent);
        this.dirName = dirName;
        this.fileName = fileName;
        this.fullpath = fullpath;
        imageId = 60;
    }

    public void dispose() {
        super.dispose();
        fileName = null;
        dirName = null;
        fullpath = null;
    }

    /**
     * This reads the module's file from the root's module context, so the node must still be
     * attached to a root.
     */
    public IPartInitData[] getOpenPartData() {
        ModuleDMData moduleData = getRoot().getModuleDMContext().getModuleDMData();
        String modulePath = moduleData.getFile();
        return new IPartInitData[] { new CSourceEditorInitData(getThreadDMContext(), dirName, fileName, modulePath) };
    }

    public String getPropertiesString() {
        return "Relative Path: " + fileName + "\n" + 
               "Compilation Path: " + dirName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirName() {
        return dirName;
    }
    
    public String getFullpath() {
        return fullpath;
    }
    
    public Element cloneShallow(Element newParent) {
        // The new node gets a fresh id from the Element constructor.
        return new FileElement(getName(), dirName, fileName, fullpath, newParent);
    }
}
