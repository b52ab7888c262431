package com.ti.ccstudio.energia.internal.util;

import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.settings.EnergiaConfigurationSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Helpers for sketch projects.
 */
public abstract class EnergiaProjectUtils {

	/**
	 * Holds only static helpers; the private constructor keeps the class from being made or
	 * extended outside.
	 */
	private EnergiaProjectUtils() {
	}

	/**
	 * @return the board the project's active configuration is built for, or null when it names
	 *         none or the board is not in the current Energia installation
	 */
	public static Board getBoard(IProject project) {
		// Without an active build configuration there are no board settings to read, so the
		// project has no board.
		IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
		if (configuration == null) {
			return null;
		}
		// The settings object is made fresh on each call, so it reads whatever the configuration
		// holds at the moment.
		String boardId = new EnergiaConfigurationSettings(configuration).getBoardId();
		return boardId != null ? Board.findInstance(boardId) : null;
	}
}
