/*
 * Groups the source containers of one CPU under a single composite container, keeping its children
 * in its own array. The parent class caches the list built by createSourceContainers, so every
 * change replaces that array and then clears the cache through reflection, and the next
 * getSourceContainers rebuilds from the new array. Context lookups answer only for symbol contexts
 * whose thread matches this CPU. Context-dependent children receive the whole context, and other
 * children are searched by two names taken from the director. Two instances are equal when their
 * CPU names are equal, whatever children they hold.
 */
package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.CompositeSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DefaultSourceContainer;

/**
 * Composite source container holding the source containers of a single CPU.
 */
public class CPUSpecificContainer extends CompositeSourceContainer implements ICPUSpecificContainer
{
    /**
     * Identifier for containers corresponding to a CPU specific container.
     */
    public final static String TYPE_ID = "com.ti.ccstudio.debug.containerType.cpu.specific";

    /**
     * The CPU name sets equality, the display name, and which thread contexts this container
     * answers.
     */
    private String             cpuName;
    /**
     * The array starts empty, so a container built without initializeDefaults has no children.
     */
    private ISourceContainer[] newChildren = new ISourceContainer[0];

    /**
     * Constructs a CPUSpecificContainer 
     * @param cpuName the name of the associated CPU
     */
    CPUSpecificContainer(String cpuName)
    {
        this.cpuName = cpuName;
    }
    
    public void initializeDefaults()
    {
        // The director calls this right after construction, before the parent has built its cached
        // list.
        newChildren = new ISourceContainer[]{ new DefaultSourceContainer(), new CCSLibrarySourceContainer()};
    }    

    @Override
    protected ISourceContainer[] createSourceContainers() throws CoreException
    {
        // The parent caches this same array, which is why changes replace it with a new array and
        // clear the cache instead of editing it in place.
        return newChildren;
    }


    /* (non-Javadoc)
     * @see org.eclipse.debug.core.sourcelookup.ISourceContainer#getName()
     */
    public String getName()
    {
        return "CPU container:" + cpuName;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.core.sourcelookup.ISourceContainer#getType()
     */
    @Override
    public ISourceContainerType getType()
    {
        return getSourceContainerType(TYPE_ID);
    }

    @Override
    public String getCPUName()
    {
        return cpuName;
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof CPUSpecificContainer))
        {
            return false;
        }

        // Only the CPU name is compared. Two containers for the same CPU with different children
        // are equal, and a null CPU name would throw here.
        return cpuName.equals(((CPUSpecificContainer) object).getCPUName());
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() ^ cpuName.hashCode();
    }

    @Override
    public void addSourceContainers(ISourceContainer[] sourceContainers, boolean top)
    {
        try
        {
            //  get the existing ones
            ISourceContainer[] containers = getSourceContainers();
            // With existing [D, L] and new [P], top gives [P, D, L], otherwise [D, L, P]. If
            // reading the existing children fails, the error is logged and nothing changes.
            ISourceContainer[] containersNew = new ISourceContainer[containers.length + sourceContainers.length];
            if (top)
            {
                System.arraycopy(sourceContainers, 0, containersNew, 0, sourceContainers.length);
                System.arraycopy(containers, 0, containersNew, sourceContainers.length, containers.length);
            }
            else
            {
                System.arraycopy(containers, 0, containersNew, 0, containers.length);
                System.arraycopy(sourceContainers, 0, containersNew, containers.length, sourceContainers.length);
            }

            setNewChildren(containersNew);
            set_fContainers_ToNull();
        }
        catch (CoreException e)
        {
            CCSDebugPlugin.log(e);
        }
    }

    @Override
    public void setSourceContainers(ISourceContainer[] sourceContainers)
    {
        ISourceContainer[] containersNew = new ISourceContainer[sourceContainers.length];
        // The copy means later changes to the caller's array do not change the children.
        System.arraycopy(sourceContainers, 0, containersNew, 0, sourceContainers.length);
        setNewChildren(containersNew);
        
        set_fContainers_ToNull();
    }

    private void setNewChildren(ISourceContainer[] newChildren)
    {
        this.newChildren = newChildren;
    }

    @Override
    public Object[] findSourceElementsFromContext(ISourceLookupContext context) throws CoreException
    {
        // Contexts without symbol information give an empty result rather than an error.
        if (!(context instanceof ISymbolLookupContext))
        {
            return new Object[0];
        }
        ISymbolLookupContext symbolContext = (ISymbolLookupContext) context;
        if (!matchesCPU(symbolContext))
        {
            return new Object[0];
        }

        //  for values within this container, try to resolve it
        List<Object> results = new ArrayList<Object>();
        ISourceContainer[] containers = getSourceContainers();
        Object[] objects = null; 

        for (int i = 0; i < containers.length; i++)
        {
            if (containers[i] instanceof IContextDependantSourceContainer)
            {
                IContextDependantSourceContainer contextContainer = (IContextDependantSourceContainer) containers[i];
                objects = contextContainer.findSourceElementsFromContext(symbolContext);
                // Results from all children are joined in child order and duplicates are kept. The
                // other children are queried twice, with the plain source name and then with the
                // combined name.
                for (Object obj : objects)
                {
                    results.add(obj);
                }
            }
            else
            {
                objects = containers[i].findSourceElements(getCCSDirector().getSourceName(context));
                for (Object obj : objects)
                {
                    results.add(obj);
                }

                objects = containers[i].findSourceElements(getCCSDirector().getCombinedSourceName(context));           
                for (Object obj : objects)
                {
                    results.add(obj);
                }
            }
        }

        return results.toArray();
    }

    CCSDsfSourceLookupDirector getCCSDirector()
    {
        // This cast requires the container to belong to a CCSDsfSourceLookupDirector; under any
        // other director, lookups throw ClassCastException.
        return (CCSDsfSourceLookupDirector) getDirector();
    }

    public boolean matchesCPU(ISymbolLookupContext symbolContext)
    {
        // The launch decides whether the symbol's thread belongs to this CPU, matched by CPU or
        // ISA name.
        return (getCCSDirector().getCCSLaunch().matchesCPUorISAName(getCPUName(), symbolContext.getThreadId()));
    }

    /**
     * resets the cached containers of the parent class to null.
     */
    private void set_fContainers_ToNull()
    {
        try
        {
            // The parent's private cache field is reached by name. Any failure is silently
            // ignored, and in that case the old cached children stay in use.
            Field f = CompositeSourceContainer.class.getDeclaredField("fContainers");
            f.setAccessible(true);
            f.set(this, null);
        }
        catch (Exception e)
        {
        }
    }    
}
