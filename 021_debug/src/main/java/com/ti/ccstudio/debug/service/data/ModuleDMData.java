/*
 * Describes a module by its file path. The name is the path's last segment and the time stamp is
 * the file's last-modified time, both read once at construction. Base address, end address and
 * size are reported as empty or 0, and symbols are always reported as loaded.
 */
package com.ti.ccstudio.debug.service.data;

import java.io.File;

import org.eclipse.cdt.dsf.debug.service.IModules;
import org.eclipse.core.runtime.Path;

public class ModuleDMData implements IModules.IModuleDMData {
    String name;
    String file;
    long   timeStamp;
    
    public ModuleDMData(String file) {
        this.file = file;
        name = new Path(file).lastSegment();
        File f = new File(file);
        // File.lastModified returns 0 when the file does not exist or cannot be read.
        timeStamp = f.lastModified();
    }
    
	@Override
    public String getName() {
	    return name;
    }

	@Override
    public String getFile() {
	    return file;
    }

	@Override
    public long getTimeStamp() {
	    return timeStamp;
    }

	@Override
    public String getBaseAddress() {
        return "";
    }
    
	@Override
    public String getToAddress() {
	    return "";
    }

	@Override
    public boolean isSymbolsLoaded() {
	    return true;
    }

	@Override
    public long getSize() {
		return 0;
    }
}
