/*
 * Runs editor scenarios inside a real workbench. inWorkbench starts the workbench, runs the
 * scenario from the event loop once startup is done, stores its result or error, and closes the
 * workbench; it then returns the result or rethrows the error on the caller's thread. Each
 * scenario calls open to create project "board" with new.ccxml and open it in MultiPageXMLEditor.
 * It then drives the editor through its methods or its SWT controls and returns what was saved or
 * shown.
 */
package com.ti.ccstudio.system.setup.ui.tests;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupEditor.AbstractProperty;
import com.ti.ccstudio.system.setup.ui.editors.PropertyDataProvider;
import com.ti.ccstudio.system.setup.ui.editors.SystemSetupPage;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * Scenarios of the target configuration editor, run in a workbench inside the platform.
 */
public class EditorScenarios {

	/** What a scenario does in the running workbench */
	interface Scenario {
		/**
		 * Runs on the UI thread with the workbench open; its return value becomes the scenario's
		 * result.
		 */
		String run() throws Exception;
	}

	/**
	 * Opens a new target configuration of a project in its editor, picks the device on the basic
	 * page, saves, and returns the saved file's contents; "dirty" is prepended when the editor
	 * was dirty before the save.
	 */
	public static String openEditAndSave(final String device) throws Throwable {
		return inWorkbench(new Scenario() {
			public String run() throws Exception {
				return edit(device);
			}
		});
	}

	/**
	 * Opens a target configuration whose connection has a diagnostic command, runs Test
	 * Connection, and returns what its dialog showed when the test ended.
	 */
	public static String testConnection() throws Throwable {
		return inWorkbench(new Scenario() {
			public String run() throws Exception {
				return runTestConnection();
			}
		});
	}

	/**
	 * Opens a target configuration, selects its CPU in the Advanced page's tree, types the value
	 * into the CPU's property field that the details part shows, saves, and returns the saved file.
	 */
	public static String editAdvanced(final String value) throws Throwable {
		return inWorkbench(new Scenario() {
			public String run() throws Exception {
				return advanced(value);
			}
		});
	}

	private static String inWorkbench(final Scenario scenario) throws Throwable {
		final Display display = PlatformUI.createDisplay();
		// One-element arrays let the anonymous runnable hand its result or error back to this
		// method.
		final String[] result = new String[1];
		final Throwable[] error = new Throwable[1];
		// createAndRunWorkbench blocks until the workbench closes, so result and error are final
		// when read below.
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
			}

