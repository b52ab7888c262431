/*
 * When a breakpoint is set in a source file with no matching source in the loaded symbols, asks
 * the user to pick one of the matches found there. The static entry point builds an instance
 * holding the thread context and file path. propmtToResolvePath asks a ReverseSearchPathManager
 * for a relative match and stops if one is found; otherwise it gets the candidates and shows a
 * dialog chosen by their count, synchronously on the display thread. On OK with a valid index, the
 * chosen match is added as a relative source container through the thread's source lookup
 * director, paired with the folder of the given path.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.debug.sourcelookup.ISymbolLookupContext;
import com.ti.ccstudio.debug.sourcelookup.ReverseSearchPathManager;

import java.util.ArrayList;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides a prompt to the user to resolve a source file lookup when
 * an active symbol context fails to find a matching local symbol file.
 * 
 * They can then select a match (multi match) or accept a single match.
 * 
 * 
 */
@SuppressWarnings("restriction")
public class ReverseSearchPathPrompt {
	/**
	 * Set while a prompt is being shown so the question is not asked again
	 * in the meantime.
	 */
	private static boolean promptReqested = false;

	/**
	 * Path of the file the breakpoint was set in; the dialogs show it and its last segment, and
	 * its parent folder becomes the user path.
	 */
	String fullPathString;
	ThreadDMContext threadDMContext;

	/**
	 * Multi-match case dialog
	 */
	
	class ReveseSearchDialogMulti extends ReveseSearchDialog {
		/**
		 * Index of the chosen row, -1 until the user selects one, so OK with no selection adds
		 * nothing.
		 */
		int listSelection = -1;
		@Override
		protected org.eclipse.swt.widgets.List createList(Composite parent) {

			org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
					SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
			for (int i = 0; i < matchedFileInfo.size(); i++) {
				// Row text is the match's dir name, then the symbol file's name, then that file's
				// folder; e.g. dir "src/" and module "C:/out/app.out" give "src/  :  app.out
				// --C:/out".
				String item = matchedFileInfo.get(i).getDirName() + "  :  " //$NON-NLS-1$
						+ new Path(matchedFileInfo.get(i).getModuleName()).lastSegment()
						+ "  --" //$NON-NLS-1$
						+ new Path(matchedFileInfo.get(i).getModuleName()).removeLastSegments(1);
				list.add(item);
			}

			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.heightHint = 60;
			gd.widthHint = WIDTH_HINT;
			list.setLayoutData(gd);

			// A freshly built list has no selection, so this is -1.
			listSelection = list.getSelectionIndex();
			list.addSelectionListener(new SelectionListener() {
				// Double-click or Enter on a row records it and closes the dialog as OK.
				public void widgetDefaultSelected(SelectionEvent e) {
					listSelection = list.getSelectionIndex();
					okPressed();
				}
	
				public void widgetSelected(SelectionEvent e) {
					listSelection = list.getSelectionIndex();
				}
			});
			
			return list;
		}

		@Override
		protected String getTopMessage() {
			return getHeading()
					+ "\n" //$NON-NLS-1$
					+ "Matches to the filename (" //$NON-NLS-1$
					+ new Path(fullPathString).lastSegment()
					+ ") were found in the following loaded symbol files:\n"; //$NON-NLS-1$
		}

		@Override
		protected String getBottomMessage() {
			return "Please select the location you wish to set the breakpoint at.\n\n" //$NON-NLS-1$
					+ "This will create a source lookup entry for the location of the " //$NON-NLS-1$
					+ "source file and the breakpoint will be set.  If you do not wish " //$NON-NLS-1$
					+ "to set the breakpoint at one of these locations click Cancel."; //$NON-NLS-1$
		}
		
		@Override
		public int getSelection() {
			return listSelection;
		}
	}

	/**
	 * Base dialog for resolving a breakpoint path
	 */
	abstract class ReveseSearchDialog extends Dialog {
		/**
		 * Preferred width for both message boxes and the list.
		 */
		int WIDTH_HINT = 450;
		int selection = 0;
		/**
		 * Holds what createList returned; null for dialogs that have no list.
		 */
		List list = null;
		
		ReveseSearchDialog() {
			super(PlatformUI.getWorkbench().getDisplay()
					.getActiveShell());
			// Adds resizing to the default dialog shell style.
			setShellStyle(getShellStyle() | SWT.RESIZE );
		}
		
		protected abstract String getTopMessage();
		protected abstract String getBottomMessage();
		public abstract int getSelection();

		/**
		 * Default is no list; only the multi-match dialog overrides it.
		 */
		protected org.eclipse.swt.widgets.List createList(Composite parent) {
			return null;
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            
            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = convertVerticalDLUsToPixels(7);
            layout.marginWidth = convertHorizontalDLUsToPixels(7);
            composite.setLayout(layout);
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));
                    
            Text messageBox = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.widthHint = WIDTH_HINT;
            messageBox.setLayoutData(gd);
            messageBox.setText(getTopMessage());

     
            // The list, if any, sits between the top and bottom messages in the single column.
            list = createList(composite);
    

            messageBox = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
            gd = new GridData(GridData.FILL_BOTH);
            gd.widthHint = WIDTH_HINT;
            messageBox.setLayoutData(gd);
            messageBox.setText(getBottomMessage());

