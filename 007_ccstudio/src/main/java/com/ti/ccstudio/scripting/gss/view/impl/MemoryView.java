/*
 * Drives the memory browser view from test scripts by finding and operating its widgets: the
 * address text, the memory page combo, rendering tabs, context menus and dialogs. Most methods
 * follow one pattern: a SafeRunnable, run on the UI thread through syncExec, wraps the parent of
 * the browser's control in a Composite, and then the caller checks failure before using result.
 * Methods that change the view first call activate, then setDefaultRendering, then wait on the
 * table, so that a memory rendering exists before any widget is looked up. The table wrapper is
 * made once by getControl and cached in fTable for all later calls.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.control.impl.MemoryTable;
import com.ti.ccstudio.scripting.gss.control.impl.TIMemoryTable;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IMemoryView;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.ILabel;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.impl.Composite;
import com.ti.ccstudio.scripting.ui.control.impl.Control;
import com.ti.ccstudio.scripting.ui.control.impl.TabFolder;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import java.io.File;
import java.math.BigInteger;
import java.text.MessageFormat;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.internal.ui.memory.provisional.AbstractAsyncTableRendering;
import org.eclipse.debug.internal.ui.views.memory.renderings.AsyncTableRenderingViewer;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Script-facing memory view; the casts of fViewPart to MemoryBrowser and of getControl() to
 * TIMemoryTable assume the view part is a MemoryBrowser, because only then does getControl build a
 * TIMemoryTable.
 */
public class MemoryView extends View implements IMemoryView {
	/**
	 * Visible menu texts used as lookup keys for menu and context-menu actions; they must match
	 * the UI labels exactly or the lookups find nothing.
	 */
	final String ENABLE_HIGHLIGHTER_VT = "Enable Cache Coloring";
	final String DISABLE_HIGHLIGHTER_VT = "Disable Cache Coloring";

	// CM = context menu
	final String SHOW_CACHE_COLORING_CM = "Show Cache Coloring";
	final String CONFIGURE_CM = "Configure...";
	/**
	 * The "<regexp>" prefix marks this path as a pattern, so any menu item whose label contains
	 * "Colors And Fonts" matches.
	 */
	final String COLORS_AND_FONTS_PREFERENCES_VT = "<regexp>.*Colors And Fonts.*";
	/**
	 * Menu path whose action switches the default rendering to the memory rendering;
	 * setDefaultRendering uses it.
	 */
	final String SET_MEMORY_RENDERING_AS_DEFAULT = "Default Rendering/Memory Rendering";
	final String CLEAR_ADDRESS_HISTORY = "Clear Expressions";

	/**
	 * Lazily created by getControl and then reused, so every method works on the same table
	 * wrapper.
	 */
	private ITable fTable;

	private Composite fParent;

	// Active self
	private IActivatable activatable = this;

	/**
	 * Constructs a memory view with the given view part.
	 * 
	 * @param viewPart
	 *            The view part of this memory view
	 */
	public MemoryView(IViewPart viewPart) {
		// Passes the memory browser's view id and a workbench window wrapper built from the same
		// view part; dialogs opened later are awaited through that window.
		super(viewPart, "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser", new WorkbenchWindow(viewPart));
	}

	/**
	 * Builds the table wrapper on first use: a TIMemoryTable for a MemoryBrowser part, otherwise a
	 * MemoryTable. Later calls return the cached instance, so the choice is fixed by the part
	 * given at construction.
	 */
	public ITable getControl() throws ScriptingException {
		UIScripting.log();

		if (fTable == null) {

			if (fViewPart instanceof MemoryBrowser) {
				fTable = new TIMemoryTable(fViewPart, this);
			} else {
				fTable = new MemoryTable(fViewPart, this);
			}
		}

		return fTable;
	}

