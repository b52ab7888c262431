package com.ti.ccstudio.debug.memoryserver.xml;

import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element of a device description XML file.
 */
public class XmlElement {

	private final Node node;

	public XmlElement(Node node) {
		this.node = node;
	}

	/**
	 * @return the element's name
	 */
	public String getName() {
		return node.getNodeName();
	}

	/**
	 * @return the element's text, trimmed
	 */
	public String getValue() {
		// DOM text content includes the text of all descendants, so an element with children
		// yields their joined text.
		return node.getTextContent() == null ? "" : node.getTextContent().trim(); //$NON-NLS-1$
	}

	/**
	 * @return the value of the named attribute, or "" when the element has none
	 */
	public String getAttribute(String name) {
		// getAttributes() is null for nodes that are not elements.
		Node attr = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return attr == null ? "" : attr.getNodeValue(); //$NON-NLS-1$
	}

	/**
	 * Selects the elements at a path relative to this element.
	 *
	 * @param strXPath the relative XPath
	 * @param isRelative whether the path is taken from this element (otherwise from the document)
	 */
	public MyXPathNodeIterator select(String strXPath, boolean isRelative) {
		Vector<Node> result = new Vector<Node>();
		try {
			// Otherwise the owning document is the context, so a relative path starts at the
			// document root.
			Object context = isRelative ? node : node.getOwnerDocument();
			NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(strXPath, context,
					XPathConstants.NODESET);
			for (int i = 0; i < list.getLength(); i++) {
				result.add(list.item(i));
			}
		} catch (XPathExpressionException e) {
			// an invalid path selects nothing
		}
		return new MyXPathNodeIterator(result);
	}

	/**
	 * @return an iterator over the child elements
	 */
	public MyXPathNodeIterator getIteratorForChildNodes() {
		Vector<Node> result = new Vector<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Keeps elements only; text, whitespace between tags and comments are skipped.
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				result.add(children.item(i));
			}
		}
		return new MyXPathNodeIterator(result);
	}

	/**
	 * @return the absolute XPath of this element, with an index at each step
	 */
	public String getStrXmlPathToNode() {
		StringBuilder path = new StringBuilder();
		// The loop ends at the document node, which is not an element.
		for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
			int index = 1;
			// The index counts only earlier siblings with the same name, starting at 1. For
			// example, in <Device><Core/><Cache/><Core/></Device> the second Core gives
			// /Device[1]/Core[2].
			for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
				if (s.getNodeType() == Node.ELEMENT_NODE && s.getNodeName().equals(n.getNodeName())) {
					index++;
				}
			}
			path.insert(0, "/" + n.getNodeName() + "[" + index + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return path.toString();
	}
}
