package com.ti.ccstudio.debug.memoryserver.xml;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Selects elements of an XML file by XPath. The file is parsed on first use; a file that is
 * absent or unreadable selects nothing.
 */
public class MyXPathNavigator {

	private final File xmlFile;
	private Document xmlDoc;

	public MyXPathNavigator(String xmlFileName) {
		this.xmlFile = new File(xmlFileName);
	}

	public boolean exists() {
		return xmlFile.isFile();
	}

	/**
	 * Synchronized so that concurrent first calls parse the file only once. A failed parse leaves
	 * xmlDoc null, so every later call tries the parse again.
	 */
	public synchronized Document getXmlDoc() {
		if (xmlDoc == null && xmlFile.isFile()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entities that refer to content outside the file are not expanded while parsing.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				xmlDoc = factory.newDocumentBuilder().parse(xmlFile);
			} catch (Exception e) {
				xmlDoc = null;
			}
		}
		return xmlDoc;
	}

	public MyXPathNodeIterator select(String strXPath) {
		Vector<Node> result = new Vector<Node>();
		Document doc = getXmlDoc();
		// A missing or unparsable file gives an empty iterator, never null.
		if (doc != null) {
			try {
				NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(strXPath, doc,
						XPathConstants.NODESET);
				for (int i = 0; i < list.getLength(); i++) {
					result.add(list.item(i));
				}
			} catch (Exception e) {
				// an invalid path selects nothing
			}
		}
		return new MyXPathNodeIterator(result);
	}
}
