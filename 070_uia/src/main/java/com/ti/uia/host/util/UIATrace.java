/*
 * Prints trace lines to System.out when the level read from the system property
 * uia.host.traceLevel is above zero. When uia.host.traceTimeEnable is set, each line is prefixed
 * with the milliseconds since the previous line and the current time.
 */
package com.ti.uia.host.util;

import java.io.File;

/**
 * Trace print controller class. 
 */


public class UIATrace
{
  public static int loggingLevel = -1;
  public static boolean isTimestampEnabled =
                            System.getProperty("uia.host.traceTimeEnable") != null;
  /**
   * By default, trace output goes to System.out.
   */
  public static boolean isTraceSentToOutputWindow = true;

  static int prevTimeInMs = 0;

  static
  {
    loggingLevel = 0;
    try
    {
      // A missing property makes parseInt throw NumberFormatException, so tracing defaults to off.
      loggingLevel = Integer.parseInt(System.getProperty("uia.host.traceLevel"));
    }
    catch(NumberFormatException e)
    {
      loggingLevel = 0;
    }
  }

  public static void logString(int singleloggingLevel, String str)
  {
    if(loggingLevel >= singleloggingLevel)
    {
      logString(str);
    }
  }

  public static boolean isEnabled()
  {
    return(loggingLevel > 0);
  }
  public static void logString(String str)
  {
    if(isEnabled())
    {
    	String outStr="";
    	if(isTimestampEnabled){
    		//turn into positive integer
    		int timeInMS = (int)(0x7FFFFFFF & System.currentTimeMillis());
    		int timeElapsed = timeInMS - prevTimeInMs;
    		prevTimeInMs = timeInMS;
    		outStr = outStr + Integer.toString(timeElapsed) +" ms; " +
    					Integer.toString(timeInMS)+ " ms :";
    	}
    	outStr = outStr + str;

    	if( isTraceSentToOutputWindow ) {
    		System.out.println(outStr);
    	}
    }
  }

  public static boolean isAbsolutePath(String str) {
	if(str == null) return false;
	//Path can start with a "letter :"
	return (str.indexOf(":")!= -1) || str.startsWith(File.separator);
  }

}
