package com.ti.ccstudio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.testsupport.Equinox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Version;

/**
 * The shell's jobs in the workbench as the program's start runs it: the per-perspective toolbar
 * filter, the colouring of assembly and linker command files, the support files and the Use
 * Spaces for Tab check mark, and the layout kept for the next start.
 */
public class ShellTest {

	private static final String SCENARIOS = "com.ti.ccstudio.ui.tests.ShellScenarios"; //$NON-NLS-1$

	@BeforeClass
	public static void startWorkbench() throws Throwable {
		InPlatform.startWorkbench();
	}

	/** LayoutFilter.xml hides the Debug view's Remove All Terminated in CCS Simple alone. */
	@Test
	public void layoutFilterHidesAToolbarItemInItsPerspectiveOnly() throws Throwable {
		assertEquals("simple=false; debug=null", Equinox.call(SCENARIOS, "removeAllTerminatedInSimpleAndDebug"));
	}

	/** Labels, directives, keywords and comments get the colours of the TI languages' scanner. */
	@Test
	public void asmAndCmdFilesOpenColouredByTheirLanguage() throws Throwable {
		assertEquals("org.eclipse.cdt.ui.editor.asm.AsmEditor loop=RGB {0, 0, 192} .word=RGB {127, 0, 85} "
				+ "; note=RGB {63, 127, 95}; org.eclipse.cdt.ui.editor.CEditor SECTIONS=RGB {127, 0, 85} "
				+ ".text=RGB {127, 0, 85} RAM=null", Equinox.call(SCENARIOS, "openAsmAndCmd"));
	}

	/** Going to a marker of a workspace file selects the marker's text in the project file editor. */
	@Test
	public void projectFileEditorGoesToAWorkspaceMarker() throws Throwable {
		assertEquals("4,4", Equinox.call(SCENARIOS, "goToWorkspaceMarker"));
	}

	/** The Eclipse logs and ccs.properties are written into the temp folder. */
	@Test
	public void supportFilesAreWrittenInTheTempFolder() throws Throwable {
		assertEquals("[EclipseWS.log, EclipseConfig.log, ccs.properties]", Equinox.call(SCENARIOS, "supportAttachments"));
	}

	/** The check mark follows the formatter's tab character on each click. */
	@Test
	public void useSpacesForTabCheckMarkMatchesTheFormatter() throws Throwable {
		assertEquals("checked=true char=space; checked=false char=tab; ",
				Equinox.call(SCENARIOS, "toggleUseSpacesForTabTwice"));
	}

	/** The startup keeps no version older than 5.3.0, so the next start resets no perspective that the user laid out. */
	@Test
	public void nextStartKeepsTheUsersLayout() throws Throwable {
		Version kept = Version.parseVersion((String) Equinox.call(SCENARIOS, "versionKeptForTheNextStart"));
		assertTrue(kept.toString(), kept.compareTo(new Version(5, 3, 0)) >= 0);
	}
}
