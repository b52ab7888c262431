package com.ti.ccstudio.scripting.console.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Splits a console line into a command and its arguments. Both "cmd a b" and "cmd(a, b)" forms are
 * accepted.
 */
public class ArgumentParser {
	private List<String> fArgList;
	private String fCommand;
	private String fArgStr;
	private int fIndex = 0;
	private int ch = -1;

	public ArgumentParser(String str) {
		splitInput(str);

		fArgList = parseArguments();
	}

	public List<String> getArguments() throws ParseException {
		return fArgList;
	}

	public String getCommand() throws ParseException {
		return fCommand;
	}

	private void splitInput(String input) {
		input = input.trim();
		
		// Input ending in ")" or ");" and containing a "(" is treated as call syntax, and anything
		// else is split at the first space.
		boolean isTICommand = !(input.endsWith(")") || input.endsWith(");")) || input.indexOf("(") < 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		if (isTICommand) {
			int space = input.indexOf(" "); //$NON-NLS-1$
			
			if (space > 0) {
				fCommand = input.substring(0, space).trim();
				fArgStr = input.substring(space).trim();
			} else {
				fCommand = input;
				fArgStr = ""; //$NON-NLS-1$
			}
		} else {
			int openBracket = input.indexOf("("); //$NON-NLS-1$
			int closeBracket = input.lastIndexOf(")"); //$NON-NLS-1$
			
			// Call syntax is only chosen when a "(" is present.
			fCommand = input.substring(0, openBracket).trim();
			fArgStr = input.substring(openBracket + 1, closeBracket).trim();
		}
	}

	private List<String> parseArguments() {
		List<String> v = new ArrayList<String>();

		ch = getNext();

		// Commas and whitespace separate arguments. Quoted arguments keep their surrounding
		// quotes.
		while (ch > 0) {
			if (!(Character.isWhitespace((char) ch) || (char) ch == ',')) {
				if (ch == '\"') {
					StringBuffer buf = new StringBuffer();

					buf.append(parseString());

					// On Windows an empty "" argument becomes """" so it survives as an argument.
					if (buf.length() == 0 && Platform.getOS().equals(Platform.WS_WIN32))
						buf.append("\"\""); //$NON-NLS-1$

					v.add("\"" + buf.toString() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					v.add(parseToken());
				}
			} else {
				// skip white spaces
				ch = getNext();
			}
		}

		return v;
	}

	private int getNext() {
		if (fIndex < fArgStr.length()) {
			return fArgStr.charAt(fIndex++);
		}
		
		return -1;
	}

	// start: "
	private String parseString() {
		ch = getNext(); // skip "

		if (ch == '\"') { // empty string
			ch = getNext(); // skip last "
			return ""; //$NON-NLS-1$
		}

		StringBuffer buf = new StringBuffer();

		while (ch > 0 && ch != '\"') {
			// The backslash is kept before anything except a quote. Before a quote it is kept only
			// on Windows, so \" gives \" on win32 and " elsewhere.
			if (ch == '\\') {
				ch = getNext();

				if (ch != '\"') {
					buf.append('\\');
				} else if (Platform.getOS().equals(Platform.WS_WIN32)) {
					buf.append('\\');
				}
			}

			if (ch > 0) {
				buf.append((char) ch);
				ch = getNext();
			}
		}

		ch = getNext(); // skip last "

		return buf.toString();
	}

	// start: not white space nor quotes
	private String parseToken() {
		StringBuffer buf = new StringBuffer();

		while ((ch > 0) && !Character.isWhitespace((char) ch) && (char) ch != ',') {
			if (ch == '\\') { // deal with escape characters
				ch = getNext();
				
				// A backslash followed by whitespace ends the token with the backslash kept, and a
				// trailing backslash is kept as well.
				if (Character.isWhitespace((char) ch)) {
					// skip white space
					buf.append('\\');
					return buf.toString();
				} else if (ch > 0) {
					if (ch != '\"') {
						buf.append('\\');
					} else if (Platform.getOS().equals(Platform.WS_WIN32)) {
						buf.append('\\');
					}
					
					buf.append((char) ch);
					ch = getNext();
				} else if (ch == -1) {
					buf.append('\\');
				}
			} else if (ch == '\"') {
				buf.append(parseString());
			} else {
				buf.append((char) ch);
				ch = getNext();
			}
		}

		return buf.toString();
	}
}
