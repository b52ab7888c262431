package com.ti.dvt.via.imvr.internal;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jface.action.Action;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.ti.dvt.ui.views.core.BayerProp;
import com.ti.dvt.ui.views.core.BitonalProp;
import com.ti.dvt.ui.views.core.ImageProp;
import com.ti.dvt.ui.views.core.RGBProp;
import com.ti.dvt.ui.views.core.YUVProp;

/**
 * Base of the actions that import the properties of an image pane from a file (written with
 * XMLEncoder). The folder of the last file used is remembered for the next one,
 * and image files named in properties are looked for there too.
 */
public abstract class AbstractPropIOAction extends Action
{
	/** The folder of the last properties file imported or exported. */
	public static String lastPath = System.getProperty("user.home");

	/** The elements and classes XMLEncoder writes for image properties. */
	static final List<String> ELEMENTS = Arrays.asList("java", "object", "void", "null", "string", "char", "int");
	static final List<String> CLASSES = Arrays.asList(XMLDecoder.class.getName(), ImageProp.class.getName(),
			RGBProp.class.getName(), YUVProp.class.getName(), BayerProp.class.getName(), BitonalProp.class.getName());

	protected AbstractPropIOAction(String text)
	{
		super(text);
	}

	protected static void remember(String fileName)
	{
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		if (parent != null)
			lastPath = parent.getPath();
	}

	/**
	 * Reads properties from the file into prop.
	 * @return false when the file holds no image properties
	 */
	public boolean importProperties(String fileName, ImageProp prop)
	{
		Object read;
		try (XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(check(fileName)), null, null,
				ImageProp.class.getClassLoader()))
		{
			read = d.readObject();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch (RuntimeException e)
		{
			return false;
		}
		if (!(read instanceof ImageProp))
			return false;
		prop.setDelegateProp(((ImageProp) read).getDelegateProp());
		prop.setTitle(((ImageProp) read).getTitle());
		remember(fileName);
		return true;
	}

	/**
	 * Reads the file and returns its bytes.
	 * @throws IllegalArgumentException when it has a DOCTYPE, calls a method or names an element or
	 *         class that XMLEncoder does not write for image properties
	 */
	static byte[] check(String fileName) throws IOException
	{
		byte[] xml;
		try (InputStream in = new FileInputStream(fileName))
		{
			xml = in.readAllBytes();
		}
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler()
			{
				@Override
				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
				{
					String type = atts.getValue("class");
					if (!ELEMENTS.contains(name) || type != null && !CLASSES.contains(type)
							|| atts.getValue("method") != null || "class".equals(atts.getValue("property")))
						throw new SAXException("Not image properties: <" + name + "> " + type);
				}
			});
		}
		catch (ParserConfigurationException | SAXException e)
		{
			throw new IllegalArgumentException(e);
		}
		return xml;
	}
}
