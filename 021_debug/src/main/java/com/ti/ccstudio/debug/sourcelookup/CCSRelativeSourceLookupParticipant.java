package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.data.FrameDMData;

import org.eclipse.cdt.dsf.concurrent.ConfinedToDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Finds the source file for a stack frame by combining its module, directory and file names, then
 * asks context-dependent containers, then tries an absolute file name as it is.
 */
public class CCSRelativeSourceLookupParticipant implements ISourceLookupParticipant{

    protected static final Object[] EMPTY = new Object[0];
    
    private DsfExecutor fExecutor;     /** Executor for current session */
    private String fSessionId;         /** Current session ID */

    /** Services tracker used to find services relevant to the current debug session */
    private DsfServicesTracker fServicesTracker;

    /** The source lookup director this participant is associated with */
    private CCSDsfSourceLookupDirector fDirector;
    
    
    /**
     * Constructor
     * @param session  The debug session
     */
    public CCSRelativeSourceLookupParticipant(DsfSession session) {
        fSessionId = session.getId();
        fExecutor = session.getExecutor();

        // The tracker is bound to this session's services and must be released in dispose.
        fServicesTracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), session.getId());
    }

    public void init(ISourceLookupDirector director) {
        // Throws ClassCastException unless the director is a CCSDsfSourceLookupDirector.
        fDirector = (CCSDsfSourceLookupDirector)director;
    }

    public void dispose() {
        fServicesTracker.dispose();
        fDirector = null;
    }

    /*
     * Lookup order:
     * 1. If the file name is not absolute, try the path relative to the module,
     *    then relative to the directory, then relative to module and directory
     * 2. Ask the context dependent source containers
     * 3. If the file name is absolute, try it as is
     */
    public Object[] findSourceElements(Object object) throws CoreException {

        ISymbolLookupContext symbolLookupContext = getSymbolLookupContext(object);        
        
        // Objects from which no context can be built, including a failed query, yield no result.
        if (symbolLookupContext == null) {
            return new Object[0];
        }
        
        Object[] objects = null;
        
        IPath absolutePath = null;
        
        // Try absolute path 
        String fileName = symbolLookupContext.getFileName();
        if (fileName != null && !fileName.isEmpty()) {
            IPath sourcePath = new Path(fileName);
            // An absolute name is saved and tried only at the end, so user containers can redirect
            // it first.
            if (sourcePath.isAbsolute()) {
                // The file has absolute path specified
                absolutePath = sourcePath;
            }
        }
        
        if (absolutePath == null) {
            // No absolute path was specified - try partial paths
            IPath combinedPath = combineModuleAndFileNames(symbolLookupContext);
            objects = CCSSourceLookupDirector.convertToObject(combinedPath);
            if (objects.length > 0) {            
                return objects;
            }

            combinedPath = combineDirAndFileNames(symbolLookupContext);
            objects = CCSSourceLookupDirector.convertToObject(combinedPath);
            if (objects.length > 0) {            
                return objects;
            }

            combinedPath = combineModuleAndDirAndFileNames(symbolLookupContext);
            objects = CCSSourceLookupDirector.convertToObject(combinedPath);
            if (objects.length > 0) {            
                return objects;
            }
        }

        ISourceContainer[] containers = getDirector().getSourceContainers();
        
        // Query all the source locations one by one to find the source file.
        for (int i = 0; i < containers.length; i++) {
            // Only containers that understand a lookup context are asked; other containers are
            // left to the director's own participants.
            if (containers[i] instanceof IContextDependantSourceContainer) {
                IContextDependantSourceContainer contextContainer = (IContextDependantSourceContainer)containers[i];
                objects = contextContainer.findSourceElementsFromContext(symbolLookupContext);
                if (objects.length > 0) {
                    return objects;
                }
            }
        }
        
        // If previous attempts failed, go with the absolute path specified in the file name.
        if(absolutePath != null) {
            objects = CCSSourceLookupDirector.convertToObject(absolutePath);
            if (objects.length > 0) {            
                return objects;
            }
        }
        
        return new Object[0];
    }

    CCSDsfSourceLookupDirector getDirector()
    {
        return fDirector;
    }

    public void sourceContainersChanged(ISourceLookupDirector director) {
    }

    public String getSourceName(Object object) throws CoreException {
        return null;
    }
    
    /**
     * Must run on the session executor because it talks to DSF services.
     */
    @ConfinedToDsfExecutor("fExecutor")
    private void getSourceLookupContextOnDispatchThread(final IDMContext dmc, final DataRequestMonitor<ISymbolLookupContext> rm) {

        if (!(dmc instanceof IStack.IFrameDMContext)) {
            completeWithError(rm, "No source for this object"); //$NON-NLS-1$
            return;
        }
        
        final IStack.IFrameDMContext frameDmc = (IStack.IFrameDMContext)dmc;
        
        IStack stackService = fServicesTracker.getService(IStack.class);
        if (stackService == null) {
            completeWithError(rm, "Stack data not available"); //$NON-NLS-1$
            return;
        }
        
        // Errors from getFrameData reach rm through the parent monitor; only success is handled
        // here.
        stackService.getFrameData(frameDmc, 
            new DataRequestMonitor<IStack.IFrameDMData>(fExecutor, rm) {
                @Override
                public void handleSuccess() {
                    // Assumes the stack service returns this plugin's FrameDMData.
                    FrameDMData data = (FrameDMData)getData();
                    rm.setData(data.getSymbolSourceFileInfo());
                    rm.done();
                }
            });
    }
    
    private <V> void completeWithError(DataRequestMonitor<V> rm, String message) {
        rm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", 10002, message, null)); //$NON-NLS-1$
        rm.done();
    }


    private ISymbolLookupContext getSymbolLookupContext(Object object) throws CoreException {
        if (object instanceof ISymbolLookupContext) {
            return (ISymbolLookupContext)object;
        }
        
        // Frame contexts from another session are rejected with the exception below.
        if (object instanceof IDMContext && ((IDMContext)object).getSessionId().equals(fSessionId)) {
            final IDMContext dmc = (IDMContext)object;
            Query<ISymbolLookupContext> query = new Query<ISymbolLookupContext>() {
                @Override
                protected void execute(final DataRequestMonitor<ISymbolLookupContext> rm) {
                    getSourceLookupContextOnDispatchThread(dmc, rm);
                }
            };
            
            // query.get blocks the caller until the executor has run the query; calling this from
            // the executor thread itself would block.
            fExecutor.execute(query);

            try {
                return query.get();
            } catch (Exception e) {
                // Any failure, including an interrupt or an error status, counts as no context.
                return null;
            }
        }
        
        throw new CoreException(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", -1, "Invalid object", null)); //$NON-NLS-1$ //$NON-NLS-2$ 
    }

    private static IPath combineModuleAndFileNames(String moduleName, String dirAndFileName) {
        IPath modlePath = new Path(moduleName);
        IPath sourcePath = new Path(dirAndFileName);
        
        if (sourcePath.isAbsolute()) {
            // The path is absolute, so there is no need to combine it with the module
            return sourcePath;
        }

        final String oneUp = ".."; //$NON-NLS-1$
        
        // Remove the module name from the module path.
        modlePath = modlePath.removeLastSegments(1);
        
        /*
         * Each leading ".." segment of the file name is removed and backs up
         * one segment of the module path, until one of the paths runs out.
         */
        while (sourcePath.segmentCount() > 0 && modlePath.segmentCount() > 0) {
            String firstSegment = sourcePath.segment(0);
            if (!oneUp.equals(firstSegment)) {
                break;
            }
            sourcePath = sourcePath.removeFirstSegments(1);
            modlePath = modlePath.removeLastSegments(1);
        }
        
        // Example: "/a/b" with "../../c.c" backs up to "/" and gives "/c.c"; any ".." left once
        // the module path is used up stays in the result.
        modlePath = modlePath.append(sourcePath);
        
        return modlePath;
    }

    private static String combineNames(String dirName, String fileName) {  
        //No need to combine names if the dir is empty
        if(dirName.length() == 0) 
            return fileName;        
        
        return new StringBuilder(dirName).append("/").append(fileName).toString(); //$NON-NLS-1$
    }
    
    private static IPath combineModuleAndFileNames(ISymbolLookupContext symbolLookupContext) {
        return combineModuleAndFileNames(symbolLookupContext.getModuleName(), symbolLookupContext.getFileName());
    }

    private static IPath combineDirAndFileNames(ISymbolLookupContext symbolLookupContext) {
        String dirName = symbolLookupContext.getDirName();
        String fileName = symbolLookupContext.getFileName();

        String combinedNames = combineNames(dirName, fileName);

        // Let the Path class clean up any possible "./" and "../" values and return the result
        return new Path(combinedNames);
    }
    
    private static IPath combineModuleAndDirAndFileNames(ISymbolLookupContext symbolLookupContext) {
        return combineModuleAndFileNames(symbolLookupContext.getModuleName(), combineNames(symbolLookupContext.getDirName(), symbolLookupContext.getFileName()));        
    }



}