			@Override
			public void postStartup() {
				// asyncExec defers the scenario until startup is complete and the event loop is
				// running.
				display.asyncExec(new Runnable() {
					public void run() {
						try {
							result[0] = scenario.run();
						} catch (Throwable t) {
							error[0] = t;
						} finally {
							// Closed in finally, even on failure, because createAndRunWorkbench
							// would not return otherwise.
							PlatformUI.getWorkbench().close();
						}
					}
				});
			}
		});
		// The scenario's error is rethrown only after the workbench has shut down.
		if (error[0] != null) {
			throw error[0];
		}
		return result[0];
	}

	private static MultiPageXMLEditor open(String contents) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("board"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		IFile file = project.getFile("new.ccxml"); //$NON-NLS-1$
		// The file is created with force set and the given contents in UTF-8.
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file,
				"com.ti.ccstudio.system.setup.ui.editors.MultiPageXMLEditor"); //$NON-NLS-1$
		// The editor id passed above is expected to open a MultiPageXMLEditor, so the cast holds.
		return (MultiPageXMLEditor) part;
	}

	private static String runTestConnection() throws Exception {
		MultiPageXMLEditor editor = open("<configurations><configuration name=\"c\"><connection name=\"Probe A\">" //$NON-NLS-1$
				+ "<property id=\"DiagnosticCommand\" desc=\"Diagnostic Command\" value=\"integrity\"/>" //$NON-NLS-1$
				+ "<device name=\"Device One\"><cpu id=\"C0\" isa=\"ISA_A\"/></device></connection></configuration></configurations>"); //$NON-NLS-1$
		if (!editor.isTestConnectionAllowed()) {
			return "not allowed"; //$NON-NLS-1$
		}
		final Display display = Display.getCurrent();
		final String[] shown = new String[1];
		// The polling timer is set before handleTestConnection, so it runs from the event loop
		// while that call is in progress; shown is read as soon as the call returns.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					Text text = findText(shell);
					// A shell whose first Text contains "[End" marks a finished test. Its text is
					// captured and the shell closed.
					if (text != null && text.getText().contains("[End")) { //$NON-NLS-1$
						shown[0] = text.getText();
						shell.close();
						return;
					}
				}
				// Otherwise it checks again every 100 ms until such a shell appears.
				display.timerExec(100, this);
			}
		});
		editor.handleTestConnection();
		return shown[0];
	}

	private static String advanced(String value) throws Exception {
		MultiPageXMLEditor editor = open("<configurations><configuration name=\"c\"><connection name=\"Probe A\">" //$NON-NLS-1$
				+ "<device name=\"Device One\"><cpu id=\"C0\" isa=\"ISA_A\"><property id=\"Speed\" desc=\"Speed\" value=\"1\"/>" //$NON-NLS-1$
				+ "</cpu></device></connection></configuration></configurations>"); //$NON-NLS-1$
		Composite page = (Composite) editor.setActivePage(SystemSetupPage.PAGE_ID).getPartControl();
		Tree tree = find(page, Tree.class);
		// The first item three levels down the tree; in this single-chain configuration that is
		// the CPU.
		TreeItem cpu = tree.getItem(0).getItem(0).getItem(0);
		tree.setSelection(cpu);
		// setSelection does not fire a Selection event, so one is sent by hand for the page's
		// listeners.
		Event e = new Event();
		e.item = cpu;
		tree.notifyListeners(SWT.Selection, e);
		// Dispatches pending events until the queue is empty.
		while (Display.getCurrent().readAndDispatch()) {
			// lets the details part show the CPU's properties
		}
		Text speed = null;
		// The Speed field is found by its value "1" among visible Text controls; if several match,
		// the last one found wins.
		for (Text t : findAll(page, Text.class)) {
			if ("1".equals(t.getText()) && t.isVisible()) { //$NON-NLS-1$
				speed = t;
			}
		}
		if (speed == null) {
			return "no property field of " + cpu.getText(); //$NON-NLS-1$
		}
		speed.setText(value);
		editor.doSave(new NullProgressMonitor());
		IFile file = ((org.eclipse.ui.IFileEditorInput) editor.getEditorInput()).getFile();
		// The saved file is read straight from disk, not through the editor.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	private static <T extends Control> T find(Control control, Class<T> type) {
		List<T> all = findAll(control, type);
		// The first match in depth-first order, or null when there is none.
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Depth-first preorder: a control is listed before its descendants, and children in
	 * getChildren order.
	 */
	private static <T extends Control> List<T> findAll(Control control, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(findAll(child, type));
			}
		}
		return found;
	}

	/**
	 * The first Text found depth-first, or null.
	 */
	private static Text findText(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text t = findText(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String edit(String device) throws Exception {
		IFile file;
		MultiPageXMLEditor editor = open("<configurations><configuration name=\"new\"/></configurations>"); //$NON-NLS-1$
		file = ((org.eclipse.ui.IFileEditorInput) editor.getEditorInput()).getFile();
		SystemSetupEditor model = editor.getSystemSetup();
		List<AbstractProperty> basic = model.getBasicProperties();
		// Sets the second basic property to the device name through a PropertyDataProvider bound
		// to this editor.
		new PropertyDataProvider(model, editor).setValue(basic.get(1), device);
		// Dirtiness is read before saving because a save clears it.
		String dirty = editor.isDirty() ? "dirty " : ""; //$NON-NLS-1$ //$NON-NLS-2$
		editor.doSave(new NullProgressMonitor());
		return dirty + new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}
}
