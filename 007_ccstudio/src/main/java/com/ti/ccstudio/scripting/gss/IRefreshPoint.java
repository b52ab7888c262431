package com.ti.ccstudio.scripting.gss;

/**
 * An interface representing a refreshPoint object.
 */
public interface IRefreshPoint {
    /**
     * Returns the name of the refresh point.
     * 
     * @return The name of refresh point.
     */
    public String getRefreshPointName();
}
