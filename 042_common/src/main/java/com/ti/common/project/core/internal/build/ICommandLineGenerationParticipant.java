/*
 * Lets a participant rewrite the flags and input resource strings used to build a tool's command
 * line.
 */
package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.ITool;

public interface ICommandLineGenerationParticipant {
	String[] processFlags(String[] flags, ITool tool);
	
	String[] processInputResources(String[] inputResources, ITool tool);
}
