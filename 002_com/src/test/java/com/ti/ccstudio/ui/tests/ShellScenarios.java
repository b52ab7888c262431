package com.ti.ccstudio.ui.tests;

import com.ti.ccstudio.internal.ui.support.EclipseSupportActivity;
import com.ti.ccstudio.ui.CCStudioUIPreferences;
import com.ti.ccstudio.ui.internal.editors.CCSProjectFileEditor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Version;

/**
 * Scenarios of the IDE's shell, run in the IDE's application as the program's start runs it (its
 * startup starts the decoration delegates and adds the formatter profile).
 */
public class ShellScenarios {

	/** @return whether the IDE's window is open */
	public static boolean isRunning() {
		return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0;
	}

	/**
	 * Opens the Debug view in the CCS Simple perspective, then switches to CCS Debug.
	 *
	 * @return what the view toolbar's overrides say of the Remove All Terminated item's visibility
	 *         in each perspective
	 */
	public static String removeAllTerminatedInSimpleAndDebug() throws Exception {
		return ui(new Callable<String>() {
			public String call() throws Exception {
				IWorkbenchPage page = window().getActivePage();
				IPerspectiveRegistry perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry();
				page.setPerspective(perspectives.findPerspectiveWithId("com.ti.ccstudio.TISimplePerspective")); //$NON-NLS-1$
				IViewPart view = page.showView("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$
				final IToolBarManager manager = view.getViewSite().getActionBars().getToolBarManager();
				final IContributionItem item = manager.find("org.eclipse.debug.ui.debugview.toolbar.removeAllTerminated"); //$NON-NLS-1$
				// the filter takes the toolbar over once the startup's decoration manager runs
				dispatchUntil(new Callable<Boolean>() {
					public Boolean call() {
						return manager.getOverrides().getVisible(item) != null;
					}
				});
				String simple = String.valueOf(manager.getOverrides().getVisible(item));
				page.setPerspective(perspectives.findPerspectiveWithId("com.ti.ccstudio.TIDebugPerspective")); //$NON-NLS-1$
				return "simple=" + simple + "; debug=" + manager.getOverrides().getVisible(item); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
	}

	/**
	 * Opens an assembly file and a linker command file of a project.
	 *
	 * @return each editor's id and the colours of words in it
	 */
	public static String openAsmAndCmd() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("colours"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		final IFile asm = project.getFile("main.asm"); //$NON-NLS-1$
		asm.create(new ByteArrayInputStream("loop: .word 5 ; note\n".getBytes("UTF-8")), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		final IFile cmd = project.getFile("link.cmd"); //$NON-NLS-1$
		cmd.create(new ByteArrayInputStream("SECTIONS { .text : > RAM }\n".getBytes("UTF-8")), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		return ui(new Callable<String>() {
			public String call() throws Exception {
				return colours(asm, "loop", ".word", "; note") + "; " + colours(cmd, "SECTIONS", ".text", "RAM"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			}
		});
	}

	private static String colours(IFile file, String... words) throws Exception {
		IEditorPart editor = IDE.openEditor(window().getActivePage(), file);
		StyledText text = (StyledText) editor.getAdapter(Control.class);
		String result = editor.getSite().getId();
		for (String word : words) {
			StyleRange range = text.getStyleRangeAtOffset(text.getText().indexOf(word));
			result += " " + word + "=" + (range == null || range.foreground == null ? null : range.foreground.getRGB()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Opens a workspace source file in the project file editor and goes to a problem marker on
	 * its second word, a marker without an external file location.
	 *
	 * @return the offset and length of the editor's selection after going to the marker
	 */
	public static String goToWorkspaceMarker() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("markers"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		final IFile file = project.getFile("main.c"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream("int main;\n".getBytes("UTF-8")), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		final IMarker marker = file.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.CHAR_START, 4);
		marker.setAttribute(IMarker.CHAR_END, 8);
		return ui(new Callable<String>() {
			public String call() throws Exception {
				IEditorSite site = IDE.openEditor(window().getActivePage(), file).getEditorSite();
				CCSProjectFileEditor editor = new CCSProjectFileEditor();
				Shell shell = new Shell(window().getShell());
				try {
					editor.init(site, new FileEditorInput(file));
					editor.createPartControl(shell);
					((IGotoMarker) editor.getAdapter(IGotoMarker.class)).gotoMarker(marker);
					ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
					return selection.getOffset() + "," + selection.getLength(); //$NON-NLS-1$
				} finally {
					shell.dispose();
				}
			}
		});
	}

	/**
	 * @return the Eclipse support activity's log and properties attachments (the crash logs that
	 *         follow them left out), by name where they are in the temp folder and by path where not
	 */
	public static String supportAttachments() {
		File temp = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile(); //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		for (File file : new EclipseSupportActivity().getEmailAttachments()) {
			names.add(file == null ? null : temp.equals(file.getAbsoluteFile().getParentFile()) ? file.getName() : file.getPath());
		}
		return names.subList(0, 3).toString();
	}

	/**
	 * @return the version that the startup keeps for the next start, whose startup resets the CCS
	 *         perspectives when it is older than 5.3.0
	 */
	public static String versionKeptForTheNextStart() throws Exception {
		final String key = "CCStudioUIStartup.CCS_IMAGE_INFO"; //$NON-NLS-1$
		return ui(new Callable<String>() {
			public String call() throws Exception {
				dispatchUntil(new Callable<Boolean>() {
					public Boolean call() {
						return !CCStudioUIPreferences.getPreviousCCSImageInfo(key).version.equals(Version.emptyVersion);
					}
				});
				return CCStudioUIPreferences.getPreviousCCSImageInfo(key).version.toString();
			}
		});
	}

	/**
	 * Clicks Edit &gt; Use Spaces for Tab twice.
	 *
	 * @return after each click, the menu item's check mark and the formatter's tab character
	 */
	public static String toggleUseSpacesForTabTwice() throws Exception {
		final String id = "com.ti.ccstudio.ui.command.toggleUseSpacesForTab"; //$NON-NLS-1$
		return ui(new Callable<String>() {
			public String call() throws Exception {
				// enabled once the startup added and selected the IDE's formatter profile
				dispatchUntil(new Callable<Boolean>() {
					public Boolean call() {
						return window().getService(ICommandService.class).getCommand(id).isEnabled();
					}
				});
				MApplication application = PlatformUI.getWorkbench().getService(MApplication.class);
				MMenuItem item = application.getContext().get(EModelService.class).findElements(application,
						"com.ti.ccstudio.ui.menu.toggleUseSpacesForTab", MMenuItem.class, null, EModelService.IN_MAIN_MENU).get(0); //$NON-NLS-1$
				String result = ""; //$NON-NLS-1$
				for (int i = 0; i < 2; i++) {
					window().getService(IHandlerService.class).executeCommand(id, null);
					result += "checked=" + item.isSelected() + " char=" //$NON-NLS-1$ //$NON-NLS-2$
							+ InstanceScope.INSTANCE.getNode("org.eclipse.cdt.core").get("org.eclipse.cdt.core.formatter.tabulation.char", null) + "; "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return result;
			}
		});
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/**
	 * Runs the display's events until the condition holds, at most 30 seconds.
	 */
	private static void dispatchUntil(Callable<Boolean> condition) throws Exception {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	private static <T> T ui(final Callable<T> callable) throws Exception {
		final Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = callable.call();
				} catch (Throwable t) {
					result[1] = t;
				}
			}
		});
		if (result[1] instanceof Exception) {
			throw (Exception) result[1];
		} else if (result[1] != null) {
			throw new IllegalStateException((Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
