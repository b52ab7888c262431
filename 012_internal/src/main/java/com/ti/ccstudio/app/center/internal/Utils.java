/*
 * Helpers for the App Center: a comma joiner for arrays, and loading and storing of properties
 * files. Both file methods are synchronized on the class, so within this JVM loads and stores run
 * one at a time, while file locks guard against other processes; neither method throws, since
 * failures are logged.
 */
package com.ti.ccstudio.app.center.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;

public class Utils 
{
    public static String arrayToString(Object[] array)
    {
        return arrayToString(array, false);
    }
    
    /**
     * Skips null elements and joins the rest with commas, wrapping each in double quotes when
     * javascript is true: [a, null, b] gives a,b or "a","b". An empty or all-null array gives
     * null, not an empty string.
     */
    public static String arrayToString(Object[] array, boolean javascript)
    {
        String value = null;
        
        for(Object r : array)
        {
            if(r == null) continue;
            
            if(value == null)
            {
                value = "";
            }
            else
            {
                value += ",";
            }
            
            value += (javascript?"\"":"") + r.toString() + (javascript?"\"":"");
        }

        return value;
    }
    
    /**
     * A missing file gives an empty Properties; a failure while locking or reading is logged, and
     * whatever was loaded so far is returned.
     */
    public static synchronized Properties loadProperties(IPath propertiesFilePath)
    {
        Properties properties = new Properties();
        
        File propertiesFile = propertiesFilePath.toFile();
        
        if(propertiesFile.exists()) 
        {
            InputStream inputStream = null;
            try 
            {
                FileInputStream fis = new FileInputStream(propertiesFile);
                inputStream = new BufferedInputStream(fis);
                
                FileChannel fileChannel = fis.getChannel();
                FileLock fileLock = null;                
                
                // Shared lock over the whole file range, so concurrent readers are allowed but not
                // a writer holding an exclusive lock.
                fileLock = fileChannel.lock(0, Long.MAX_VALUE, true);
                
                try
                {
                    properties.load(inputStream);
                }
                finally
                {
                    if(fileLock != null) fileLock.release();
                }
            } 
            catch (Exception e) 
            {
                CCSAppCenter.log(e);
            }
            finally
            {
                try 
                {
                    if(inputStream != null) inputStream.close();    
                }
                catch (Exception e) 
                {
                    // do nothing
                }
            }
        }
        
        return properties;
    }
    
    public static synchronized void storeProperties(IPath propertiesFilePath, Properties properties)
    {
        OutputStream output = null;
        try 
        {
            File file = propertiesFilePath.toFile();

            FileOutputStream fos = new FileOutputStream(file);
            output = new BufferedOutputStream(fos);
        
            FileChannel fileChannel = fos.getChannel();
            FileLock fileLock = null;                
            
            // Exclusive lock for the write; Properties.store flushes its stream before returning,
            // so the data reaches the file before the lock is released.
            fileLock = fileChannel.lock();
            
            try
            {
                properties.store(output, null);
            }
            finally
            {
                if(fileLock != null) fileLock.release();    
            }
        }
        catch (Exception e) 
        {
            CCSAppCenter.log(e);
        }
        finally
        {
            try 
            {
                if(output != null) output.close();
            }
            catch (Exception e) 
            {
                //do nothing
            }
        }
    }
}
