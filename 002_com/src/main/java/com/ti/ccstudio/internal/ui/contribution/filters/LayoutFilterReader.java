package com.ti.ccstudio.internal.ui.contribution.filters;

import com.ti.ccstudio.ui.CCStudioUIPlugin;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML based perspective layout filter reader
 * Singleton Object.
 *  
 * The Perspective layout is defined by a Workbench Page which is defined by a
 * layout or the default perspective actually being used.  To control these parts, items
 * like toolbar entries can be removed. 
 * 
 * Base organization:
 * 
 * eclipse workbench
 *     - perspectives
 *         - LayoutFilter.xml
 *         
 * By layering in a specific Perspective ID in the XML file, items from the toolbar can
 * be removed so that they cannot be selected by the user.  They will not appear in the
 * toolbar at all.
 *  
 */
public class LayoutFilterReader {
	
	private enum CONTRIBUTION_TYPE {
		context_menu, 
		toolbar;
	};
	
	// XML based contribution filter constructions
	private final List<PerspectiveDescriptor> fPerspectiveDescriptors;
	
	static private LayoutFilterReader gsReader = null;
	/**
	 * Lazily created once under the class lock; a failed parse still leaves an instance with no
	 * descriptors, and the file is never reread.
	 */
	static synchronized LayoutFilterReader getInstance() {
		
		if(gsReader == null) {
			gsReader = new LayoutFilterReader();
		}
		
		return gsReader;
	}
	
	private LayoutFilterReader() {

		fPerspectiveDescriptors = new ArrayList<PerspectiveDescriptor>();

		/***************************************************************
		 * Reads/parses the LayoutFilter XML file into a DOM tree
		 ***************************************************************/
		
		try
		{
			/*
			 * Get the bundle
			 */
			Bundle bundle = CCStudioUIPlugin.getDefault().getBundle();
	
			/*
			 * Read from the layout filter file
			 */
			URL path = bundle.getEntry("LayoutFilter.xml");
			// toFileURL extracts the entry to disk when the bundle is packed; a missing entry
			// gives a null URL and the whole file is skipped through the catch.
			FileInputStream inputStream = new FileInputStream(FileLocator.toFileURL(path).getPath());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			
			// Root element holds the perspective nodes
			Element controlsRoot = document.getDocumentElement();
			
			/*
			 * Build list of perspective descriptors
			 */
			NodeList perspectiveNodeList = controlsRoot.getChildNodes();
			for (int perspectiveIdx = 0; perspectiveIdx < perspectiveNodeList.getLength(); perspectiveIdx++)
			{
				Node perspectieNode = perspectiveNodeList.item(perspectiveIdx);

				// Only direct "perspective" element children of the root are read; text and
				// comment nodes are skipped.
				if (perspectieNode.getNodeType() == Node.ELEMENT_NODE && "perspective".equals(perspectieNode.getNodeName()))
				{
					PerspectiveDescriptor descriptor = parsePerspectiveNode(perspectieNode);
					
					if(descriptor != null) {
						fPerspectiveDescriptors.add(descriptor);
					}
					
				}
			}

		}
		catch (Exception exc)
		{
			CCStudioUIPlugin.log(exc.getMessage(), exc);
		}
	}
	
	private PerspectiveDescriptor parsePerspectiveNode(Node perspectieNode) {
		
		PerspectiveDescriptor desc = null;
		
		// Needs to get the Perspective ID
		try {
			NamedNodeMap attributes = perspectieNode.getAttributes();
			Node idNode = attributes.getNamedItem("id");
			
			// A perspective without an id attribute throws here, is logged, and is dropped
			// entirely.
			desc = new PerspectiveDescriptor(idNode.getTextContent());
			
		} catch (Exception exc) {
			CCStudioUIPlugin.log("Failed to retrive perspective id", exc);
		}
		
		// Then find any parts that need to be filtered
		if(desc != null) {
			
			try {
				
				NodeList partNodeList = perspectieNode.getChildNodes();
				
				for(int partIndex=0; partIndex < partNodeList.getLength(); partIndex++) {
					
					Node partNode = partNodeList.item(partIndex);
					if(partNode.getNodeType() == Node.ELEMENT_NODE &&  "part".equals(partNode.getNodeName())) {
						
						// A part without an id attribute throws and aborts the rest of this
						// perspective's parts, but filters already added stay.
						Node partId = partNode.getAttributes().getNamedItem("id");
						String partIdStr = partId.getTextContent();
						
						/*
						 * Find contributions (Toolbar, Context Menu)
						 */
						NodeList contribNodeList = partNode.getChildNodes();
						for(int index=0; index < contribNodeList.getLength(); index++) {

							Node contribNode = contribNodeList.item(index);
							if(contribNode.getNodeType() == Node.ELEMENT_NODE) {
								
								CONTRIBUTION_TYPE type = null;
								
								// Children other than "context-menu" and "toolbar" are ignored.
								if("context-menu".equals(contribNode.getNodeName())) {
									type = CONTRIBUTION_TYPE.context_menu;
								} else if("toolbar".equals(contribNode.getNodeName())) {
									type = CONTRIBUTION_TYPE.toolbar;
								}
								
								if(type != null) {
									
									/*
									 * Iterate over all of the children looking for id nodes
									 */
									NodeList nodeList = contribNode.getChildNodes();
									for(int nIndex=0; nIndex<nodeList.getLength(); nIndex++) {
										
										Node nodeItem = nodeList.item(nIndex);
										if(nodeItem.getNodeType() == Node.ELEMENT_NODE && "id".equals(nodeItem.getNodeName())) {

											String nodeTextStr = nodeItem.getTextContent();
											// Blank ids are skipped and the rest are trimmed, so
											// surrounding whitespace in the XML does not matter.
											if(nodeTextStr != null && nodeTextStr.trim().length() > 0) {
												nodeTextStr = nodeTextStr.trim();
												
												// Set either a context menu or toolbar filter
												if(type == CONTRIBUTION_TYPE.context_menu) {
													desc.addContextMenuFilter(partIdStr, nodeTextStr);
												} else if(type == CONTRIBUTION_TYPE.toolbar) {
													desc.addToolbarFilter(partIdStr, nodeTextStr);
												}

											}
										}
									}
								}
							}
						}
					}
					
				}
				
			} catch (Exception exc) {
				CCStudioUIPlugin.log("Failed to retrive part descriptor info (PerspectiveId = " + desc.getId() + ")", exc);
			}
		}
				
		
		return desc;
	}
	
	/**
	 * Method to return the perspective descriptor that matched the provided perspectiveId
	 * 
	 * @param perspectiveId The id of the perspective to retrieve
	 * 
	 * @return PerspectiveDescriptor
	 */
	public PerspectiveDescriptor getDescriptor(String perspectiveId) {

		Iterator<PerspectiveDescriptor> iter = fPerspectiveDescriptors.iterator();
		
		while(iter.hasNext()) {
			PerspectiveDescriptor desc = iter.next();
			if(desc.getId().equals(perspectiveId)) {
				return desc;
			}
		}
		
		// An unknown perspective gets an empty descriptor instead of null, so callers need no null
		// check.
		return new PerspectiveDescriptor(perspectiveId);
	}
}
