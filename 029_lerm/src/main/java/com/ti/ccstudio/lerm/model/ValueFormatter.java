/*
 * Turns debugger values into display text chosen by a format name. format() first checks for a
 * Q-value name such as "Q-Value(15)" through parseQFormat and isQvalueCapable, then maps
 * "NATURAL.Format" to a per-type default from getDefaultFormat, and finally dispatches to one of
 * the IDspValue toString variants. getDefaultFormat first looks in the shared static table
 * T2DefaultF, keyed by the type's enum name, and only then falls back to a choice built into the
 * code. formatRaw is a separate path for plain long values with a bit width; it builds its text
 * with java.util.Formatter and Long helpers instead of IDspValue.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IDspValue;

import java.util.Formatter;
import java.util.HashMap;

class ValueFormatter {

    /*
     * table that relates dataType to the formating value
     */
    static HashMap<String, String> T2DefaultF = new HashMap<String, String>();

    /**
     * Both prefixes are added to the front of formatRaw output: hex text gets "0x" and octal text
     * gets "0".
     */
    static final String hexprefixlower = "0x";
    static final String hexprefixupper = "0X";
    static final String octalprefix = "0";

    // do not translate
    private static final String QValueFmtPrefix = "Q-Value("; //$NON-NLS-1$
    /**
     * Together with the prefix, this marks a Q format name: "Q-Value(12)" selects Q 12.
     */
    private static final String QValueFmtSuffix = ")"; //$NON-NLS-1$

    /**
     * Returns null for a null value. Otherwise a T2DefaultF entry wins; without one, signed and
     * unsigned integers, enums and plain floats give "DECIMAL.Format", IEEE floats give "Float
     * Scientific", chars give "STRING.Format", and every other type (pointers, DATA8..DATA64)
     * gives "HEX.Format".
     */
    static String getDefaultFormat(IDspValue v)
    {
        String fmt = null;

        if(null != v)
        {
            IDspValue.Type vt = v.getEnumType();


            // The table is keyed by vt.name(), so an entry under "INT" overrides the built-in
            // choice for INT values.
            fmt = T2DefaultF.get(vt.name());
            if(null!=fmt)
                return fmt;

            if(vt == IDspValue.Type.ENUM ||
                      vt == IDspValue.Type.INT  ||
                      vt == IDspValue.Type.LONG  ||
                      vt == IDspValue.Type.LONGLONG  ||
                      vt == IDspValue.Type.SHORT
                    )
                fmt = "DECIMAL.Format";
            else
            if(vt == IDspValue.Type.UINT  ||
                      vt == IDspValue.Type.ULONG  ||
                      vt == IDspValue.Type.ULONGLONG  ||
                      vt == IDspValue.Type.USHORT
                    )
                fmt = "DECIMAL.Format";
            else
            if(vt == IDspValue.Type.FLOAT  ||
                      vt == IDspValue.Type.DOUBLE  ||
                      vt == IDspValue.Type.LDOUBLE)
                fmt = "DECIMAL.Format";
            else
            if(vt == IDspValue.Type.IEEE_FLOAT  ||
                      vt == IDspValue.Type.IEEE_DOUBLE
                    )
                fmt = "Float Scientific";

            else
            // here should be discriminated between 8-bit char-like
            // and wide-char STRING
            if(vt == IDspValue.Type.CHAR  ||
               vt == IDspValue.Type.UCHAR)
                fmt = "STRING.Format";

            else

                fmt = "HEX.Format";

        }

        return fmt;
    }

    /**
     * Null gives false. Every type not in the list below gives true, including the signed,
     * unsigned and DATA/UDATA types.
     */
    static boolean isQvalueCapable(IDspValue v)
    {
        boolean status = false;

        if(null != v)
        {
            IDspValue.Type dt = v.getEnumType();

            // Q-values are allowed for all types, except:
            // special types (chars, ptrs, enums) + floats
            status = true;
            if(dt == IDspValue.Type.CHAR ||
               dt == IDspValue.Type.UCHAR ||
               dt == IDspValue.Type.ENUM ||
               dt == IDspValue.Type.POINTER ||
               dt == IDspValue.Type.FARPOINTER ||
               dt == IDspValue.Type.NEARPOINTER ||
               dt == IDspValue.Type.FLOAT  ||
               dt == IDspValue.Type.IEEE_FLOAT  ||
               dt == IDspValue.Type.DOUBLE  ||
               dt == IDspValue.Type.IEEE_DOUBLE  ||
               dt == IDspValue.Type.LDOUBLE)
                status = false;
        }

        return status;
    }

    /**
     * The prefix may appear anywhere in the name. Example: "Q-Value( 12 )" takes " 12 ", trims it,
     * and returns 12. "Q-Value(-3)", "Q-Value(x)" and a name with no closing ")" all return -1.
     */
    static int parseQFormat(String fmt)
    {
        if (fmt == null)
        {
            return -1;
        }
        int qpos = fmt.indexOf(QValueFmtPrefix);
        if (qpos < 0)
            return -1;
        int epos = fmt.indexOf(QValueFmtSuffix, qpos + QValueFmtPrefix.length());
        // indexOf gives -1 when there is no ")" after the prefix, so this test fails and the
        // method returns -1.
        if (epos > qpos)
        {
            String qstr = fmt.substring(qpos + QValueFmtPrefix.length(), epos);
            try
            {
                int rv = Integer.parseInt(qstr.trim());

                return rv < 0 ? -1 : rv;
            }
            catch (NumberFormatException nfe)
            {
                // not a number, no Q format
            }
        }
        return -1;
    }

    /**
     * "Q-Value(0)" counts as a Q format because 0 passes the >= 0 test.
     */
    static boolean isQFormat(String fmt)
    {
        return parseQFormat(fmt) >= 0;
    }

    /**
     * A null value gives "". A null or unrecognised format name matches no branch and gives "???".
     */
    static String format(IDspValue value, String fmt)
    {
        String rv = ""; //$NON-NLS-1$
        if (value == null)
            return rv;

        int qvalue;

        String finfo = fmt;

        // check for Q format
        qvalue = parseQFormat(finfo);
        if (qvalue >= 0)
        {
            if (isQvalueCapable(value))
            {
                // The parsed int is cast to short before it is passed to toStringReal.
                return value.toStringReal((short) qvalue);
            }
            else
            {
                // For types that cannot take a Q value, the name falls back to the natural format.
                // A FLOAT with "Q-Value(8)" thus becomes "DECIMAL.Format" and is printed by
                // toStringReal.
                finfo = "NATURAL.Format"; //$NON-NLS-1$
            }
        }

        if ("NATURAL.Format".equals(finfo)) //$NON-NLS-1$
        {
            // This can return a name taken from T2DefaultF; if that name is not one the chain
            // below knows, the result is "???".
            finfo = ValueFormatter.getDefaultFormat(value);
        }

        if ("HEX.Format".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toStringCStyleHex();
        }
        else
        if ("OCTAL.Format".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toString(9);  // 9 = octal per IDspValue api
        }
        else
        if ("BINARY.Format".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toStringBinary();
        }
        else
        if ("STRING.Format".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toStringChar();
        }
        else

        if ("Float Scientific".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toStringScientific();
        }
        else
               if ("Float Real".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toStringReal();
        }
        else
               if ("Signed Int".equals(finfo)) //$NON-NLS-1$
        {
            rv = value.toStringSignedInt();
        }
        else
               if ("DECIMAL.Format".equals(finfo)) //$NON-NLS-1$
        {
            // "DECIMAL.Format" is split by signedness. CHAR and the DATA types print signed, UCHAR
            // and the UDATA types print unsigned, and floats print as reals.
            IDspValue.Type dt = value.getEnumType();

            if( dt==IDspValue.Type.CHAR   ||
                dt==IDspValue.Type.SHORT  ||
                dt==IDspValue.Type.ENUM  ||
                dt==IDspValue.Type.INT    ||
                dt==IDspValue.Type.LONG   ||
                dt==IDspValue.Type.LONGLONG ||

                dt==IDspValue.Type.DATA8  ||
                dt==IDspValue.Type.DATA16 ||
                dt==IDspValue.Type.DATA24 ||
                dt==IDspValue.Type.DATA32 ||
                dt==IDspValue.Type.DATA40 ||
                dt==IDspValue.Type.DATA48 ||
                dt==IDspValue.Type.DATA64
              )
            {
                rv = value.toStringSignedInt();
            }
            else

            if( dt==IDspValue.Type.UCHAR   ||
                dt==IDspValue.Type.USHORT  ||
                dt==IDspValue.Type.UINT    ||
                dt==IDspValue.Type.ULONG   ||
                dt==IDspValue.Type.ULONGLONG ||

                dt==IDspValue.Type.UDATA8  ||
                dt==IDspValue.Type.UDATA16 ||
                dt==IDspValue.Type.UDATA24 ||
                dt==IDspValue.Type.UDATA32 ||
                dt==IDspValue.Type.UDATA40 ||
                dt==IDspValue.Type.UDATA48 ||
                dt==IDspValue.Type.UDATA64
              )
            {
                rv = value.toStringUnsignedInt();
            }

            else
            if( dt==IDspValue.Type.FLOAT  ||
                dt==IDspValue.Type.DOUBLE  ||
                dt==IDspValue.Type.LDOUBLE ||
                dt==IDspValue.Type.IEEE_FLOAT  ||
                dt==IDspValue.Type.IEEE_DOUBLE
              )
            {
                rv = value.toStringReal();
            }
            else
                rv = value.toStringUnsignedInt();
        }
        else
            rv = "???";

        return rv;
    }

    /**
     * A non-positive vbits means no padding. "NATURAL.Format" maps to hex, and an unknown name
     * falls through to the unpadded hex branch at the end.
     */
    static String formatRaw(long value, String fmt, int vbits)
    {
        String rv = ""; //$NON-NLS-1$

        String finfo = fmt;

        if ("NATURAL.Format".equals(finfo)) //$NON-NLS-1$
        {
            finfo = "HEX.Format"; //$NON-NLS-1$
        }

        if ("HEX.Format".equals(finfo)) //$NON-NLS-1$
        {
            Formatter fmtr = new Formatter();
            try
            {
                // The digit count is vbits/4 using integer division. For example, vbits 16 gives
                // "%04X", so 31 becomes "0x001F"; vbits 10 pads to only 2 digits.
                int fwidth = (vbits > 0 ? (vbits / 4) : -1);
                String fstr = fwidth > 0 ? ("%0" + fwidth + "X") : "%X"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                rv = fmtr.format(fstr, // do not translate
                                 Long.valueOf(value)).toString();
                rv = ValueFormatter.hexprefixlower + rv;
            }
            catch (Exception e)
            {
                // This path gives lowercase, unpadded digits, while the main path gives uppercase.
                rv = ValueFormatter.hexprefixlower + Long.toHexString(value);
            }
            finally
            {
                fmtr.close();
            }
        }
        else
        if ("BINARY.Format".equals(finfo)) //$NON-NLS-1$
        {
            rv = Long.toBinaryString(value);
            // Example: vbits 8 and value 5 turn "101" into "00000101". Text already at least vbits
            // long is left as is, so a negative value keeps all 64 digits.
            if (vbits > 0 && rv.length() < vbits)
            {
                // pad with zeros to total length of vbits
                int c = vbits - rv.length();
                StringBuilder ans = new StringBuilder(vbits);
                for (int i = 0; i < c; ++i)
                {
                    ans.append('0');
                }
                ans.append(rv);
                rv = ans.toString();
            }
        }
        else
        if ("DECIMAL.Format".equals(finfo) || "Signed Int".equals(finfo)) // do not translate
        {
            // Both names print the long as signed decimal.
            rv = Long.toString(value);
        }
        else
        if ("OCTAL.Format".equals(finfo)) //$NON-NLS-1$
        {
            Formatter fmtr = new Formatter();
            try
            {
                // Example: 8 becomes "10", and with the prefix "010".
                rv = fmtr.format("%o", // do not translate
                                 Long.valueOf(value)).toString();
                rv = ValueFormatter.octalprefix + rv;
            }
            catch (Exception e)
            {
                rv = ValueFormatter.octalprefix + Long.toOctalString(value);
            }
            finally
            {
                fmtr.close();
            }
        }
        else
        {
            // default to hex
            rv = ValueFormatter.hexprefixlower + Long.toHexString(value);
        }

        return rv;
    }

}
