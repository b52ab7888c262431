package com.ti.common.core.internal.headless;

import org.eclipse.core.runtime.CoreException;

/**
 * An interface that when implemented, allows the implementor to be called upon to perform IDE
 * initialization tasks before the IDE is completely launched.
 * 
 * The primary purpose is to register and declare tasks that are implemented in the UI Workspace,
 * that are invoked by this framework, that in turn resides in the Core Workspace. This allows a
 * graceful decoupling of the UI portion of a task from the core portion. But it also may be used
 * to individually run UI or core tasks during the Framework's initialization.
 * 
 */
public interface IIDEInitializationParticipant
{
    /**
     * The task being ran. If a task can fail, it is up to the client to decide how to fail;
     * whether to throw an exception or not.
     * @param args - The arguments that were supplied for the Framework Launching, so modifies or
     * additions can be made according to the arguments if needed.
     */
    public abstract void run(String[] args) throws CoreException;
}
