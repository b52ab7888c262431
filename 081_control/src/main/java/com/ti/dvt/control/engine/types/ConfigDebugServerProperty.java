/*
 * A debug-server activity offers this configuration widget, and execute opens a modal dialog on
 * the display thread while the caller waits. The dialog builds one label and one editor per
 * property. A check box is used for booleans, a read-only combo for strings with allowed values,
 * and a text field otherwise. On OK, a first pass reads the enabled editors and checks every long
 * value, and only if all pass are the values written with apply and committed once. An invalid
 * long keeps the dialog open and changes nothing.
 */
package com.ti.dvt.control.engine.types;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.ti.dvt.control.engine.types.properties.IBooleanPropertyProxy;
import com.ti.dvt.control.engine.types.properties.ILongPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IPropertiesProxy;
import com.ti.dvt.control.engine.types.properties.IPropertyProxy;
import com.ti.dvt.control.engine.types.properties.IStringPropertyProxy;

/**
 * Shows the properties of a debug-server activity in a dialog: a check box for each boolean
 * property, a field (or a list of the allowed values) for the others. OK writes the values
 * back and commits them to the server.
 */
public class ConfigDebugServerProperty extends ConfigWidget
{
	/**
	 * This may be null, and then the dialog shows no properties and OK would fail on the commit.
	 */
	private IPropertiesProxy properties;

	public ConfigDebugServerProperty()
	{
		setText("Properties...");
	}

	public IPropertiesProxy getProperties()
	{
		return properties;
	}

	public void setProperties(IPropertiesProxy properties)
	{
		this.properties = properties;
	}

	/**
	 * Opens the dialog on the display's thread and waits for it to close.
	 */
	public void execute() throws Exception
	{
		final Display display = Display.getDefault();
		final Exception[] failure = new Exception[1];
		// syncExec blocks the caller until the runnable ends. The dialog's open also blocks until
		// it closes, so execute returns only after the user is done.
		display.syncExec(new Runnable() {
			public void run()
			{
				try
				{
					new PropertyDialog(display.getActiveShell()).open();
				}
				catch (Exception e)
				{
					// A Runnable cannot throw checked exceptions, so the failure is stored and
					// rethrown on the calling thread.
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Writes a value the user entered into its property.
	 * @throws IllegalArgumentException when the text does not fit the property
	 */
	public static void apply(IPropertyProxy prop, String value)
	{
		if (prop instanceof IBooleanPropertyProxy)
			((IBooleanPropertyProxy) prop).setValueObject(Boolean.valueOf(value));
		else if (prop instanceof ILongPropertyProxy)
		{
			try
			{
				((ILongPropertyProxy) prop).setValueObject(Long.decode(value.trim()));
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException(prop.getName() + ": invalid value assigned");
			}
		}
		else if (prop instanceof IStringPropertyProxy)
			((IStringPropertyProxy) prop).setValueObject(value);
	}

	class PropertyDialog extends Dialog
	{
		private final ArrayList<IPropertyProxy> shown = new ArrayList<IPropertyProxy>();
		/**
		 * Both lists share indexes: editors.get(i) edits shown.get(i). Null items are added to
		 * neither list, so they stay aligned.
		 */
		private final ArrayList<Control> editors = new ArrayList<Control>();

		PropertyDialog(Shell parent)
		{
			super(parent);
		}

		@Override
		protected void configureShell(Shell shell)
		{
			super.configureShell(shell);
			shell.setText("Properties");
		}

		@Override
		protected Control createDialogArea(Composite parent)
		{
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			int count = properties == null ? 0 : properties.getCount();
			for (int i = 0; i < count; i++)
			{
				IPropertyProxy prop = properties.getItem(i);
				if (prop == null)
					continue;
				Label label = new Label(area, SWT.NONE);
				label.setText(prop.getName());
				label.setToolTipText(prop.getDescription());
				Control editor;
				if (prop instanceof IBooleanPropertyProxy)
				{
					Button b = new Button(area, SWT.CHECK);
					b.setSelection(((IBooleanPropertyProxy) prop).getValue());
					editor = b;
				}
				else if (prop instanceof IStringPropertyProxy && ((IStringPropertyProxy) prop).getAllowedValues() != null)
				{
					Combo c = new Combo(area, SWT.READ_ONLY);
					c.setItems(((IStringPropertyProxy) prop).getAllowedValues());
					c.setText(((IStringPropertyProxy) prop).getValue());
					editor = c;
				}
				else
				{
					Text t = new Text(area, SWT.BORDER);
					Object v = prop.getValueObject();
					t.setText(v == null ? "" : v.toString());
					editor = t;
				}
				editor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// A disabled editor is skipped on OK, so the value of a read-only or disabled
				// property is never written.
				editor.setEnabled(prop.editable() && !prop.disabled());
				shown.add(prop);
				editors.add(editor);
			}
			return area;
		}

		@Override
		protected void okPressed()
		{
			// An entry stays null when its editor is disabled, and the second loop skips it.
			String[] values = new String[shown.size()];
			for (int i = 0; i < shown.size(); i++)
			{
				Control editor = editors.get(i);
				if (!editor.isEnabled())
					continue;
				String value;
				if (editor instanceof Button)
					value = String.valueOf(((Button) editor).getSelection());
				else if (editor instanceof Combo)
					value = ((Combo) editor).getText();
				else
					value = ((Text) editor).getText();
				if (shown.get(i) instanceof ILongPropertyProxy)
				{
					try
					{
						// This is the same parse apply uses, so when apply runs it cannot fail on
						// a long that passed here.
						Long.decode(value.trim());
					}
					catch (NumberFormatException e)
					{
						MessageDialog.openError(getShell(), "Properties", shown.get(i).getName() + ": invalid value assigned");
						editor.setFocus();
						// Returning before the second loop means no value is applied or committed,
						// and the dialog stays open.
						return;
					}
				}
				values[i] = value;
			}
			for (int i = 0; i < shown.size(); i++)
			{
				if (values[i] != null)
					apply(shown.get(i), values[i]);
			}
			// All values are applied before the single commit, so the server receives them
			// together.
			properties.explicitCommit();
			super.okPressed();
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent)
		{
			// The true flag makes OK the default button.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}
}
