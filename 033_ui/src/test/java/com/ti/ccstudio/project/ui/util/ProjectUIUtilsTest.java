package com.ti.ccstudio.project.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * The new-project wizard refuses a project name with characters outside 7-bit ASCII, with the
 * page's error message.
 */
public class ProjectUIUtilsTest {

	@Test
	public void projectNamesMustBeAscii() {
		assertTrue(ProjectUIUtils.validateProjectName("blinky_MSP430-1").isOK());
		IStatus status = ProjectUIUtils.validateProjectName("bl\u00efnky");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(ProjectUIMessages.projectSettingsPage_error_invalidProjectName, status.getMessage());
	}
}
