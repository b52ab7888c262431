/*
 * Builds command-line text for a tool's string and string-list options. Each value is trimmed,
 * macro-resolved, written with '/' separators when the option browses for a file or directory,
 * quoted, and then substituted into the option's command template by the tool. Empty values,
 * library-type lists and other value types yield an empty string; a holder that is not a tool
 * yields null. Any exception is logged and also yields an empty string.
 */
package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;
import org.eclipse.core.runtime.Path;

/**
 * 
 * This class is used to convert option settings into command-line arguments,
 * quoting string arguments.
 *       
 * This class works with the following option value types:
 *   - string
 *   - string list
 *   - string/browse list
 */
@SuppressWarnings("deprecation")
public class QuotedOptionCommandGenerator implements IOptionCommandGenerator
{
	protected static final String STR_EMPTY = "";
	
	/*
	 * IOptionCommandGenerator
	 */
	
	/***********************************************************************************
	 * Method:
	 *     generateCommand
	 * Inputs:
	 *     IOption option
	 *     IVariableSubstitutor macroSubstitutor
	 * Outputs:
	 *     String
	 * Description:
	 *     Converts a string or string-list option into command-line arguments.
	 **********************************************************************************/
	
	@Override
	public String generateCommand(IOption option, IVariableSubstitutor macroSubstitutor)
	{
		IHoldsOptions holder = option.getOptionHolder();
		
		if (!(holder instanceof ITool))
		{
			return null;
		}
		
		// The internal Tool class is needed for evaluateCommand, which applies the option's
		// command template to the quoted value.
		Tool tool = (Tool)holder;

		boolean isPathValue = option.getBrowseType() == IOption.BROWSE_DIR
						   || option.getBrowseType() == IOption.BROWSE_FILE;
		
		try
		{
			if (option.getBasicValueType() == IOption.STRING)
			{
				String stringValue = option.getStringValue();
				stringValue = stringValue.trim();
				
				// Trimming first means a whitespace-only value produces no argument at all rather
				// than a quoted empty one.
				if (stringValue.length() == 0)
				{
					return "";
				}
				
				stringValue = CdtVariableResolver.resolveToString(stringValue, macroSubstitutor);
				
				if (isPathValue)
				{
					// Quotes are stripped before the path conversion and added back by quote
					// below, and Path.toString renders the path with '/' separators.
					stringValue = Path.fromOSString(CTIProjectCoreUtils.unquote(stringValue)).toString();
				}
				
				return tool.evaluateCommand(option.getCommand(), CTIProjectCoreUtils.quote(stringValue));
			}
			else if (option.getBasicValueType() == IOption.STRING_LIST)
			{
				if (option.getValueType() == IOption.LIBRARIES)
				{
					return STR_EMPTY;
				}
				
				String[] values = CdtVariableResolver.resolveStringListValues(option.getBasicStringListValue(), macroSubstitutor, true);
				
				if (values == null)
				{
					return STR_EMPTY;
				}
				
				StringBuilder sb = new StringBuilder();
				
				for (String value : values)
				{
					value = value.trim();
					
					if (value.length() != 0)
					{
						if (isPathValue)
						{
							value = Path.fromOSString(CTIProjectCoreUtils.unquote(value)).toString();
						}
						
						// Each non-blank value becomes its own command fragment followed by a
						// space, so a non-empty result ends with a trailing space.
						sb.append(tool.evaluateCommand(option.getCommand(), CTIProjectCoreUtils.quote(value)))
						  .append(' ');
					}
				}
				
				return sb.toString();
			}
		}
		catch (Exception x)
		{
			CommonProjectCorePlugin.log(x);
		}

		return STR_EMPTY;
	}
}
