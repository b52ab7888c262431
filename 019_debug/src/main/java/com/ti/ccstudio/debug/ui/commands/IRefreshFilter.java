/*
 * Lets an implementer decide whether a refresh of a given kind applies to an element; the
 * constants are the kind codes.
 */
package com.ti.ccstudio.debug.ui.commands;

public interface IRefreshFilter
{
	public final static int FORCE                    = 0;
	public final static int GENERAL_TARGET_CHANGED   = 1;
	public final static int GLOBAL_BREAKPOINT_CHANGED= 2;
	public final static int DEBUG_STATE_CHANGED      = 3;
	public final static int DEBUG_PROPERTY_CHANGED   = 4;

    /**
     * Receives one of the codes above together with the element being considered.
     */
    boolean canRefresh(int refreshType, Object element);
}
