package com.ti.ccstudio.project.core.internal.settings;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The output type that a configuration's settings resolve to.
 */
public class CCSConfigurationSettingsTest {

	/** A project kind of no known suffix and no stored output type resolve to no output type. */
	@Test
	public void unknownProjectKindGivesNoOutputType() {
		CCSConfigurationSettings settings = new CCSConfigurationSettings(null) {
			@Override
			public String get(String name) {
				return "PROJECT_KIND".equals(name) ? "com.ti.ccstudio.ProjectKind_Other" : null;
			}
		};
		assertNull(settings.getOutputType());
	}
}
