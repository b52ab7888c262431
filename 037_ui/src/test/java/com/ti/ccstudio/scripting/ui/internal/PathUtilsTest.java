package com.ti.ccstudio.scripting.ui.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu paths as scripts name them: "/" between levels, "<fs>" for a slash inside a label, "<regexp>" patterns. */
public class PathUtilsTest {

	private static boolean matches(String path, String pattern) {
		return PathUtils.isPathMatch(PathUtils.preprocessPath(path), PathUtils.preprocessPath(pattern));
	}

	@Test
	public void menuPathsMatchLevelByLevel() {
		assertTrue(matches("File/New/Project...", "File/<regexp>N.*/Project..."));
		assertFalse(matches("File/New/Project...", "File/New"));
		assertTrue(matches("Run/Load<fs>Reload", "Run/Load<fs>Reload"));
		assertFalse(matches("Run/Load/Reload", "Run/Load<fs>Reload"));
		assertTrue(PathUtils.isMenuPathPrefix(PathUtils.preprocessPath("File/New/Project..."),
				PathUtils.preprocessPath("File/New")));
	}
}
