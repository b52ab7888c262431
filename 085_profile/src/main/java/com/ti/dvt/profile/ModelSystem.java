package com.ti.dvt.profile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * The profile configurations, read from an XML file:
 * <code>&lt;configurations&gt;&lt;configuration name="..." targetType="..."/&gt;...&lt;/configurations&gt;</code>.
 * A missing file means no configurations.
 */
public class ModelSystem {

	/** The name of the configurations file in the plug-in's state folder */
	public static final String FILE_NAME = "configurations.xml"; //$NON-NLS-1$

	private static final String TAG_CONFIGURATION = "configuration"; //$NON-NLS-1$
	private static final String ATT_NAME = "name"; //$NON-NLS-1$
	private static final String ATT_TARGET_TYPE = "targetType"; //$NON-NLS-1$

	private final File file;

	public ModelSystem(File file) {
		this.file = file;
	}

	/**
	 * @return the configurations in the order of the file; empty when the file is missing or
	 *         can't be read
	 */
	public ArrayList<Model> getElements() {
		ArrayList<Model> models = new ArrayList<Model>();
		// A missing file, or a directory, gives an empty list without logging anything.
		if (!file.isFile()) {
			return models;
		}
		try {
			Reader reader = new FileReader(file);
			try {
				IMemento root = XMLMemento.createReadRoot(reader);
				for (IMemento child : root.getChildren(TAG_CONFIGURATION)) {
					String name = child.getString(ATT_NAME);
					// Configuration elements without a name are skipped; child elements with other
					// tags are ignored.
					if (name != null) {
						models.add(new Model(name, child.getString(ATT_TARGET_TYPE)));
					}
				}
			} finally {
				reader.close();
			}
		} catch (WorkbenchException e) {
			AClass.getDefault().getLog().log(e.getStatus());
		} catch (IOException e) {
			AClass.getDefault().getLog().error(e.getMessage(), e);
		}
		return models;
	}
}
