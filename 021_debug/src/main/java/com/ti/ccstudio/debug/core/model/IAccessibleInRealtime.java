package com.ti.ccstudio.debug.core.model;

/**
 * Interface to query whether this container allows access and/or contains valid data.  If a container is hosting
 * a thread running during debug, data cannot be fetched.  If a container is halted, then data may exist for it.
 */
public interface IAccessibleInRealtime
{
    /** Indicates whether reads of memory are allowed */
    public static final int ACCESS_TYPE_MEMORY_READ = 1;
    /** Indicates whether writes of memory are allowed */
    public static final int ACCESS_TYPE_MEMORY_WRITE = 2;
    /** Indicates whether reads of registers are allowed */
    public static final int ACCESS_TYPE_REGISTER_READ = 4;
    /** Indicates whether writes of registers are allowed */
    public static final int ACCESS_TYPE_REGISTER_WRITE = 8;
    /** Indicates if evaluation of any kind of expression is allowed. */
    public static final int ACCESS_TYPE_EXPRESSION_EVAL = 16;
    
    /** Indicates that stack data is good */
    public static final int DATA_TYPE_STACK = 1;

    /** Index of the terminated string in accessibleString. */
    public static final int TERMINATED_ACCESSIBLE_INDEX = 0;
    /** Index of the not accessible string in accessibleString. */
    public static final int NOT_ACCESSIBLE_INDEX = 1;
    /**
     * Contains the messages that may be used for TERMINATED_ACCESSIBLE_INDEX and NOT_ACCESSIBLE_INDEX.  Create an array
     * which may be accessed by the specified constanted indexes to get the appropriate accessible string definitions.
     */
    public static final String [] accessibleString = { "Terminated", "Target Is Not Accessible"};

    /**
     * Indicate if the specified access type request is allowed for this entity.
     * 
     * @param accessType An integer indicating the access type being requested.  It may
     *        be one of the <tt>ACCESS_TYPE_XXX</tt> constants defined in this class.
     * 
     * @return <code>true</code> if this entity supports the specified realtime access 
     * type.  Otherwise, it will return <code>false</code>.
     */
    public boolean isAccessAllowed(int accessType);
    
    /**
     * Indicate if the specified request type contains valid data.
     * 
     * @param dataType An integer indicating the data type being requested.  It may
     *        be one of the <tt>DATA_TYPE_XXX</tt> constants defined in this class.
     * 
     * @return <code>true</code> if this entity has valid data of the specified
     * type.  Otherwise, it will return <code>false</code>.
     */
    public boolean hasValidData(int dataType);
    
    /**
     * This returns a string that may be used to tell the user why this entity is or is not accessible.
     * 
     * @return A string containing the why this entity is not accessible or null if there is
     *     no message to display.
     */
    public String getAccesibleString();
}
