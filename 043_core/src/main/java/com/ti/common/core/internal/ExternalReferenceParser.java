package com.ti.common.core.internal;

import com.ti.common.core.CoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * External references are special property files where key/value pairs 
 * are used to describe additional locations for an IDE installation. 
 * This API can be used to analyzing external references.
 *  
 */
public class ExternalReferenceParser {

	/**
	 * This is the name of the CCS external references parent
	 * directory.
	 */
	public static final String CCS_REF_DIR_NAME = "CCSExternalReferences";
	
	/**
	 * Returns a unique array of external reference files given the specified product version. 
	 * Uniqueness is defined such that no file sharing the same external reference name 
	 * is returned in the array. This fact is determined using the product's prefix-name. 
	 * A product's prefix-name is the portion of the file name which precedes the four trailing 
	 * version specifiers - major, minor, micro, and qualifier.
	 * @param productVersion - product version specifier
	 * @return A unique array of external reference files(never null)
	 */
	public static File[] getReferenceFiles(Version productVersion)
	{
		// A null version yields no files rather than failing.
		if (productVersion == null) return new File[0];
		List<File> result = new ArrayList<File>();
		// The version of each product's file in result.
		Map<String, Version> resultVersions = new HashMap<String, Version>();

		// Gather unique reference files.
		
		Set<IPath> refPaths = getExtRefDirectories();
		for(IPath refPath : refPaths)
		{
			File refDir = refPath.toFile();
			if(refDir != null && refDir.exists() && refDir.isDirectory())
			{
				// Version paired with the reference file it was parsed from.
				class MyVersion extends Version
				{
					File file; 
					
					MyVersion(int major, int minor, int micro, String qualifier, File file)
					{
						super(major, minor, micro, qualifier);
						this.file = file;					
					}
				}
				Map<String, MyVersion> latestVersions = new HashMap<String, MyVersion>();
				
				// Inspect each reference file.
				
				File[] files = refDir.listFiles();
				if(files != null)
				{
					skipFile:
					for(File file : files)
					{
						try
						{
							// Get product name and version details.
							
							StringTokenizer st = new StringTokenizer(file.getName(), "_");
							// A name needs at least a product token plus four version tokens, for
							// example a_1_2_3_q.
							if(st.countTokens() >= 5)
							{
								// Test minimum compatible version.
								
								String min = getReferenceFilePropertyValue(file, "product.min.ver");
								// Product keys take precedence over the ccs keys; an empty value
								// disables that bound.
								if(min.length() <= 0)
									min = getReferenceFilePropertyValue(file, "ccs.min.ver");								
								if (min.length() > 0)
								{
									Version requiredVer = new Version(min);
									if(productVersion.compareTo(requiredVer) < 0)
										continue skipFile;
								}
		
								// Test maximum compatible version.
								
								String max = getReferenceFilePropertyValue(file, "product.max.ver");
								if(max.length() <= 0)
									max = getReferenceFilePropertyValue(file, "ccs.max.ver");
								if (max.length() > 0)
								{
									Version requiredVer = new Version(max);
									if(productVersion.compareTo(requiredVer) > 0)
										continue skipFile;
								}
								
								// Parse the file name product portion (all but the last four tokens).
								
								String product = "";
								// Joins all tokens except the last four back together with
								// underscores, so product names may contain underscores.
								while(st.countTokens() >= 5)
									product += 
										product.length() > 0 ? 
												"_" + st.nextToken() : st.nextToken();
								
								// Parse the reference version from the remaining major, minor, micro and qualifier tokens.
								
								int major     = Integer.valueOf(st.nextToken()).intValue();
								int minor     = Integer.valueOf(st.nextToken()).intValue();
								int micro     = Integer.valueOf(st.nextToken()).intValue();
								String qualifier = st.nextToken();
								MyVersion myVersion = new MyVersion(major, minor, micro, qualifier, file);
								MyVersion latestVersion = latestVersions.get(product);
								// Keeps the newest version per product. A newer file whose path
								// does not exist is skipped and the older entry stays.
								if(latestVersion == null || myVersion.compareTo(latestVersion) > 0)
								{
									// Test the referenced path.
									
									String path = getReferenceFilePropertyValue(myVersion.file, "path");
									File rootDir = new File(path);
									if(!rootDir.exists()) continue skipFile;
									
									// Keep the latest version per product name.
									
									latestVersions.put(product, myVersion);
								}
							}
						}
						catch (Exception e) { }
					}
					// Gather results.
					for(Map.Entry<String, MyVersion> entry : latestVersions.entrySet())
					{
						// Deduplicates by product name across directories; the latest version wins,
						// of equal versions the directory visited first, and HashSet order is not defined.
						MyVersion myVersion = entry.getValue();
						MyVersion kept = (MyVersion) resultVersions.get(entry.getKey());
						if (kept == null)
							result.add(myVersion.file);
						else if (myVersion.compareTo(kept) > 0)
							result.set(result.indexOf(kept.file), myVersion.file);
						else
							continue;
						resultVersions.put(entry.getKey(), myVersion);
					}
				}
			}
		}
		
		return result.toArray(new File[0]);
	}
	
