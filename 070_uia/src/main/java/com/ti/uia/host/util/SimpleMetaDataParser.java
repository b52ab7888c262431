/*
 * Reads an endpoint's metadata XML files into an EndpointMetaModel. The caller sets both paths
 * with setFileName, which the static finders getRtaMetaFile and getUiaMetaFile can supply, and
 * then calls parse. parse loads each file into a DOM and runs section readers that overwrite
 * header fields or add new entries to the model's lists. The text and intText helpers give every
 * reader the same lookup: the first direct child by tag name, a document-wide search when the
 * parent is the root, and a default for missing or non-numeric values.
 */
package com.ti.uia.host.util;

import com.ti.uia.host.core.EndpointMetaModel;

import java.io.File;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an endpoint's metadata files into its EndpointMetaModel: the program's *.rta.xml (root
 * xdc.runtime.Types.RtaDecoderData: target header, "modMap" and "evtMap" entries keyed by name with
 * an "id", and "loggers" with name, type and metaArgs) and its *.uia.xml ("transport" sections).
 */
public class SimpleMetaDataParser {

	/**
	 * Prefix of every trace line this class writes.
	 */
	static String _traceLogHeader = "[SimpleMetaDataParser] ";

	static final String RTA_SUFFIX = ".rta.xml";
	static final String UIA_SUFFIX = ".uia.xml";

	/**
	 * Both paths stay null until setFileName is called; a null path makes load return null, so
	 * parse skips that file.
	 */
	String rtaFile = null;
	String uiaFile = null;

	public void setFileName(String rtaFile, String uiaFile) {
		this.rtaFile = rtaFile;
		this.uiaFile = uiaFile;
	}

	/**
	 * Fills the model from the files set by setFileName; a file that is not set or not readable
	 * leaves its part of the model as it is. The lookup maps are rebuilt at the end.
	 */
	public void parse(EndpointMetaModel model) {
		// Header first, then loggers, modules and events, which are added to the model's lists
		// with add rather than replacing them.
		Document rta = load(rtaFile);
		if (rta != null) {
			parseHeader(rta, model);
			parseLoggers(rta, model);
			parseModules(rta, model);
			parseEvents(rta, model);
		}
		Document uia = load(uiaFile);
		if (uia != null) {
			parseTransports(uia, model);
		}
		// Runs even when neither file loaded, so the lookups are rebuilt from whatever the model
		// already held.
		model.buildLookups();
	}

	/**
	 * Finds the *.rta.xml of a program file: next to it as name.rta.xml, or in its
	 * configPkg/package/cfg folder as name_suffix.rta.xml.
	 * @return the path, or null if there is none
	 */
	public static String getRtaMetaFile(String outFile) {
		if (outFile == null) return null;
		File out = new File(outFile);
		String base = out.getName();
		// Only the last extension is removed, and only when the dot is not the first character:
		// app.out gives app, a.b.out gives a.b, and .hidden stays .hidden.
		int dot = base.lastIndexOf('.');
		if (dot > 0) base = base.substring(0, dot);
		// getAbsoluteFile gives a bare name such as app.out the working directory as its parent,
		// where the plain File would have none.
		File dir = out.getAbsoluteFile().getParentFile();
		if (dir == null) return null;
		File f = new File(dir, base + RTA_SUFFIX);
		if (f.isFile()) return f.getPath();
		// Fallback folder: for app.out, configPkg/package/cfg/app_pe66.rta.xml matches, but
		// application.rta.xml does not, because the base must be followed by an underscore or by
		// the suffix itself.
		File cfg = new File(dir, "configPkg" + File.separator + "package" + File.separator + "cfg");
		// listFiles returns null when the folder is missing; the array's order is not specified,
		// so with several matches any one of them may be returned.
		File[] files = cfg.listFiles();
		if (files != null) {
			for (File c : files) {
				String n = c.getName();
				if (n.endsWith(RTA_SUFFIX) && (n.startsWith(base + "_") || n.equals(base + RTA_SUFFIX))) {
					return c.getPath();
				}
			}
		}
		UIATrace.logString(_traceLogHeader + "No RTA metadata file for " + outFile);
		return null;
	}

	/**
	 * The *.uia.xml that goes with an *.rta.xml: same folder and name.
	 * @return the path, or null if there is none
	 */
	public static String getUiaMetaFile(String rtaFile) {
		// Swaps the suffix: /x/app_pe66.rta.xml gives /x/app_pe66.uia.xml, which is returned only
		// if that file exists.
		if (rtaFile == null || !rtaFile.endsWith(RTA_SUFFIX)) return null;
		File f = new File(rtaFile.substring(0, rtaFile.length() - RTA_SUFFIX.length()) + UIA_SUFFIX);
		return f.isFile() ? f.getPath() : null;
	}

