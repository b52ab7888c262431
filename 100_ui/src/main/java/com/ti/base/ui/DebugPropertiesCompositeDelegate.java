/*
 * Builds one SWT control for each property in a two-column grid, recursing into nodes and groups,
 * and writes every edit straight back into the property. Each control is recorded by property id
 * so that disable-status events from the debug properties can re-enable or disable it later. Those
 * events may arrive on any thread, so they are passed to the display with asyncExec. The listener
 * is removed when the composite is disposed.
 */
package com.ti.base.ui;

import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IChoiceListProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.INumericProperty;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringListProperty;
import com.ti.debug.properties.IStringProperty;
import com.ti.debug.properties.ITextProperty;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a list of debug properties as controls in a composite and writes every change straight
 * into the properties: a check box for a boolean, a drop-down for a string list, radio buttons
 * for a choice list, a text field for a number or a string, a label for a text, and a titled
 * group for a node or a group, holding its children. A property that is disabled or read-only,
 * or whose parent is, shows disabled; the controls follow later changes of the disable status.
 */
public class DebugPropertiesCompositeDelegate
{
	/** The debug properties the shown properties belong to */
	private final IDebugProperties fDebugProperties;

	/** The control of each shown property, by the property's id */
	private final Map<String, Control> fControls = new HashMap<String, Control>();

	/**
	 * Holds all controls; its disposal ends event handling.
	 */
	private final Composite fComposite;

