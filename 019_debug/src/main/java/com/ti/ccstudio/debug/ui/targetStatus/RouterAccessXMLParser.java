package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class implements a paser for the Target Status Router Access configuration file.
 */
@SuppressWarnings("nls")
public class RouterAccessXMLParser {

	private static final String NODE_ROUTER_ACCESS = "router_access"; //$NON-NLS-1$
	private static final String NODE_ACCESS  = "access"; //$NON-NLS-1$
	private static final String ATTR_ISA = "isa"; //$NON-NLS-1$
	private static final String ATTR_METHOD = "method"; //$NON-NLS-1$
	
	private static final String INSTALL_LOCATION = "common/IDE/targetStatus";
	private static final String CONFIGURATION_FILE = "router_access.cfg";

	public static final String ACCESS_PARENT = "parent";
	public static final String ACCESS_SELF  = "self";
	
	private Node routerAccessNode;

	private static RouterAccessXMLParser INSTANCE = null;
	public static synchronized RouterAccessXMLParser getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RouterAccessXMLParser();
		}
		return INSTANCE;
	}
	
	
	/**
	 * Constructor. Reads from the router_access.cfg file. 
	 */
	public RouterAccessXMLParser() {
        // Any failure while locating or parsing is logged and leaves routerAccessNode null, so
        // every lookup then behaves as if the file had no access entries.
        try {
        	URL fileURL = null;
        	// Get product installation location.
        	File productCfgFile = PathManager.INSTANCE.getDebugServerDir().removeLastSegments(1).append(INSTALL_LOCATION).append(CONFIGURATION_FILE).toFile();
        	// A file in the product installation takes precedence over the copy bundled in the
        	// plug-in.
        	if (productCfgFile.exists()) fileURL = productCfgFile.toURL();
        	// Get configuration file from bundle query.
            if (fileURL == null) {
            	fileURL = CCSDebugUIPlugin.getDefault().getBundle().getEntry("resources/configurations/" + CONFIGURATION_FILE); //$NON-NLS-1$
            }            
            if (fileURL != null) {
            	
                InputStream is = null;                
                try {
	        		// The bundle entry URL is converted to a plain file URL before it is opened;
	        		// this may extract the entry to disk.
	        		fileURL = FileLocator.toFileURL(fileURL);
	                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                // Do not resolve external entities.
	                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                factory.setExpandEntityReferences(false);
	                DocumentBuilder parser = factory.newDocumentBuilder();
	                // The default SAX handler ignores warnings and recoverable errors and rethrows
	                // fatal errors, so only fatal parse errors reach the catch below.
	                parser.setErrorHandler(new DefaultHandler());
	
	                is = fileURL.openStream();
	                Document document = parser.parse(is);
	                	
					// Only top-level elements are scanned; the first one named router_access is
					// kept and any later one is ignored.
					Node node = getElementNode(document.getFirstChild());
					for (; node != null; node = getElementNode(node.getNextSibling())) {
						if (node.getNodeName().equals(NODE_ROUTER_ACCESS)) {
							routerAccessNode = node;
							break;
						}
					}
                } finally {
                	if (is != null) is.close();                	
                }
            }
        }
        catch (Exception e) {
        	CCSDebugUIPlugin.log(CCSDebugUIPlugin.newErrorStatus(0, "Parsing router access configuration exception", e)); //$NON-NLS-1$
        }
	}

	/**
	 * Returns the first access node for a given ISA. To retrieve all nodes
	 * for a given ISA use getAccessNodes() and retrieve the attribute for
	 * ISA on each node. 
	 * @param isa String
	 * @return Node
	 */
	public Node getAccessNode(String isa) {
		// The match is case-insensitive; an access element without an isa attribute compares as
		// the empty string. A null isa throws unless there are no access nodes.
		for (Node node : getAccessNodes()) {
			String value = getAttributeValue(node, ATTR_ISA, "");  //$NON-NLS-1$
			if (isa.equalsIgnoreCase(value))
				return node;
		}
		return null;
	}

	/**
	 * Retrieves the access method for a given access node. 
	 * @param accessNode Node
	 * @return String
	 */
	public String getAccessMethod(Node accessNode) {		
		// An access element without a method attribute is treated as self access.
		return getAttributeValue(accessNode, ATTR_METHOD, ACCESS_SELF);  
	}

	/**
	 * Returns an array of access Nodes or an empty array if none exist.
	 * @return Node[] Access nodes
	 */
	public Node[] getAccessNodes() {
		ArrayList<Node> accessNodes = new ArrayList<Node>();
		// Iterate through the access nodes.
		if (routerAccessNode!=null) {
			NodeList nl = routerAccessNode.getChildNodes();
			for (int i=0; i<nl.getLength(); i++) {
				Node item = nl.item(i);
				// getElementNode may return a later sibling than item, so an element can be
				// visited more than once and appear in the result twice.
				Node node = getElementNode(item);
				try {
					if (node != null && node.getNodeName().equals(NODE_ACCESS))
						accessNodes.add(node);
				} catch (Exception e) {
					// Ignore
				}
			}
		}		
		return accessNodes.toArray(new Node[0]);		
	}
	
	/**
	 * Returns the attribute value for a given attribute name or the specified default value.
	 * @param node		The parent node
	 * @param key		The attribute key
	 * @param defValue	The default value
	 * @return String 	The attribute value or the specified default value
	 */
	public String getAttributeValue(Node node, String key, String defValue) {
		// Throws if node is null; only elements carry an attribute map, other node kinds fall
		// through to the default.
		NamedNodeMap namedNodeMap = node.getAttributes();
		if (namedNodeMap != null)
		{
			Node attribute = namedNodeMap.getNamedItem(key);
			if (attribute != null) return attribute.getNodeValue();
		}
		return defValue;
	}
	
	/** Returns the given node or the first following sibling that is an element. */
	private Node getElementNode(Node node){
		for (; node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE)
				return node;
		}
		return null;
	}

}
