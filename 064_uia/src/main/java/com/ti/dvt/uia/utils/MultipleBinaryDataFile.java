package com.ti.dvt.uia.utils;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A series of binary data files described by one metadata file (XML) in the same folder. Each
 * data file holds a run of bytes starting at an address in the whole data.
 */
public class MultipleBinaryDataFile {

	/**
	 * Suffix of the metadata file written by saveTo.
	 */
	public static final String META_SUFFIX = ".xml";

	public static class BinaryDataFile {
		String filename;
		long address;
		long length;

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public long getAddress() {
			return address;
		}

		public void setAddress(long address) {
			this.address = address;
		}

		public long getLength() {
			return length;
		}

		public void setLength(long length) {
			this.length = length;
		}
	}

	public static class MetaDataFile {
		String name;
		ArrayList<BinaryDataFile> dataFiles = new ArrayList<BinaryDataFile>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<BinaryDataFile> getDataFiles() {
			return dataFiles;
		}

		public void setDataFiles(ArrayList<BinaryDataFile> dataFiles) {
			this.dataFiles = dataFiles;
		}
	}

	/**
	 * Copies the data files into dirPath and writes the metadata file dirPath/name.xml, in which
	 * each data file is named relative to that folder.
	 */
	public static void saveTo(MetaDataFile meta, String dirPath) throws FileNotFoundException {
		File dir = new File(dirPath);
		MetaDataFile saved = new MetaDataFile();
		saved.setName(meta.getName());
		for (BinaryDataFile bdf : meta.getDataFiles()) {
			File src = new File(bdf.getFilename());
			File dst = new File(dir, src.getName());
			try {
				if (!src.getCanonicalFile().equals(dst.getCanonicalFile()))
					Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new FileNotFoundException(e.getMessage());
			}
			BinaryDataFile entry = new BinaryDataFile();
			entry.setFilename(dst.getName());
			entry.setAddress(bdf.getAddress());
			entry.setLength(bdf.getLength());
			saved.getDataFiles().add(entry);
		}
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(
				new FileOutputStream(new File(dir, meta.getName() + META_SUFFIX))));
		try {
			encoder.writeObject(saved);
		} finally {
			encoder.close();
		}
	}

	/**
	 * The elements, and the attributes with their values, that saveTo writes (besides the java
	 * version and an object's id, of any value). loadFrom decodes no other document, so a metadata
	 * file makes no objects but its own.
	 */
	private static final List<String> SAVED_FORM = Arrays.asList("java", "object", "void", "string", "long",
			"java class=java.beans.XMLDecoder", "object class=" + MetaDataFile.class.getName(),
			"object class=" + BinaryDataFile.class.getName(), "void property=name", "void property=dataFiles",
			"void method=add", "void property=filename", "void property=address", "void property=length");

	private static boolean isSavedForm(InputStream in) {
		try (in) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList elements = dbf.newDocumentBuilder().parse(in).getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++) {
				Element e = (Element) elements.item(i);
				if (!SAVED_FORM.contains(e.getTagName()))
					return false;
				NamedNodeMap attrs = e.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					String attr = e.getTagName() + " " + attrs.item(j).getNodeName();
					if (!attr.equals("java version") && !attr.equals("object id")
							&& !SAVED_FORM.contains(attr + "=" + attrs.item(j).getNodeValue()))
						return false;
				}
			}
			return true;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			return false;
		}
	}

	/**
	 * @return the metadata read from rootFile, or null if the file holds none or holds more than
	 *         saveTo writes
	 */
	public static MetaDataFile loadFrom(String rootFile) throws FileNotFoundException {
		// Checked before the decoder is made, as even its close decodes the whole file.
		if (!isSavedForm(new FileInputStream(rootFile)))
			return null;
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(rootFile)));
		try {
			Object obj = decoder.readObject();
			return (obj instanceof MetaDataFile) ? (MetaDataFile) obj : null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			decoder.close();
		}
	}
}
