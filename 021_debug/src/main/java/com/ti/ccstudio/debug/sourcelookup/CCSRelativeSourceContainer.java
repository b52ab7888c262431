package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

/**
 * Maps a source path recorded in the symbols onto a directory the user chose, for one module only.
 */
public class CCSRelativeSourceContainer extends AbstractSourceContainer implements IContextDependantSourceContainer 
{
    public static final String TYPE_ID = "com.ti.ccstudio.debug.core.containerType.relative"; //$NON-NLS-1$
    /**
     * Relative directory of the source file being searched
     */
    private String elementDirPath = new String();
    /**
     *  File name of source file being searched
     */    
    private String elementFilePath = new String();
    
    /**
     * Module name from the search context
     */
    private String modulePath = new String();
    /**
     * The users search path
     */
    private String userPath = new String();
            
    
    
    public CCSRelativeSourceContainer(String userPath) 
    {
        super();
        this.userPath = userPath;             
    }
    
    public CCSRelativeSourceContainer(String elementDirPath, String elementFilePath, String modulePath,String userPath) 
    {
        super();
        this.elementDirPath = elementDirPath;
        this.elementFilePath = elementFilePath;
        this.userPath = userPath;
        this.modulePath = modulePath;
    }
    
    @Override
    public Object[] findSourceElements(String name) throws CoreException 
    {
        // A plain-name lookup matches only the exact user path and returns that string itself.
        if(name.equals(userPath)) return new String[] {userPath};
        else return new Object[0];
    }

    /**
     * Returns the name of this container which corresponds to the path entered by the user.
     */
    @Override
    public String getName() 
    {
        return new StringBuilder().append(
            getElementDirPath()).append(getElementFilePath()).append(" : ").append(getModuleName()).append(" --").append(getUserPath()).toString();  //$NON-NLS-1$                         
    }

    @Override
    public ISourceContainerType getType() 
    {
        return getSourceContainerType(TYPE_ID);
    }
    
    /**
     * Stores the module, directory and file name of the given context
     */
    public void setContext(ISymbolLookupContext context) 
    {
        // Overwrites the module and element paths stored at construction, so later lookups are
        // matched against this context's module.
        modulePath = context.getModuleName();
        
        //Save the context information
        elementDirPath = context.getDirName();
        elementFilePath = context.getFileName();
    }

    private Object[] findSoruceElementAbsolute(String name)    
    {
        
        boolean sameDevice = false;
        IPath elementCanonical    = null;
        IPath nameCanonical       = null; //Name of the source element passed to this container for processing
        IPath userCanonical       = null;
        
        
        String combinedElementPath = SymbolSourceFileInfo.combineNames(elementDirPath, elementFilePath);
        elementCanonical = new Path(combinedElementPath);
        nameCanonical = new Path(name);
        userCanonical = new Path(userPath);
                
        // Paths on different devices cannot be rewritten onto one another, so the search fails;
        // two paths with no device count as matching.
        String namePathDevice = nameCanonical.getDevice();
        if(namePathDevice == null) 
            sameDevice = elementCanonical.getDevice() == null;         
        else 
            sameDevice = namePathDevice.equals(elementCanonical.getDevice());        
        
        if(sameDevice == false)
            return new Object[0];
        
            
        // Get the path of the element without the file name.
        IPath elmenentWithoutFile = null;
        // A bare file name has no directory, so its parent is the empty path.
        if(elementCanonical.segmentCount() == 1) 
        {
            elmenentWithoutFile = new Path(""); //$NON-NLS-1$
        }
        else 
        {
            elmenentWithoutFile = elementCanonical.removeLastSegments(1);            
        }
        
        
        
        IPath minumumReplacementElement = elmenentWithoutFile;
        IPath minumumReplacementUser    = userCanonical;
        IPath longestCommonPath         = new Path(""); //$NON-NLS-1$
        
        
        //Strip the trailing segments common to the element and user paths
        while(minumumReplacementElement.segmentCount() > 0 &&
              minumumReplacementUser.segmentCount() > 0) 
        {
            String currentElementSegment = minumumReplacementElement.lastSegment();
            String currentUserSegment    = minumumReplacementUser.lastSegment();

            if(currentElementSegment.equals(currentUserSegment) == false)
                break;

            
            minumumReplacementElement = minumumReplacementElement.removeLastSegments(1);

            minumumReplacementUser    = minumumReplacementUser.removeLastSegments(1);
                                                   
            longestCommonPath         = 
                new Path(currentElementSegment).append(longestCommonPath);
        }
        
        
        
        // With the example, a name /build/src/util/a.c becomes /home/me/proj/util/a.c. Names
        // outside the stripped element prefix are not rewritten.
        if(minumumReplacementElement.isPrefixOf(nameCanonical))
        {
            //Replace the element prefix of the name with the user prefix
            IPath correctedName = 
                nameCanonical.removeFirstSegments(minumumReplacementElement.segmentCount());
        
            correctedName = minumumReplacementUser.append(correctedName);
            
            // The caller treats an empty array as a miss.
            return CCSSourceLookupDirector.convertToObject(correctedName); 
            
        }
        else 
        {
            return new Object[0];
        }
    }

    @Override
    public Object[] findSourceElementsFromContext(ISourceLookupContext context) throws CoreException 
    {
        Object[] result = new Object[0];
        
        if(context == null || context instanceof ISymbolLookupContext == false)
            return result;

        ISymbolLookupContext symbolLookupContext = (ISymbolLookupContext)context;                               
        String moduleName = symbolLookupContext.getModuleName();

        /* This search container does not apply to this module, return an empty search result
         * Context has a module name associated
         */
        if (modulePath.equals(moduleName) == false)
            return new Object[0];

        Object[] findResult = findSoruceElementAbsolute(symbolLookupContext.getCombinedFileName());

        if(findResult.length > 0)
        {
            // The file was found
            return findResult;
        }
        else
        {
            return new Object[0];
        }    
    }

    // <Getters on data>
    public String getUserPath() 
    {
        return userPath;
    }

    public String getModulePath() 
    {
        return modulePath;
    }

    public String getElementDirPath() 
    {
        return elementDirPath;
    }

    public String getElementFilePath() 
    {
        return elementFilePath;
    }

    /**
     * Gives only the last segment of the module path, for display in getName.
     */
    private String getModuleName() 
    {
        return new Path(modulePath).lastSegment();
    }

    // </Getters on data>

    
}
