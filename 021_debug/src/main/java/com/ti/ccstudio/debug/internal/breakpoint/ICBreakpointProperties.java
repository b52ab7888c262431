/*
 * Attribute keys for breakpoint properties, each built by appending a suffix to PREFIX, together
 * with the fixed string values that the type and location-type keys can take.
 */
package com.ti.ccstudio.debug.internal.breakpoint;

public interface ICBreakpointProperties {
    public static final String PREFIX = "com.ti.ccstudio.debug.breakpoint"; //$NON-NLS-1$
    public static final String ATTR_ENABLED = PREFIX + ".enabled"; //$NON-NLS-1$
    public static final String ATTR_TYPE = PREFIX + ".type"; //$NON-NLS-1$
    public static final String VAL_TYPE_BREAKPOINT = "breakpoint"; //$NON-NLS-1$
    public static final String VAL_TYPE_WATCHPOINT = "watchpoint"; //$NON-NLS-1$
    /**
     * ATTR_LOCATION_TYPE takes one of the three VAL_LOCATION_TYPE values below: source, symbolic
     * or address.
     */
    public static final String ATTR_LOCATION_TYPE = PREFIX + ".location.type"; //$NON-NLS-1$
    public static final String VAL_LOCATION_TYPE_SOURCE = "source"; //$NON-NLS-1$
    public static final String VAL_LOCATION_TYPE_SYMBOLIC = "symbolic"; //$NON-NLS-1$
    public static final String VAL_LOCATION_TYPE_ADDRESS = "address"; //$NON-NLS-1$
    public static final String ATTR_LOCATION_SOURCEFILE = PREFIX + ".location.sourceFile"; //$NON-NLS-1$
    public static final String ATTR_LOCATION_LINENUMBER = PREFIX + ".location.lineNumber"; //$NON-NLS-1$
    /**
     * This key spells Location with a capital L, giving
     * com.ti.ccstudio.debug.breakpoint.Location.address, so string lookups must match that case.
     */
    public static final String ATTR_LOCATION_ADDRESS = PREFIX + ".Location.address"; //$NON-NLS-1$
    public static final String ATTR_LOCATION_SYMBOL = PREFIX + ".location.symbol"; //$NON-NLS-1$
    public static final String ATTR_CONDITION = PREFIX + ".condition"; //$NON-NLS-1$
    public static final String ATTR_SKIPCOUNT = PREFIX + ".skipCount"; //$NON-NLS-1$

}
