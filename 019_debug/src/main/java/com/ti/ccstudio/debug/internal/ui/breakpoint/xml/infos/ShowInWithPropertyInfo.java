package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Acts as a base for other Property ShowIn classes.
 */
public abstract class ShowInWithPropertyInfo extends ShowInInfo {
    
    /** Property name to set when autoSubmit is true */
    private String[] fProperty = null;
    
    /** Property value to set name to when autoSubmit is true */
    private String[] fPropertySelection = null;

    /**
     * Sets the default values for the basic Property ShowIn data.
     * @param  autoSubmit - true = submit property to breakpoint when being selected, false = do not submit
     * @param  property - Property name to set when autoSubmit is true
     * @param  propertySelection - Property value to set name to when autoSubmit is true
     */
    public ShowInWithPropertyInfo(boolean autoSubmit, String property, String propertySelection) {
        super(autoSubmit);
        // Wrapping the single values in one-element arrays lets both constructors share the same
        // getters. A null property becomes an array holding one null, not a null array.
        fProperty = new String[] {
            property
        };
        fPropertySelection = new String[] {
            propertySelection
        };
    }
    
    /**
     * Sets the default values for the basic Property ShowIn data.
     * @param  autoSubmit - true = submit property to breakpoint when being selected, false = do not submit
     * @param  property - Property name to set when autoSubmit is true
     * @param  propertySelection - Property value to set name to when autoSubmit is true
     */
    public ShowInWithPropertyInfo(boolean autoSubmit, String[] property, String[] propertySelection) {
        super(autoSubmit);
        // Arrays are stored as passed. An empty array makes getProperty() or
        // getPropertySelection() throw ArrayIndexOutOfBoundsException, and a null array makes them
        // throw NullPointerException.
        fProperty = property;
        fPropertySelection = propertySelection;
    }

	/**
	 * Returns property name to set when autoSubmit is true
	 * @return - Property name to set when autoSubmit is true
	 */
	public String getProperty() {
		// Only the first element is returned. Further names are reachable only through
		// getProperties().
		return fProperty[0];
	}

	/**
	 * Returns property value to set name to when autoSubmit is true
	 * @return - Property value to set name to when autoSubmit is true
	 */
	public String getPropertySelection() {
		return fPropertySelection[0];
	}
	
	/**
	 * Returns property name array to set when autoSubmit is true
	 * @return - Property name array to set when autoSubmit is true
	 */
	public String[] getProperties() {
		return fProperty;
	}
	
	/**
	 * Returns property value array to set name to when autoSubmit is true
	 * @return - Property value array to set name to when autoSubmit is true
	 */
	public String[] getPropertySelections() {
		return fPropertySelection;
	}
	
	/**
	 * Determines if the breakpoint property can be set by multiple properties
	 * @return - true = multiple properties, false = only 1 property
	 */
	public boolean hasMultipleProperty() {
		// Only the property-name array is checked. With lengths of 0 or 1 this returns false, and
		// the selection array's length is not compared.
		if(fProperty.length > 1) {
			return true;
		} 
		
		return false;
	}
    
}
