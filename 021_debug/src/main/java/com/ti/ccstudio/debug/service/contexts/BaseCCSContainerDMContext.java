package com.ti.ccstudio.debug.service.contexts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Base Class for adding container features to a DMContext                          
 */
public class BaseCCSContainerDMContext extends BaseExecutionNodeDMContext implements IVurtualDMContainer{
	
	/* Instance Data */
    protected ArrayList<ContainerXDMContext> containers = new ArrayList<ContainerXDMContext>();
    /**
     * Threads are kept in the order of the application's thread names, not in insertion order.
     */
    private ArrayList<ThreadDMContext> threads = new ArrayList<ThreadDMContext>();
	
    protected BaseCCSContainerDMContext(String sessionId, String id) {
    	super(sessionId, id);
    }
    
    /**
     * Constructs the context as a member of a group.
     * @param initialGroupDMContext
     */
    protected BaseCCSContainerDMContext(String sessionId, String id, ApplicationDMContext appDMContext, IVurtualDMContainer initialGroupDMContext) {
    	super(sessionId, id, appDMContext, initialGroupDMContext);
    }
	
    /**
     * Add a new container to internal container list 
     * @param containerDMContext
     */
    public void addContainer(ContainerXDMContext containerDMContext) {
        containers.add(containerDMContext);
        // The list is re-sorted on every add, so it is always in the order sortContainers defines.
        sortContainers();
    }
    
    /**
     * Sort container list
     */
    public void sortContainers(){
        Collections.sort(containers, new Comparator<ContainerXDMContext>() {
            public int compare(ContainerXDMContext o1, ContainerXDMContext o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
    }

    /**
     * Add a new thread to internal thread list
     * and keep it in the order of the application's thread names
     */
    public void addThread(ThreadDMContext threadDMContext) {
        // Needs an ApplicationDMContext ancestor with initialised thread names; otherwise this
        // throws NullPointerException.
        ApplicationDMContext appDMContext = DMContexts.getAncestorOfType(this, ApplicationDMContext.class);
        List<String> threadNames = appDMContext.getThreadNames();

        // An id not in the names gives -1, so any known thread ranks after it and the new thread
        // goes before them.
        int newThreadIndex = threadNames.indexOf(threadDMContext.getId());
        int insertAt = -1;

        // Scanning from the end leaves insertAt at the first thread ranking after the new one.
        // Example: names [a,b,c], threads [a,c], add b: index 1, c ranks 2 so insertAt 1, giving
        // [a,b,c].
        for (int i = threads.size()-1; i >= 0; --i) {
            ThreadDMContext thread = threads.get(i);
            int indexOfCurrent = threadNames.indexOf(thread.getId());
            if (indexOfCurrent > newThreadIndex)
                insertAt = i;
        }

        if (insertAt != -1)
            threads.add(insertAt, threadDMContext);
        else
            threads.add(threadDMContext);
    }
    
    /**
     * Disposes and removes a container
     */
    public void removeContainer(ContainerXDMContext containerDMContext) {
        if( containerDMContext != null) {
          containerDMContext.dispose();
        }
        
        // Disposing happens before removal; a null argument only tries to remove a null entry.
        containers.remove(containerDMContext);
    }

    /**
     * Removes thread from container
     */
    public void removeThread(ThreadDMContext threadDMContext) {
        threads.remove(threadDMContext);
    }

    /**
     * Returns array of container threads 
     */
    public ThreadDMContext[] getThreads() {
        // Returns a new array, so callers may change it without affecting the list.
        return threads.toArray(new ThreadDMContext[0]);
    }

    /**
     * Returns array of container groups 
     */
    public ContainerXDMContext[] getContainers() {
        return containers.toArray(new ContainerXDMContext[0]);
    }

    /**
     * Returns array of visible thread contexts
     */
    public ThreadDMContext[] getVisibleThreads() {
        ThreadDMContext[] all = getThreads();
        ArrayList<ThreadDMContext> visible = new ArrayList<ThreadDMContext>();
        for (ThreadDMContext item : all)
            if (item.isVisible())
                visible.add(item);
        return visible.toArray(new ThreadDMContext[0]);
    }

    /**
     * Returns array of visible groups
     */
    public ContainerXDMContext[] getVisibleContainers() {
        ContainerXDMContext[] all = getContainers();
        ArrayList<ContainerXDMContext> visible = new ArrayList<ContainerXDMContext>();
        for (ContainerXDMContext item : all)
            if (item.isVisible())
                visible.add(item);
        return visible.toArray(new ContainerXDMContext[0]);
    }

    /**
     * Returns array of all visible threads 
     */
    public ThreadDMContext[] getAllVisibleThreads() {
        ArrayList<ThreadDMContext> all = new ArrayList<ThreadDMContext>();
        ThreadDMContext[] childThreads = getVisibleThreads();
        all.addAll(Arrays.asList(childThreads));

        ContainerXDMContext[] childContainers = getVisibleContainers();
        for (ContainerXDMContext c : childContainers) {
            // Recursion collects visible threads of nested visible groups; threads inside a hidden
            // group are skipped even if visible themselves.
            childThreads = c.getAllVisibleThreads();
            all.addAll(Arrays.asList(childThreads));
        }

        return all.toArray(new ThreadDMContext[0]);
    }
    
    /**
     * Determines if the given context is a direct child thread or container of this container
     */
    public boolean contains(IDMContext dmContext) {
        // Only direct children are checked, not nested groups.
        return threads.contains(dmContext) || containers.contains(dmContext);
    }

    /** Returns the ddm thread context with the given id. Returns null if not found */
    public ThreadDMContext getThread(String id) {
        for(ThreadDMContext thread : threads) {
            if(thread.getId().equals(id))
                return thread;
        }
        return null;
    }

    /** Returns the ddm group with the given id. Returns null if not found */
    public ContainerXDMContext getContainer(String id) {
        for(ContainerXDMContext container : containers) {
            if(container.getId().equals(id))
                return container;
        }
        return null;
    }
}
