package com.ti.ccstudio.energia.internal.settings;

import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The settings of a sketch project's build configuration: the CCS settings plus the Energia board
 * the sketch is built for.
 */
public class EnergiaConfigurationSettings extends CCSConfigurationSettings {

	/** Setting of the board id */
	private static final String STG__BOARD_ID = "ENERGIA_BOARD_ID"; //$NON-NLS-1$

	public EnergiaConfigurationSettings(IConfiguration configuration) {
		super(configuration);
	}

	/**
	 * The id is kept as the configuration's ENERGIA_BOARD_ID setting, which
	 * EnergiaProjectUtils.getBoard reads back to find the board.
	 */
	public void setBoardId(String boardId) {
		set(STG__BOARD_ID, boardId);
	}

	/** @return the board id, or null when the configuration has none */
	public String getBoardId() {
		return get(STG__BOARD_ID);
	}
}
