package com.ti.ccstudio.system.hotmenu;

/**
 * IPropertyListener is listener interface to Hot Menu property changes.
 */
public interface IPropertyListener {
    /**
     * Bit flag value passed to propertyChanged when the hot menu of the active context is replaced
     * or cleared.
     */
    static final int MENU_CHANGE = 0x01;    /* New menu contributed by active context */
    /**
     * Property change callback method called when a registered property
     * has changed value.
     * @param property the property that changed value.
     */
    void propertyChanged(int property);

}
