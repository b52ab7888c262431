/*
 * BooleanFlag that shows as on or off, using display texts shared by every instance and
 * replaceable through the static setters; an invalid flag shows as empty text.
 */
package com.ti.dvt.datamodel.core;

public class OnOffFlag extends BooleanFlag
{
    private static final long serialVersionUID = 1L; 
    static String strTrue = "on";
    static String strFalse = "off";

    public OnOffFlag () { super(); }

    public OnOffFlag (boolean flag)
    {
        super( flag );
    }

    static public void setStrTrue(String text)
    {
        strTrue = text;
    }

    static public void setStrFalse(String text)
    {
        strFalse = text;
    }

    public String toString()
    {
        if (isValid() == false)
            return "";
        if (getFlag() == true)
            return strTrue;
        else
            return strFalse;
    }
}
