package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.Label;

class StringLiteral extends Literal
{
    /**
     * This is a lowly function that will do the utility function of replacing all occurances of M with S in the target T.
     * @param T The target.
     * @param M The match.
     * @param S The string used to replace occurances of M.
     * @return A string identical to T except that all the occurances of M are replaced by S.
     */
    private static String replaceAll(String T, String M, String S)
    {
        // Empty M is never passed by this class; with an empty M, indexOf would keep returning
        // start and the loop would not end.
        StringBuffer buf = new StringBuffer();
        int start = 0;
        int end = T.indexOf(M);
        while (end >= 0)
        {
            // Skipping the append when end equals start avoids empty substrings for back-to-back
            // matches.
            if (end > start)
                buf.append(T.substring(start,end));
            buf.append(S);
            end += M.length();
            start = end;
            end = T.indexOf(M,start);
        }
        buf.append(T.substring(start));
        return buf.toString();
    }
    
    public StringLiteral(Token tk)
    {
        token = tk;
        // The NullString keyword gives a Label holding null rather than an empty string.
        if (tk.getID() == Token.NullString)
            literal = new Label(null);
        else
        {
            // The order matters: backslash pairs are collapsed last, so a text such as \\" first
            // loses the escape before the quote and ends as \".
            String str = replaceAll(tk.toString(),"\\\"","\"");	// replace escaped double quotes (\") with simple double quotes (").
            str = replaceAll(str,"\\\t","\t");					// replace a backslash followed by a tab character with the tab.
            str = replaceAll(str,"\\\n","\n");					// replace a backslash followed by a new line character with the new line.
            str = replaceAll(str,"\\\\","\\");					// replace escaped slashes (\\) with simple slashes.
            literal = new Label(str);
        }
    }
    
    public String toString()
    {
        return "\"" + literal.toString() + "\"";
    }
    
}
