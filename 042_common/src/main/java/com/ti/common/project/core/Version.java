package com.ti.common.project.core;

import com.ti.common.core.ICommonTypes;
import com.ti.common.core.ICommonTypes.ToolChain;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Version
extends com.ti.common.managedbuild.core.Version
implements Comparable<Version>
{
	private static final String STR_SEP = "." ; //$NON-NLS-1$
	private static final String STR_EMPTY = "" ; //$NON-NLS-1$
	private static final String STR_ZERO_VERSION = "0.0" ; //$NON-NLS-1$
	private static final ToolChain DEFAULT_TOOL_CHAIN = ICommonTypes.ToolChain.TI ;
	/**
	 * Keyed by the trimmed input string, so spellings that parse to equal versions are still
	 * cached apart. Guarded by parseVersion's lock.
	 */
	private static final Map<String, Version> cache = new HashMap<String, Version>() ;
	
	/**
	 * This is built through the parser, so "0.0" is cached and maps to this same instance.
	 */
	public static final Version ZERO = parseVersion(STR_ZERO_VERSION) ;
	
	public static String composeParseableString(String rawVersion, ToolChain toolChain, String vendor)
	{
		// turn '_' separators in the numeric part into '.' until three numeric components are present
		while ((rawVersion.matches("[\\d\\.]*\\d+_.*")) && !(rawVersion.matches("\\d+\\.\\d+\\.\\d+(\\..*)?"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			rawVersion = rawVersion.replaceFirst("_", "\\.") ; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Anything after the first whitespace is dropped.
		rawVersion = rawVersion.split("\\s+",2)[0] ;   //$NON-NLS-1$
		// ':' is reserved as the vendor separator, so one inside the raw version is turned into
		// '_'.
		rawVersion = rawVersion.replace(':', '_') ;
		
		String versionString = toolChain.toString() + '_' + rawVersion ;
		if (vendor !=null) versionString += ':' + vendor ;
		
		return versionString ;
	}
	
	public static synchronized Version parseVersion(String versionString)
	{
		// ignore invalid input
		if (versionString == null) return null ;
		// Blank input maps to ZERO, but null maps to null.
		if ((versionString = versionString.trim()).length() == 0) return ZERO ;
		
		// check cache
		String cacheKey = versionString ;
		Version cachedVersion = cache.get(cacheKey) ;
		// Each later parse of a cached string gets a new instance, so the properties map and the
		// setSupportsNewer flags that a caller changes stay its own. ZERO alone is shared.
		if (cachedVersion != null) return (cachedVersion == ZERO) ? ZERO : new Version(cachedVersion.major, cachedVersion.minor, cachedVersion.micro, cachedVersion.qualifier, cachedVersion.toolChain, cachedVersion.vendor) ;
		
		// parse version-string
		int major = 0 ;
		int minor = 0 ;
		int micro = -1 ;
		String qualifier = STR_EMPTY ;
		ToolChain toolChain = DEFAULT_TOOL_CHAIN ;
		String vendor = null ;
		
		try
		{
			// Remove leading '_' if necessary
			while (versionString.charAt(0) == '_')
			{
				versionString = versionString.substring(1) ;
			}

			// look for "toolChain" identifier
			if (!(versionString.isEmpty()) && !(Character.isDigit(versionString.charAt(0))))
			{
				String[] tokens = versionString.split("_", 2) ; //$NON-NLS-1$
				// Throws if the prefix is not a ToolChain constant; the catch turns that into
				// null. A bare name like "TI" becomes version 0.0.
				toolChain = ToolChain.valueOf(tokens[0]) ;
				versionString = (tokens.length == 2) ? tokens[1] : STR_ZERO_VERSION ;
			}

			// check for a vendor identifier
			if (versionString.matches(".+:.+")) //$NON-NLS-1$
			{
				String[] tokens = versionString.split(":",2) ; //$NON-NLS-1$
				vendor = tokens[1] ;
				versionString = tokens[0] ;
			}
			
			// turn '_' separators in the numeric part into '.' until three numeric components are present
			while ((versionString.matches("[\\d\\.]*\\d+_.*")) && !(versionString.matches("\\d+\\.\\d+\\.\\d+(\\..*)?"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				versionString = versionString.replaceFirst("_", "\\.") ; //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			versionString = versionString.split("\\s+",2)[0] ;   //$NON-NLS-1$
			
			// parse the numerical version string
			String[] tokens = versionString.split(Pattern.quote(STR_SEP), 4) ;
			major = Integer.parseInt(tokens[0]) ;
			
			// process the minor and micro version components
			if (tokens.length > 1)
			{
				minor = Integer.parseInt(tokens[1]) ;
				
				if (tokens.length > 2)
				{
					try
					{
						micro = Integer.parseInt(tokens[2]) ;
					}
					catch (NumberFormatException exception)
					{
						// A micro part such as "3beta" is split into micro 3 and qualifier "beta".
						// With no leading digits, micro stays -1.
						StringBuffer numericalPortion = new StringBuffer() ;
						
						for (char character : tokens[2].toCharArray())
						{
							if (!Character.isDigit(character)) break ;
							numericalPortion.append(character) ;
						}
						
						qualifier = tokens[2].substring(numericalPortion.length()) ;
						if (numericalPortion.length() != 0)
						{
							micro = Integer.parseInt(numericalPortion.toString()) ;
						}
					}
					
					// The fourth part is appended to any qualifier taken from micro. For example
					// "1.2.3b.rc" gives the qualifier "b.rc".
					if (tokens.length > 3)
					{
						if (qualifier.length() != 0) qualifier += STR_SEP ;
						qualifier += tokens[3] ;
					}
				}
			}
		}
		catch (Exception exception)
		{
			// Any parse failure gives null, and it is not cached, so a bad string is parsed again
			// on every call.
			return null ;
		}
		
		// construct version-instance and add to cache
		Version version = new Version(major, minor, micro, qualifier, toolChain, vendor) ;
		cache.put(cacheKey, version) ;
		return version ;
	}
	
// OBJECT IMPLEMENTATION
	
	public final int major ;
	public final int minor ;
	public final int micro ;
	public final String qualifier ;
	public final ToolChain toolChain ;
	public final String vendor ;
	public final Map<String, String> properties = new LinkedHashMap<String, String>() ;
	
	private Version
	(
		int      major,
		int      minor,
		int      micro,
		String   qualifier,
		ToolChain toolChain,
		String   vendor
	)
	{
		this.major = major ;
		this.minor = minor ;
		this.micro = micro ;
		this.qualifier = qualifier ;
		this.toolChain = toolChain ;
		this.vendor = vendor ;
	}
	
	// Flags for version creation to identifying compatible versions.
	private boolean supportsNewerVersions ;
	// Exclusive upper limit of the newer versions that are treated as equivalent
	private Version supportsNewerVersionsUpto;

	public void setSupportsNewerVersions(boolean newerVersions)
	{
		supportsNewerVersions = newerVersions ;
		// Turning this on clears any upper limit; the two modes are exclusive.
		supportsNewerVersionsUpto = null;
	}
	
	public void setSupportsNewerVersionsUpto(com.ti.common.managedbuild.core.Version versionLimit)
	{
		Version limit = (Version) versionLimit;
		supportsNewerVersions = false;
		supportsNewerVersionsUpto = limit;
	}

	public boolean isEquivalentTo(com.ti.common.managedbuild.core.Version otherVersion)
	{
		// A ClassCastException is thrown if given a plain managedbuild Version.
		Version that = (Version) otherVersion;
		// if the other version is invalid, they aren't equivalent
		if (that == null) return false ;
		
		// Different tool-chain versions are not-equivalent even if the version is
		if (this.toolChain != that.toolChain) return false ;
		
		// Different vendor versions are not equivalent even if the other version strings are the same
		if (this.vendor != null)
		{
			if (!this.vendor.equals(that.vendor)) return false ;
		}
		else if (that.vendor != null) return false ;
		
		// the zero version is equivalent to any version
		if ((this == ZERO) || (that == ZERO)) return true ;
		
		// Version with flag set is compatible with all newer versions.
		if (this.supportsNewerVersions)
		{
			if (this.isOlderThan(that))
			{
				return true;
			}
		}
		else if (that.supportsNewerVersions)
		{
			// This makes the flag symmetric. Both sides cannot be retried, because the else branch
			// is taken only when this side is not flagged.
			return that.isEquivalentTo(this) ;
		}
		// Discrete versions can be compatible with an arbitrary max version limit
		// this < that < limit
		if (this.supportsNewerVersionsUpto != null)
		{
			// The limit is exclusive. For example, 1.0 up to 2.0 accepts 1.5 but not 2.0.
			if (this.isOlderThan(that) && that.isOlderThan(this.supportsNewerVersionsUpto))
				return true;
		}
		else if (that.supportsNewerVersionsUpto != null)
		{
			return that.isEquivalentTo(this);
		}
		
		// they are equivalent if major and minor versions match
		if (this.major != that.major) return false ;
		if (this.minor != that.minor) return false ;
		
		// if we've reached this point, the versions are equivalent
		return true ;
	}

	public boolean isCompatibleWith(com.ti.common.managedbuild.core.Version otherVersion)
	{
		Version that = (Version) otherVersion;
		// if the other version is invalid, we obviously aren't compatible
		if (that == null) return false ;
		
		// must be the same tool-chain in order for versions to be compatible
		if (this.toolChain != that.toolChain) return false ;
		
		// if we're equivalent, obviously ... let's early-return
		if (this.isEquivalentTo(that)) return true ;
		
		// compatibility is determined by major version only	
		if (this.major != that.major) return false ;

		// if we've reached this point, the versions are compatible
		return true ;
	}
	
	public boolean isOlderThan(com.ti.common.managedbuild.core.Version thatVersion)
	{
		Version that = (Version) thatVersion;
		// no version is older than an invalid version
		if (that == null) return false ;
		
		// if the micro version is omitted, we'll clip it to zero
		int this_micro = (this.micro < 0) ? 0 : this.micro ;
		int that_micro = (that.micro < 0) ? 0 : that.micro ;
		
		if
		(
			(this.major <  that.major)
			||
			(
				(this.major == that.major)
				&&
				(
					(this.minor <  that.minor)
					||
					(
						(this.minor == that.minor)
						&&
						(
							(this_micro <  that_micro)
							||
							(
								(this_micro == that_micro)
								&&
								(this.qualifier.compareTo(that.qualifier) < 0)
							)
						)
					)
				)
			)
		)
		{
			return true ;
		}
		else
		{
			return false ;
		}
	}
	
	public Version getBasicEquivalent()
	{
		// The string is built with a toolchain prefix so it parses back into the same toolchain.
		// The vendor is dropped.
		return parseVersion(MessageFormat.format("{0}_{1}.{2}",toolChain, major, minor)); //$NON-NLS-1$
	}
	
	public Version getBasicCompatible()
	{
		return parseVersion(MessageFormat.format("{0}_{1}",toolChain, major)); //$NON-NLS-1$
	}
	
	public Version increment(int dMajor, int dMinor)
	{
		// Each component is clamped at zero. Integers of 1000 or more would be formatted with
		// grouping separators and fail to parse.
		return parseVersion(MessageFormat.format("{0}_{1}.{2}",toolChain, Math.max(major + dMajor, 0), Math.max(minor + dMinor, 0))); //$NON-NLS-1$
	}
	
	@Override
	public String toString()
	{
		String version = STR_EMPTY ;
		
		version += MessageFormat.format("{0}.{1}", major, minor) ; //$NON-NLS-1$
		if (this.micro >= 0) version += '.' + Integer.toString(this.micro) ;
		if (this.qualifier.length() != 0) version += '.' + this.qualifier ;
		// Non-TI versions get their toolchain and vendor prefix, so the result parses back into an
		// equal version. TI output omits the vendor.
		if (this.toolChain != ICommonTypes.ToolChain.TI) version = composeParseableString(version, this.toolChain, this.vendor);			
		return version ;
	}
	
	public String toDisplayString()
	{
		return toDisplayString(false);
	}
	
	public String toDisplayString(boolean showDetails)
	{
	    String version = STR_EMPTY ;
	    
        // A bare toolchain version, such as one parsed from just "GCC", is shown by its toolchain
        // name alone.
        if ((this.major == 0) && (this.minor == 0) && (this.micro == -1) && (toolChain != ICommonTypes.ToolChain.TI))
        {
        	return toolChain.toString();
        }
	    else
	    {
	        version += MessageFormat.format("{0}.{1}", this.major, this.minor) ; //$NON-NLS-1$
	        if (this.micro >= 0) version += '.' + Integer.toString(this.micro) ;
	        if (this.qualifier.length() != 0) version += '.' + this.qualifier ;
	        if (showDetails) 
	        {
	        	version = toolChain.toString() + " v" + version ; //$NON-NLS-1$
	        	if (this.vendor != null)
	        	{
	        		version += MessageFormat.format(" ({0})", this.vendor); //$NON-NLS-1$
	        	}
	        }
	    }
	    
	    return version ;
	}
	
	@Override
	public int hashCode()
	{
		// if the micro version is omitted, we'll clip it to zero
		int this_micro = (this.micro < 0) ? 0 : this.micro ;
		// Kept consistent with equals: micro is clipped the same way. The vendor hash is added
		// only when non-null.
		int hashcode = (this.major << 24) + (this.minor << 16) + (this_micro << 8) + this.qualifier.hashCode() + this.toolChain.hashCode() ;
		if (this.vendor != null)
			hashcode += this.vendor.hashCode() ;
        return hashcode;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true ;
		}
		else if (!(obj instanceof Version))
		{
			return false ;
		}
		else
		{
			Version that = (Version) obj ;
			
			// if the micro version is omitted, we'll clip it to zero
			int this_micro = (this.micro < 0) ? 0 : this.micro ;
			int that_micro = (that.micro < 0) ? 0 : that.micro ;
			
			boolean equals =
				(this.major == that.major)
				&&
				(this.minor == that.minor)
				&&
				(this_micro == that_micro)
				&&
				(this.qualifier.equals(that.qualifier))
				&&
				(this.toolChain == that.toolChain) ;
			
			// The vendors must both be absent or be equal.
			if (this.vendor != null)
				equals = equals && this.vendor.equals(that.vendor) ;
			else if (that.vendor != null)
				equals = false ;
			
			return equals ;
		}
	}
	public int compareTo(Version that)
	{
		if (that == this)
		{
			return 0 ;
		}
		
		int result = this.toolChain.compareTo(that.toolChain);
		if (result != 0)
		{
			// Versions from the default toolchain sort after all other toolchains.
			if (this.toolChain == DEFAULT_TOOL_CHAIN) return 1 ;
			if (that.toolChain == DEFAULT_TOOL_CHAIN) return -1 ;
			return result ;
		}
		else if (this.vendor != null)
		{
			if (that.vendor != null)
			{
				// Vendors are ordered in reverse, and any vendor sorts after no vendor.
				result = that.vendor.compareTo(this.vendor) ;
				if (result != 0) return result ;
			}
			else
			{
				return 1 ;
			}
		}
		else if (that.vendor != null)
		{
			return -1 ;
		}
		{
			// sort according to increasing version
			// ... stop comparing when result is not 0
			result = this.major - that.major ;
			if (result != 0) return result ;
			
			result = this.minor - that.minor ;
			if (result != 0) return result ;
			
			// if the micro version is omitted, we'll clip it to zero
			int this_micro = (this.micro < 0) ? 0 : this.micro ;
			int that_micro = (that.micro < 0) ? 0 : that.micro ;
			
			result = this_micro - that_micro ;
			if (result != 0) return result ;
			
			return this.qualifier.compareTo(that.qualifier) ;
		}
	}
	
	/** @deprecated Use {@link #parseVersion(String)} */
	@Deprecated
	public static Version parse(String s)
	{
		return Version.parseVersion(s);
	}
}
