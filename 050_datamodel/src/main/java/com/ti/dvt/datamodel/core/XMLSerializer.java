package com.ti.dvt.datamodel.core;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XMLSerializer {    

    public static void store(Object root, OutputStream file, ExceptionListener exceptionHandler) {
    	XMLEncoder e = new XMLEncoder(new BufferedOutputStream(file));
    	e.setExceptionListener(exceptionHandler);
    	e.writeObject(root);
    	// close() flushes and finishes the XML document and also closes the given stream.
    	e.close();
    }
    
    public static Object load(InputStream file, ExceptionListener exceptionHandler) {
    	XMLDecoder d = new XMLDecoder(new BufferedInputStream(file));
    	d.setExceptionListener(exceptionHandler);
    	// Reads only the first object; the stream is left open.
    	return d.readObject();
    }
}