	/**
	 * Returns a unique array of external reference files given the current product version. 
	 * Uniqueness is defined such that no file sharing the same external reference name 
	 * is returned in the array. This fact is determined using the product's prefix-name. 
	 * A product's prefix-name is the portion of the file name which precedes the four trailing 
	 * version specifiers - major, minor, micro, and qualifier.
	 * @return The current product version external reference file array(never null)
	 */
	public static File[] getReferenceFiles() {
		Bundle bundle = Platform.getProduct().getDefiningBundle();
		if (bundle == null) return new File[0];
		return getReferenceFiles(bundle.getVersion());
	}
	
	/**
	 * Returns the external references directories.
	 * @return A set of external reference directories
	 */
	private static Set<IPath> getExtRefDirectories() {
		// External references are looked up in <user.home>/ti/CCSExternalReferences,
		// in CCSExternalReferences below the platform user location and in
		// CCSExternalReferences below the global file directory.
		
		Set<IPath> directories = new HashSet<IPath>();

		IPath dir = getUserExtRefDir();
		if(dir != null)
		{
			directories.add(dir);
		}
		
		dir = getLegacyUserExtRefDir();
		if(dir != null)
		{
			directories.add(dir);
		}

		dir = getAllUsersExtRefDir();
		if(dir != null)
		{
			directories.add(dir);
		}

		return directories;
	}

	
	public static IPath getUserExtRefDir() {
		try
		{
			// <user.home>/ti/CCSExternalReferences
		
			IPath path = new Path(System.getProperty("user.home")).append("ti");			
			// A missing user.home property makes Path throw, which is reported as null.
			return path.append(CCS_REF_DIR_NAME);
		}
		catch(Exception e) { 
			return null;
		}
	}
		
	private static IPath getLegacyUserExtRefDir() {
		try
		{				
			// CCSExternalReferences below the platform user location.
			
			Location userLocation = Platform.getUserLocation();
			URL fileURL = FileLocator.toFileURL(userLocation.getURL());
			return new Path(fileURL.getPath()).append(CCS_REF_DIR_NAME);	
		}
		catch(Exception e){ 
			return null;
		}
	}

	/**
	 * Obtain the all-users external references directory below the global file directory.
	 */
	private static IPath getAllUsersExtRefDir() {
		try
		{				
			IPath path = CoreUtils.instance().getGlobalFileDir();		
			
			// No allUsers directory exists, so no need to consider this location.
			
			if (path == null || path.isEmpty()) return null;

			return path.append(CCS_REF_DIR_NAME);
		}
		catch(Exception e){ 
			return null;
		}
	}

	// Internal helpers ...
	
	/**
	 * Returns the value of the specified file property.
	 * @param file - reference file
	 * @param property - property key name
	 * @return Value of the specified property key(possibly an empty string)
	 */
	public static String getReferenceFilePropertyValue(File file, String property)
	{		
		BufferedReader reader = null;
		
		try
		{
			// Process all key/value pairs.
			
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line, "=");
				// Lines with no value or with more than one '=' are ignored, so values containing
				// '=' cannot be read. The first matching key wins.
				if(st.countTokens() == 2)
				{
					String name = st.nextToken();
					String value  = st.nextToken();

					// Process each key/value pair (<key>=<value>).
					
					if(property.equals(name))
					{
						reader.close(); reader = null;
						return value;
					}
				}
			}
		}
		catch (Exception e) { }
		finally
		{
			try { 
				if(reader!= null) 
					reader.close(); 
				} 
			catch(Exception e)
			{
			}
		}

		// Returned both when the key is absent and when the file cannot be read.
		return "";
	}
}
