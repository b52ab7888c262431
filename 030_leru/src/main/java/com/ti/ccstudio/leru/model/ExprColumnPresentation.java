package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.ExpressionColumnPresentation;

/**
 * CCS extended version of the column presentation.
 * 
 * Provide a list of columns we'd like to support with no persistence.
 */
class ExprColumnPresentation extends ExpressionColumnPresentation {
    
    // globally unique id for this presentation context
    private static final String myId = "com.ti.ccstudio.exprColumnPresentation";

    //==========================================================================
    
    static String getDefaultId() {
        // The same id is returned by getId, so the view model's presentation id and the
        // presentation itself always agree.
        return myId;
    }

    //==========================================================================
    
    public String getId() {
        // Return a static globally unique id
        return myId;
    }

    /**
     * Initial columns are name, type, value and address, in that order; a fresh array is built on
     * each call so callers may change it freely.
     */
    public String[] getInitialColumns() {
        
        // these ids must match the column ids used by Eclipse and CDT
        return new String[] {
                
                "org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_NAME",

                "org.eclipse.cdt.dsf.ui.COLUMN_ID__TYPE",
                "org.eclipse.cdt.dsf.ui.COLUMN_ID__VALUE",

                "org.eclipse.cdt.dsf.ui.COLUMN_ID__ADDRESS",
        };
    }
    
}
