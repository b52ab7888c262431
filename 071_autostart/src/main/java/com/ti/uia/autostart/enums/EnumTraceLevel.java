/*
 * Trace verbosity levels numbered 0 to 7, which getInt and fromInt convert to and from their
 * numbers.
 */
package com.ti.uia.autostart.enums;

public enum EnumTraceLevel
{
    NONE(0),
    ERRORS(1),
    WARNINGS(2),
    TRANSACTIONS(3),
    EVENTS(4),
    INFO(5),
    VERBOSE(6),
    OBJECT_LIFECYCLE(7);

    /**
     * Scans values() for an exact numeric match, so fromInt(3) gives TRANSACTIONS; a value outside
     * 0 to 7, such as 8, finds no match and throws.
     */
    public static EnumTraceLevel fromInt(int traceLevel)
    {
        EnumTraceLevel toRet = EnumTraceLevel.NONE; // Default Value.
        for (EnumTraceLevel suchTraceLevel : EnumTraceLevel.values())
        {
            if (suchTraceLevel.getInt() == traceLevel)
            {
                toRet = suchTraceLevel;
                return toRet;
            }
        }
        throw new IndexOutOfBoundsException("EnumTraceLevel.fromInt():Invalid integer value for EnumTraceLevel");
    }

    int traceLevel;

    private EnumTraceLevel(int traceLevel)
    {
        this.traceLevel = traceLevel;
    }

    public int getInt()
    {
        return traceLevel;
    }
};
