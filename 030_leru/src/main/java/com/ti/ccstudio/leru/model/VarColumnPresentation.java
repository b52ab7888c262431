/*
 * Supplies variable-view columns under its own fixed id, which getDefaultId also returns, starting
 * with name, type, value and address columns.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableColumnPresentation;

/**
 * Column presentation registered under its own id.
 */
class VarColumnPresentation extends VariableColumnPresentation {
	
	private static final String myId = "com.ti.ccstudio.varColumnPresentation";
	static String getDefaultId(){
		return myId;
	}
	
	@Override public String getId() {
		return myId;
	}

	@Override
	public String[] getInitialColumns() {
	     // A new array is built on each call, so a caller changing it does not affect later calls.
	     return new String[] {
	    	    "org.eclipse.cdt.dsf.ui.COLUMN_ID__NAME",
	    	    "org.eclipse.cdt.dsf.ui.COLUMN_ID__TYPE",
	    	    "org.eclipse.cdt.dsf.ui.COLUMN_ID__VALUE",
	    	    "org.eclipse.cdt.dsf.ui.COLUMN_ID__ADDRESS",
	         };
	}
}
