package com.ti.ccstudio.debug.internal.ui.breakpoint.utils;

import com.ti.ccstudio.debug.internal.Pair;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.NewBpMenuException;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.DefaultPropertyInfo;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointBooleanProperty;
import com.ti.debug.engine.IBreakpointFileProperty;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.IValue;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides some utility methods for creating breakpoints.
 *
 */
public final class BreakpointUIUtils 
{

	/**
	 * Opens the Breakpoint View.
	 */
	public static void openBreakpointsView()
	{
		try
		{
			// A PartInitException is only logged; the caller gets no signal that the view did not
			// open.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$
		}
		catch (PartInitException e)
		{
			CCSDebugUIPlugin.log(e);
		}
	}
	
	/**
	 * Shows an error message box. This method will be called from the debugger's
	 * thread in case we are unable to create a breakpoint.
	 * @param msg
	 * @param parent the parent shell of the dialog
	 */
	public static void showMessageBox(final String msg, final Shell parent)
	{
        // The dialog is built on the UI thread through syncExec, so this method may be called from
        // a non-UI thread and blocks until the user closes the dialog.
        Runnable r = new Runnable()
        {
            public void run()
            {
                MessageDialog.openError(parent, "Breakpoint Manager", msg); //$NON-NLS-1$
                // After the dialog closes, focus goes back to the parent shell.
                parent.setActive();
            }
        };
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}
	
