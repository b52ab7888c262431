/*
 * Names a source file as a directory plus file name, with an optional line number and the module
 * and thread it was looked up for. Static factories build it from plain strings, a symbol package
 * entry, a file info, or a function's line table at an address. Each factory returns null when no
 * usable file name is found. Module and thread are set after construction through setters, and all
 * five values take part in equality and hashing.
 */
package com.ti.ccstudio.debug.service.data;

import com.ti.ccstudio.debug.sourcelookup.ISymbolLookupContext;
import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ILineInfo;
import com.ti.debug.engine.ISourceFileName;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.xpcom.XPCOMException;

import java.util.Objects;

public class SymbolSourceFileInfo implements ISymbolLookupContext {

	private String threadId;
	private String moduleName;
    private String dirName;
    private String fileName;
    private int lineNumber;
    
    public static SymbolSourceFileInfo createSymbolSourceFileInfo(String dirName, String fileName) {
        // Requires a non-null directory and a non-empty file name, and the line is set to 0.
        if ((fileName != null) && (dirName != null) && (fileName.length() != 0)) {
            return new SymbolSourceFileInfo(dirName, fileName, 0);
        }
        else {
            return null;
        }
    }
    
    public static SymbolSourceFileInfo createSymbolSourceFileInfo(ISymbolPackage exactPackage, int index, String moduleName, String threadId) {
    	// Looks up the file info at the given index and delegates; a null file info gives null.
    	return createSymbolSourceFileInfo(exactPackage.getFileInfo(index), moduleName, threadId);
    }
    
    public static SymbolSourceFileInfo createSymbolSourceFileInfo(String moduleName, String threadId, String dirName, String fileName) {
    	SymbolSourceFileInfo ret = createSymbolSourceFileInfo(dirName, fileName);
    	// Module and thread are set only when a result exists.
    	if(ret != null) {
    		ret.setModuleName(moduleName);
    		ret.setThreadId(threadId);
    	}
    	return ret;
    }
    
    public static SymbolSourceFileInfo createSymbolSourceFileInfo(IFileInfo fileInfo, String moduleName, String threadId) {
        if (fileInfo == null) {
            return null;
        }
        ISourceFileName sourceInfo = fileInfo.getFileFullName();
        String dirName = sourceInfo.getDirName();
        String fileName = sourceInfo.getFileName();
        // Unlike the two-string factory, a null directory is accepted here, which combineNames
        // treats as empty.
        if ((fileName != null) && (fileName.length() != 0)) {
            SymbolSourceFileInfo ret = new SymbolSourceFileInfo(dirName, fileName,0);
            ret.setModuleName(moduleName);
            ret.setThreadId(threadId);
            return ret;
        }
        else {
            return null;
        }
    }
    
    public static SymbolSourceFileInfo createSymbolSourceFileInfo(IFunctionInfo functionInfo, long address) {
        try {
            String fileName = null;
            String dirName = null;
            int lineNumber = 0;
            ILineInfo lineInfo = functionInfo.getStaticLineInfo();
            // This one-element array receives the index of the matching line-table entry from
            // lookupLineByAddress.
            int[] entryIndex = new int[1];
            if (lineInfo.lookupLineByAddress(address, entryIndex)) {
                ISourceFileName sourceInfo = lineInfo.getFileFullName(entryIndex[0]);
                // An entry with an empty file name is ignored, which leaves the result null.
                if (sourceInfo.getFileName().length() != 0) {
                    dirName = sourceInfo.getDirName();
                    fileName = sourceInfo.getFileName();
                    lineNumber = lineInfo.getLineNum(entryIndex[0]);
                }
            }
            if ((fileName != null) && (fileName.length() > 0)) {
                // Module and thread are left null here; callers such as FrameDMData set them
                // afterward.
                return new SymbolSourceFileInfo(dirName, fileName, lineNumber);
            }
            else {
                return null;
            }
        }
        catch (XPCOMException e) {
            // Any engine failure during the lookup gives null, the same as no match.
            return null;
        }
    }
    
    private SymbolSourceFileInfo(String dirName, String fileName, int lineNumber) {
        this.dirName = dirName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }
    

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public String getThreadId() {
		return threadId;
	}


    @Override
    public String getDirName() {
        return dirName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }
    
    public int getLineNumber() {
    	return lineNumber;
    }
	
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
    
    @Override
    public boolean equals(Object other) {
    	// All five values are compared null-safely, so two infos for the same file and line but
    	// different threads are not equal.
    	if(!(other instanceof SymbolSourceFileInfo)) {
    		return false;
    	}
    	SymbolSourceFileInfo otherInfo = (SymbolSourceFileInfo) other;
    	
    	//Compare file information
    	if(!Objects.equals(this.getFileName(), otherInfo.getFileName())) return false;
    	if(!Objects.equals(this.getDirName(), otherInfo.getDirName())) return false;
		
    	//Compare the module/thread information
    	if(!Objects.equals(this.getModuleName(), otherInfo.getModuleName())) return false;
    	if(!Objects.equals(this.getThreadId(), otherInfo.getThreadId())) return false;

    	//Compare line number
    	if(this.getLineNumber() != otherInfo.getLineNumber()) return false;
    	
    	//All fields match, so infos are the same
    	return true;
    }
    
    @Override
    public int hashCode() {
    	// This XORs the same values that equals compares, so equal infos hash alike.
    	return Objects.hashCode(getFileName()) ^ Objects.hashCode(getDirName()) ^ Objects.hashCode(getModuleName()) ^ Objects.hashCode(getThreadId()) ^ getLineNumber();
    }

    @Override
    public String getCombinedFileName() {
        return combineNames(dirName, fileName);
    }

    public static String combineNames(String dirName, String fileName) {
        // An empty directory gives just the file name, e.g. "a.c"; otherwise "src" and "a.c" give
        // "src/a.c". A null directory is treated as empty.
        if ((dirName == null) || (dirName.length() == 0)) {
            return fileName;
        }
        else {
            return dirName + "/" + fileName;            
        }
    }
}
