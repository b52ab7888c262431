/*
 * Holds one variable's display format and writes it to or reads it back from a memento under a
 * fixed key.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.ui.IMemento;

class VarMeta {
    private String format;
    
    private static final String formatKey = "Format";
    
    /**
     * @return string designating format of variable, or null if not set.
     */
    public String getFormat() {
        return format;
    }
    
    public void setFormat(String value) {
        format = value;
    }

    void save(IMemento memento) {
    	// A null format writes no key, so restore reads back null, the unset state.
    	if (format != null) {
    		memento.putString(formatKey, format);
    	}
    }
    
    void restore(IMemento memento) {
    	format = memento.getString(formatKey);
    }
}