	Document load(String fileName) {
		// An unset or unreadable file gives null without a trace line; a parse failure is traced
		// and also gives null.
		if (fileName == null || !new File(fileName).canRead()) return null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// With doctype declarations disallowed, a file that contains one fails to parse, ends
			// in the catch and returns null.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new File(fileName));
		} catch (Exception e) {
			UIATrace.logString(_traceLogHeader + "Unable to read " + fileName + ": " + e.getMessage());
			return null;
		}
	}

	void parseHeader(Document doc, EndpointMetaModel model) {
		EndpointMetaModel.Header h = model.getHeader();
		Element root = doc.getDocumentElement();
		// Because text searches the whole document when given the root, targetName, endian and the
		// other header values are also found inside a wrapper such as targInfo.
		String s = text(root, "targetName");
		if (s != null) h.targetName = s;
		s = text(root, "binaryParser");
		if (s != null) h.binaryParser = s;
		s = text(root, "endian");
		// Any value that starts with big, in any case, gives Big; any other value present gives
		// Little; an absent element keeps the current setting.
		if (s != null) h.endian = s.toLowerCase().startsWith("big") ? EndpointMetaModel.Endian.Big : EndpointMetaModel.Endian.Little;
		h.argSize = intText(root, "argSize", h.argSize);
		h.bitsPerChar = intText(root, "bitsPerChar", h.bitsPerChar);
	}

	void parseLoggers(Document doc, EndpointMetaModel model) {
		// Only direct children of the root named exactly loggers count; a sibling such as
		// loggers-length has a different tag and is skipped.
		for (Element e : children(doc.getDocumentElement(), "loggers")) {
			EndpointMetaModel.Logger l = model.new Logger();
			l.name = text(e, "name");
			l.type = text(e, "type");
			l.description = text(e, "description");
			Element ma = child(e, "metaArgs");
			// With metaArgs the id comes from its instanceId, otherwise from an id child, and -1
			// marks none; for example instanceId 1 and priority 2 give id 1 and priority 2.
			l.id = ma != null ? intText(ma, "instanceId", -1) : intText(e, "id", -1);
			l.priority = ma != null ? intText(ma, "priority", 0) : 0;
			if (ma != null) {
				l.metaArgs = l.new MetaArgs();
				l.metaArgs.id = text(ma, "instanceId");
				l.metaArgs.priority = text(ma, "priority");
			}
			model.getLoggers().add(l);
		}
	}

	void parseModules(Document doc, EndpointMetaModel model) {
		for (Element e : children(doc.getDocumentElement(), "modMap")) {
			EndpointMetaModel.Module m = model.new Module();
			// The name comes from the key attribute; id falls back to 0 when missing or not
			// numeric, so <id>32769</id> gives 32769.
			m.name = e.getAttribute("key");
			m.id = intText(e, "id", 0);
			m.logger = text(e, "logger");
			m.diagsMask = text(e, "diagsMask");
			String base = text(e, "packageBase");
			// Called only when packageBase is present, so a missing element leaves the module as
			// it is.
			if (base != null) m.setPackageBase(base);
			model.getModules().add(m);
		}
	}

	void parseEvents(Document doc, EndpointMetaModel model) {
		for (Element e : children(doc.getDocumentElement(), "evtMap")) {
			EndpointMetaModel.Event ev = model.new Event();
			ev.name = e.getAttribute("key");
			ev.id = intText(e, "id", 0);
			ev.message = text(e, "msg");
			ev.module = text(e, "module");
			ev.moduleID = intText(e, "moduleId", 0);
			ev.diagMask = intText(e, "mask", 0);
			ev.type = model.findEventType(ev.name);
			// shortName is the text after the last dot: xdc.runtime.Log.L_info gives L_info, and a
			// key without dots is used whole.
			int dot = ev.name.lastIndexOf('.');
			ev.shortName = dot >= 0 ? ev.name.substring(dot + 1) : ev.name;
			ev.longName = ev.name;
			model.getEvents().add(ev);
		}
	}

	void parseTransports(Document doc, EndpointMetaModel model) {
		// Searches every element at any depth, so transport and transport2 sections are found
		// wherever they are nested, and each adds one Transport.
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (!e.getTagName().equals("transport") && !e.getTagName().equals("transport2")) continue;
			EndpointMetaModel.Transport t = new EndpointMetaModel.Transport();
			String s = text(e, "nonJtagTransport");
			// transportType is the fallback for nonJtagTransport; with neither present, the
			// Transport keeps its default.
			if (s == null) s = text(e, "transportType");
			if (s != null) t.nonJtagTransport = s;
			s = text(e, "uploadMode");
			if (s != null) t.uploadMode = s;
			t.address = text(e, "address");
			t.eventPort = text(e, "eventPort");
			t.messagePort = text(e, "messagePort");
			t.format = text(e, "format");
			// parseBoolean gives false for a missing element (null) and for any text other than
			// true, in any case.
			t.supportControl = Boolean.parseBoolean(text(e, "supportControl"));
			t.multiCoreTransport = Boolean.parseBoolean(text(e, "multiCoreTransport"));
			t.ndk = Boolean.parseBoolean(text(e, "ndk"));
			model.getTransports().add(t);
		}
	}

	/**
	 * Direct children only, in document order; text nodes and deeper elements are ignored.
	 */
	static ArrayList<Element> children(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) list.add((Element) n);
		}
		return list;
	}

	static Element child(Element parent, String name) {
		ArrayList<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Text of the first direct child with that name, or of the first descendant for the document
	 * element; null if there is none.
	 */
	static String text(Element parent, String name) {
		Element e = child(parent, name);
		// The descendant search happens only when the parent is the document element, so a nested
		// record such as a modMap never takes a same-named tag from deeper inside it.
		if (e == null && parent.getParentNode() instanceof Document) {
			NodeList nl = parent.getElementsByTagName(name);
			if (nl.getLength() > 0) e = (Element) nl.item(0);
		}
		// Surrounding whitespace is trimmed; an element with no text gives an empty string, which
		// intText treats as missing.
		return e == null ? null : e.getTextContent().trim();
	}

	static int intText(Element parent, String name, int def) {
		String s = text(parent, name);
		if (s == null || s.length() == 0) return def;
		try {
			// Hex is read as a long and then cast, so 0xFFFFFFFF gives -1 instead of failing;
			// decimal must fit an int, and anything unparsable, including hex longer than 16
			// digits, returns the default.
			return s.startsWith("0x") || s.startsWith("0X") ? (int) Long.parseLong(s.substring(2), 16) : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
