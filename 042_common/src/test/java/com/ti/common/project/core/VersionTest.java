/*
 * Checks that flagging one parsed 7.1 as supporting newer versions leaves a fresh parse of 7.1 not
 * equivalent to 9.0.
 */
package com.ti.common.project.core;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class VersionTest {

	@Test
	public void flaggingAParsedVersionLeavesTheNextParseUnflagged() {
		Version.parseVersion("7.1").setSupportsNewerVersions(true);
		assertFalse(Version.parseVersion("7.1").isEquivalentTo(Version.parseVersion("9.0")));
	}
}
