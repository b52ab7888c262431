/*
 * Checks that a properties page that is not single builds a tab folder holding the tabs set up in
 * the shared test registry, and that saving the page reaches each tab. The test builds the page in
 * a throwaway shell and finds the folder by a depth-first search of its widgets. It then compares
 * the tab texts in folder order and, after performOk, the calls each RecordingTab recorded.
 */
package com.ti.common.project.ui.internal;

import static org.junit.Assert.assertEquals;

import com.ti.common.project.ui.internal.properties.BasePropertiesPage;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A properties page of tabs (as the Build page) shows the tabs contributed for its class, in the
 * order of their weights, and tells them when it is saved.
 */
public class TabbedPageTest {

	/** A page of tabs */
	public static class TabbedPage extends BasePropertiesPage {
		public TabbedPage() {
			super(null);
		}

		@Override
		protected boolean isSingle() {
			// The test expects a tab folder with two tabs, and it relies on this answer being
			// false.
			return false;
		}
	}

	@BeforeClass
	public static void setUpRegistry() throws Exception {
		// JUnit runs this once before any test in the class. The registry is the one
		// ConfigurationPropertiesPageTest sets up, so both tests see the same contributions.
		ConfigurationPropertiesPageTest.setUpRegistry();
	}

	@Test
	public void showsItsContributedTabsByWeight() {
		// The shell is the parent the page's control is built in. The finally block disposes it
		// even when an assertion fails.
		Shell shell = new Shell(Display.getDefault());
		try {
			TabbedPage page = new TabbedPage();
			page.createControl(shell);
			assertEquals(2, page.getTabs().size());
			TabFolder tabs = findFolder(page);
			assertEquals("First", tabs.getItem(0).getText());
			assertEquals("Second", tabs.getItem(1).getText());

			page.performOk();
			for (Object tab : page.getTabs()) {
				// Both the content and the order of the calls must match. A tab that got ok
				// without create, or create twice, fails.
				assertEquals(Arrays.asList("create", "ok"), ((RecordingTab) tab).calls);
			}
		} finally {
			shell.dispose();
		}
	}

	private static TabFolder findFolder(BasePropertiesPage page) {
		// The cast assumes the page's control is a Composite. Any other control would throw
		// ClassCastException here.
		return find((org.eclipse.swt.widgets.Composite) page.getControl());
	}

	/**
	 * The search is depth-first in child order and returns the first TabFolder found, without
	 * looking inside it. It returns null when no descendant is one.
	 */
	private static TabFolder find(org.eclipse.swt.widgets.Composite c) {
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			if (child instanceof TabFolder) {
				return (TabFolder) child;
			}
			if (child instanceof org.eclipse.swt.widgets.Composite) {
				TabFolder f = find((org.eclipse.swt.widgets.Composite) child);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
