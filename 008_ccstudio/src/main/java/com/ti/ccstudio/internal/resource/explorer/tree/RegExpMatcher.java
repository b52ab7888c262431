package com.ti.ccstudio.internal.resource.explorer.tree;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExpMatcher implements IMatcher {
    private String fRegex;
    private Pattern fPattern;

    public RegExpMatcher(String regex) {
        try {
            fRegex = regex;
            fPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException ex) {
            // An invalid regex leaves fPattern null, so match falls back to exact, case-sensitive
            // equality with the raw text.
            fPattern = null;
        }
    }

    /*
     * Compare the string versus the regex and return true if it's a match.
     * Falls back to a plain comparison if the regex could not be compiled.
     */
    @Override
    public boolean match(String string) {
        if (fPattern != null) {
            // matches() must cover the whole string, ignoring case; a match on only part of it
            // returns false.
            return fPattern.matcher(string).matches();
        } else if (fRegex != null) {
            return fRegex.equals(string);
        } else {
            return false;
        }
    }
}
