/*
 * Abstract Number base that tracks, in a one-byte state, whether the value is valid, uninitialized
 * or in one of three error conditions. toString gives the display text for each error state and an
 * empty string otherwise, and copy transfers only that state.
 */
package com.ti.dvt.datamodel.core;

public abstract class  Numeric extends Number {

    private static final byte Uninitialized = 0;
    private static final byte DivideByZero = 1;
    private static final byte ValidNumber = 2;
    private static final byte ArrayOutOfBounds = 3;
    private static final byte Overflow = 4;

    /**
     * Starts uninitialized, so isValidNumber reports false until setValidNumber is called.
     */
    protected byte    state = Uninitialized;

    public void setUninitialized()  {state = Uninitialized;}
    public void setDivideByZero()        {state = DivideByZero;}
    public void setValidNumber()    {state = ValidNumber;}
    public boolean isValidNumber()    {if (state==ValidNumber) return true; else return false;}
    public void setOverflow()       {state = Overflow;}
    public void setArrayOutOfBounds()        {state = ArrayOutOfBounds;}

    public String toString()
    {

        switch (state) {
            case DivideByZero:
                return "Div/0";

            case ArrayOutOfBounds:
                return "ArrayOutOfBounds";

            case Overflow:
                return "overflow";

            default:
                return "";
        }
    }

    /**
     * Copies only the state, and only from another Numeric; any other source leaves this state
     * unchanged.
     */
    public void copy(IDataField src) {
        if ( src instanceof  Numeric) {
            this.state = ((Numeric)src).state;
        }
    }
}
