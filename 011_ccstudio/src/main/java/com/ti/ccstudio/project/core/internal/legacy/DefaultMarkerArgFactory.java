package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.common.project.core.internal.options.ToolArgumentParser;

/**
 * Argument factory - See {@link ToolArgumentParser.Arg}
 * 
 */
class DefaultMarkerArgFactory extends ToolArgumentParser.ArgFactory {
	final LegacyProjectImporter importer;

	DefaultMarkerArgFactory(LegacyProjectImporter importer) {
		this.importer = importer;
	}

	/**
	 * Creates an argument; a {@code <DEFAULT>} prefix marks it to be unset.
	 * 
	 * @param argString
	 *            Argument as string
	 * @param parser
	 *            Option value parser
	 * @return Argument object
	 */
	@Override
    public ToolArgumentParser.Arg createArg(String argString, ToolArgumentParser parser) {
		// Strips the "<DEFAULT>" marker, so "<DEFAULT>-O2" becomes "-O2" flagged to be unset
		// rather than set.
		boolean toUnset = false;
		// The match is case-sensitive and only at the very start, so "<default>-O2" or
		// "-O2<DEFAULT>" is passed on unchanged and set.
		if (argString.startsWith("<DEFAULT>")) {
			argString = argString.substring("<DEFAULT>"
					.length());
			toUnset = true;
		}

		// A bare "<DEFAULT>" becomes an empty argument to unset.
		return parser.new Arg(argString, toUnset);
	}
}
