/*
 * Deprecated abstract descriptor that only passes its version to the versioned-object base class;
 * asking it for a location always throws IllegalStateException.
 */
package com.ti.common.managedbuild.core.tools;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AVersionedObject;

import org.eclipse.core.runtime.IPath;

@Deprecated
@SuppressWarnings("deprecation")
public abstract class AToolDescriptor extends AVersionedObject
{
	@Deprecated
	protected AToolDescriptor (Version version)
	{
		super(version) ;
	}
	
	@Deprecated
	public IPath getLocation()
	{
		throw new IllegalStateException() ;
	}
}
