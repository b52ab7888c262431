/*
 * Builds a package holding one group, Examples, with two leaves, and shows it in a resource
 * filtered tree in a new shell for each test. The tests check which leaves stay under the group
 * after a text pattern or a device tag is applied.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.Action;
import com.ti.ccstudio.internal.resource.explorer.elements.Filter;
import com.ti.ccstudio.internal.resource.explorer.elements.ResourcePackage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The explorer's package tree: the content provider shows a package's nodes, and the filter text
 * and device tags keep the matching nodes with their ancestors.
 */
public class ResourceExplorerTreeTest {

	private Shell fShell;
	private ResourceFilteredTree fTree;
	private ContentItem fExamples;
	private ContentItem fBlink;

	@Before
	public void setUp() {
		Filter msp = new Filter("msp");
		msp.SetDevices(new String[] { "MSP430" });
		// Only Blink LED carries a filter, msp, which lists the device MSP430; UART echo has none,
		// so a device tag can tell the two apart.
		fBlink = new ContentItem("Blink LED", "", "", "blink.html", new BaseItem[0], Action.file, new Filter[] { msp });
		ContentItem uart = new ContentItem("UART echo", "", "", "uart.html", new BaseItem[0], Action.file, new Filter[0]);
		fExamples = new ContentItem("Examples", "", "", "ex.html", new BaseItem[] { fBlink, uart }, Action.none, new Filter[0]);
		ResourcePackage pkg = new ResourcePackage("Package", "", "pkg.html");
		pkg.setChildren(new BaseItem[] { fExamples });
		// The parents are set by hand because the content provider answers getParent from each
		// item's own parent.
		fExamples.setParent(pkg);
		fBlink.setParent(fExamples);
		uart.setParent(fExamples);

		fShell = new Shell(Display.getDefault());
		fTree = new ResourceFilteredTree(fShell);
		TreeViewer viewer = fTree.getViewer();
		// The content provider must be set before the input; the input's children, here only
		// Examples, become the top-level nodes.
		viewer.setContentProvider(new ResourceContentProvider());
		viewer.setInput(pkg);
	}

	@After
	public void tearDown() {
		fShell.dispose();
	}

	private TreeItem[] visibleExamples() {
		// Child items are made only when their parent expands, so the tree is expanded first;
		// Examples must then be the only top-level node, whatever filter is active.
		fTree.getViewer().expandAll();
		TreeItem[] top = fTree.getViewer().getTree().getItems();
		assertEquals(1, top.length);
		assertSame(fExamples, top[0].getData());
		return top[0].getItems();
	}

	@Test
	public void filterTextKeepsMatchingNodeUnderItsGroup() {
		assertEquals(2, visibleExamples().length);
		// The lowercase "blink" still keeps "Blink LED", and Examples stays as its ancestor, while
		// UART echo is dropped.
		fTree.setFilterText("blink");
		TreeItem[] items = visibleExamples();
		assertEquals(1, items.length);
		assertSame(fBlink, items[0].getData());
	}

	@Test
	public void deviceTagHidesNodesWithoutThatDevice() {
		// UART echo has no filter and so no device, and is hidden; Examples has none either but
		// stays because Blink LED below it matches.
		fTree.filterChanged("MSP430", null);
		TreeItem[] items = visibleExamples();
		assertEquals(1, items.length);
		assertSame(fBlink, items[0].getData());
	}

	@Test
	public void deviceTagIsFoundInALaterFilterOfTheNode() {
		Filter cc = new Filter("cc");
		cc.SetDevices(new String[] { "CC2640" });
		Filter msp = new Filter("msp");
		msp.SetDevices(new String[] { "MSP430" });
		ContentItem blink = new ContentItem("Blink LED", "", "", "blink.html", new BaseItem[0], Action.file, new Filter[] { cc, msp });
		ResourcePatternFilter filter = new ResourcePatternFilter();
		filter.setFilterTags("MSP430", null);
		filter.setPattern("");
		// The first filter, cc, lists only CC2640, so the match has to come from the second one;
		// blink is not in the viewer's input and is checked directly.
		assertTrue(filter.isLeafMatch(fTree.getViewer(), blink));
	}
}
