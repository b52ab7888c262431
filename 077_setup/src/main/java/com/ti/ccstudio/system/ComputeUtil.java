package com.ti.ccstudio.system;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Choices computed over the names the target database and the tools offer.
 */
public class ComputeUtil {

	/**
	 * Picks the candidate that matches a regular expression best: the first one the expression
	 * matches whole, else the one in which it matches the longest part.
	 *
	 * @param regex the regular expression
	 * @param candidates the names to choose from
	 * @return the best candidate, or <code>null</code> if the expression matches none
	 */
	public static String bestCandidate(String regex, List<String> candidates) {
		Pattern pattern = Pattern.compile(regex);
		String best = null;
		int bestLength = -1;
		for (String candidate : candidates) {
			Matcher matcher = pattern.matcher(candidate);
			if (matcher.matches()) {
				return candidate;
			}
			// matches() moved the matcher past its attempt, so find() has to start again from the
			// beginning of the candidate.
			matcher.reset();
			while (matcher.find()) {
				// Only a strictly longer match replaces the best one, so on equal lengths the
				// earlier candidate wins.
				if (matcher.end() - matcher.start() > bestLength) {
					best = candidate;
					bestLength = matcher.end() - matcher.start();
				}
			}
		}
		return best;
	}
}
