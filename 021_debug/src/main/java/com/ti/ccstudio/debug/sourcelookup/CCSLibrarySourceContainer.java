/*
 * Source container that resolves files only from a symbol lookup context. It looks up the file's
 * last name segment inside a library source folder that the director derives from the context's
 * module name. Plain name lookups always return nothing, it has no child containers, and decoreate
 * only changes the display name.
 */
package com.ti.ccstudio.debug.sourcelookup;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

public class CCSLibrarySourceContainer extends AbstractSourceContainer implements Cloneable, IContextDependantSourceContainer
{
    public static final String TYPE_ID = "com.ti.ccstudio.debug.containerType.library.source"; //$NON-NLS-1$

    /**
     * Suffix for getName; it is never null, because decoreate maps null to an empty string.
     */
    private String fDecoration = "";
    
    public CCSLibrarySourceContainer()
    {
    }

    public ISourceContainerType getType()
    {
        return getSourceContainerType(TYPE_ID);
    }

    @Override
    public void init(ISourceLookupDirector director)
    {
        super.init(director);
    }
    
    public Object[] findSourceElementsFromContext(ISourceLookupContext context) throws CoreException 
    {
        // An empty array, never null, is returned on every miss.
        Object[] result = new Object[0];
        
        if (!(context instanceof ISymbolLookupContext))
        return result;

        ISymbolLookupContext cntx = (ISymbolLookupContext)context;
        String module = cntx.getModuleName();
        String combinedPath = cntx.getCombinedFileName();
        IPath srcPath = CCSSourceLookupDirector.getLibrarySoruceFolder(module, null);

        // A module with no library source folder gives no match.
        if (srcPath == null) return result;
        
        // Only the last segment is kept, so with folder F and combined name "rts/src/memcpy.c" the
        // candidate is F/memcpy.c.
        String lastSegment = new Path(combinedPath).lastSegment();
        srcPath = srcPath.append(lastSegment);

        File file = srcPath.toFile();
        
        // The candidate must exist and be a regular file; a directory with that name does not
        // count.
        if(file.exists() == false || 
            file.isFile() == false) {
            return result;
        }
        
        
        return CCSSourceLookupDirector.convertToObject(srcPath);
    }
    
    public Object[] findSourceElements(String name) throws CoreException 
    {
        return new Object[0];
    }

    public String getName() 
    {
        return new StringBuilder("RTS Library Source - ").append(fDecoration).toString(); //$NON-NLS-1$
    }

    @Override
    public CCSLibrarySourceContainer clone() 
    {
        // The clone is a fresh instance, so fDecoration is not carried over and its name has an
        // empty suffix.
        return new CCSLibrarySourceContainer();
    }

    @Override
    public ISourceContainer[] getSourceContainers() throws CoreException 
    {
        return new ISourceContainer[0];
    }

    public void decoreate(String text) 
    {
        fDecoration = text != null ? text : "";
    }
}
