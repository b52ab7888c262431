/*
 * Declares a grouping node of the execution hierarchy that holds threads and containers, allows
 * adding and removing each, and lists either all of them or only the visible ones.
 */
package com.ti.ccstudio.debug.service.contexts;

public interface IVurtualDMContainer extends IExecutionNodeDMContext
{
    void addContainer(ContainerXDMContext cdmc);

    void addThread(ThreadDMContext tdmc);

    void removeContainer(ContainerXDMContext cdmc);

    void removeThread(ThreadDMContext tdmc);

    ThreadDMContext[] getThreads();

    ContainerXDMContext[] getContainers();

    ThreadDMContext[] getVisibleThreads();

    ContainerXDMContext[] getVisibleContainers();

    ThreadDMContext[] getAllVisibleThreads();
}
