/*
 * Tests, through PathUtils and ObjectLocator, how script menu paths are matched and how a
 * toolbar's text box is found. Paths and patterns are preprocessed before matching, and a pattern
 * must cover the path level by level.
 */
package com.ti.ccstudio.scripting.ui.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Menu paths as scripts name them: "/" between levels, "<fs>" for a slash inside a label, "<regexp>" patterns;
 * and the lookup of a toolbar's text box among the children of its composite.
 */
public class PathUtilsTest {

	/**
	 * Both sides go through preprocessPath the same way, so "<fs>" and "<regexp>" are handled in
	 * path and pattern alike.
	 */
	private static boolean matches(String path, String pattern) {
		return PathUtils.isPathMatch(PathUtils.preprocessPath(path), PathUtils.preprocessPath(pattern));
	}

	@Test
	public void menuPathsMatchLevelByLevel() {
		assertTrue(matches("File/New/Project...", "File/<regexp>N.*/Project..."));
		// A shorter pattern does not match a longer path; isMenuPathPrefix checks for a prefix
		// instead.
		assertFalse(matches("File/New/Project...", "File/New"));
		assertTrue(matches("Run/Load<fs>Reload", "Run/Load<fs>Reload"));
		// A real "/" makes three levels here against two in the pattern.
		assertFalse(matches("Run/Load/Reload", "Run/Load<fs>Reload"));
		assertTrue(PathUtils.isMenuPathPrefix(PathUtils.preprocessPath("File/New/Project..."),
				PathUtils.preprocessPath("File/New")));
	}

	@Test
	public void toolbarTextBoxIsFoundAfterAHiddenComposite() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Composite toolbarControl = new Composite(shell, SWT.NONE);
			// The hidden composite comes first, so the lookup must skip it to reach the Text.
			new Composite(toolbarControl, SWT.NONE).setVisible(false);
			Text text = new Text(toolbarControl, SWT.BORDER);
			shell.open();
			assertSame(text, ObjectLocator.locateFirstVisibleChild(toolbarControl,
					new Class<?>[] { Label.class, Combo.class }));
		} finally {
			// In finally, so the shell's widgets are freed even when an assertion fails.
			shell.dispose();
		}
	}
}
