package com.ti.ccstudio.builddefinitions.generator.internal.util;

import org.w3c.dom.Node;

/**
 * DOM helpers shared by the generator's model classes, the generators and their delegates.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Searches the direct children of the given node for the first one with the given name.
     *
     * @param parent The parent node
     * @param childName The (case-sensitive) child node name
     * @return The first matching child, or null when there is none
     */
    public static Node findChildNode(Node parent, String childName) {
        if (parent == null) {
            return null;
        }
        // Only direct children are searched. Text and comment nodes are compared by their node
        // names too, e.g. "#text".
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the value of an attribute of the given node.
     *
     * @param node The node
     * @param attributeName The attribute name
     * @return The attribute's value, or null when the node or the attribute is missing
     */
    public static String getAttribute(Node node, String attributeName) {
        // Only element nodes have an attribute map, so a text or other node yields null.
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node value = node.getAttributes().getNamedItem(attributeName);
        return (value == null) ? null : value.getNodeValue();
    }

    /**
     * Returns the XML-escaped text of the given node.
     *
     * @param node The node of interest
     * @return The escaped text, "" for an element without text, or null when the node is null
     */
    public static String getText(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        // getTextContent joins the text of all descendants. The text is trimmed before it is
        // escaped.
        return escape(text == null ? "" : text.trim());
    }

    /**
     * Escapes angle brackets, and ampersands only when surrounded by whitespace.
     *
     * @param s The text to escape
     * @return The escaped text
     */
    public static String escape(String s) {
        // replaceAll takes regular expressions, and > and < are literal in them.
        s = s.replaceAll(">", "&gt;");
        s = s.replaceAll("<", "&lt;");
        // An ampersand is escaped only with whitespace on both sides, and that whitespace is
        // consumed: "a & b" becomes "a&amp;b". "a&b" and the "&lt;" made above stay unchanged.
        s = s.replaceAll("\\s&\\s", "&amp;");
        return s;
    }
}
