/*
 * Describes a tool found at a location and links it to its definition. The support checks compare
 * the descriptor's version with the definition's version.
 */
package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

public abstract class AToolDescriptor extends com.ti.common.managedbuild.core.tools.AToolDescriptor {
	protected final IPath location;
	protected final AToolDefinition definition;
	
	protected AToolDescriptor(Version version, IPath location, AToolDefinition definition) {
		super(version);
		this.location = location;
		this.definition = definition;
	}

	public AToolDefinition getDefinition() {
		return definition;
	}	
	
	public IPath getLocation() {
		return location;
	}
	
	/**
	 * Final: support depends only on Version compatibility with the definition's version.
	 */
	public final boolean isSupported() {
		return getVersion().isCompatibleWith(getDefinition().getVersion());
	}
	
	/**
	 * Stricter than isSupported: the version must be equivalent to the definition's version and
	 * also not older than it.
	 */
	public boolean isFullySupported() {
		if (!getVersion().isEquivalentTo(getDefinition().getVersion()))
			return false;
		if (getVersion().isOlderThan(getDefinition().getVersion()))
			return false;
		return true;
	}
	
	/**
	 * The base class reports no error or warning; both methods are not final, so subclasses can
	 * return a message.
	 */
	public String getError() {
		return null;
	}
	
	public String getWarning() {
		return null;
	}

}
