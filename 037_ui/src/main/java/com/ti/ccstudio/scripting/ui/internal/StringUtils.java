package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.ui.CommonConstants;

/**
 * Utility class to handle some of the string operations common across the
 * scripting UI
 */
public class StringUtils implements CommonConstants {
	/**
	 * Checks if the text matches the pattern
	 * 
	 * @param text
	 *            The string to check
	 * @param pattern
	 *            The pattern. Can start with &lt;regexp&gt; to indicate that it
	 *            is a regular expression
	 * 
	 * @return <code>true</code> if the text matches the pattern
	 */
	public static boolean match(String text, String pattern) {
		if (text == null) {
			return false;
		}

		if (pattern == null) {
			return false;
		}

		// A "<regexp>" prefix switches to a full-string regex match; otherwise the comparison is
		// exact and case-sensitive.
		boolean regExpr = pattern.startsWith("<regexp>");
		if (regExpr) {
			String realTitle = pattern.substring("<regexp>".length());
			return text.matches(realTitle);
		}

		return text.equals(pattern);
	}

	/**
	 * Matches the paths pattern with the real path (OS specific)
	 * 
	 * @param path
	 * @param pathPattern
	 * @return <code>true</code> if the path matches the pattern
	 */
	public static boolean matchOSPathsPattern(String path, String pathPattern) {
		// Backslashes are normalized to "/" in the path and pattern, so regex escapes written with
		// backslashes in the pattern are turned into slashes as well.
		path = path.replace('\\', '/');
		boolean matched = false;
		if (pathPattern.startsWith("<regexp>")) {
			matched = path.matches(pathPattern.substring("<regexp>".length()).replace('\\', '/'));
		} else {
			// Plain path comparison ignores case, unlike match().
			matched = path.equalsIgnoreCase(pathPattern.replace('\\', '/'));
		}
		return matched;
	}

}
