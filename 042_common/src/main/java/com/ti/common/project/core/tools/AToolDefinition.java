/*
 * A tool definition pairs a version with a tool type. It checks a descriptor that points back to
 * it against a reference version, either strictly or as a fallback. Equality and hashing use both
 * version and type.
 */
package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.Assert;

public abstract class AToolDefinition extends AVersionedObject {
	protected AToolType type;
	
	protected AToolDefinition(Version version, AToolType type) {
		super(version);
		this.type = type;
	}

	public AToolType getType() {
		return type;
	}

	/**
	 * Strict check: the descriptor's version must be compatible with referenceVersion;
	 * Assert.isTrue throws if the descriptor belongs to a different definition.
	 */
	public boolean validateAsCompatible(AToolDescriptor tool, Version referenceVersion) {
        Assert.isTrue(tool.getDefinition() == this);
        
        return tool.getVersion().isCompatibleWith(referenceVersion);
	}

	/**
	 * Fallback check: accepts any descriptor version that is not older than referenceVersion.
	 */
	public boolean validateAsLastResort(AToolDescriptor tool, Version referenceVersion) {
        Assert.isTrue(tool.getDefinition() == this);
        
        return !tool.getVersion().isOlderThan(referenceVersion);
	}

	public int hashCode() {
		return super.hashCode() ^ type.hashCode();
	}

	public boolean equals(Object obj) {
		// super.equals already requires an AVersionedObject with an equal version, so definitions
		// are equal only when both version and type match, in line with hashCode.
		if (!super.equals(obj))
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof AToolDefinition))
			return false;
		AToolDefinition other = (AToolDefinition)obj;
		return type.equals(other.type);
	}
	
}
