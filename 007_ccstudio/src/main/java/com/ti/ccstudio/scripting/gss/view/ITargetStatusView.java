package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * This class represents the target status view in CCS.
 */
public interface ITargetStatusView extends IView {

    /* View identifier for the target status view */
    public static final String ID = "com.ti.ccstudio.debug.ui.target.status";

}
