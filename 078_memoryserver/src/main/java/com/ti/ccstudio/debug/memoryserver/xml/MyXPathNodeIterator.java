package com.ti.ccstudio.debug.memoryserver.xml;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Walks the elements an XPath selected. Before the first moveNext or next there is no current
 * element.
 */
public class MyXPathNodeIterator {

	private final Vector<Node> nodes;
	/**
	 * -1 means there is no current element yet, so the first next() moves to index 0.
	 */
	private int index = -1;

	public MyXPathNodeIterator(Vector<Node> nodes) {
		// A null list is taken as empty.
		this.nodes = nodes == null ? new Vector<Node>() : nodes;
	}

	public int getCount() {
		return nodes.size();
	}

	public XmlElement get(int i) {
		return i >= 0 && i < nodes.size() ? new XmlElement(nodes.get(i)) : null;
	}

	/**
	 * @return the first element (made current), or null when none was selected
	 */
	public XmlElement moveToFirst() {
		index = 0;
		return get(0);
	}

	public boolean hasNext() {
		// Looks one past the current index, so before the first move this asks whether any element
		// was selected.
		return index + 1 < nodes.size();
	}

	/**
	 * @return the next element (made current), or null at the end
	 */
	public XmlElement next() {
		// The index stops at size, one past the end. Repeated calls at the end keep returning null
		// without growing the index.
		if (index < nodes.size()) {
			index++;
		}
		return get(index);
	}

	/**
	 * @return whether there was a next element, which is now current
	 */
	public boolean moveNext() {
		return next() != null;
	}

	/**
	 * @return the current element; before the first move, the first element
	 */
	public XmlElement getCurrent() {
		// Before the first move the index of -1 is clamped to 0. After next() has run past the
		// end, the index equals size and this returns null.
		return get(Math.max(0, index));
	}

	/**
	 * @return the first element of the given name, or null
	 */
	public XmlElement findFirstNodeWithName(String name) {
		// Matches only the selected elements themselves, not their descendants, and is
		// case-sensitive.
		for (Node n : nodes) {
			if (n.getNodeName().equals(name)) {
				return new XmlElement(n);
			}
		}
		return null;
	}

	/**
	 * @param name an element name
	 * @param ignoreCase whether the name is matched without regard to case
	 * @param searchDescendants whether the elements' descendants are searched too, each element
	 *            before its descendants
	 * @return the first element of the given name, or null
	 */
	public XmlElement findFirstNodeWithName(String name, boolean ignoreCase, boolean searchDescendants) {
		for (Node n : nodes) {
			Node found = findFirst(n, name, ignoreCase, searchDescendants);
			if (found != null) {
				return new XmlElement(found);
			}
		}
		return null;
	}

	private static Node findFirst(Node n, String name, boolean ignoreCase, boolean searchDescendants) {
		// The element is tested before its children, so the search is depth-first in document
		// order.
		if (ignoreCase ? n.getNodeName().equalsIgnoreCase(name) : n.getNodeName().equals(name)) {
			return n;
		}
		if (searchDescendants) {
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() == Node.ELEMENT_NODE) {
					Node found = findFirst(c, name, ignoreCase, true);
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @param name an element name
	 * @param ignoreCase whether the name is matched without regard to case
	 * @return an iterator over the elements of that name
	 */
	public MyXPathNodeIterator getIteratorForNodesWithName(String name, boolean ignoreCase) {
		Vector<Node> result = new Vector<Node>();
		for (Node n : nodes) {
			// Filters only the selected elements; their descendants are not searched.
			if (ignoreCase ? n.getNodeName().equalsIgnoreCase(name) : n.getNodeName().equals(name)) {
				result.add(n);
			}
		}
		return new MyXPathNodeIterator(result);
	}
}
