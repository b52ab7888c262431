package com.ti.ccstudio.p2.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class RunCommandActionTest {

	@Test
	public void buildFileIsRequired() {
		IStatus status = new RunCommandAction().execute(new HashMap<String, Object>());
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains("buildfile"));
	}
}
