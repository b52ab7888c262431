/*
 * Expands printf-style format strings with 32-bit integer arguments, resolving symbol and
 * target-string addresses through the endpoint's lookup manager when an endpoint is given. printfX
 * scans the format with one regular expression, copies the literal text between matches and
 * consumes arguments left to right, one conversion at a time. It reports how many arguments it
 * used, so a nested %$S expansion can advance the caller's index. printf makes the same call and
 * keeps only the text. Width and precision digits are matched but do not change the output.
 */
package com.ti.uia.host.util;

import com.ti.uia.host.core.Endpoint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintfFormatter
{
  private static final int idxWidth = 2;
  private static final int idxPrecision = 3;
  private static final int idxConversion = 4;
  private static final int idxAll = 0;
  /**
   * Group 4 holds the conversion. For $A and $R only group 7 matches, so group 4 is null and the
   * loop drops the match text without using an argument.
   */
  private static final String formatSpecifier = "%((\\d+)?(\\.\\d+)?([cdhoprsuxCXR%]|(\\$F)|(\\$S)))|\\$([AR])";
  private static Pattern fsPattern = Pattern.compile( formatSpecifier );

  /**
   * Formatted text together with the number of arguments consumed
   */
  public static class PrintfOutput
  {
    public String text = null;
    public int numArgs = 0;
  }
  /**
   * wrapper/helper for printfX
   */
  public static String
  printf(
    String fmt,
    int[] args,
    Endpoint endPoint )
  {
    String  result = "";
    PrintfOutput out = printfX( fmt, args, endPoint );
    result = out.text;
    return( result );
  }

  /**
   * printfExtended - with ability to use an endpoint for some extended functionality
   */

  public static PrintfOutput
  printfX( String  fmt,
           int[]   args,
           Endpoint endPoint )
  {
    int start = 0;
    int jarg = 0;

    // Half-word state for %h within one call: 1 means the next %h prints the upper 16 bits of the
    // current argument.
    int longLastI = 1;
    String result = "";
    PrintfOutput output = new PrintfOutput();
    if( fmt == null )
    {
      output.text = "(null)";
      return( output );
    }

    Matcher m = fsPattern.matcher(fmt);

    //
    //  recover from null pointers or exceptions and default to whats done
    //  so far ...
    //
    try
    {
      while( m.find(start) )
      {
        result += fmt.substring(start, m.start());
        start = m.end();

        String conversion = m.group(idxConversion);
        String fArg;
        int aux0, aux1;
        if( conversion == null )
          continue;

        switch (conversion.charAt(0))
        {
          case 'r':
          {
            aux0 = args[jarg++];
            fArg = null;
            if ( endPoint != null )
            {
              fArg = endPoint.getLookupManager().lookupSymbolName(aux0);
            }
            if ((fArg != null) && (fArg.length() != 0))
            {
              result += fArg; // the label associated with aux0
            }
            else
            {
              result += "<Symbol @"+Integer.toHexString(aux0)+">";
            }
            break;
          }
          case 'R':
          {
            // Reads the argument without consuming it and prints nothing if no symbol name is
            // found.
            aux0 = args[jarg];
            fArg = null;
            if ( endPoint != null )
            {
              fArg = endPoint.getLookupManager().lookupSymbolName(aux0);
            }
            if ((fArg != null) && (fArg.length() != 0))
            {
              result += fArg; // the label associated with aux0
            }
            break;
          }
          case 's':
          {
            aux0 = args[jarg++];
            fArg = null;
            if ( endPoint != null )
            {
              fArg = endPoint.getLookupManager().lookupTargetStringEx(aux0);
            }
            if ((fArg != null) && (fArg.length() != 0))
            {
              result += fArg; // the label associated with aux0
            }
            else
            {
              result += "<String @"+Integer.toHexString(aux0)+">";
            }
            break;
          }
          case '$':
          {
              if (conversion.compareTo("$F") == 0)
              {
                aux0 = args[jarg++];
                aux1 = args[jarg++];
                // The two arguments are a string address and a number: {0x1000, 42} with no
                // endpoint gives "[<String @1000>:42] ".
                result += printf("[%s:%d] ", new int[] {aux0, aux1} , endPoint);
              }
              else if (conversion.compareTo("$S") == 0)
              {
                aux0 = args[jarg++];
                fArg = null;
                if ( endPoint != null )
                {
                  fArg = endPoint.getLookupManager().lookupTargetStringEx(aux0);
                }

                if ((fArg != null) && (fArg.length() != 0))
                {
                    // The looked-up text becomes a format for the remaining arguments. With text
                    // "n=%d" and arguments {0x200, 7}, %$S prints n=7 and jarg ends at 2.
                    int[] snewargs = new int[args.length - jarg];
                    for (int j = 0; j < snewargs.length; j++)
                    {
                      snewargs[j] = args[jarg + j];
                    }
                    PrintfOutput sout = printfX(fArg, snewargs , endPoint);
                    result += sout.text;
                    jarg += sout.numArgs;
                }
                else
                {
                  result += "<%$S @"+Integer.toHexString(aux0)+">";
                }
              }
              break;
          }
          case 'c':
          case 'C':
          {
            aux0 = args[jarg++];
            /* The argument is consumed and printed as a character. */
            result += Character.toLowerCase((char )aux0);
            break;
          }
          case 'd':
          {
            aux0 = args[jarg++];
            // sign extend: 32 bit target, 64 bit here
            if ((aux0 & 0x80000000L) != 0L)
                aux0 |= 0xffffffff00000000L;

            // The |= narrows the value back to int, so the printed value is the signed 32-bit
            // argument: 0xFFFFFFFF prints -1.
            result += Integer.toString(aux0);
            break;
          }
          case 'X':
          {
            aux0 = args[jarg++];
            result += Integer.toHexString(aux0).toUpperCase();
            break;
          }
          case 'h':
          {
            // %h alternates over one argument: for 0x00030004, "%hd,%hd" prints 3,4, and only the
            // second %h consumes it.
            if ( longLastI == 1 )
            {
              aux0 = (args[jarg] >> 16) & 0xffff;
              result += Integer.toString(aux0);
              longLastI = 0;
            }
            else
            {
              aux0 = args[jarg++] & 0xffff;
              result += Integer.toString(aux0);
              longLastI = 1;
            }
            // skip the character following %h
            start += 1;
            break;
          }
          case 'o':
          {
            aux0 = args[jarg++];
            /* The argument is consumed and printed in octal. */
            result += Integer.toOctalString(aux0);
            break;
          }
          case 'p':
          {
            aux0 = args[jarg++];
            result += "@" + Integer.toHexString(aux0);
            break;
          }
          case 'u':
          {
            aux0 = args[jarg++];
            // Masking into a long prints the argument as unsigned: -1 becomes 4294967295.
            result += Long.toString(aux0 & 0xffffffffl);
            break;
          }
          case 'x':
          {
            aux0 = args[jarg++];
            result += Integer.toHexString(aux0);
            break;
          }
          case '%':
          {
            result += '%';
            break;
          }
          default:
          {
            assert (false);
          }
        }
      }
      output.text = result + fmt.substring(start);
      output.numArgs = jarg;
    }
    catch (Exception e)
    {
      // Running out of arguments, or a null args array with a consuming conversion, lands here.
      // The output keeps the text built so far and drops the rest of the format.
      output.text = "*** ERROR: " + result;
      output.numArgs = jarg;
    }
    return( output );
  }
}
