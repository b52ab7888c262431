package com.ti.ccstudio.system.setup.ui.views;

/**
 * Signals an operation on a node of the Target Configurations view that the node does not allow.
 */
public class TCException extends Exception {

    /**
     * Exceptions are Serializable, and a fixed value keeps the serial form stable.
     */
    private static final long serialVersionUID = 1L;

    public TCException(String message) {
        super(message);
    }
}
