/*
 * Loads XML status-indicator definitions, first from the plugin bundle and then from an install
 * directory, and keeps the "status_indicator" element of each parsed document in fRootNode.
 * Callers walk the "indicator" and "status" elements through the first/next helpers.
 * getStatusIndicatorsNoes keeps only the indicators whose comma-separated "isa" and "type" lists
 * match the target's processor id and driver type, as computed by getProcessorInfo. Subpath
 * indicators are checked against the router processor and the subpath type instead. Attribute
 * reads allow one "$(name)" reference to another attribute on the same element.
 */
package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.debug.internal.ICCSDebugUIDelegate;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.debug.engine.IDspUser;
import com.ti.xpcom.XPCOMException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TargetStatusXMLParser {
	/**
	 * Values of dspUser.getTargetType(), which getProcessorInfo maps to the strings emu, sim, dsk,
	 * mod, nondebug and router that are matched against an indicator's "type" list.
	 */
	public static final int DRVTYPE_EMU  = 0;
	public static final int DRVTYPE_SIM  = 1;
	public static final int DRVTYPE_DSK  = 2;
	public static final int DRVTYPE_MOD  = 3;
	public static final int DRVTYPE_NONDEBUG = 4;
	public static final int DRVTYPE_ROUTER = 5;

	//nodes 
	public final static String NODE_ROOT_NODE = "status_indicator";
	public final static String NODE_INDICATOR = "indicator";
	public final static String NODE_STATUS    = "status";

	//attributes
	public final static String ATTR_ISA              = "isa";
	/**
	 * The isa, type and subpath_type values are comma-separated lists, matched case-insensitively,
	 * where an entry of "*" matches anything.
	 */
	public final static String ATTR_TYPE             = "type";
	public final static String ATTR_SUBPATH          = "subpath";
	public final static String ATTR_SUBPATH_TYPE     = "subpath_type";
	public final static String ATTR_SUBPATH_MASK     = "subpath_mask";	
	public final static String ATTR_STATUS_GEL       = "status_gel";
	public final static String ATTR_STATUS_REG       = "status_reg";
	public final static String ATTR_CONFIG_REG       = "conf_reg";
	public final static String ATTR_STATUS_MASK      = "mask";
	public final static String ATTR_STATUS_VALUE     = "value";
	public final static String ATTR_CONFIG_MASK      = "conf_mask";
	public final static String ATTR_CONFIG_VALUE     = "conf_value";
	public final static String ATTR_ICON             = "icon";
	public final static String ATTR_ICON_TEXT        = "icon_text";
	public final static String ATTR_DESCRIPTION      = "description";
	public final static String ATTR_STATUS_BAR      = "status_bar";

	//fields
	private ArrayList<Node> fRootNode = new ArrayList<Node>();

	/**
	 * Bundle folder searched non-recursively for *.xml files, and the folder under the parent of
	 * the debug server directory that is scanned afterwards.
	 */
	public final static String RESOURCE_LOCATION = "resources/configurations";
	public final static String INSTALL_LOCATION = "common/IDE/targetStatus";
	
	/**
	 * Target Status XML container
	 */
	public TargetStatusXMLParser() {
		// Collect XML documents: first from bundle resource then from install dir (if present)
		ArrayList<URL> fileURLs = new ArrayList<URL>();
		// Bundle entries are added first, so their roots come before those from the install
		// directory in fRootNode and in every returned indicator array.
		for (Enumeration<?> configFiles = CCSDebugUIPlugin.getDefault().getBundle().findEntries(RESOURCE_LOCATION, "*.xml", false); configFiles.hasMoreElements();) {
			URL configFilesURL = (URL)configFiles.nextElement();
			fileURLs.add(configFilesURL);
		}
		File fPluginsDir = PathManager.INSTANCE.getDebugServerDir().removeLastSegments(1).append(INSTALL_LOCATION).toFile();
		if (fPluginsDir.exists()) {				
			// The filter only checks that the name ends in "xml", with no dot required. listFiles
			// does not guarantee any order, so the order among install-directory files can vary by
			// platform.
			File[] files = fPluginsDir.listFiles(new FilenameFilter() {				
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith("xml");
				}
			});
			for (File f : files) {				
				try {
					fileURLs.add(f.toURL());
				} catch (MalformedURLException me) {
					// A file whose URL cannot be built is logged and skipped, and the remaining
					// files are still collected.
					CCSDebugUIPlugin.log(CCSDebugUIPlugin.newErrorStatus(0, "Error reading target status file from <install dir>/" + INSTALL_LOCATION, me));
				}				
			}
		}
		
		// Parse files and add all root nodes
		for (URL fileURL : fileURLs) {
			try {
				// Resolve to a local file URL
				URL realURL = null;
				try {
					if (fileURL != null) {
						// Turns bundle-entry URLs into file URLs. If this fails, realURL stays
						// null and the file is skipped without logging.
						realURL = FileLocator.toFileURL(fileURL);
					}
				} catch (Exception ex) {}

				Document document = null;
				if (realURL != null) {
					InputStream input = null;
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// External general and parameter entities are not resolved, so a DOCTYPE
						// cannot pull content from outside the file.
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						DocumentBuilder parser = factory.newDocumentBuilder();			
						// DefaultHandler ignores warnings and recoverable errors but throws on
						// fatal errors, which then reach the SAXException catch and are logged.
						parser.setErrorHandler(new DefaultHandler());
						input = realURL.openStream();
						// Any failure leaves document null. SAX and configuration errors are
						// logged, while I/O errors are dropped silently.
						document = parser.parse(input);
					} catch (SAXException sxe) {
						CCSDebugUIPlugin.log(CCSDebugUIPlugin.newErrorStatus(0, "Parsing Target Status exception", sxe));
					} catch (ParserConfigurationException pce) {
						CCSDebugUIPlugin.log(CCSDebugUIPlugin.newErrorStatus(0, "Parsing Target Status exception", pce));
					} catch (IOException ioe) {
					} finally {
						try {
							if (input != null) {
								// Closing in finally releases the stream even when parsing throws.
								input.close();
							}
						} catch (IOException ioe) {
						}
					}
				}
				
				if (document != null) {
					// Retrieve the root node and add it to the list
					Node rootNode;
					// Scans the top-level element siblings, skipping comments and processing
					// instructions, for the first one named status_indicator. Only that one is
					// kept per document, and a document without it adds nothing.
					for(rootNode = getElementNode(document.getFirstChild()); 
					rootNode != null && rootNode.getNodeName().compareTo(NODE_ROOT_NODE) != 0; 
					rootNode = getElementNode(rootNode.getNextSibling()));
					if (rootNode != null) 
						fRootNode.add(rootNode);
				}
			} catch (Exception e) { // if we can't get this file, ignore it
			}
		}
	}
	
	/**
	 * Resolves the processor id and type once, then tests every indicator of every root in load
	 * order. An XPCOMException from the dspUser queries yields an empty array instead of
	 * propagating.
	 */
	public Node[] getStatusIndicatorsNoes(TargetContext targetContext) {
		// Single-element arrays serve as out parameters for getProcessorInfo.
		String[] 	procId = new String[1];
		String[] 	procType = new String[1];				

		try {
			getProcessorInfo(targetContext.dspUser, procId, procType);
			Vector<Node> nodes = new Vector<Node>();
			
			for (int x=0; x<fRootNode.size(); x++) {			
				for (Node indicatorNode = getFirstIndicatorNode(fRootNode.get(x)); indicatorNode != null; indicatorNode = getNextIndicatorNode(indicatorNode)) {
					// An indicator with subpath="true" is checked against the context's router
					// processor id, router type and subpath type, never against the processor's
					// own id and type.
					if (isSubpathIndicator(indicatorNode)) {
						if (validateSubpathIndicatorNode(
								indicatorNode, 
								targetContext.orgRouterProcId, 
								targetContext.orgRouterProcType, 
								targetContext.subpathType)) {
							nodes.add(indicatorNode);
						}
					} else {					
						if (validateProcessorIndicatorNode(indicatorNode, procId[0], procType[0])) {
							nodes.add(indicatorNode);
						}
					}
				}
			}
			return nodes.toArray(new Node[nodes.size()]);
		} catch (XPCOMException xpce) {
			return new Node[0];
		} 			
	}
	
	/**
	 * Same traversal as getStatusIndicatorsNoes but with no filtering, so the result is ordered by
	 * root and then by document order.
	 */
	public Node[] getAllStatusIndicatorsNoes() {
		try {			
			Vector<Node> nodes = new Vector<Node>();
			
			for (int x=0; x<fRootNode.size(); x++) {			
				for (Node indicatorNode = getFirstIndicatorNode(fRootNode.get(x)); indicatorNode != null; indicatorNode = getNextIndicatorNode(indicatorNode)) {		
					nodes.add(indicatorNode);
				}
			}
			return nodes.toArray(new Node[nodes.size()]);
		} catch (XPCOMException xpce) {
			return new Node[0];
		} 			
	}	
	
	/**
	 * Succeeds only for an element named indicator whose subpath flag is true, whose isa and type
	 * lists match the router, and whose subpath_type list matches subpathType.
	 */
	private boolean validateSubpathIndicatorNode(Node indicatorNode, String routerProcId, String routerProcType, String subpathType) {
		boolean valid = false;
		
		if (indicatorNode.getNodeName().compareTo(NODE_INDICATOR) != 0) {
			return valid;
		}
		
		if (isSubpathIndicator(indicatorNode)) {
			valid = helperValidateISAWithTarget(indicatorNode, routerProcId, routerProcType);
			if (valid)
				valid = helperValidateSubpathType(indicatorNode, subpathType);
		}
		return valid;
	}
	
	private boolean validateProcessorIndicatorNode(Node indicatorNode, String procId, String procType) {
		boolean valid = false;
		
		if (indicatorNode.getNodeName().compareTo(NODE_INDICATOR) != 0) {
			return valid;
		}
		
		valid = helperValidateISAWithTarget(indicatorNode, procId, procType);
		
		return valid;
	}
	
	/**
	 * A missing subpath_type defaults to "*" and so matches any subpath. List entries are not
	 * trimmed, so "a, b" yields " b", which does not match "b".
	 */
	private boolean helperValidateSubpathType(Node indicatorNode, String subpathType) {
		boolean valid = false;
		
		Object[] types = getAttributeValues(getAttributeValue(indicatorNode, ATTR_SUBPATH_TYPE, "*"));		
		for (int x=0; x<types.length; x++) {
			if (types[x].equals("*") || ((String)types[x]).equalsIgnoreCase(subpathType))
				return true;
		}
		
		return valid;
	}
	
	/**
	 * isa and type default to "", which getAttributeValues turns into an empty array, so an
	 * indicator lacking either attribute never matches. For example, isa="TMS320C28,TMS320C64"
	 * with type="emu,sim" matches id "tms320c64" with type "sim".
	 */
	private boolean helperValidateISAWithTarget(Node indicatorNode, String id, String type) {
		boolean valid = false;
		
		Object[] isas = getAttributeValues(getAttributeValue(indicatorNode, ATTR_ISA, ""));
		Object[] types = getAttributeValues(getAttributeValue(indicatorNode, ATTR_TYPE, ""));
		
		for (int x=0; x<isas.length; x++) {
			String isastr = (String)isas[x];
			if (isastr.equalsIgnoreCase(id) || isastr.equalsIgnoreCase("*")) {
				valid = true;
				break;
			}
		}
		
		if (!valid) {
			return valid;
		}
		
		// Reset so the result reflects only the type list once the isa check has passed.
		valid = false;
		
		for (int x=0; x<types.length; x++) {
			String typestr = (String)types[x];
			if (typestr.equalsIgnoreCase(type) || typestr.equalsIgnoreCase("*")) {
				valid = true;
				break;
			}
		}
		
		return valid;
	}
	
	/**
	 * Returns defaultValue when the attribute is absent. Otherwise it replaces the first "$(name)"
	 * with that attribute's value, resolved recursively, then trims. For example,
	 * icon="$(type).png" on an element with type="emu" gives "emu.png".
	 */
	public String getAttributeValue(Node node, String attrName, String defaultValue) {
		String attrValue = defaultValue;
		NamedNodeMap attributes = node.getAttributes();
		Node namedItem = null;
		if (attributes != null) {
			namedItem = attributes.getNamedItem(attrName);
		}
		if (attributes != null && namedItem != null) {
			attrValue = namedItem.getNodeValue();
		}
		if (attrValue != null) {
			// Substitute a "$(name)" reference with the value of the named attribute
			int pos = attrValue.indexOf("$(");
			if (pos >= 0) {
				int endpos = attrValue.indexOf(")", pos);
				String newAttrName = attrValue.substring(pos+2, endpos);
				String newAttrValue = getAttributeValue(node, newAttrName, "");
				// This is a reference comparison, so substitution is skipped only when the lookup
				// returns the very same String object passed as defaultValue.
				if (newAttrValue != defaultValue) {
					attrValue = attrValue.substring(0, pos) + newAttrValue + attrValue.substring(endpos+1);
				}
			}
			attrValue = attrValue.trim();
		}
		return attrValue;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so an absent or other value
	 * counts as false.
	 */
	public boolean isSubpathIndicator(Node node) {
		if (node != null) {
			String attrValue = getAttributeValue(node, ATTR_SUBPATH, "");
			return Boolean.parseBoolean(attrValue);
		}
		return false;
	}
	
	public boolean isStatusBar(Node node) {
		if (node != null) {
			String attrValue = getAttributeValue(node, ATTR_STATUS_BAR, "");
			return Boolean.parseBoolean(attrValue);
		}
		return false;
	}	

	/**
	 * Returns current itself if it is an element, otherwise its next element sibling, or null when
	 * none remains.
	 */
	private Node getElementNode(Node current) {
		while(current != null && current.getNodeType() != Node.ELEMENT_NODE)
			current = current.getNextSibling();

		return current;
	}

	/**
	 * Splits on commas, so "a,b,c" gives [a, b, c] and "a," gives [a]. The loop stops at a comma
	 * at index 0, so "a,,b" gives [a, ",b"]. Both "" and null give an empty array.
	 */
	public Object[] getAttributeValues (String attrValue) {
		Vector<String> values = new Vector<String>();
		String temp = attrValue;
		if (temp == null) 
			return new String[0];
		int pos = temp.indexOf(',');
		while (pos > 0) {
			String val = temp.substring(0, pos);
			temp = temp.substring(pos+1);
			pos = temp.indexOf(',');
			values.add(val);
		}

		if (temp.length() > 0) 
			values.add(temp);

		return values.toArray();
	}

	// safe run to the point that nulls are returned in case of any exceptions
	private static abstract class SafeRunnable implements ICCSDebugUIDelegate.ISafeRunnable, Runnable {
		public Exception failure;
		public Object    result;
		
		public final void run() {
			try {
				safeRun();
			} catch (Exception x) {
				failure = x;
			}
		}
	}
	
	/**
	 * Looks only at the first element child of indicator. If that child is not named status, the
	 * result is null even when a later child is.
	 */
	public synchronized Node getFirstStatusNode(final Node indicator) {
		SafeRunnable r = new SafeRunnable() {
			public void safeRun() throws Exception {
				if (indicator != null) {
					Node rNode = indicator;					
					Node current = getElementNode(rNode.getFirstChild());
					if (current != null) {
						String nodeName =  current.getNodeName();
						if (nodeName.compareTo(NODE_STATUS) == 0)
							result = current;
					}
				}
			}
		};
		r.run();
		return (Node)r.result;	
	}
	
	/**
	 * Returns the next following sibling element named status, or null at the end. The assert only
	 * runs when assertions are enabled.
	 */
	public synchronized Node getNextStatusNode(final Node node) {
		if (node == null) {
			return null;
		} else {		
			SafeRunnable r = new SafeRunnable() {
				public void safeRun() throws Exception {
					assert(node.getNodeName().compareTo(NODE_STATUS) == 0);
	
					Node current = getElementNode(node.getNextSibling());
					while( current != null && current.getNodeName().compareTo(NODE_STATUS) != 0)
						current = getElementNode(current.getNextSibling());
	
					result = current;
				}
			};
			r.run();
			return (Node)r.result;
		}
	}	
	
	/**
	 * Like getFirstStatusNode: if the root's first element child is not an indicator, the root
	 * yields no indicators at all.
	 */
	private synchronized Node getFirstIndicatorNode(final Node rootNode) {
		SafeRunnable r = new SafeRunnable() {
			public void safeRun() throws Exception {
				if (rootNode != null) {
					Node current = getElementNode(rootNode.getFirstChild());
					if (current != null) {
						String nodeName =  current.getNodeName();
						if (nodeName.compareTo(NODE_INDICATOR) == 0)
							result = current;
					}
				}
			}
		};
		r.run();
		return (Node)r.result;		
	}
	
	/**
	 * Skips sibling elements with other names until the next indicator, returning null when none
	 * is left.
	 */
	private synchronized Node getNextIndicatorNode(final Node node) {
		if (node == null) {
			return null;
		} else {		
			SafeRunnable r = new SafeRunnable() {
				public void safeRun() throws Exception {
					assert(node.getNodeName().compareTo(NODE_INDICATOR) == 0);
	
					Node current = getElementNode(node.getNextSibling());
					while( current != null && current.getNodeName().compareTo(NODE_INDICATOR) != 0)
						current = getElementNode(current.getNextSibling());
	
					result = current;
				}
			};
			r.run();
			return (Node)r.result;
		}
	}
	
	/**
	 * The id is a prefix picked by family id followed by the subfamily id in hex. For example, fid
	 * 320 with sfid 40 gives "TMS320C28". An unknown family gives "TMSxxxCxx", and an unknown
	 * target type gives "*", which matches only "*" entries in a type list.
	 */
	public static void getProcessorInfo(IDspUser dspUser, String[] procId, String[] procType) {
		int	fid  = dspUser.getTargetFamilyID();					
		int	sfid = dspUser.getTargetSubFamilyID();
		int ptype = dspUser.getTargetType();
		
		String pname = "";
		switch (fid) {
			case 224:
				pname = "TMS224C" + Integer.toHexString(sfid); 
				break;
				
			case 240:
				pname = "TMS240C" + Integer.toHexString(sfid); 
				break;
				
			case 320:
				pname = "TMS320C" + Integer.toHexString(sfid); 
				break;
				
			case 470:
				pname = "TMS470R" + Integer.toHexString(sfid); 
				break;
				
			default:
				pname = "TMSxxxCxx";
				break;
		} 
		
		procId[0] = pname;		
		
		String drvtype = "";
		switch (ptype) {
			case DRVTYPE_EMU:	
				drvtype= "emu"; //$NON-NLS-1$
				break;
			case DRVTYPE_SIM:	
				drvtype= "sim"; //$NON-NLS-1$
				break;
			case DRVTYPE_DSK:	
				drvtype= "dsk"; //$NON-NLS-1$
				break;
			case DRVTYPE_MOD:	
				drvtype= "mod"; //$NON-NLS-1$
				break;
			case DRVTYPE_NONDEBUG:	
				drvtype= "nondebug"; //$NON-NLS-1$
				break;				
			case DRVTYPE_ROUTER:			
				drvtype= "router"; //$NON-NLS-1$
				break;
			default:
				drvtype= "*"; //$NON-NLS-1$
				break;
		}
		
		procType[0] = drvtype;		
	}	
}
