/*
 * Line-oriented text writer behind a file bind: open(true) creates the file named by name through
 * a BufferedWriter, addValue appends one line per value, and open(false) closes it. Errors are
 * recorded with setStatus rather than thrown.
 */
package com.ti.binding.stream.internal;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

class FileValue extends AbstractFileValue {

	/**
	 * When false, null values are skipped; when true they are written as the line "null".
	 */
	static boolean WRITE_NULL = false; 
    BufferedWriter bufferedWriter =null;
	FileValue(StreamModel model, String name) {
		super(model, name);
	}

	@Override
	void open(boolean open) {
		// Repeated requests for the current state do nothing.
		if(fOpened == open) return;
        if( open ) {
            if( name == null || name.isEmpty() )
            {
            	setStatus("File names is not specified."); 
            	return;
            }
            FileWriter fileWriter = null;
            try
            {
				// FileWriter without an append flag truncates any existing file; fOpened changes
				// only when this succeeds.
				fileWriter = new FileWriter(name);
            	bufferedWriter = new BufferedWriter(fileWriter);
            	fOpened = open;
            }
            catch (IOException e) {
            	setStatus(e);
            }
        } else {
            if( bufferedWriter != null ) {
            	try {
					bufferedWriter.close();
					bufferedWriter = null;
					// fOpened becomes false only after a successful close; a failed close leaves
					// it true and records the error.
					clearStatus();
					fOpened = open;
				} catch (IOException e) {
	            	setStatus(e);
				}
            }
        }		
	}
	
	@Override
	boolean isOpened() {
	    if ( fOpened && bufferedWriter != null) {
	        return true;
	    }
        return false;
	}
	
	@Override
	void addValue(Object value) {
	    if (!isOpened()) return;
	    if (value == null && !WRITE_NULL ) return;
	    
		String text = value != null ? value.toString() : "null";
		try {
			// Each value becomes its toString() plus "\n", e.g. 42 is written as "42\n".
			bufferedWriter.write(text + "\n");
		} catch (IOException e) {
        	setStatus(e);
		}
	}


}
