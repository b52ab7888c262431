package com.ti.ccstudio.project.ui.tests;

import com.ti.ccstudio.project.ui.internal.options.CustomComboFieldEditor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.PageBookView;

/**
 * A project's build as the Console view shows it, and its Properties dialog as the user works it,
 * in the workbench.
 */
public final class ProjectPropertiesScenarios {

	private ProjectPropertiesScenarios() {
	}

	/**
	 * Builds the project with a source that does not compile.
	 *
	 * @return the text the Console view shows once the compiler's error is in it (or after 20 s)
	 */
	public static String buildIntoConsole(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.getFile("bad.c").create(new ByteArrayInputStream("int f(void)\n{\n\treturn undefined_name;\n}\n"
				.getBytes(StandardCharsets.UTF_8)), true, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		final String[] text = { "" };
		for (long end = System.currentTimeMillis() + 20000; !text[0].contains("undefined_name")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					PageBookView view = (PageBookView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.findView(IConsoleConstants.ID_CONSOLE_VIEW);
					if (view != null && view.getCurrentPage() != null
							&& view.getCurrentPage().getControl() instanceof StyledText) {
						text[0] = ((StyledText) view.getCurrentPage().getControl()).getText();
					}
				}
			});
		}
		return text[0];
	}

	/**
	 * Builds the project as Build Project does (an incremental build), first adding ok.c when it
	 * has none.
	 *
	 * @return the modification time of ok.c's object
	 */
	public static String buildObjectTime(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.getFile("ok.c").exists()) {
			project.getFile("ok.c").create(new ByteArrayInputStream("int ok(int a)\n{\n\treturn a * 2;\n}\n"
					.getBytes(StandardCharsets.UTF_8)), true, null);
		}
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		for (File f : project.getFolder("Debug").getLocation().toFile().listFiles()) {
			if (f.getName().startsWith("ok.o")) { //$NON-NLS-1$
				return Files.getLastModifiedTime(f.toPath()).toString();
			}
		}
		return null;
	}

	/**
	 * Goes to the compiler's page of the project's Properties dialog, so that the dialog opens
	 * there (and on no other page) next time; then edits the page's flags to the given ones in the
	 * next dialog, presses Apply and Close, and opens the page again.
	 *
	 * @return the options that the page shows then
	 */
	public static String editCompilerFlags(final String name, final String flags) {
		final String[] shown = new String[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PreferenceDialog dialog = openProperties(name);
				showPage(dialog, "GNU Compiler");
				dialog.close();
				dialog = openProperties(name);
				editFlags(dialog, flags);
				press(dialog.getShell(), "Apply and Close");

				shown[0] = shownFlags(name);
			}
		});
		return shown[0];
	}

	/**
	 * Loads a compiler option's combo, whose metadata describes its values, from a store holding
	 * the given value, and stores it back unchanged.
	 *
	 * @return the value the combo stores
	 */
	public static String storeDescribedComboChoice(final String value) {
		final IOption option = (IOption) Proxy.newProxyInstance(IOption.class.getClassLoader(),
				new Class<?>[] { IOption.class }, (proxy, method, args) -> method.getName().equals("getApplicableValues")
						? new String[] { "O1", "O2" } : method.getReturnType() == String.class ? "" : null);
		final PreferenceStore store = new PreferenceStore();
		store.setValue("level", value);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell(Display.getCurrent());
				CustomComboFieldEditor editor = new CustomComboFieldEditor();
				editor.init(option, "<description>O1=fast;O2=small</description>", "level", shell);
				editor.setPreferenceStore(store);
				editor.load();
				editor.store();
				shell.dispose();
			}
		});
		return store.getString("level");
	}

	/**
	 * Deletes the project, keeping its contents, and imports the project of the same name at the
	 * location.
	 *
	 * @return the options that its compiler's page shows then
	 */
	public static String replaceProject(final String name, String location) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.getRoot().getProject(name).delete(false, true, null);
		IProject project = workspace.getRoot().getProject(name);
		project.create(workspace.loadProjectDescription(new Path(location).append(".project")), null);
		project.open(null);
		final String[] shown = new String[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				shown[0] = shownFlags(name);
			}
		});
		return shown[0];
	}

	/** Sets the General page's device endianness to big, presses Apply, then Cancel. */
	public static void applyBigEndianThenCancel(final String name) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PreferenceDialog dialog = openProperties(name);
				showPage(dialog, "General");
				CCombo combo = endiannessCombo(dialog);
				combo.select(combo.indexOf("big"));
				press(dialog.getShell(), "Apply");
				press(dialog.getShell(), "Cancel");
			}
		});
	}

	/** Presses the General page's Apply, then edits the compiler's flags and presses Apply and Close. */
	public static void applyThenEditCompilerFlags(final String name, final String flags) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PreferenceDialog dialog = openProperties(name);
				showPage(dialog, "General");
				CCombo combo = endiannessCombo(dialog);
				combo.select(1 - combo.getSelectionIndex());
				press(dialog.getShell(), "Apply");
				showPage(dialog, "GNU Compiler");
				editFlags(dialog, flags);
				press(dialog.getShell(), "Apply and Close");
			}
		});
	}

	/**
	 * Edits the compiler's flags in a Properties dialog shown on its General page first, presses
	 * Apply and Close, then edits them again in the next dialog, which opens on the compiler's page;
	 * the project is read from its files first, as at a start.
	 */
	public static void editCompilerFlagsInTwoDialogs(final String name, final String first, final String second)
			throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.close(null);
		project.open(null);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PreferenceDialog dialog = openProperties(name);
				showPage(dialog, "General");
				showPage(dialog, "GNU Compiler");
				editFlags(dialog, first);
				press(dialog.getShell(), "Apply and Close");
				dialog = openProperties(name);
				editFlags(dialog, second);
				press(dialog.getShell(), "Apply and Close");
			}
		});
	}

	/** Sets the shown tool page's flags through its Edit Flags dialog. */
	private static void editFlags(PreferenceDialog dialog, final String flags) {
		final Display display = dialog.getShell().getDisplay();
		// the Edit Flags dialog gets the flags and OK once it is open
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if ("Edit Flags".equals(s.getText())) {
						((Text) find(s, Text.class, null)).setText(flags);
						press(s, "OK");
					}
				}
			}
		});
		press(dialog.getShell(), "Edit Flags...");
	}

	/** @return the General page's device endianness box */
	private static CCombo endiannessCombo(PreferenceDialog dialog) {
		Control label = find(dialog.getShell(), Label.class, "Device endianness:");
		List<Control> siblings = Arrays.asList(label.getParent().getChildren());
		return (CCombo) siblings.get(siblings.indexOf(label) + 1);
	}

	/**
	 * Types the filter into the General page's variant filter and waits for the list, then types
	 * the texts one right after the other, as quick typing does, and waits again.
	 *
	 * @return how many variants the list shows after the filter and after the texts
	 */
	public static String filterVariants(final String name, final String filter, final String... texts) {
		final String[] counts = new String[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PreferenceDialog dialog = openProperties(name);
				showPage(dialog, "General");
				Control label = find(dialog.getShell(), Label.class, "Variant:");
				List<Control> siblings = Arrays.asList(label.getParent().getChildren());
				Control[] combos = ((Composite) siblings.get(siblings.indexOf(label) + 1)).getChildren();
				Combo variantFilter = (Combo) combos[0], variant = (Combo) combos[1];
				variantFilter.setText(filter);
				waitForFilter();
				counts[0] = Integer.toString(variant.getItemCount());
				for (String text : texts) {
					variantFilter.setText(text);
				}
				waitForFilter();
				counts[0] += ", " + variant.getItemCount();
				press(dialog.getShell(), "Cancel");
			}
		});
		return counts[0];
	}

	/** Runs the display's events for a second, in which the variant filter's pass ends. */
	private static void waitForFilter() {
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException x) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** @return the options that the project's compiler page shows */
	private static String shownFlags(String name) {
		PreferenceDialog dialog = openProperties(name);
		showPage(dialog, "GNU Compiler");
		Control label = find(dialog.getShell(), Label.class, "All options:");
		Control[] siblings = label.getParent().getChildren();
		String shown = ((Text) siblings[1]).getText();
		dialog.close();
		return shown;
	}

	/**
	 * Opens the project's Properties dialog on its General page, then closes it.
	 *
	 * @return the errors logged meanwhile
	 */
	public static String openGeneralPage(final String name) {
		final StringBuilder logged = new StringBuilder();
		ILogListener listener = new ILogListener() {
			public void logging(IStatus status, String plugin) {
				if (status.getSeverity() == IStatus.ERROR) {
					logged.append(status.getMessage()).append(' ').append(status.getException()).append(';');
				}
			}
		};
		Platform.addLogListener(listener);
		try {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					PreferenceDialog dialog = openProperties(name);
					showPage(dialog, "General");
					dialog.close();
				}
			});
		} finally {
			Platform.removeLogListener(listener);
		}
		return logged.toString();
	}

	/** Opens the Properties dialog of the project, as the program customizes it once it is active. */
	private static PreferenceDialog openProperties(String name) {
		Display display = Display.getCurrent();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(display.getActiveShell(),
				ResourcesPlugin.getWorkspace().getRoot().getProject(name), null, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		dialog.getShell().notifyListeners(SWT.Activate, new org.eclipse.swt.widgets.Event());
		while (display.readAndDispatch()) {
			// the dialog's customization and pages
		}
		return dialog;
	}

	/** Shows the page of the dialog's tree item with that text (at most one level down), as a click does. */
	private static void showPage(PreferenceDialog dialog, String item) {
		for (TreeItem group : dialog.getTreeViewer().getTree().getItems()) {
			for (TreeItem i : group.getItems().length > 0 ? group.getItems() : new TreeItem[] { group }) {
				if (item.equals(i.getText())) {
					dialog.getTreeViewer().setSelection(new StructuredSelection(i.getData()), true);
				}
			}
		}
	}

	private static void press(Shell shell, String button) {
		find(shell, Button.class, button).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/** @return the first control of the type (with that text, mnemonics aside) in the control's tree */
	private static Control find(Control control, Class<?> type, String text) {
		if (type.isInstance(control) && control.isVisible()) {
			String t = control instanceof Button ? ((Button) control).getText()
					: control instanceof Label ? ((Label) control).getText() : null;
			if (text == null || text.equals(t != null ? t.replace("&", "") : null)) {
				return control;
			}
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				Control found = find(c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
