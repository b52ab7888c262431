package com.ti.dvt.via.imvr.internal;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jface.action.Action;

import com.ti.dvt.ui.views.core.ImageProp;

/**
 * Base of the actions that import the properties of an image pane from a file (written with
 * XMLEncoder). The folder of the last file used is remembered for the next one,
 * and image files named in properties are looked for there too.
 */
public abstract class AbstractPropIOAction extends Action
{
	/** The folder of the last properties file imported or exported. */
	public static String lastPath = System.getProperty("user.home");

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
		try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(fileName)), null, null,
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
}