	/**
	 * Creates the controls of the properties in the parent.
	 *
	 * @param parent the composite the controls go into
	 * @param debugProperties the debug properties the shown ones belong to
	 * @param properties the properties to show
	 */
	public DebugPropertiesCompositeDelegate(Composite parent, IDebugProperties debugProperties, IProperties properties)
	{
		fDebugProperties = debugProperties;
		fComposite = new Composite(parent, SWT.NONE);
		fComposite.setLayout(new GridLayout(2, false));
		fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createFields(fComposite, properties);

		final IStringEventListener listener = new IStringEventListener()
		{
			public void onEvent(final String propertyId)
			{
				// After disposal there is no display to post to.
				if (fComposite.isDisposed())
				{
					return;
				}
				// The event may come from a non-UI thread, and SWT controls may only be changed on
				// the display thread.
				fComposite.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						updateEnablement(propertyId);
					}
				});
			}
		};
		fDebugProperties.onDisableStatusChanged().addIStringEventListener(listener);
		// Without this, the debug properties would keep the listener, and through it this
		// composite, after the view closes.
		fComposite.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				fDebugProperties.onDisableStatusChanged().removeIStringEventListener(listener);
			}
		});
	}

	private void createFields(Composite parent, IProperties properties)
	{
		for (int i = 0; i < properties.getCount(); i++)
		{
			createField(parent, properties.getProperty(i));
		}
	}

	private void createField(Composite parent, final IProperty property)
	{
		// The order of these checks matters when a property implements several of these
		// interfaces: a string list that is also a string property gets a drop-down, not a text
		// field.
		if (property instanceof INode || property instanceof IGroup)
		{
			Group group = new Group(parent, SWT.NONE);
			group.setText(property instanceof INode ? ((INode) property).getName() : ((IGroup) property).getName());
			group.setLayout(new GridLayout(2, false));
			GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
			gd.horizontalSpan = 2;
			group.setLayoutData(gd);
			createFields(group, property instanceof INode ? ((INode) property).getChildren() : ((IGroup) property).getChildren());
			register(property instanceof INode ? ((INode) property).getIden() : ((IGroup) property).getIden(), group, property);
		}
		else if (property instanceof IBooleanProperty)
		{
			final IBooleanProperty p = (IBooleanProperty) property;
			final Button button = new Button(parent, SWT.CHECK);
			button.setText(p.getName());
			button.setSelection(p.getCurValue());
			GridData gd = new GridData();
			// Spans both columns because a check box carries its own name and has no separate
			// label.
			gd.horizontalSpan = 2;
			button.setLayoutData(gd);
			button.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					p.setCurValue(button.getSelection());
				}
			});
			register(p.getIden(), button, property);
		}
		else if (property instanceof IStringListProperty)
		{
			IStringListProperty p = (IStringListProperty) property;
			new Label(parent, SWT.NONE).setText(p.getName());
			final Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
			for (int i = 0; i < p.getNumAllowedValues(); i++)
			{
				combo.add(p.getAllowedValue(i));
			}
			// The current value is selected only if it is one of the allowed values; otherwise the
			// combo starts empty.
			if (property instanceof IStringProperty)
			{
				int index = combo.indexOf(String.valueOf(((IStringProperty) property).getCurValue()));
				if (index >= 0)
				{
					combo.select(index);
				}
			}
			combo.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					setString(property, combo.getText());
				}
			});
			register(p.getIden(), combo, property);
		}
		else if (property instanceof IChoiceListProperty)
		{
			IChoiceListProperty p = (IChoiceListProperty) property;
			Group group = new Group(parent, SWT.NONE);
			group.setText(p.getName());
			group.setLayout(new GridLayout());
			GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
			gd.horizontalSpan = 2;
			group.setLayoutData(gd);
			String current = property instanceof IStringProperty ? ((IStringProperty) property).getCurValue() : null;
			for (int i = 0; i < p.getNumAllowedValues(); i++)
			{
				final String value = p.getAllowedValue(i);
				final Button radio = new Button(group, SWT.RADIO);
				radio.setText(value);
				radio.setSelection(value.equals(current));
				radio.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// Selecting a radio also fires for the one being deselected, so only the
						// newly selected button writes its value.
						if (radio.getSelection())
						{
							setString(property, value);
						}
					}
				});
			}
			register(p.getIden(), group, property);
		}
		else if (property instanceof INumericProperty)
		{
			final INumericProperty p = (INumericProperty) property;
			new Label(parent, SWT.NONE).setText(p.getName());
			final Text text = new Text(parent, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text.setText(Integer.toString(p.getCurValue()));
			text.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					int value;
					try
					{
						// decode accepts decimal, hex and octal, so "0x10" stores 16.
						value = Integer.decode(text.getText().trim()).intValue();
					}
					catch (NumberFormatException x)
					{
						return; // not a number (yet): the property keeps its value
					}
					// An out-of-range number is not stored: with range 0..100, typing "150" leaves
					// the property at its last valid value.
					if (!p.getHasRange() || (value >= p.getLowerRange() && value <= p.getUpperRange()))
					{
						p.setCurValue(value);
					}
				}
			});
			register(p.getIden(), text, property);
		}
		else if (property instanceof IStringProperty)
		{
			final IStringProperty p = (IStringProperty) property;
			new Label(parent, SWT.NONE).setText(p.getName());
			final Text text = new Text(parent, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// A null value is shown as empty; the first edit then stores "".
			text.setText(p.getCurValue() == null ? "" : p.getCurValue()); //$NON-NLS-1$
			text.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					p.setCurValue(text.getText());
				}
			});
			register(p.getIden(), text, property);
		}
		else if (property instanceof ITextProperty)
		{
			// A text property is only shown and is not registered, so enable events never reach
			// it.
			Label label = new Label(parent, SWT.WRAP);
			label.setText(property.getName());
			GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
			gd.horizontalSpan = 2;
			label.setLayoutData(gd);
		}
	}

	/** Writes a value chosen from a list into a property that holds text. */
	private static void setString(IProperty property, String value)
	{
		if (property instanceof IStringProperty)
		{
			((IStringProperty) property).setCurValue(value);
		}
	}

	/**
	 * A null id skips the map, but the control is still disabled if the property is.
	 */
	private void register(String id, Control control, IProperty property)
	{
		if (id != null)
		{
			fControls.put(id, control);
		}
		if (property != null && isDisabled(property))
		{
			setEnabled(control, false);
		}
	}

	private void updateEnablement(String propertyId)
	{
		Control control = fControls.get(propertyId);
		if (control == null || control.isDisposed())
		{
			return;
		}
		IProperty property = fDebugProperties.getProperty(propertyId);
		if (property != null)
		{
			// This re-evaluates the property itself rather than trusting the event, so parents and
			// the read-only flag count too.
			boolean enabled = !isDisabled(property);
			setEnabled(control, enabled);
			if (enabled)
			{
				// Enabling a group re-enables all its children, so any registered control that is
				// still disabled, such as a read-only child, is disabled again.
				for (Map.Entry<String, Control> entry : fControls.entrySet())
				{
					IProperty other = fDebugProperties.getProperty(entry.getKey());
					if (!entry.getValue().isDisposed() && other != null && isDisabled(other))
					{
						setEnabled(entry.getValue(), false);
					}
				}
			}
		}
	}

	/** A property is disabled if it, or any of its parents, is disabled or read-only. */
	private static boolean isDisabled(IProperty property)
	{
		// Walks up to the root; for example, a writable check box inside a read-only node counts
		// as disabled.
		for (IProperty p = property; p != null; p = p.getParent())
		{
			if (p.getDisableStatus() || p.getReadOnly())
			{
				return true;
			}
		}
		return false;
	}

	private static void setEnabled(Control control, boolean enabled)
	{
		control.setEnabled(enabled);
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				// Recurses so that the children of a group, such as its radio buttons, follow the
				// group.
				setEnabled(child, enabled);
			}
		}
	}
}
