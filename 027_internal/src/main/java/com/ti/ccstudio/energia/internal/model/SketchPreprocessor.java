package com.ti.ccstudio.energia.internal.model;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text of a sketch into a C++ source file: the core header first, then the sketch's own
 * leading comments and preprocessor lines, then a prototype for each function the sketch defines,
 * then the rest of the sketch.
 */
public class SketchPreprocessor {

	/** An include directive; group 1 is the header name */
	private static final Pattern INCLUDE = Pattern.compile("^\\s*#\\s*include\\s*[<\"]([^>\"]+)[>\"]", Pattern.MULTILINE); //$NON-NLS-1$

	/** A function definition at file level: return type, name and parameters, followed by '{' */
	private static final Pattern FUNCTION = Pattern.compile(
			"((?:[A-Za-z_][\\w:<>]*(?:\\s*[\\*&]+\\s*|\\s+))+(?:[\\*&]+\\s*)?)([A-Za-z_]\\w*)\\s*\\(([^()]*)\\)\\s*(?=\\{)"); //$NON-NLS-1$

	private final Board board;

	public SketchPreprocessor(Board board) {
		this.board = board;
	}

	/**
	 * Writes &lt;buildPath&gt;/&lt;name&gt;.cpp from the program.
	 * @return the headers the program includes, in order
	 */
	public Set<String> write(String program, String buildPath, String name) {
		// The includes are read from the unstripped program, so that comments alone are blanked
		// there and the names inside quotes survive.
		Set<String> imports = findImportStatements(program);

		// The stripped text has the program's length, so offsets found in it index the program.
		String stripped = strip(program);
		int start = findCodeStart(stripped);

		StringBuilder out = new StringBuilder();
		out.append("#include \"").append(getCoreHeader()).append("\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The leading comments and preprocessor lines are copied unchanged from the program.
		out.append(program, 0, start);
		// When the head has no closing line break, one is added. Example: for "#include <x>"
		// alone, start is 12 and the char before it is '>', so a '\n' is added.
		if (start > 0 && program.charAt(start - 1) != '\n') {
			out.append('\n');
		}
		// Only the code part is searched. A set keeps each prototype text once, in order of
		// definition.
		for (String prototype : findPrototypes(stripped.substring(start))) {
			out.append(prototype).append(";\n"); //$NON-NLS-1$
		}
		out.append('\n');
		out.append(program.substring(start));

		Utils.saveFile(out.toString(), new File(buildPath, name + ".cpp")); //$NON-NLS-1$
		return imports;
	}

	/** The header of the board's core: Energia's for its targets, else Arduino's */
	private String getCoreHeader() {
		String target = board != null ? board.target.getName() : null;
		// With no board, or a target other than these two, Arduino.h is used.
		return ("msp430".equals(target) || "lm4f".equals(target)) ? "Energia.h" : "Arduino.h"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return the headers the program includes (#include &lt;x&gt; or "x"), in order; none for null
	 */
	public static Set<String> findImportStatements(String program) {
		Set<String> imports = new LinkedHashSet<String>();
		if (program == null) {
			return imports;
		}
		// Comments are blanked, so an include that is commented out is not counted.
		Matcher m = INCLUDE.matcher(strip(program, false));
		while (m.find()) {
			imports.add(m.group(1).trim());
		}
		return imports;
	}

	/**
	 * @return the program with an include directive of the header in front
	 */
	public static String insertImportStatement(String program, String header) {
		// This does not check whether the header is already included.
		return "#include <" + header + ">\n" + program; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The program with comments, strings and character literals blanked (same length) */
	private static String strip(String program) {
		return strip(program, true);
	}

	/**
	 * Blanks comments (and, when asked, string and character literals) with spaces, keeping line
	 * breaks, so positions in the result are those of the program.
	 */
	private static String strip(String program, boolean literals) {
		char[] c = program.toCharArray();
		int i = 0;
		while (i < c.length) {
			if (c[i] == '/' && i + 1 < c.length && c[i + 1] == '/') {
				while (i < c.length && c[i] != '\n') {
					c[i++] = ' ';
				}
			} else if (c[i] == '/' && i + 1 < c.length && c[i + 1] == '*') {
				// An unclosed block comment is blanked to the end of the text; line breaks are
				// kept throughout.
				c[i++] = ' ';
				c[i++] = ' ';
				while (i < c.length && !(c[i] == '*' && i + 1 < c.length && c[i + 1] == '/')) {
					if (c[i] != '\n') {
						c[i] = ' ';
					}
					i++;
				}
				if (i < c.length) {
					c[i++] = ' ';
					c[i++] = ' ';
				}
			} else if (literals && (c[i] == '"' || c[i] == '\'')) {
				char quote = c[i++];
				// A literal ends at its quote or at the line's end. An escape blanks two chars, so
				// \" does not end it. The quotes themselves stay: "a\"b" becomes a pair of quotes
				// around four spaces.
				while (i < c.length && c[i] != quote && c[i] != '\n') {
					if (c[i] == '\\' && i + 1 < c.length) {
						c[i++] = ' ';
					}
					c[i++] = ' ';
				}
				i++;
			} else {
				i++;
			}
		}
		return new String(c);
	}

	/**
	 * The offset of the first line that is neither blank, nor a comment, nor a preprocessor line
	 * (in the stripped text); the prototypes go there.
	 */
	private static int findCodeStart(String stripped) {
		int pos = 0;
		while (pos < stripped.length()) {
			int eol = stripped.indexOf('\n', pos);
			int next = eol == -1 ? stripped.length() : eol + 1;
			String line = stripped.substring(pos, eol == -1 ? stripped.length() : eol).trim();
			// Lines that held only comments are blank by now, so they count as part of the head.
			if (!line.isEmpty() && !line.startsWith("#")) { //$NON-NLS-1$
				return pos;
			}
			pos = next;
		}
		// When the whole text is head, the prototypes go at its end.
		return stripped.length();
	}

	/** Prototypes of the functions defined at file level (brace depth 0), in order */
	private static Set<String> findPrototypes(String code) {
		// blank what is inside braces, so that only file-level text is searched
		char[] c = code.toCharArray();
		int depth = 0;
		for (int i = 0; i < c.length; i++) {
			// '{' outside any braces is kept so that FUNCTION's lookahead can match. All else
			// inside braces is blanked except line breaks, and every '}' is blanked. Braces inside
			// literals and comments were blanked before this.
			if (c[i] == '{') {
				depth++;
			} else if (c[i] == '}') {
				depth--;
				c[i] = ' ';
				continue;
			}
			if (depth > 0 && c[i] != '{' && c[i] != '\n') {
				c[i] = ' ';
			}
			if (depth > 1 && c[i] == '{') {
				c[i] = ' ';
			}
		}
		// preprocessor lines are no code
		String fileLevel = new String(c).replaceAll("(?m)^\\s*#.*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		Set<String> prototypes = new LinkedHashSet<String>();
		Matcher m = FUNCTION.matcher(fileLevel);
		while (m.find()) {
			String type = m.group(1).trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
			String name = m.group(2);
			// The pattern also matches things like "else if (x) {", with a keyword taken as the
			// type; these are no functions.
			if (type.equals("else") || type.equals("return") || type.equals("new")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				continue;
			}
			String params = m.group(3).trim().replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
			// No space after a pointer or reference: "char *" and "name" give "char *name", but
			// "int" and "setup" give "int setup".
			String sep = type.endsWith("*") || type.endsWith("&") ? "" : " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			prototypes.add(type + sep + name + "(" + params + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return prototypes;
	}
}
