package com.ti.dvt.datamodel.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.ti.dvt.datamodel.ui.Logger;

/**
 * Reads the XML configuration files of the data processors.
 */
public class XMLParser
{
	/**
	 * Parses the named file.
	 * @return the document, or null when the file is missing or is not valid XML
	 */
	public static Document getDocument(String fileName)
	{
		// A missing file returns null without logging; only a parse failure is logged.
		if (fileName == null || !new File(fileName).isFile())
			return null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			return builder.parse(new File(fileName));
		}
		catch (Exception e)
		{
			Logger.error("Cannot parse XML file " + fileName, e);
			return null;
		}
	}

	/**
	 * Parses a decimal, hex ("0x") or octal number as written in the XML files.
	 */
	public static long ParseLong(String value)
	{
		String s = value.trim();
		// Hex is parsed as unsigned, so all 16 digits fit: "0xFFFFFFFFFFFFFFFF" gives -1.
		if (s.startsWith("0x") || s.startsWith("0X"))
			return Long.parseUnsignedLong(s.substring(2), 16);
		// Long.decode takes a sign, "#" for hex, and a leading 0 for octal: "010" gives 8. Bad
		// text throws NumberFormatException.
		return Long.decode(s).longValue();
	}
}