	/**
	 * Go to an address represented by an address expression- hex,name,etc
	 * 
	 * @param expression
	 *            String address
	 */
	public void gotoAddress(String expression) throws ScriptingException {
		UIScripting.log();
		activate();
		// A memory rendering must exist, and the table must stop changing, before the address bar
		// is used.
		setDefaultRendering();
		((TIMemoryTable) getControl()).waitUntilNoChange();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				result = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
			}

		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		// Exceptions thrown on the UI thread are kept in failure and rethrown here on the calling
		// thread.
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		if (runnable.result != null) {
			IText text = ((Composite) runnable.result).findControl(IText.class);
			if (text != null && text.isEnabled()) {
				text.setText(expression);
				CommandExecutor.executeEventCommand(((Control) text).getSWTControl(),
						SWT.DefaultSelection, 0, 0, false);
			}
		}
	}

	/**
	 * Click Go to address bar button
	 * 
	 * @param label
	 *            String
	 */
	public void clickGoToAddressBarButton(String label) throws ScriptingException {
		UIScripting.log();
		activate();
		setDefaultRendering();
		((TIMemoryTable) getControl()).waitUntilNoChange();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				result = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
			}

		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		if (runnable.result != null) {
			IButton button = ((Composite) runnable.result).findControlByText(IButton.class, label);
			if (button != null) {
				button.click();
			}
		}
	}

	/**
	 * Is this address text enabled in the memory view.
	 * 
	 * @return True if the text is enabled.
	 */
	public boolean isAddressTextEnabled() throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				result = Boolean.valueOf(false);
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				if (composite != null) {
					IText text = composite.findControl(IText.class);
					if (text != null) {
						result = Boolean.valueOf(text.isEnabled());
					}
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		return runnable.result.equals(Boolean.TRUE);
	}

	/**
	 * Is the memory page combo enabled in the memory view.
	 * 
	 * @return True if the combo is enabled.
	 */
	public boolean isMemoryPageEnabled() throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {
			protected void safeRun() throws Exception {
				result = Boolean.valueOf(false);
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				if (composite != null) {
					ICombo combo = composite.findControlSkip(ICombo.class, 0);
					if ((combo != null) && (!combo.isReadOnly())) {
						combo = null;
					}
					if (combo != null) {
						result = Boolean.valueOf(combo.isEnabled());
					}
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		return runnable.result.equals(Boolean.TRUE);
	}

	/**
	 * Get the text associated with this address text field
	 * 
	 * @return The text.
	 */
	public String getAddressText() throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				if (composite != null) {
					IText text = composite.findControl(IText.class);
					if (text != null) {
						result = text.getText();
					}
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		// result stays null when no text control is found, and null is returned.
		return runnable.result == null ? null : runnable.result.toString();
	}

	/**
	 * Get the Text UI control associated with this address text field
	 * 
	 * @return The Text UI control
	 */
	public IControl getAddressTextUIControl() throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				if (composite != null) {
					IText text = composite.findControl(IText.class);
					result = text;
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		return (IControl) runnable.result;
	}

	/**
	 * Get the text associated with the memory page combo
	 * 
	 * @return The text.
	 */
	public String getMemoryPageText() throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				result = "";
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				ICombo combo = composite.findControlSkip(ICombo.class, 0);
				if ((combo != null) && (!combo.isReadOnly())) {
					combo = null;
				}
				if (combo != null) {
					combo.waitUntilEnabled(true);
					result = combo.getText();
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		return runnable.result.toString();
	}

	/**
	 * Get the Combo UI control associated with the memory page text field
	 * 
	 * @return The Combo UI control
	 */
	public IControl getMemoryPageTextUIControl() throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				ICombo combo = composite.findControlSkip(ICombo.class, 0);
				result = combo;
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		return (IControl) runnable.result;
	}

	/**
	 * Set the text associated with the memory page combo
	 * 
	 * @param page
	 *            The memory page to select
	 */
	public void setMemoryPageText(final String page) throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite composite = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				if (composite != null) {
					ICombo combo = composite.findControlSkip(ICombo.class, 0);
					if ((combo != null) && (!combo.isReadOnly())) {
						combo = null;
					}
					if (combo != null) {
						combo.waitUntilEnabled(true);
						String oldPage = combo.getText();
						if (!oldPage.equals(page)) {
							combo.setText(page);
						}
					}
				}
			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}

	}

	/**
	 * The address comes from one of two paths. For an async table rendering the table cursor gets
	 * focus, the Properties dialog is opened from the context menu, the label that findControlSkip
	 * picks with skip count 5 is read, and OK is pressed. For a MemoryRendering the rendering
	 * reports its selected address directly. Any other rendering, or none, yields null.
	 */
	public String getSelectedAddress() throws ScriptingException {
		UIScripting.log();
		IMemoryRendering rendering = getActiveRendering();
		String selectedAddress = null;
		if (rendering instanceof AbstractAsyncTableRendering) {
			MemoryTable table = (MemoryTable) getControl();
			// The table must have rows before its cursor can take focus; the Properties action
			// acts on the focused cell.
			table.waitUntilNotEmpty();
			final TableCursor cursor = ((AsyncTableRenderingViewer) table.getViewer()).getCursor();
			SafeRunnable runnable = new SafeRunnable() {
				protected void safeRun() throws Exception {
					// forceFocus is an SWT widget call, so it has to run on the UI thread.
					cursor.forceFocus();
				}
			};
			PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
			IMenuAction action = getContextMenuAction("Properties");
			action.run();
			IDialog d = getWorkbenchWindow().waitUntilDialogOpens();
			IControl control = d.findControlSkip(ILabel.class, 5);
			selectedAddress = control.getText();
			d.pressButton("OK");
		} else if (rendering instanceof MemoryRendering) {
			selectedAddress = ((MemoryRendering) rendering)
					.getSelectedAddress().toString();
		}
		return selectedAddress;
	}

	/**
	 * Returns the text of the active tab in the first tab folder under the browser's parent, or
	 * null when no folder is found.
	 */
	public String getLabel() throws ScriptingException {
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				result = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
			}

		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
		if (runnable.result != null) {
			TabFolder tabFoler = (TabFolder) ((Composite) runnable.result).findControl(ITabFolder.class);
			if (tabFoler != null) {
				return tabFoler.getActiveTabText();
			}
		}
		return null;
	}

	/**
	 * Closes the active rendering by faking a left mouse press and release near the lower-right
	 * corner of the selected tab, then waits until that rendering's control is disposed and throws
	 * on timeout.
	 */
	public void removeMemoryRendering() throws ScriptingException {
		UIScripting.log();
		activate();
		setDefaultRendering();
		((TIMemoryTable) getControl()).waitUntilNoChange();
		// The rendering is captured before the click because the active rendering changes once the
		// tab closes; the wait below watches this one.
		final IMemoryRendering rendering = getActiveRendering();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite viewParent = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				if (viewParent != null) {
					TabFolder tabFolder = (TabFolder) viewParent.findControl(ITabFolder.class);
					if (tabFolder != null) {
						Object c = tabFolder.getSWTControl();

						if (c instanceof CTabFolder) {
							CTabFolder cTabFolder = (CTabFolder) c;
							CTabItem item = cTabFolder.getSelection();
							Rectangle bounds = item.getBounds();
							new Composite(item.getControl().getParent(), activatable);
							org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
							// Press
							event.type = SWT.MouseDown;
							// The click point is 10 pixels left of the tab's right edge and 5
							// pixels above its bottom: for bounds x=100, width=80, y=0, height=24
							// the point is (170, 19).
							event.y = bounds.y + bounds.height - 5;
							event.x = bounds.x + bounds.width - 10;
							event.button = 1;
							tabFolder.sendEvent(event);
							// Release
							event = new org.eclipse.swt.widgets.Event();
							event.type = SWT.MouseUp;
							event.y = bounds.y + bounds.height - 5;
							event.x = bounds.x + bounds.width - 10;
							event.button = 1;
							tabFolder.sendEvent(event);

						}
					}

				}

			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				// A MemoryRendering is checked through its rendering control; any other rendering
				// is checked through getControl.
				if (rendering instanceof MemoryRendering) {
					return ((MemoryRendering) rendering).getRenderingControl().isDisposed();

				} else {
					return rendering.getControl().isDisposed();
				}
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "Rendering is not disposed ");
			}
		});
	}

	/**
	 * Returns the first element of the view site's structured selection when it is a rendering. It
	 * returns null for any other selection, an empty selection, or a view part that is not a
	 * MemoryBrowser.
	 */
	public IMemoryRendering getActiveRendering() {

		if (fViewPart instanceof MemoryBrowser) {
			ISelection selection = fViewPart.getSite().getSelectionProvider().getSelection();
			if (selection instanceof StructuredSelection) {
				Object element = ((StructuredSelection) selection).getFirstElement();
				if (element instanceof IMemoryRendering) {
					return (IMemoryRendering) element;
				}
			}
		}
		return null;
	}

	/**
	 * With no active rendering it runs the menu item that makes the memory rendering the default.
	 * With a non-memory rendering in a MemoryBrowser it runs the same item and then clicks "New
	 * Tab" so that a tab with the new default is created. A ScriptingException from the menu
	 * lookup is caught, so callers carry on even when the item is absent.
	 */
	protected void setDefaultRendering() throws ScriptingException {
		IMemoryRendering rendering = getActiveRendering();
		if (rendering == null) {
			IMenuAction action = null;
			// Set default Rendering as Memory rendering
			try {
				action = getMenuAction(SET_MEMORY_RENDERING_AS_DEFAULT);
				if (action != null) {
					action.run();
				}

			} catch (ScriptingException e) {

			}
		} else if (!(rendering instanceof MemoryRendering) && fViewPart instanceof MemoryBrowser) {
			IMenuAction action = null;
			try {
				action = getMenuAction(SET_MEMORY_RENDERING_AS_DEFAULT);
				if (action != null) {
					action.run();
					// Create New Tab
					SafeRunnable runnable = new SafeRunnable() {
						protected void safeRun() throws Exception {
							result = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);

						}
					};
					PlatformUI.getWorkbench().getDisplay().syncExec(runnable);

					if (runnable.failure != null) {
						UIScripting.throwException(runnable.failure);
					}
					if (runnable.result != null) {
						IButton button = ((Composite) runnable.result).findControlByText(IButton.class,
								"New Tab");
						if (button != null) {
							button.click();
						}
					}
				}
			} catch (ScriptingException e) {

			}

		}
	}

	/**
	 * Runs the "Clear Expressions" menu item; a ScriptingException from the lookup is caught, so a
	 * missing item is not an error.
	 */
	public void clearAddressHistory() throws ScriptingException {
		IMenuAction action = null;
		try {
			action = getMenuAction(CLEAR_ADDRESS_HISTORY);
			if (action != null) {
				action.run();
			}

		} catch (ScriptingException e) {

		}
	}

	/**
	 * Accepts only a structured selection with exactly one element: a memory block is returned as
	 * is, and a rendering is mapped to its block. Empty, multi-element or other selections give
	 * null.
	 */
	private IMemoryBlock getMemoryBlock(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		Object elem;
		if ((selection != null) && !selection.isEmpty() && (((IStructuredSelection) selection).size() <= 1)) {
			elem = ((IStructuredSelection) selection).getFirstElement();
			if (elem instanceof IMemoryBlock) {
				return (IMemoryBlock) elem;
			}
			if (elem instanceof IMemoryRendering) {
				return ((IMemoryRendering) elem).getMemoryBlock();
			}
			return null;
		}

		return null;
	}

	/**
	 * Polls until the file is on disk and throws a ScriptingException naming its absolute path on
	 * timeout.
	 */
	private void waitUntilFileExists(final File file) throws Exception {
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			public boolean check() throws Exception {
				return file.exists();
			}

			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "File " + file.getAbsolutePath()
						+ " does not exist.");
			}

		});
	}

	/**
	 * This deletes the file itself: after the UI settles it retries file.delete() until a delete
	 * succeeds, then waits until exists() is false. A file that is missing from the start never
	 * deletes, so the first wait times out.
	 */
	public void waitUntilFileDeleted(final File file) throws Exception {
		Waiter.waitUntilUIUpdates();

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			public boolean check() throws Exception {
				return file.delete();
			}

			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "File " + file.getAbsolutePath()
						+ " cannot be deleted.");
			}

		});

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			public boolean check() throws Exception {
				return file.exists() == false;
			}

			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "File " + file.getAbsolutePath()
						+ " cannot be deleted.");
			}

		});
	}

	/**
	 * Long.decode reads the address, so decimal, "0x"/"#" hex and leading-zero octal all work; for
	 * example "0x1000" becomes 4096. Text that is not a number throws NumberFormatException.
	 */
	public void waitUntilSelectedAddressHasText(String address, String text) throws ScriptingException {
		((TIMemoryTable) getControl()).waitUntilSelectedAddressHasText(BigInteger.valueOf(Long.decode(address)), text);
	};

	public void setText(BigInteger address, String text) throws ScriptingException {
		((TIMemoryTable) getControl()).setText(address, text);
	};

	/**
	 * Delegates to the TIMemoryTable; row, column and count are passed unchanged.
	 */
	public void selectCells(int row, int col, int numOfCells) throws ScriptingException {

		((TIMemoryTable) getControl()).selectCells(row, col, numOfCells);
	};

	/**
	 * Runs the toggle only when its checked state differs from enable, so calling it twice with
	 * the same value leaves coloring unchanged. A missing or disabled action raises a
	 * ScriptingException.
	 */
	public void setCacheHighlighting(boolean enable) throws ScriptingException {
		UIScripting.log();

		IMenuAction action = getContextMenuAction(SHOW_CACHE_COLORING_CM);

		if (action == null) {
			UIScripting.throwException("Action " + SHOW_CACHE_COLORING_CM + " not found");
		}

		if (action.isEnabled()) {
			if (action.isChecked() != enable) {
				action.run();
			}
		} else {
			UIScripting.throwException(SHOW_CACHE_COLORING_CM + " action is disabled");
		}
	}

	/**
	 * Opens the configuration dialog from the context menu, picks the coloring mode in the combo
	 * labelled "Background Coloring Mode:", and confirms with OK.
	 */
	public void setColoringMode(String coloringMode) throws ScriptingException {

		IMenuAction action = getContextMenuAction(CONFIGURE_CM);

		if (action == null) {
			UIScripting.throwException("Action " + CONFIGURE_CM + " not found");
		}

		if (action.isEnabled()) {

			action.run();

			IDialog dialog = getWorkbenchWindow().waitUntilDialogOpens("TI Memory Rendering Configuration");

			ICombo colorModeComboBox = dialog.findControlByLabel(ICombo.class, "Background Coloring Mode:");

			colorModeComboBox.selectItem(coloringMode);

			IButton okBtn = dialog.findControlByText(IButton.class, "OK");

			okBtn.click();
		} else {
			UIScripting.throwException("Configure action is disabled");
		}

	}

	/**
	 * Activates the view before the lookup, since context-menu actions are read from the table of
	 * the active view; a null path returns null without a lookup.
	 */
	public IMenuAction getContextMenuAction(String menuPath) throws ScriptingException {
		UIScripting.log();

		activate();
		if (menuPath == null) {
			return null;
		}

		return getControl().getContextMenuAction(menuPath);
	}

	/**
	 * Opens the preference dialog through the pattern menu path; it does not wait for the dialog.
	 */
	public void openColorsAndFontsPreferenceDialog() throws ScriptingException {
		UIScripting.log();
		IMenuAction action = getMenuAction(COLORS_AND_FONTS_PREFERENCES_VT);
		action.run();
	}

	/**
	 * Acts only on a MemoryRendering: the first combo under the rendering's parent is taken as the
	 * format selector and is set only when its text differs from type.
	 */
	public void changeDisplayFormat(final String type) throws ScriptingException {
		UIScripting.log();
		((TIMemoryTable) getControl()).waitUntilNoChange();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				IMemoryRendering rendering = getActiveRendering();
				if (rendering instanceof MemoryRendering) {
					Composite temp = new Composite(rendering.getControl().getParent(), activatable);
					ICombo combo = temp.findControlSkip(ICombo.class, 0);
					String oldFormat = combo.getText();
					if (!oldFormat.equals(type)) {
						combo.setText(type);
					}
				}

			}

		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
	}

	/**
	 * Finds the button whose text is name (the extra true is passed through to findControlByText)
	 * and sets its checked state to enable, on the UI thread.
	 */
	public void enableCacheLevel(final String name, final boolean enable) throws ScriptingException {
		UIScripting.log();
		((TIMemoryTable) getControl()).waitUntilNoChange();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite temp = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				IButton button = temp.findControlByText(IButton.class, name, true);
				button.setChecked(enable);
			}

		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
	}

	/**
	 * The check state is the inverse of bypass: bypass true unchecks the cache level's button, and
	 * false checks it.
	 */
	public void setCacheLevelBypass(final String cacheLabel, final boolean bypass) throws ScriptingException {
		UIScripting.log();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				Composite temp = new Composite(((MemoryBrowser) fViewPart).getControl().getParent(), activatable);
				IButton button = temp.findControlByText(IButton.class, cacheLabel, true);
				button.setChecked(!bypass);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}
	}

	public String getRefreshPointName() {
		return "";
	}

	/**
	 * Saves using the "32-Bit Hex - TI Style" format.
	 */
	public void saveMemoryFile(String filePath, String startAdd, String len, String page) throws Exception {
		saveMemoryFile(filePath, "32-Bit Hex - TI Style", startAdd, len, page);
	}

	/**
	 * Walks the save-memory wizard: file path, Next, format (only for ".dat" files, compared
	 * case-insensitively), start address, then the memory-words size option with its length, an
	 * optional page, Finish. After the dialog closes it waits until the file exists on disk.
	 */
	public void saveMemoryFile(String filePath, String format, String startAdd, String len, String page) throws Exception {
		IMenuAction saveMemoryAction = getContextMenuAction("Save Memory...");
		if (saveMemoryAction.isEnabled()) {
			saveMemoryAction.run();
		}

		// Waits on the dialog title even when the action was disabled and not run, so a disabled
		// action leads to a timeout here.
		IDialog saveMemDialog = fWorkbenchWindow.waitUntilDialogOpens(CCSDebugUIMessages.MemorySave_dialog_title);

		IText fileTxt = saveMemDialog.findControlByLabel(IText.class, "File:");

		fileTxt.setText(filePath);
		saveMemDialog.pressButton("Next >");

		if (filePath.toLowerCase().endsWith(".dat")) {
			if (format != null && format.length() > 0) {
				ICombo formatcmb = saveMemDialog.findControlByLabel(ICombo.class, CCSDebugUIMessages.MemoryDumper_dialog_Format);
				formatcmb.selectItem(format);
			}
		}
		IText strtAddTxt = saveMemDialog.findControlByLabel(IText.class, CCSDebugUIMessages.MemoryDumper_dialog_StartAddress);

		strtAddTxt.setText(startAdd);
		// The radio button is found by its label with the memory-words unit filled in; the length
		// field is the first text control after it, so it must be checked first.
		IButton radioButton = saveMemDialog.findControlByText(IButton.class, MessageFormat.format(
				CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_DataBlockSizeButtonLabel, new String[] { CCSDebugUIMessages.MemoryDumper_dialog_MemoryWords }));
		radioButton.setChecked(true);

		IText lenTxt = saveMemDialog.findControlAfter(IText.class, radioButton);
		lenTxt.setText(len);

		// A null page leaves the page combo at its default.
		if (page != null) {
			ICombo pagecmb = saveMemDialog.findControlByLabel(ICombo.class, CCSDebugUIMessages.MemoryDumper_dialog_MemoryPage);
			pagecmb.selectItem(page);
		}

		saveMemDialog.pressButton("Finish");
		saveMemDialog.waitUntilClosed();
		File f = new File(filePath);
		waitUntilFileExists(f);
	}

	/**
	 * Returns the items of the first combo under the active MemoryRendering's parent, or null when
	 * the active rendering is of another type.
	 */
	public String[] getDisplayFormats() throws ScriptingException {
		UIScripting.log();
		((TIMemoryTable) getControl()).waitUntilNoChange();
		SafeRunnable runnable = new SafeRunnable() {

			protected void safeRun() throws Exception {
				IMemoryRendering rendering = getActiveRendering();
				if (rendering instanceof MemoryRendering) {
					Composite temp = new Composite(rendering.getControl().getParent(), activatable);
					ICombo combo = temp.findControlSkip(ICombo.class, 0);
					result = combo.getItemList();
				}

			}
		};

		PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		if (runnable.failure != null) {
			UIScripting.throwException(runnable.failure);
		}

		return (String[]) runnable.result;

	}

	/**
	 * Counts the rendering containers of the memory browser.
	 */
	public int getRenderingCount() throws ScriptingException {
		IMemoryRenderingContainer[] renderings = ((MemoryBrowser) fViewPart).getMemoryRenderingContainers();
		return renderings.length;
	}

	/**
	 * Delegates to the TIMemoryTable's tooltip lookup for the cell at row and col.
	 */
	public String getToolTipText(int row, int col) throws ScriptingException {

		return ((TIMemoryTable) getControl()).getTooltipText(row, col);
	}
}
