package com.ti.ccstudio.scripting.console.internal;

/**
 * Filter error text before updating in console.
 */
public class OutputTextFilter
{
    /**
     * @param text
     * @return
     * We use regular expression to filter out java stack calls on java interface.
     */
    public static String filterErrorText(String text)
    {
        // Strips Rhino and scripting exception prefixes and the trailing source position so only
        // the message reaches the console. The patterns are regular expressions, so each "."
        // matches any character.
        String ret = text;

        // Filter out Java interface wrapper
        ret = ret.replaceFirst("org.mozilla.javascript.EcmaError: ", "");
        ret = ret.replaceFirst("org.mozilla.javascript.WrappedException: ", "");
        ret = ret.replaceFirst("Wrapped com.ti.ccstudio.scripting.environment.ScriptingException: ", "");

        // Drops everything from the first "(<Unknown source>" to the end of the line.
        ret = ret.replaceFirst("\\(<Unknown source>.*", "");

        // Filter out dynamic panal script filename
        // e.g.: 
        // Wrapped com.ti.ccstudio.scripting.environment.ScriptingException: com.ti.ccstudio.scripting.environment.ScriptingException: com.ti.dbs.excpXdsReg: Register is busy or locked : Register: FPGA. (eclipse.C:/tmp/...source...20100325_070455.js#2)
        int plugin = ret.indexOf("com.ti.ccstudio.scripting");
        // A match at index 0 is skipped because there is no source position before it to remove.
        if (plugin > 0)
        {
            int leftBracket = plugin;

            // Walks back to the nearest '(' before the match; if none, leftBracket ends at 0 and
            // nothing is removed.
            while ((leftBracket > 0) && (ret.charAt(leftBracket) != '('))
            {
                leftBracket--;
            }

            // If no ')' follows, this is -1 and nothing is removed.
            int rightBreaket = ret.indexOf(")", plugin);

            if ((ret.charAt(leftBracket) == '(') && (rightBreaket >= 0))
            {
                ret = ret.substring(0, leftBracket) + ret.substring(rightBreaket+1);
            }
        }

        // Trim trailing newlines and spaces, then end with a single newline.
        while (ret.endsWith("\n") || ret.endsWith(" "))
        {
            ret = ret.substring(0, ret.length() - 1);
        }

        ret += "\n";

        return ret;
    }

    /**
     * @param text
     * @return
     * Some times return error includes java package names.  We don't put them to 
     * command line console. For example:
     * org.mozilla.javascript.ScriptRuntime$2@1d3ae90
     */
    public static String filterReturnText(String text)
    {
        // Rhino object names such as a ScriptRuntime instance are not shown; a null text throws
        // here.
        if (text.startsWith("org.mozilla.javascript."))
        {
            return "";
        }
        else
        {
            return text;
        }
    }
}