            applyDialogFont(composite);
            return composite;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Resolve breakpoint path"); // TODO externalize //$NON-NLS-1$
		}
		
		/**
		 * @return The heading message
		 */
		String getHeading() {
			return "The source file (" //$NON-NLS-1$
					+ fullPathString
					+ ") that you attempted to set a " //$NON-NLS-1$
					+ "breakpoint in is not currently associated with any loaded symbols files.\n"; //$NON-NLS-1$
		}
	}
	
	/**
	 * No-match dialog: only an OK button, and getSelection returns -1, so pressing OK adds
	 * nothing.
	 */
	class ReveseSearchDialogNull extends ReveseSearchDialog {

		/**
		 * @return The main message for this dialog
		 */
		@Override
		protected String getTopMessage() {
			return getHeading();
		}

		@Override
		protected String getBottomMessage() {
			return "There are no matches to the file name (" //$NON-NLS-1$
			+ new Path(fullPathString).lastSegment()
			+ ") in any of the loaded symbol files."; //$NON-NLS-1$
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, true);
		}

		@Override
		public int getSelection() {
			return -1;
		}
	}
	
	/**
	 * Single-match dialog: OK always selects index 0, the only match.
	 */
	class ReveseSearchDialogSingle extends ReveseSearchDialog {

		@Override
		protected String getTopMessage() {
			return getHeading()
			+ "\n" //$NON-NLS-1$
			+ "One matching filename (" //$NON-NLS-1$
			+ matchedFileInfo.get(0).getDirName()
			+ matchedFileInfo.get(0).getFileName()
			+ ") was found in the following symbol file:\n" //$NON-NLS-1$
			+ matchedFileInfo.get(0).getModuleName() + "\n"; //$NON-NLS-1$
		}

		@Override
		protected String getBottomMessage() {
			return "Do you want to add the breakpoint to that location?\n\n" //$NON-NLS-1$
					+ "If you click OK a source lookup entry will be added for the location of " //$NON-NLS-1$
					+ "the source file and the breakpoint will be set."; //$NON-NLS-1$
		}

		@Override
		public int getSelection() {
			return 0;
		}
	}

	/**
	 * Match information calculated from local symbol files.
	 */
	ArrayList<SymbolSourceFileInfo> matchedFileInfo = null;

	/**
	 * Ask the user to resolve a full path for one of their sources.
	 * 
	 * This function is cheap to call and will only do any work it needs to.
	 * @param threadDMContext 
	 * @param fullPathString 
	 */
	public static void propmtToResolvePath(ThreadDMContext threadDMContext,
			String fullPathString)
	{
		// Each call uses a new instance, so matchedFileInfo is not shared between prompts; only
		// the static flag is.
		new ReverseSearchPathPrompt(threadDMContext, fullPathString).propmtToResolvePath();
	}
	
	/**
	 * Private Constructor
	 * @param fullPathString 
	 * @param threadDMContext 
	 * 
	 */
	private ReverseSearchPathPrompt(ThreadDMContext threadDMContext, String fullPathString) {
		this.threadDMContext = threadDMContext;
		this.fullPathString = fullPathString;
	}

	public void propmtToResolvePath() {

		// Skip while another prompt is open; the flag is static, so it applies across instances.
		if (promptReqested)
			return;

		ReverseSearchPathManager manager = new ReverseSearchPathManager(
				threadDMContext, fullPathString);

		// A relative source file was found for this path, so no prompt is needed.
		SymbolSourceFileInfo sourceFileInfo = manager.getRealtiveSourceFile();
		if (sourceFileInfo != null)
			return;

		matchedFileInfo = manager.getMatchedFileInfo();

		// Set before the dialog is shown and cleared in the finally block below, even if the
		// dialog throws.
		promptReqested = true;

		// Does not return until the user makes a selection or cancel's
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					ReveseSearchDialog dialog = null;
					// Dialog by match count: 0 gives the no-match dialog, 1 the single-match one,
					// 2 or more the list dialog.
					switch (matchedFileInfo.size()) {
					case 0:
						dialog = new ReveseSearchDialogNull();
						break;
					case 1:
						dialog = new ReveseSearchDialogSingle();
						break;
					default:
						dialog = new ReveseSearchDialogMulti();
						break;
					}

					// Window.OK is 0, so this branch runs only when the user confirmed.
					if (dialog.open() == 0) {
						int ret = dialog.getSelection();
						// The range check rejects -1 from the no-match dialog or from a list with
						// no selection.
						if (ret >= 0 && ret < matchedFileInfo.size()) {
							// User path is the folder of the given path, e.g. "C:/proj/src/main.c"
							// gives "C:/proj/src", written with the OS separator.
							String userPath = 
								new Path(fullPathString).removeLastSegments(1).
									toOSString();
							
							CCSDsfSourceLookupDirector director;
							director = threadDMContext.getSourceLookupDMContext().getDirector();
							// The chosen match object itself is passed as the lookup context,
							// together with the thread's id and the user path.
							director.addRelativeSourceContainer((ISymbolLookupContext) matchedFileInfo.get(ret), threadDMContext.getId(), userPath);
						}
					}
				} finally {
					promptReqested = false;
				}
			}
		});
	}
}
