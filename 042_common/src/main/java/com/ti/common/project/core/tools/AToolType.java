package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/**
 * A type of tool (for example a family's code-generation tools) that the tool discovery
 * recognizes in tool directories. Tool types are ordered by id.
 */
@SuppressWarnings("deprecation")
public abstract class AToolType extends com.ti.common.managedbuild.core.tools.AToolType
	implements Comparable<AToolType> {

	protected final String id;
	protected final String name;
	protected final String rootMacroName;

	protected AToolType(String id, String name, String rootMacroName) {
		this.id = id;
		this.name = name;
		this.rootMacroName = rootMacroName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The name of the build macro that holds the root directory of a tool of this type.
	 */
	@Override
	public String getRootMacroName() {
		return rootMacroName;
	}

	/**
	 * Check for a recognized tool at the specified location.
	 *
	 * @param toolLocation The location to check
	 * @return The tool version, or null if no tool of this type was detected there
	 */
	public abstract Version testForRecognizedToolVersion(IPath toolLocation);

	public int compareTo(AToolType other) {
		// Orders by id alone with case-sensitive String.compareTo. Two types with the same id
		// compare as equal, so a sorted set keeps only one of them.
		return getId().compareTo(other.getId());
	}

	@Override
	public String toString() {
		return getId();
	}
}
