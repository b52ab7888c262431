package com.ti.ccstudio.debug.internal.ui;

import org.eclipse.cdt.debug.ui.IPinProvider;

/**
 * Color descriptor containing 0 to DEFAULT_COLOR_COUNT colors to
 * be used as background color by an element that uses this
 * color descriptor. CCS uses a color registry to manage all the
 * colors used by its elements. Thus it is essential that
 * the RGB value of all the colors used by all the colors descriptors
 * remain consistent.
 */
public interface ICCSPinElementColorDescriptor extends
    IPinProvider.IPinElementColorDescriptor {

    /**
     * Color indices run from 0 to DEFAULT_COLOR_COUNT - 1, so YELLOW, CYAN and MAGENTA must stay
     * below 6.
     */
    public static final int DEFAULT_COLOR_COUNT = 6;
    public static final int YELLOW = 3;
    public static final int CYAN = 4;
    public static final int MAGENTA = 5;
}