	/**
	 * This method returns true if a certain breakpoint contains the property
	 * name with the given value. Otherwise it returns false.
	 * @param name  The name of the property
	 * @param value the value of the property
	 * @param dsBreakpoint
	 * @return
	 */
	public static boolean isBreakpointContainsProperty(String name, String value, IBreakpoint dsBreakpoint)
	{
		if (dsBreakpoint != null)
		{
			boolean ret = false;
			IBreakpointProperties properties = dsBreakpoint.getProperties();
			// The loop stops at the first top-level property whose subtree matches.
			for(int i = 0; !ret && i < properties.getCount(); i++)
			{
				IBreakpointProperty property = properties.getItem(i);
				// The search starts with the top-level property's own name as the dotted path
				// prefix.
				ret = isBreakpointContainsPropertyHelper(name, value, property, property.getName());
			}
			return ret;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Walks the property tree, building dotted names such as "a.b.c" from parent to child, until
	 * currentName equals name.
	 */
	private static boolean isBreakpointContainsPropertyHelper(String name, String value, IBreakpointProperty property, String currentName)
	{
		if (name.equals(currentName))
		{
			// A null value matches any property with that name, whatever its type.
			if (value == null)
			{
				return true;
			}
			if (property instanceof IBreakpointStringProperty)
			{
				if (((IBreakpointStringProperty)property).getValue().equals(value))
				{
					return true;
				}
			}
			else if (property instanceof IBreakpointIntegerProperty)
			{
				try
				{
					// A value that does not parse as an int, for example "0x10", throws and is
					// treated as no match.
					int theValue = Integer.parseInt(value);
					if(((IBreakpointIntegerProperty)property).getValue() != theValue)
					{
						return false;
					}
					return true;
				}
				catch(Exception e)
				{
					return false;
				}
			}
			else if (property instanceof IBreakpointBooleanProperty)
			{
				try
				{
					// Boolean.parseBoolean never throws; any text other than "true" (in any case)
					// gives false and compares as false.
					boolean theValue = Boolean.parseBoolean(value);
					if(((IBreakpointBooleanProperty)property).getValue() != theValue)
					{
						return false;
					}
					return true;
				}
				catch(Exception e)
				{
					return false;
				}				
			}
			else if (property instanceof IBreakpointLocationProperty)
			{
				// Location properties match on name alone; the value is not compared.
				return true;
			}
			return false;
		}
		else 
		{
			// This uses a prefix test, not a path-segment test, so "ab" is seen as a prefix of
			// "abc" as well as "ab.c".
			if(name.indexOf(currentName) == 0 && currentName.length() > name.length())
			{
				// We already discovered the name is contained in the current name. It's just
				// that the name does not match the full property name.
				return false;				
			}			
			boolean ret = false;
			// go through the sub properties
			IBreakpointProperties subProperties = property.getSubProperties();
			for (int i = 0; !ret && i < subProperties.getCount(); i++)
			{
				// go recursively to reach the deepest level
				IBreakpointProperty subProperty = subProperties.getItem(i);
				// The child path gets a "." separator, which getProperty removes with its
				// name.length() + 1 substring.
				ret = isBreakpointContainsPropertyHelper(name, value, subProperty, currentName + "." + subProperty.getName()); //$NON-NLS-1$
			}
			return ret;
		}
	}	
	
	/**
	 * This method returns a breakpoint property based on the give property ID. Null will be
	 * returned if the specific property ID does not exist in the list of properties.
	 * @param properties
	 * @param id
	 * @return
	 */
	public static IBreakpointProperty getProperty(IBreakpointProperties properties, String id)
	{
		int count = properties.getCount();
		for (int i = 0; i < count; i++)
		{
			IBreakpointProperty property = properties.getItem(i);
			String name = property.getName();
			if (name.equals(id))
			{
				return property;
			}
			// This is a plain string prefix test, not one on "." boundaries. A property named "en"
			// will also capture the id "enable". That recursion then skips one character too many
			// and returns null without trying later siblings.
			int delimiter = id.indexOf(name);
			if (delimiter == 0)
			{
				IBreakpointProperties subProperties = property.getSubProperties();
				// Ids are dotted paths. For "a.b" with name "a", the search continues in the
				// subproperties with "b".
				return getProperty(subProperties, id.substring(name.length() + 1));
			}
		}
		return null;
	}
	
	/**
	 * This method goes through the breakpoint properties and set the property values using the
	 * values from the list of default properties.
	 *
	 * @param dsBreakpoint the given breakpoint on the CCS side
	 * @param defaultProperties the list of default properties for a breakpoint
	 * @param threadDmc The thread data model context
	 */
	public static void setDefaultPropertyValues(IBreakpoint dsBreakpoint, DefaultPropertyInfo[] defaultProperties, ThreadDMContext threadDmc)	
	{
		for(int i = 0; i < defaultProperties.length; i++)			
		{
			// The properties are fetched again and written back on every pass, so each default is
			// applied on top of the previous ones.
			IBreakpointProperties coProperties = dsBreakpoint.getProperties();
			IBreakpointProperty defaultProperty = BreakpointUIUtils.getProperty(coProperties, defaultProperties[i].getName());
			
			if (defaultProperty != null)
			{
				String defaultValue = defaultProperties[i].getValue();
				if(defaultProperty instanceof IBreakpointLocationProperty)
				{
					setBpLocationProperty((IBreakpointLocationProperty) defaultProperty, defaultValue, threadDmc);
				}
				else
				{
					try 
					{
						// A NewBpMenuException is swallowed, so a default that does not evaluate
						// leaves the property's current value and the loop goes on.
						BreakpointUIUtils.setPropertyValue(defaultProperty, defaultValue, threadDmc);
					} 
					catch (NewBpMenuException e) 
					{
						// TODO - do we throw out a dialog here? Or we just log it as a warning?
					}
				}
			}
			// This runs even when the name was not found, writing back unchanged properties.
			dsBreakpoint.setProperties(coProperties);
		}
	}
	
	/**
	 * Sets a DSP breakpoint location property value based on a given string value. 
	 * <p>
	 * The value may be a source location, a numeric address or a symbol. When the
	 * value contains the <i>:::</i> separator, the text before it is used as the symbol.
     * 
	 * @param property the breakpoint location property
	 * @param value the string expression
	 * @param threadDmc The thread data model context
	 */
	private static void setBpLocationProperty(IBreakpointLocationProperty property, String value, ThreadDMContext threadDmc)
	{
		if (property instanceof IBreakpointLocationProperty)
		{
			IBreakpointLocation location = property.getValue();
			
			String symbol = null;
			Pair<String, Integer> sourceLocation = null;
			// Given "main:::C:/x.c, line 5", the symbol is "main" and the rest is parsed as a
			// source location. With index 0 (leading ":::"), the whole value is taken as a single
			// expression.
			int index = value.indexOf(":::"); //$NON-NLS-1$
			if (index > 0)
			{
				symbol = value.substring(0, index);
				sourceLocation = BreakpointUtils.isSourceLocation(value.substring(index + 3)); 
			}
			else
			{
				// get source location from the expression
				sourceLocation = BreakpointUtils.isSourceLocation(value);			
			}
			
			// A source location is used only when no symbol came before ":::". When a symbol is
			// present, it always wins over the parsed location.
			if (symbol == null && sourceLocation != null)
			{
				location.setSourceLocation(sourceLocation.fSecond, sourceLocation.fFirst);
			}
			else
			{
				if (symbol == null)
				{
					symbol = value;
				}						
				// Numeric text becomes an address. Anything else is evaluated, and if that fails
				// the location keeps just the symbol text with no value.
				if (BreakpointUtils.isNumeric(symbol))
				{
					location.setAddressLocation(BreakpointUtils.convertToInteger(symbol).longValue());
				}
				else
				{
					ILValue lValue = BreakpointUtils.evaluateExpression(symbol);
					if (lValue != null)
					{
						location.setSymbolicLocation(symbol, lValue);
					}
					else
					{
						location.setSymbolicLocation(symbol);
					}
				}	
			}
			// The changed location is written back, since getValue may not return a live
			// reference.
			property.setValue(location);
		}
	}
	
	/**
	 * Sets the property value based on the given property type and string expression.
	 * @param property the breakpoint property
	 * @param value the string expression 
	 * @param threadDmc The thread data model context
	 * @throws NewBpMenuException 
	 */
	public static void setPropertyValue(IBreakpointProperty property, String value, ThreadDMContext threadDmc)
		throws NewBpMenuException
	{							
		if (property instanceof IBreakpointBooleanProperty)
		{
			IBreakpointBooleanProperty booleanProperty = (IBreakpointBooleanProperty) property;
			booleanProperty.setValue(Boolean.parseBoolean(value));
		}
		else if (property instanceof IBreakpointFileProperty)
		{
			IBreakpointFileProperty fileProperty = (IBreakpointFileProperty) property;
			fileProperty.setValue(value);
		}
		else if (property instanceof IBreakpointIntegerProperty)
		{
			IBreakpointIntegerProperty integerProperty = (IBreakpointIntegerProperty) property;
			ILValue lValue = null;
			// Integer properties take an expression, not a literal. It is evaluated, and the
			// unsigned DSP value is stored.
			lValue = BreakpointUtils.evaluateExpression(value);
			if (lValue == null)
			{
				String errorMsg = null;
				// errorMsg is always null here, so the message is always the generic one.
				throw new NewBpMenuException(errorMsg != null ? errorMsg : "Unable to evaluate the expression " + value + ".", false); //$NON-NLS-1$ //$NON-NLS-2$
			}
			IValue dsValue = lValue.getValue();
			// If the evaluation gives no value or no DSP value, the property stays as it was and
			// nothing is thrown.
			if (dsValue != null)
			{
				IDspValue dspValue = dsValue.getDspValue();
				if (dspValue != null)
				{
					integerProperty.setValue(dspValue.toUnsignedInt());								
				}
			}
		}
		else if (property instanceof IBreakpointStringProperty)
		{
			IBreakpointStringProperty stringProperty = (IBreakpointStringProperty) property;
			stringProperty.setValue(value);
		}
	}
	
}
