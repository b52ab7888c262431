/*
 * Source lookup director bound to one launch and its DSF session, adding a relative-path
 * participant, reporting names from symbol lookup contexts and never returning null from element
 * lookup. Listeners registered here are told after the director's state is restored from a
 * memento. The listener set exists only while at least one listener is registered, so null means
 * none.
 */
package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.launch.CCSLaunch;

import java.util.HashSet;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class CCSDsfSourceLookupDirector extends CCSSourceLookupDirector 
{
    /**
     * Taken from the launch at construction and handed to the relative lookup participant created
     * in initializeParticipants.
     */
    private final DsfSession fSession;
    private final CCSLaunch ccsLaunch;

    public CCSDsfSourceLookupDirector(CCSLaunch ccsLaunch) 
    {
        this.ccsLaunch = ccsLaunch;        
        fSession = ccsLaunch.getSession();
    }

    @Override
    public void initializeParticipants() 
    {
        // The relative participant is added before the superclass initialization runs.
        addParticipants(new ISourceLookupParticipant[] 
            { new CCSRelativeSourceLookupParticipant(fSession) });
        super.initializeParticipants();
    }

    /**
     * Returns the last segment of the combined file name from context
     */
    public String getSourceName(ISourceLookupContext context) throws CoreException {
        // Any context that is not a symbol lookup context yields null; for example
        // "src/drivers/uart.c" gives "uart.c".
        if (context instanceof ISymbolLookupContext) {
            String combinedPath = ((ISymbolLookupContext) context).getCombinedFileName();
            return new Path(combinedPath).lastSegment();
        }
        return null;
    }

    /**
     * Returns the combined file name from context
     */
    public String getCombinedSourceName(ISourceLookupContext context) throws CoreException 
    {
        if (context instanceof ISymbolLookupContext) {
            return ((ISymbolLookupContext)context).getCombinedFileName();
        }
        return null;
    }    

    public CCSLaunch getCCSLaunch() 
    {
        return ccsLaunch;
    }

    @Override
    public Object getSourceElement(Object element) 
    {
        Object ret = super.getSourceElement(element);
        // A failed lookup is wrapped in a NullSourceElement around the original element, so
        // callers always get a non-null object.
        if(ret==null)
        {
            ret = new NullSourceElement(element);
        }
        return ret;
    }

    @Override
    public void initializeFromMemento(String memento, ILaunchConfiguration configuration) throws CoreException 
    {
        super.initializeFromMemento(memento, configuration);
        
        // Listeners run only after the superclass has restored state; the null check covers the
        // case where none are registered.
        if(changeListeners!=null)
        {
            for (IChangeListener listener : changeListeners) 
                listener.onChanged();
        }
    }
    
    public static interface IChangeListener
    {
        public void onChanged();
    }
            
    /**
     * Created on first add and set back to null when the last listener is removed; the HashSet
     * ignores duplicate adds.
     */
    private HashSet<IChangeListener> changeListeners;

    public void addChangeListener(IChangeListener listener)
    {
        if(changeListeners == null)
            changeListeners = new HashSet<IChangeListener>();
        changeListeners.add(listener);
    }

    public void removeChangeListener(IChangeListener listener)
    {
        if(changeListeners == null) return;
        changeListeners.remove(listener);
        if(changeListeners.size() == 0)
            changeListeners = null;
    }

}
