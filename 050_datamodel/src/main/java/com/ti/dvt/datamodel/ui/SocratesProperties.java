/*
 * Lets a JavaBean's properties be shown and edited in the Eclipse Properties view, building one
 * descriptor per property from the per-property info that getPropertyInfo returns for the bean.
 * getPropertyDescriptors calls init, drops the properties that isProperty excludes, then has
 * eclipseProperty map each remaining one to a text, combo, checkbox, colour, file-path or
 * read-only descriptor. Each descriptor supplies its own label provider and cell editor. The
 * inherited fields properties, methods and javaBean are shared by these steps. Value changes go
 * through firePropertyChangeEvent, which passes them to the first solution's data model when the
 * bean is an IDataProcessor.
 */
package com.ti.dvt.datamodel.ui;

import com.ti.dvt.datamodel.core.DVTProperties;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.TextAndDialogCellEditor;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.ComboBoxLabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class SocratesProperties extends DVTProperties implements
		IPropertySource {
	public SocratesProperties() {
		super();
	}

	public SocratesProperties(Object javaBean) {
		super(javaBean);
	}

	/**
	 * The wrapped bean itself is handed out as the editable value, not a copy.
	 */
	public Object getEditableValue() {
		return javaBean;
	}

	/**
	 * Plain text property; when mandatory fields are enforced, its label provider shows the
	 * workbench error-task icon beside a missing value and no icon otherwise.
	 */
	static class TextBoxDescriptor extends TextPropertyDescriptor {
		public TextBoxDescriptor(Object id, String displayName,
				boolean enforceMandatoryFeilds) {
			super(id, displayName);
			if (enforceMandatoryFeilds) {
				setLabelProvider(new LabelProvider() {
					public Image getImage(Object element) {
						return element == null || element.toString() == "" ? PlatformUI
								.getWorkbench().getSharedImages()
								.getImage(ISharedImages.IMG_OBJS_ERROR_TSK)
								: null;
					}
				});
			}
		}

		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

	/**
	 * The values array supplies the combo's labels; the value stored for the property is an index
	 * into that array.
	 */
	static class ComboBoxDescriptor extends ComboBoxPropertyDescriptor {
		public ComboBoxDescriptor(Object id, String displayName,
				String[] valuesArray) {
			super(id, displayName, valuesArray);
		}

		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

	static class ReadOnlyTextDescriptor extends TextPropertyDescriptor {
		public ReadOnlyTextDescriptor(Object id, String displayName) {
			super(id, displayName);
		}

		/**
		 * Returning no cell editor leaves the property visible in the view but not editable.
		 */
		public CellEditor createPropertyEditor(Composite parent) {
			return null;
		}

		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

	/**
	 * Used only as a marker: when a bean's info method returns one, isProperty hides that
	 * property. The id also serves as the display name.
	 */
	static class ExcludePropertyDescriptor extends PropertyDescriptor {
		public ExcludePropertyDescriptor(String id) {
			super(id, id);
		}
	}

	public static class FilePropertyDescriptor extends TextPropertyDescriptor {
		public static final boolean RELATIVE = true;

		public static final boolean ABSOLUTE = false;

		/**
		 * RELATIVE makes paths under the active solution's folder come back relative to it;
		 * ABSOLUTE keeps the full path.
		 */
		boolean mode = RELATIVE;

		public FilePropertyDescriptor(Object id, String displayName) {
			this(id, displayName, RELATIVE, false);
		}

		public FilePropertyDescriptor(Object id, String displayName,
				boolean enforceMandatoryFeilds) {
			this(id, displayName, RELATIVE, enforceMandatoryFeilds);
		}

		public FilePropertyDescriptor(Object id, String displayName,
				boolean mode, boolean enforceMandatoryFeilds) {
			super(id, displayName);
			this.mode = mode;
			if (enforceMandatoryFeilds) {
				setLabelProvider(new LabelProvider() {
					public Image getImage(Object element) {
						return element == null || element.toString() == "" ? PlatformUI
								.getWorkbench().getSharedImages()
								.getImage(ISharedImages.IMG_OBJS_ERROR_TSK)
								: null;
					}
				});
			}
		}

		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}

		public CellEditor createPropertyEditor(Composite parent) {
			return new TextAndDialogCellEditor(parent, getLabelProvider()) {
				// Builds the returned path from the dialog's directory and file name rather than
				// from its return value.
				protected Object openDialogBox(Control cellEditorWindow) {
					FileDialog dialog = new FileDialog(
							cellEditorWindow.getShell());
					Object value = getValue();
					// Pre-fills the dialog with the current value so it opens on the file already
					// chosen.
					if (value != null)
						dialog.setFileName((String) value);
					value = dialog.open();

					String path = dialog.getFilterPath();
					// With no directory reported, only the bare file name is returned.
					if (path.equals(""))
						return dialog.getFileName();

					if (mode == RELATIVE) {
						String solutionPath = SolutionManager.getDefault()
								.getActiveSoltionPath();
						if (path.equals(solutionPath))
							path = "";
						else if (path.startsWith(solutionPath)
								&& solutionPath != "")
							path = path.substring(solutionPath.length() + 1);
					}
					StringBuffer absFileName = new StringBuffer(path);
					// A separator is added only when a directory part remains, so a file in the
					// solution folder itself comes back as just its name.
					if (path.length() > 0)
						absFileName.append(System.getProperty("file.separator"));
					absFileName.append(dialog.getFileName());

					return absFileName.toString();
				}
			};
		}
	};

	static class ColorPropertyDescriptor extends TextPropertyDescriptor {
		public ColorPropertyDescriptor(Object id, String displayName) {
			super(id, displayName);
		}

		public CellEditor createPropertyEditor(Composite parent) {
			return new ColorCellEditor(parent);
		}

		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

	/**
	 * Boolean property shown with check or uncheck images; its label provider asserts that the
	 * value is a Boolean.
	 */
	static class CheckBoxDescriptor extends TextPropertyDescriptor {
		public CheckBoxDescriptor(Object id, String displayName) {
			super(id, displayName);
			setLabelProvider(new LabelProvider() {
				public Image getImage(Object element) {
					Assert.isTrue(element instanceof Boolean);
					return ViewManager.getSharedImage(((Boolean) element)
							.booleanValue() ? "check" : "uncheck");
				}
			});
		}

		public CellEditor createPropertyEditor(Composite parent) {
			// Read-only combo with "false" at index 0 and "true" at index 1; the overrides convert
			// between that index and a Boolean, so true is stored as 1 and 1 is read back as true.
			ComboBoxCellEditor editor = new ComboBoxCellEditor(parent,
					new String[] { String.valueOf(Boolean.FALSE),
							String.valueOf(Boolean.TRUE) }, SWT.READ_ONLY) {
                protected Object doGetValue() {
                    return new Boolean(((Integer) super.doGetValue())
                            .intValue() == 1);
                }

                protected void doSetValue(Object value) {
                    super.doSetValue(new Integer(((Boolean) value)
                            .booleanValue() ? 1 : 0));
                }
            };
			// Copies any validator set on the descriptor onto the editor it creates.
			if (getValidator() != null)
				editor.setValidator(getValidator());
			return editor;
		}

		public void setCategory(String category) {
			super.setCategory(category);
		}

		public void setDescription(String description) {
			super.setDescription(description);
		}
	}

	/**
	 * Holds the array built by the latest getPropertyDescriptors call; it is rebuilt on every
	 * call.
	 */
	IPropertyDescriptor[] eclipseProperties;

	public IPropertyDescriptor[] getPropertyDescriptors() {
		eclipseProperties = eclipseProperties();
		return eclipseProperties;
	}

	private IPropertyDescriptor[] eclipseProperties() {
		ArrayList<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		// init runs before properties and methods are read in the loop below.
		init();
		for (int i = 0; i < properties.length; i++) {
			if (isProperty(properties[i].getName())) {
				IPropertyDescriptor propertyDescriptor = eclipseProperty(
						properties[i], methods, javaBean);
				if (propertyDescriptor != null)
					descriptors.add(propertyDescriptor);
			}
		}
		Object[] propertyDescriptors = descriptors.toArray();
		IPropertyDescriptor[] result = new IPropertyDescriptor[propertyDescriptors.length];
		// Every collected descriptor must be a PropertyDescriptor subclass, because of this cast.
		for (int i = 0; i < result.length; i++) {
			result[i] = (PropertyDescriptor) propertyDescriptors[i];
		}
		return result;
	}

	/**
	 * Builds a descriptor with no bean, so mandatory-field icons are turned on and no category is
	 * set.
	 */
	public static IPropertyDescriptor getPropertyDescriptor(
			java.beans.PropertyDescriptor property, Method[] methods) {
		return eclipseProperty(property, methods, null);
	}

	private static IPropertyDescriptor eclipseProperty(
			java.beans.PropertyDescriptor property, Method[] methods,
			Object javaBean) {
		String name = property.getName();
		Object info = getPropertyInfo(name, methods, javaBean);
		// A ready-made descriptor from an info method is used as it is, without the description or
		// category below.
		if (info instanceof IPropertyDescriptor)
			return (IPropertyDescriptor) info;

		if (!(info instanceof PropertyInfo)) {
			System.err
					.println("get"
							+ DVTProperties.toPascal(name)
							+ "Info should return either an instance of Socrates.PropertyInfo or an IPropertyDescriptor");
			return null;
		}

		PropertyInfo propertyInfo = (PropertyInfo) info;

		String labelName = property.getDisplayName();
		Object o;
		String categoryName = propertyInfo.getCategory();
		String description = propertyInfo.getDescription();
		// Mandatory-field icons are shown only on the bean-less path used by
		// getPropertyDescriptor.
		boolean enforceMandatoryFeilds = (javaBean == null);

		// Modes: 1 and 2 are file paths (relative and absolute), 3 is a checkbox, 4 is a combo, 5
		// is a colour, 6 is read-only and 7 excludes the property, which gets no descriptor. Any
		// other mode falls back to a checkbox for boolean types and to a text box otherwise.
		switch (propertyInfo.getMode()) {
		case 1:
			o = new FilePropertyDescriptor(name, labelName,
					enforceMandatoryFeilds);
			break;
		case 2:
			o = new FilePropertyDescriptor(name, labelName,
					FilePropertyDescriptor.ABSOLUTE, enforceMandatoryFeilds);
			break;
		case 4:
			o = new ComboBoxDescriptor(name, labelName, propertyInfo.getCombo());
			break;
		case 6:
			o = new ReadOnlyTextDescriptor(name, labelName);
			break;
		case 3:
			o = new CheckBoxDescriptor(name, labelName);
			break;
		case 5:
			o = new ColorPropertyDescriptor(name, labelName);
			break;
		case 7:
			return null;
		default:
			// Both Boolean and boolean properties get a checkbox.
			if (property.getPropertyType().equals(Boolean.class)
					|| property.getPropertyType().equals(Boolean.TYPE))
				o = new CheckBoxDescriptor(name, labelName);
			else
				o = new TextBoxDescriptor(name, labelName,
						enforceMandatoryFeilds);
		}

		if (description != null)
			((PropertyDescriptor) o).setDescription(description);
		// The category is applied only when a bean is present.
		if (categoryName != null && javaBean != null)
			((PropertyDescriptor) o).setCategory(categoryName);
		return (IPropertyDescriptor) o;
	}

	/**
	 * A property is kept unless its info is an ExcludePropertyDescriptor; null info keeps it.
	 */
	private boolean isProperty(String name) {
		boolean excludeProperty = false;
		Object info = getPropertyInfo(name, methods, javaBean);
		if (info != null) {
			if (info instanceof ExcludePropertyDescriptor)
				excludeProperty = true;
		}
		return !excludeProperty;
	}

	protected String[] getCombo(String name) {
		Object info = getPropertyInfo(name, methods, javaBean);
		if (info == null)
			return null;

		// The cast expects the combo descriptor's label provider to be a ComboBoxLabelProvider,
		// whose values are then returned as the combo's labels.
		if (info instanceof ComboBoxPropertyDescriptor) {
			ComboBoxLabelProvider labelProvider = (ComboBoxLabelProvider) ((ComboBoxPropertyDescriptor) info)
					.getLabelProvider();
			return labelProvider.getValues();
		}

		return super.getCombo(name);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		String name = id.toString();
		
		// Reports the property as set whenever getResetter finds a method for its name, whatever
		// the current value.
		Method resetter = getResetter(name);
		if (resetter != null)
			return true;
		return false;
	}

	protected void firePropertyChangeEvent(Object id, Object value) {
		String name = id.toString();
		if (javaBean != null && javaBean instanceof IDataProcessor) {
			 // Passes the property name, its combo labels, if any, and the new value to the data
			 // model of solution 0.
			 SolutionManager.getDefault().getSolution(0).getDataModel().firePropertyChangeEvent((IDataProcessor) javaBean, name, getCombo(name), value);
		}
		 // Afterwards an AWT Robot sends an F5 key release; if the Robot cannot be created, the
		 // stack trace is printed and the method returns normally.
		 Robot robot = null;
		try {
			robot = new Robot();
			robot.keyRelease(KeyEvent.VK_F5);
		} catch (AWTException e) {
			e.printStackTrace();
		};	
	}
}
