/*
 * Loads the breakpoint view's column descriptions once from an XML file bundled with the debug UI
 * plug-in and serves them as an array of ColumnLabelInfo. The single instance is created lazily
 * and parses in its constructor, so the file is read only on the first getInstance call and later
 * calls return the same array. initLabelInfo walks each column element under the root, reads its
 * attributes, and passes nested targets, primary and info elements to parseTargetsElementNode and
 * parseProperties. Any failure while locating or parsing the file leaves an empty array rather
 * than null.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers;

import com.ti.ccstudio.debug.internal.ui.breakpoint.IBpViewCol;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ColumnLabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.TargetInfo;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColumnLabelXmlParser {
	/**
	 * Assigned once by initLabelInfo; never null after construction, and empty when loading
	 * failed.
	 */
	private ColumnLabelInfo[] fLabelInfo;
	static ColumnLabelXmlParser fInsance;
	
	public static ColumnLabelXmlParser getInstance(){
		if(fInsance == null){
			fInsance = new ColumnLabelXmlParser();
		}
		return fInsance;
	}
	
	private ColumnLabelXmlParser(){
		initLabelInfo();
	}
	public ColumnLabelInfo[] getColumnLabelInfo(){
		return fLabelInfo;
	}
	/**
	 * Only direct children of the root named column (any case) become entries, in document order;
	 * text and comment nodes are skipped. Each attribute read has its own catch, so a bad value
	 * keeps that field's default without dropping the column.
	 */
	void initLabelInfo(){
		ArrayList<ColumnLabelInfo> labelInfoList = new ArrayList<ColumnLabelInfo>();
		
		try {

			Bundle bundle = CCSDebugUIPlugin.getDefault().getBundle();
			URL entry = bundle.getEntry("resources/bpDataFiles/ColumnLabelProperty.xml");				
			// FileLocator turns the bundle entry into a file: URL on the local file system, so
			// getFile yields a path FileInputStream can open.
			URL r = FileLocator.toFileURL(entry);
			URL localURLFile = r;
			FileInputStream stream = new FileInputStream(localURLFile.getFile());


			DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = parser.parse(stream);
			Element root = doc.getDocumentElement();
			NodeList columnNodes = root.getChildNodes();

			for (int i=0;i<columnNodes.getLength();i++){
				Node columnNode = columnNodes.item(i);
				if (columnNode.getNodeType() == Node.ELEMENT_NODE
						&& columnNode.getNodeName().equalsIgnoreCase("column")){
					ColumnLabelInfo labelInfo = new ColumnLabelInfo();

					// DOM getAttribute returns an empty string, not null, for an absent attribute,
					// so fName is empty when name is missing.
					labelInfo.fName = ((Element) columnNode).getAttribute("name");

					try{
						labelInfo.fDesc = ((Element) columnNode).getAttribute("desc");
					}catch (Exception e){}
					try{
						// A missing or non-numeric width makes parseInt throw, leaving fWidth at
						// its default; width="120" gives 120, while width="" keeps the default.
						labelInfo.fWidth = Integer.parseInt(((Element) columnNode).getAttribute("width"));
					}catch (Exception e){}
					try{
						String editor = ((Element) columnNode).getAttribute("editor");
						// Only text and combo (any case) set an editor; any other value, including
						// an empty one, leaves fEditor unchanged.
						if(editor.equalsIgnoreCase("text")){
							labelInfo.fEditor = IBpViewCol.ColumnEditor.textEditor;
						}else if(editor.equalsIgnoreCase("combo")){
							labelInfo.fEditor = IBpViewCol.ColumnEditor.comboEditor;
						}
					}catch (Exception e){}
					try{
						String attribute = ((Element) columnNode).getAttribute("initialCol");
						// The emptiness check makes an absent initialCol keep the field's default
						// instead of becoming false.
						if(attribute != null && attribute.length() > 0){
							labelInfo.fInitialCol = Boolean.parseBoolean(attribute);
						}
					}catch (Exception e){}
					try{
						// Unlike initialCol, an absent parameter attribute sets false, since
						// parseBoolean returns true only for "true" in any case.
						labelInfo.fHasParameter = Boolean.parseBoolean(((Element) columnNode).getAttribute("parameter"));
					}catch (Exception e){}
					
					// parse child nodes
					NodeList nodes = columnNode.getChildNodes();
					for (int j=0;j<nodes.getLength();j++){
						Node node = nodes.item(j);
						if (node.getNodeType() == Node.ELEMENT_NODE){
							String nodeName = node.getNodeName();
							if (nodeName.equalsIgnoreCase("targets")){
								labelInfo.fSupportedISAs = parseTargetsElementNode(node);
							}else if (nodeName.equalsIgnoreCase("primary")){
								labelInfo.fPrimaryProperties = parseProperties(node);
							}else if (nodeName.equalsIgnoreCase("info")){
								labelInfo.fInfoProperties = parseProperties(node);
							}else if (nodeName.equalsIgnoreCase("parameter")){
							}
						}
					}
					labelInfoList.add(labelInfo);
				}
			}
			fLabelInfo = labelInfoList.toArray(new ColumnLabelInfo[labelInfoList.size()]);
		}catch (Exception e) {
			fLabelInfo =  new ColumnLabelInfo[0];
		}
		
	}
	/**
	 * Reads autoUpdate and autoSelect only when non-empty, so absent attributes keep the
	 * Properties defaults, then collects the text of each property child in order; with no
	 * property children fProperties is an empty array, not null.
	 */
	private ColumnLabelInfo.Properties parseProperties(Node propertiesNode) {
		ColumnLabelInfo.Properties properties = new ColumnLabelInfo.Properties();
		try{
			String autoUpdate = ((Element) propertiesNode).getAttribute("autoUpdate");
			if(autoUpdate != null && autoUpdate.length() > 0){
				properties.fAutoUpdate = Boolean.parseBoolean(autoUpdate);
			}
		}catch (Exception e){}
		try{
			String autoSelect = ((Element) propertiesNode).getAttribute("autoSelect");
			if(autoSelect != null && autoSelect.length() > 0){
				properties.fAutoSelect = Boolean.parseBoolean(autoSelect);
			}
		}catch (Exception e){}
		
		
		ArrayList<String> propertyList = new ArrayList<String>();
		NodeList childNodes = propertiesNode.getChildNodes();
		for (int i=0;i<childNodes.getLength();i++){
			Node node = childNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				if(node.getNodeName().equalsIgnoreCase("property")){
					propertyList.add(node.getTextContent());
				}
			}
		}
		
		properties.fProperties = propertyList.toArray(new String[propertyList.size()]);
		return properties;
	}
	/**
	 * Builds one TargetInfo per element child of the targets node, taking its four values from the
	 * text of type, familyId, subfamilyId and revision children matched in any case.
	 */
	private TargetInfo[] parseTargetsElementNode(Node targetsNode) {
		ArrayList<TargetInfo> targetInfo = new ArrayList<TargetInfo>();
		String type = "";
		String familyId = "";
		String subFamilyId = "";
		String revision = "";

		NodeList targetNodes = targetsNode.getChildNodes();
		
		for (int i=0;i<targetNodes.getLength();i++){
			Node targetNode = targetNodes.item(i);
			if (targetNode.getNodeType() == Node.ELEMENT_NODE ){
				if(targetNode.getNodeName().equalsIgnoreCase("target")){
					NodeList targetElementNodes = targetNode.getChildNodes();
					for (int j=0;j<targetElementNodes.getLength();j++){
						Node targetElementNode = targetElementNodes.item(j);
						if (targetElementNode.getNodeType() == Node.ELEMENT_NODE){
							String targetElementNodeName = targetElementNode.getNodeName();
							String nodeText = targetElementNode.getTextContent();
							if(targetElementNodeName.equalsIgnoreCase("type")){
								type = nodeText;
							}else if(targetElementNodeName.equalsIgnoreCase("familyId")){
								familyId = nodeText;
							}else if(targetElementNodeName.equalsIgnoreCase("subfamilyId")){
								subFamilyId = nodeText;
							}else if(targetElementNodeName.equalsIgnoreCase("revision")){
								revision = nodeText;
							}
						}
					}
				}
				targetInfo.add(new TargetInfo(type, familyId, subFamilyId, revision));
			}
		}
		return targetInfo.toArray(new TargetInfo[targetInfo.size()]);
	}
	
	
	
}
