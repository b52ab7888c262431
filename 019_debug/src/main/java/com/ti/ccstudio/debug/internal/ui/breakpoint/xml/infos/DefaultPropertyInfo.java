package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Stores a default property of a new breakpoint: the property's name (or xPath) and the value it
 * is given when the breakpoint is created
 */
public class DefaultPropertyInfo {

    /** The name of the property */
    private String fName;

    /** The default value of the property */
    private String fValue;

    /**
     * @param name the name of the property
     * @param value the default value of the property
     */
    public DefaultPropertyInfo(String name, String value) {
        // Neither value is checked, and neither changes after construction, since there are no
        // setters.
        fName = name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }
}
