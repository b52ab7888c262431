package com.ti.ccstudio.system.setup;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Edits a target configuration (.ccxml): a <code>configurations</code> root holding one
 * <code>configuration</code> with a <code>connection</code> and a <code>board</code> or
 * <code>device</code> element, each naming its target database file (<code>file</code>) and its
 * display name (<code>name</code>).
 */
public class SystemSetupEditor extends SystemSetupWriter {

	private Document document;
	private String location;

	public SystemSetupEditor() {
	}

	/**
	 * Loads a target configuration.
	 *
	 * @param is the configuration's contents
	 * @param location the configuration file's location
	 */
	public void load(InputStream is, String location) throws HardwareDbException {
		this.document = parse(is);
		this.location = location;
	}

	/**
	 * Starts a new, empty target configuration.
	 */
	public void create(String configurationName) throws HardwareDbException {
		try {
			document = newDocumentBuilder().newDocument();
		} catch (Exception x) {
			throw new HardwareDbException("Cannot create target configuration", x); //$NON-NLS-1$
		}
		Element root = document.createElement("configurations"); //$NON-NLS-1$
		document.appendChild(root);
		Element configuration = document.createElement("configuration"); //$NON-NLS-1$
		configuration.setAttribute("name", configurationName); //$NON-NLS-1$
		root.appendChild(configuration);
	}

	public String getLocation() {
		return location;
	}

	/**
	 * @return the configuration's connection, or null when it has none
	 */
	public SetupItem getConnection() {
		Element e = getItemElement("connection"); //$NON-NLS-1$
		if (e == null) {
			return null;
		}
		SetupItem connection = findConnection(e.getAttribute("file")); //$NON-NLS-1$
		return connection != null ? connection
				: new SetupItem(e.getAttribute("name"), e.getAttribute("file"), "connection"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Replaces the configuration's connection.
	 */
	public void setConnection(SetupItem connection) {
		setItemElement("connection", connection); //$NON-NLS-1$
	}

	/**
	 * @return the configuration's board or device, or null when it has none
	 */
	public SetupItem getBoardOrDevice() {
		Element e = getItemElement("board"); //$NON-NLS-1$
		String type = "board"; //$NON-NLS-1$
		if (e == null) {
			e = getItemElement("device"); //$NON-NLS-1$
			type = "device"; //$NON-NLS-1$
		}
		if (e == null) {
			return null;
		}
		SetupItem item = "board".equals(type) ? findBoard(e.getAttribute("file")) : findDevice(e.getAttribute("file")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return item != null ? item : new SetupItem(e.getAttribute("name"), e.getAttribute("file"), type); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Replaces the configuration's board or device.
	 */
	public void setBoardOrDevice(SetupItem boardOrDevice) {
		Element configuration = getConfigurationElement();
		for (Element e : children(configuration, null)) {
			if ("board".equals(e.getNodeName()) || "device".equals(e.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
				configuration.removeChild(e);
			}
		}
		setItemElement("board".equals(boardOrDevice.type) ? "board" : "device", boardOrDevice); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the configuration as XML text
	 */
	public String getXmlText() throws HardwareDbException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception x) {
			throw new HardwareDbException("Cannot write target configuration", x); //$NON-NLS-1$
		}
	}

	//------------------------------------------------------------------------ helpers

	private Element getConfigurationElement() {
		Element root = document.getDocumentElement();
		for (Element e : children(root, "configuration")) { //$NON-NLS-1$
			return e;
		}
		Element configuration = document.createElement("configuration"); //$NON-NLS-1$
		root.appendChild(configuration);
		return configuration;
	}

	private Element getItemElement(String type) {
		for (Element e : children(getConfigurationElement(), type)) {
			return e;
		}
		return null;
	}

	private void setItemElement(String type, SetupItem item) {
		Element e = getItemElement(type);
		if (e == null) {
			e = document.createElement(type);
			getConfigurationElement().appendChild(e);
		}
		e.setAttribute("name", item.name); //$NON-NLS-1$
		e.setAttribute("file", item.fileName); //$NON-NLS-1$
	}
}
