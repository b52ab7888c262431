package com.ti.uia.globaltimebase;

/**
 * Interface for an ITestableGlobalTimebaseServer
 * <p>
 * <p>
 * <p>
 */
public interface ITestableGlobalTimebaseServer  extends IGlobalTimebaseServer
{
    /** 
     * This method allows for a test session to be created. 
     * @param sessionName - The name of the test session to create
     */
    public ISession getTestSession(
        String sessionName);
}
