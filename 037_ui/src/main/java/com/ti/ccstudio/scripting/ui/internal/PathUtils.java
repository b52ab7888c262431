/*
 * Splits slash-separated menu and view paths into segments and compares them one segment at a time
 * with StringUtils.match. preprocessPath marks the real separators, tokenizePath splits on them,
 * and the two matchers compare the resulting lists; quotePath builds the escaped "<fs>" form from
 * a plain path.
 */
package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.ui.CommonConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to manipulate paths.
 */
public class PathUtils implements CommonConstants {
	public static final String REAL_PATH_SEPARATOR = "#@separator#@";

	public static String preprocessPath(String path) {
		// Slashes are replaced before "<fs>" so the slashes it produces stay inside one segment:
		// "File/Save<fs>As" becomes the segments "File" and "Save/As".
		String ret = path.replace("/", REAL_PATH_SEPARATOR);
		ret = ret.replace("<fs>", "/");
		return ret;
	}

	private static List<String> tokenizePath(String path) {
		List<String> tokens = new ArrayList<String>();
		while (path.length() > 0) {
			int index = path.indexOf(REAL_PATH_SEPARATOR);
			// A marker at position 0 is not split off, so the rest of the text, marker included,
			// becomes the last token; an empty path gives an empty list.
			if (index > 0) {
				String token = path.substring(0, index);
				tokens.add(token);
				path = path.substring(index + REAL_PATH_SEPARATOR.length());
			} else {
				tokens.add(path);
				path = "";
			}
		}
		return tokens;
	}

	public static boolean isMenuPathPrefix(String path, String menuPrefix) {
		List<String> pathSegments = tokenizePath(path);
		List<String> menuPrefixSegments = tokenizePath(menuPrefix);

		if (menuPrefixSegments.size() > pathSegments.size()) {
			return false;
		}

		for (int i = 0; i < menuPrefixSegments.size(); i++) {
			if (!StringUtils.match(menuPrefixSegments.get(i), pathSegments.get(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isPathMatch(String path, String pattern) {
		List<String> pathSegments = tokenizePath(path);
		List<String> patternSegments = tokenizePath(pattern);

		if (patternSegments.size() != pathSegments.size()) {
			return false;
		}

		for (int i = 0; i < patternSegments.size(); i++) {
			if (!StringUtils.match(pathSegments.get(i), patternSegments.get(i))) {
				return false;
			}
		}
		return true;
	}

	public static String quotePath(String path) {
		String[] subpaths = path.split("\\Q/\\E");
		String ret = "";
		boolean firstTime = true;
		for (String subpath : subpaths) {
			if (!firstTime) {
				ret += "<fs>";
			}
			firstTime = false;
			// if this subpath contains \E sequence, escape it.
			String escaped = subpath.replace("\\E", "\\E\\\\E\\Q");
			// Each piece becomes a literal regex quote, so "a/b" gives "\Qa\E<fs>\Qb\E"; an inner
			// \E is split out so it cannot end the quote early.
			ret += "\\Q" + escaped + "\\E";
		}
		return ret;
	}
}
