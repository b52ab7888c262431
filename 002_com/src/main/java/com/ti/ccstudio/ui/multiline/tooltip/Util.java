package com.ti.ccstudio.ui.multiline.tooltip;

/**
 * Text checks shared by the tooltip classes.
 */
public class Util {
    
    /**
     * Check if string is null or an empty string like "\t\t\t".
     * @param stringToCheck
     * @return true When the String<br/>
     *                1) Has contents other than spaces<br/>
     *         false When the String<br/>
     *                1) Has the value null<br/>
     *                2) Has no values or only whitespace.
     */
    public static boolean isStringValid(String stringToCheck){
        
        // trim() removes all leading and trailing characters up to U+0020, so tabs and newlines
        // also count as blank.
        if(stringToCheck != null && !stringToCheck.trim().equals("")){
            return true;
        }
        else{
            return false;
        }
        
    }
    
}
