package com.ti.common.project.core;

/**
 * Shared by OutputType and OutputTypeReference, so callers can treat a bare type and a reference
 * chain alike.
 */
public interface IOutputType
{
	/** Output-Type ID for an executable */
	public static final String ID__EXECUTABLE = "executable" ; //$NON-NLS-1$
	
	/** Output-Type ID for a static library */
	public static final String ID__STATIC_LIBRARY = "staticLibrary" ; //$NON-NLS-1$
	
	/** Output-Type ID for the default output-type */
	public static final String ID__DEFAULT = "default" ; //$NON-NLS-1$
	
	public String getId() ;
	public String getName() ;

	public boolean isAbstract() ;
	public boolean isTemplateDriven() ;
	
	/**
	 * True for the type itself, and also for any ancestor reached through super-types.
	 */
	public boolean isSubTypeOf(OutputType obj) ;
}
