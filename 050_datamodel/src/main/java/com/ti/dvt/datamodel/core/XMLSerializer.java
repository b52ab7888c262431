package com.ti.dvt.datamodel.core;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSerializer {    

    public static void store(Object root, OutputStream file, ExceptionListener exceptionHandler) {
    	XMLEncoder e = new XMLEncoder(new BufferedOutputStream(file));
    	e.setExceptionListener(exceptionHandler);
    	e.writeObject(root);
    	e.close();
    }
    
    public static Object load(InputStream file, ExceptionListener exceptionHandler) {
    	byte[] xml = check(file, exceptionHandler, "com.ti.dvt.datamodel.");
    	if (xml == null)
    		return null;
    	XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml));
    	d.setExceptionListener(exceptionHandler);
    	return d.readObject();
    }

    private static final List<String> ELEMENTS = Arrays.asList("java", "object", "void", "array", "class", "null",
    		"string", "char", "boolean", "byte", "short", "int", "long", "float", "double");
    private static final List<String> METHODS = Arrays.asList("add", "put", "set", "get", "getField", "valueOf",
    		"addSource", "connectOutput");
    private static final List<String> CLASSES = Arrays.asList("java.beans.XMLDecoder", "java.lang.String",
    		"java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer",
    		"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Enum", "java.util.ArrayList",
    		"java.util.HashMap", "java.util.Hashtable", "java.util.Properties");

    /**
     * Reads and closes a file written by XMLEncoder and returns its bytes for an XMLDecoder, or
     * reports to the listener and returns null if the file has a DOCTYPE, is not well formed, or
     * names a class other than String, the primitive wrappers, Enum, a few java.util collections
     * and the given classes (a name ending in '.' or '$' admits every class under it), a method
     * other than those XMLEncoder writes for them (with the data model's persistence delegates),
     * or the class property.
     */
    public static byte[] check(InputStream file, ExceptionListener exceptionHandler, final String... classes) {
    	try (InputStream in = file) {
    		byte[] xml = in.readAllBytes();
    		SAXParserFactory factory = SAXParserFactory.newInstance();
    		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
    			private final StringBuilder text = new StringBuilder();

    			@Override
    			public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
    				text.setLength(0);
    				String type = atts.getValue("class");
    				String method = atts.getValue("method");
    				if (!ELEMENTS.contains(name) || type != null && !allowed(type)
    						|| method != null && !METHODS.contains(method) || "class".equals(atts.getValue("property")))
    					throw new SAXException("Not allowed in this file: <" + name + "> " + (type != null ? type : method));
    			}

    			@Override
    			public void characters(char[] ch, int start, int length) {
    				text.append(ch, start, length);
    			}

    			@Override
    			public void endElement(String uri, String localName, String name) throws SAXException {
    				if (name.equals("class") && !allowed(text.toString().trim()))
    					throw new SAXException("Class not allowed in this file: " + text);
    			}

    			private boolean allowed(String type) {
    				for (String c : classes)
    					if (c.endsWith(".") || c.endsWith("$") ? type.startsWith(c) : type.equals(c))
    						return true;
    				return CLASSES.contains(type);
    			}
    		});
    		return xml;
    	} catch (Exception e) {
    		if (exceptionHandler != null)
    			exceptionHandler.exceptionThrown(e);
    		return null;
    	}
    }
}
