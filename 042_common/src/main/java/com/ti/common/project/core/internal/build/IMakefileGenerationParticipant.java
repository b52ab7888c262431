/*
 * Supplies makefile text for a configuration in three sections: initialization, definitions and
 * targets.
 */
package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IMakefileGenerationParticipant {
	String generateMakefileInit(IConfiguration configuration);
	
	String generateMakefileDefs(IConfiguration configuration);
	
	String generateMakefileTargets(IConfiguration configuration);
}
