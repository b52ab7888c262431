/*
 * Part of the stand-in for the debug server (the native server is not shipped): the GEL files
 * loaded on a simulated CPU, read for their functions and their menu. A GEL file's top level holds
 * functions ("name(parameters) { statements }", also after the keywords hotmenu, dialog and
 * slider) and "menuitem "title";" lines: each hotmenu function is an item of the GEL menu, in the
 * submenu of the menuitem before it. Calling a function evaluates the statements of its body, one
 * after another, as the CPU's evaluator evaluates other expressions.
 */
package com.ti.debug.engine.simulator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ti.debug.engine.IGelMenu;
import com.ti.debug.engine.IGelMenuItem;

final class SimGel implements IGelMenu {

	private static final Pattern MENUITEM = Pattern.compile("\\Gmenuitem\\s*\"([^\"]*)\"\\s*;?");
	private static final Pattern FUNCTION = Pattern.compile("\\G(?:(hotmenu|dialog|slider)\\s+)?(\\w+)\\s*\\([^)]*\\)\\s*\\{");

	/** The functions' bodies by name; a later file's function of the same name replaces the earlier. */
	final Map<String, String> functions = new LinkedHashMap<String, String>();

	private final List<IGelMenuItem> items = new ArrayList<IGelMenuItem>();

	/** Reads the files (those that can't be read are left out). */
	SimGel(String[] files) {
		for (String file : files) {
			try {
				read(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			} catch (IOException e) {
				// no longer there: nothing of it
			}
		}
	}

	private void read(String text) {
		String s = text.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\n]*", " ");
		String submenu = "";
		int i = 0;
		while (i < s.length()) {
			if (Character.isWhitespace(s.charAt(i))) {
				i++;
				continue;
			}
			Matcher m = MENUITEM.matcher(s);
			if (m.find(i)) {
				submenu = m.group(1);
				i = m.end();
				continue;
			}
			m = FUNCTION.matcher(s);
			if (m.find(i)) {
				int end = closingBrace(s, m.end());
				final String name = m.group(2);
				functions.put(name, s.substring(m.end(), end));
				if ("hotmenu".equals(m.group(1))) {
					final String menu = submenu;
					items.add(new IGelMenuItem() {
						public String getName() {
							return name;
						}

						public String getSubMenuName() {
							return menu;
						}
					});
				}
				i = end + 1;
				continue;
			}
			// anything else (a declaration, a statement): up to its end
			int semicolon = s.indexOf(';', i);
			i = semicolon < 0 ? s.length() : semicolon + 1;
		}
	}

	/** The index of the brace that closes the block whose content starts at the index. */
	private static int closingBrace(String s, int from) {
		int depth = 1;
		boolean quoted = false;
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' && s.charAt(i - 1) != '\\') {
				quoted = !quoted;
			} else if (!quoted && c == '{') {
				depth++;
			} else if (!quoted && c == '}' && --depth == 0) {
				return i;
			}
		}
		return s.length();
	}

	/** The statements of a function body, split at the semicolons and braces outside strings. */
	static List<String> statements(String body) {
		List<String> out = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= body.length(); i++) {
			char c = i < body.length() ? body.charAt(i) : ';';
			if (c == '"' && i > 0 && body.charAt(i - 1) != '\\') {
				quoted = !quoted;
			} else if (!quoted && (c == ';' || c == '{' || c == '}')) {
				String statement = body.substring(start, i).trim();
				if (!statement.isEmpty()) {
					out.add(statement);
				}
				start = i + 1;
			}
		}
		return out;
	}

	public int getCount() {
		return items.size();
	}

	public IGelMenuItem getItem(int index) {
		return items.get(index);
	}
}
