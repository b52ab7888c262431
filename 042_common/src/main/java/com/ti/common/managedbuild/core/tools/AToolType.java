/*
 * Deprecated abstract tool type whose id, name and root-macro-name getters all throw
 * IllegalStateException unless a subclass overrides them.
 */
package com.ti.common.managedbuild.core.tools;

@Deprecated
@SuppressWarnings("unchecked")
public abstract class AToolType
{
	@Deprecated
	public String getId()
	{
		throw new IllegalStateException() ;
	}
	
	@Deprecated
	public String getName()
	{
		throw new IllegalStateException() ;
	}
	
	@Deprecated
	public String getRootMacroName()
	{
		throw new IllegalStateException() ;
	}
}
