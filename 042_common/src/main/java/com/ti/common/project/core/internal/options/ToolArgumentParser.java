/*
 * Splits a tool's command-line text, or takes tokens already split, into Arg objects and maps each
 * one back to a managed-build option. Each Arg lazily works out its option name, the longest
 * matching alias in the command map of the tool's option-defining superclass. It then finds the
 * option on the extension superclass by tag, and derives its value; a leading '!' marks an
 * argument that unsets its option. findArguments groups the parsed Args by the id of their
 * option's root superclass.
 */
package com.ti.common.project.core.internal.options;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class ToolArgumentParser
{
	private static final char UNSET = '!';
	
	private static final String STR__EMPTY = "";
	
	private final static ArgFactory DEFAULT_ARG_FACTORY = new ArgFactory();
	
	public class Arg
	{
		private final String argString;
		private String name;
		private String value;
		private IOption extensionOption;
		private boolean toUnset;
		
		public Arg(String argString)
		{
			boolean toUnset = argString.charAt(0) == UNSET;
			
			if (toUnset)
			{
				argString = argString.substring(1);
			}
			
			this.argString = argString;
			this.toUnset = toUnset;
		}
		
		public Arg(String argString, boolean toUnset)
		{
			this.argString = argString;
			this.toUnset = toUnset;
		}
		
		public String toString()
		{
			return argString;
		}
		
		public String getRawSetting()
		{
			return argString;
		}
		
		public boolean toUnset()
		{
			return toUnset;
		}
		
		public String getName()
		{
			if (name == null)
			{
				name = extractOptionName(argString, extensionTool);
			}
			return name;
		}
		
		public String getValue() throws BuildException
		{
			if (value == null)
			{
				value = extractOptionValue(argString, getName(), toUnset, getExtensionOption(), extensionTool);
			}
			return value;
		}

		public IOption getOption()
		{
			IOption extensionOption = getExtensionOption();
			if (extensionOption == null)
			{
				return null;
			}
			// The option is found on the extension tool, then mapped to the matching option on the
			// project's own tool by superclass id.
			return tool.getOptionBySuperClassId(extensionOption.getId());
		}
		
		private IOption getExtensionOption()
		{
			if (extensionOption == null)
			{
				IOption option = findOption(getName(), extensionTool);
				if (option != null)
				{
					try
					{
						// A boolean option takes no value, so an argument longer than its alias is
						// not that option; if '-g' were a boolean alias, '-gx' would match no
						// option and its name would become the whole argument.
						if (option.getValueType() == IOption.BOOLEAN && name != null && name.length() != argString.length())
						{
							option = null;
							name = argString;
						}
					}
					catch (BuildException x)
					{
						
					}
				}
				extensionOption = option;
			}
			return extensionOption;
		}
	}
	
	public static class ArgFactory
	{
		/**
		 * Lets callers supply their own Arg subtypes; an inner Arg needs the parser instance,
		 * hence parser.new.
		 */
		public Arg createArg(String argString, ToolArgumentParser parser)
		{
			return parser.new Arg(argString);
		}
	}
	
	private final String line;
	private final List<String> preParsedLine;
	private final ITool tool;
	private final ITool extensionTool;
	private List<Arg> args;
	private Map<String, List<Arg>> argIndex;
	private ArgFactory argFactory;
	
	public ToolArgumentParser(String line, ITool tool)
	{
		this.line = line;
		this.preParsedLine = null;
		this.tool = tool;
		this.extensionTool = CTIProjectCoreUtils.getExtensionSuperClass(tool);
	}
	
	public ToolArgumentParser(List<String> preParsedLine, ITool tool)
	{
		this.line = null;
		this.preParsedLine = preParsedLine;
		this.tool = tool;
		this.extensionTool = CTIProjectCoreUtils.getExtensionSuperClass(tool);
	}
	
	public void setArgFactory(ArgFactory argFactory)
	{
		this.argFactory = argFactory;
	}
	
	public List<Arg> parseAll()
	{
		// Parsing happens once, so a factory set after this point does not affect the cached Args.
		if (args != null)
		{
			return args;
		}
		
		args = new LinkedList<Arg>();
		
		if (preParsedLine != null)
		{
			for (String argString : preParsedLine)
			{
				args.add(createArg(argString));
			}
		}
		else if (line != null)
		{
			for (String argString : preParseLine(line))
			{
				args.add(createArg(argString));
			}
		}
		
		return args;
	}

	public List<Arg> findArguments(IOption option, ITool tool)
	{
		if (argIndex == null)
		{
			argIndex = new HashMap<String, List<Arg>>();
			
			// Built once from parseAll; Args with no resolvable option are left out, so
			// findArguments returns null both for unknown options and for options with no
			// arguments.
			for (Arg arg : parseAll())
			{
				IOption extOption = arg.getExtensionOption();
				if (extOption == null)
				{
					continue;
				}
				
				String key = CTIProjectCoreUtils.getRootSuperClass(extOption).getId();
				List<Arg> args = argIndex.get(key);
				if (args == null)
				{
					argIndex.put(key, args = new LinkedList<Arg>());
				}
				args.add(arg);
			}
		}
		
		return argIndex.get(CTIProjectCoreUtils.getRootSuperClass(option).getId());
	}
	
	/*
	 * private
	 */
	
	private Arg createArg(String argString)
	{
		if (argFactory != null)
		{
			return argFactory.createArg(argString, this);
		}
		
		return DEFAULT_ARG_FACTORY.createArg(argString, this);
	}
	
	private static String extractOptionName(String argString, ITool tool)
	{
		ITool definingTool = CTIProjectCoreUtils.getOptionDefiningSuperClass(tool);
		// Unless the map's 'isCaseSensitive' entry reads true, matching is done on the lower-cased
		// argument, so the returned name is lower case too.
		Map<String, String> aliasMap = (definingTool == null) ? null : CommonProjectCorePlugin.getDefault().getOptionCommandMap(definingTool.getId());
		if (aliasMap == null)
		{
			return null;
		}
		if (!Boolean.valueOf(aliasMap.get("isCaseSensitive")))
		{
			argString = argString.toLowerCase(Locale.ENGLISH);
		}
		
		// Tries prefixes from longest to shortest, down to two characters, so the longest alias
		// wins: with aliases '-O' and '-Ox', '-Ox3' yields '-Ox'.
		for (int aliasLength = argString.length(); aliasLength >= 2; aliasLength--)
		{
			String testAlias = argString.substring(0, aliasLength);
			
			if (aliasMap.containsKey(testAlias))
			{
				return testAlias;
			}
		}
		
		return null;
	}
	
	private static String extractOptionValue(String argString, String optionName, boolean toUnset, IOption option, ITool tool) throws BuildException
	{
		if (optionName == null)
		{
			return null;
		}
		else if (optionName.length() == argString.length() && !toUnset)
		{
			if (option != null)
			{
				if (option.getValueType() == IOption.BOOLEAN)
				{
					return Boolean.TRUE.toString();
				}
				else if (option.getValueType() == IOption.ENUMERATED)
				{
					IOption baseOption = CTIProjectCoreUtils.getRootSuperClass(option);
					String enumTag = getOptionTag(optionName, tool);
					return CTIProjectCoreUtils.composeOptionId((ITool)baseOption.getOptionHolder(), enumTag);
				}
			}
			
			return null;
		}
		
		// The value follows the alias with one optional '=': '--define=X' with alias '--define'
		// gives 'X', and '-o out.obj' with alias '-o' gives 'out.obj'.
		String value = argString.substring(optionName.length()).trim();
		
		if (!value.isEmpty() && value.charAt(0) == '=')
		{
			value = value.substring(1).trim();
		}
		
		if (toUnset && option == null)
		{
			value = null;
		}
		else if (toUnset)
		{
			String unsetValue = null;
			try
			{
				// Unsetting gives false for booleans, the first applicable value for enumerations
				// and an empty string for strings; for string lists the '!' is put back in front
				// of the value. Other types, or a failure reading the type, give null.
				switch (option.getBasicValueType())
				{
					case IOption.BOOLEAN     : unsetValue = Boolean.FALSE.toString();
											   break;
					case IOption.ENUMERATED  : unsetValue = option.getApplicableValues()[0];
											   break;
					case IOption.STRING      : unsetValue = STR__EMPTY;
											   break;
					case IOption.STRING_LIST : unsetValue = UNSET + value;
											   break;
				}
			}
			catch (BuildException x)
			{
				// Don't do anything
			}
			value = unsetValue;
		}
		
		return value;
	}
	
	private static IOption findOption(String optionAlias, ITool tool)
	{
		if (optionAlias == null)
		{
			return null;
		}
		
		String tag = getOptionTag(optionAlias, tool);
		if (tag == null)
		{
			return null;
		}
		
		IOption option = CTIProjectCoreUtils.getOptionByTag(tool, tag);
		if (option != null)
		{
			return option;
		}
		
		// Retry with the tag truncated at its first dot
		
		int dotIndex = tag.indexOf('.');
		if (dotIndex != -1)
		{
			tag = tag.substring(0, dotIndex);
			option = CTIProjectCoreUtils.getOptionByTag(tool, tag);
			if (option != null)
			{
				return option;
			}
		}

		return null;
	}
	
	private static String getOptionTag(String optionAlias, ITool tool)
	{
		return CommonProjectCorePlugin.getDefault().getOptionTag(CTIProjectCoreUtils.getOptionDefiningSuperClass(tool).getId(), optionAlias);
	}
	
	public static List<String> preParseLine(String line)
	{
		if (line == null)
		{
			return null;
		}

		// Splitting on single whitespace characters leaves empty tokens for runs of whitespace;
		// they are skipped below.
		List<String> tokens = new LinkedList<String>(Arrays.asList(line.split("\\s")));
		List<String> parsedLine = new LinkedList<String>();
		
		for (int i = 0; i < tokens.size(); i++)
		{
			String token = tokens.get(i);
			if (token.length() == 0)
			{
				continue;
			}
			
			// An odd number of quotes opens a quoted span, so following tokens are joined with
			// single spaces until one with an odd count closes it: -D"a b" stays one token.
			if (CTIProjectCoreUtils.countOccurrences('"', token) % 2 == 1)
			{
				while (i + 1 < tokens.size())
				{
					i++;
					String nextToken = tokens.get(i);
					token += ' ' + nextToken;
					if (CTIProjectCoreUtils.countOccurrences('"', nextToken) % 2 == 1)
					{
						break;
					}
				}
			}
			
			// A token that does not start with '-' or '!' is treated as the value of the previous
			// argument, so '-o out.obj' becomes one Arg; a leading token of that kind stays on its
			// own.
			if (token.charAt(0) != '-' && token.charAt(0) != UNSET && parsedLine.size() > 0)
			{
				token = parsedLine.remove(parsedLine.size() - 1) + ' ' + token;
			}
			
			parsedLine.add(token);
		}
		
		return parsedLine;
	}
}
