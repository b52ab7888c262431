/*
 * Asks the user which compatible cores to use when a launch status needs that choice. handleStatus
 * unpacks a source array holding a project name and a CPU list, and createDialog builds a
 * FastListSelectionDialog whose message and title depend on the status code. Every CPU starts
 * checked, and the checked items come back when the user presses OK. The dialog also adds two
 * group check boxes, and okPressed writes their state to static setters on
 * CCSLaunchConfigWorkingCopy. The label and content providers are created on first use and reused
 * by every later dialog from the same handler.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugMessages;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.ICPUInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Status handler that prompts for resolving multiple compatible core conflicts.
 */
public class ProjectChooseCoreHandler implements IStatusHandler {

	/**
	 * Shows each ICPUInfo by its full path; any other element gets the default LabelProvider text.
	 */
	class CpuLabelProvider extends LabelProvider{
		@Override
		public String getText(Object element) {
			if(element instanceof ICPUInfo)
			{
				return ((ICPUInfo)element).getFullPath();
			}
			return super.getText(element);
		}
	}

	/**
	 * Turns a List input into an array of its elements; any other input gives an empty table.
	 */
	class CpuContentProvider implements IStructuredContentProvider {
		@Override
        public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List)
			{
				return ((List<?>)inputElement).toArray();
			}
			return new Object[0];
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		@Override
        public void dispose() {}
	}

	/**
	 * Both stay null until the first handleStatus call with an Object[] source, then they are
	 * reused.
	 */
	private CpuLabelProvider lp = null;
	private CpuContentProvider cp = null;
	@SuppressWarnings("unchecked")
	@Override
	public Object handleStatus(IStatus status, Object source) throws CoreException{
	// Only an Object[] source is handled; any other source returns null without opening a dialog.
	if(source instanceof Object[])
		{
			if (lp == null)
				lp = new CpuLabelProvider();

			if (cp == null)
				cp = new CpuContentProvider();
			Object[] inputargs = (Object[])source;
			String projectName;
			List<ICPUInfo> cpulist;
			projectName = "";
			cpulist = null;
			// Index 0 is the project name and index 1 the candidate CPU list, so {"proj", cpus}
			// gives projectName "proj". A missing or wrongly typed entry leaves the name empty or
			// the list null.
			if (inputargs.length > 0 && inputargs[0] instanceof String)
			{
				projectName = (String)inputargs[0];
			}
			if (inputargs.length > 1 && inputargs[1] instanceof List<?>)
			{
				// The cast does not check the element type, so the list's elements are taken to be
				// ICPUInfo as supplied.
				cpulist = (List<ICPUInfo>)inputargs[1];
			}

			// With no CPU list there is nothing to choose from, so no dialog is shown.
			if (cpulist == null)
			{
				return null;
			}

			ListSelectionDialog dlg = createDialog(projectName, cpulist, status);

			// Every candidate starts checked, so pressing OK at once selects all cores.
			dlg.setInitialElementSelections(cpulist);
			// Cancel or close returns null, while OK returns the array set by okPressed from the
			// checked rows.
			if (dlg.open() == Window.OK)
			{
				Object[] r = dlg.getResult();
				return r;
			}
		}
		return null;
	}

	/**
	 * Create a dialog box for the user to select the compatible cores.
	 *
	 * @param project the project name
	 * @param matchedcpus the matched processors
	 * @param status the status whose code selects the message
	 * @return the selection dialog
	 */
	private ListSelectionDialog createDialog(String project, List<?> matchedcpus, IStatus status) {
		String title = CCSDebugMessages.LaunchDelegate_task_launching;
		String message = null;
		// The initial prompt puts the project name into its message; the other two codes use fixed
		// texts.
		if (status.getCode() == CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_INITIAL)
		{
			message = MessageFormat.format(CCSDebugMessages.LaunchQuestionStatusHandler_question_multipleCompatibleCores, project);
		}
		else if (status.getCode() == CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_CHANGED)
		{
			// CPU/ISA added or removed in project
			message = CCSDebugMessages.LaunchQuestionStatusHandler_question_multipleCompatibleCoresRelaunch;
		}
		else if (status.getCode() == CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_DEBUG_PROPERTIES)
		{
			// Assign Debug Properties
			message = CCSDebugMessages.LaunchQuestionStatusHandler_question_multipleCompatibleCoresDebugProperties;
			// Only the debug-properties prompt changes the title.
			title = CCSDebugMessages.LaunchDelegate_task_assign_project;
		}

		// An unrecognised status code still opens the dialog, with the unspecified-error text as
		// its message.
		if (message == null)
		{
			message = CCSDebugMessages.LaunchDelegate_error_unspecifiedError;
		}

		ListSelectionDialog dlg = new FastListSelectionDialog(getShell(), matchedcpus, cp, lp, message);
		dlg.setTitle(title);
		return dlg;
	}

	/**
	 * Returns the parent shell for the dialog; none is used.
	 */
	private Shell getShell() {
		return null;
	}

	class FastListSelectionDialog extends ListSelectionDialog {

		protected ViewerSorter sorter;
		Button addGroup, syncGroup;
		protected List<?> grayedElements;

		public FastListSelectionDialog(Shell parentShell,
				Object input, IStructuredContentProvider contentProvider,
				ILabelProvider labelProvider, String message)
		{
			super(parentShell, input, contentProvider, labelProvider, message);
		}

		public void setSorter(ViewerSorter s)
		{
			sorter = s;
		}

		public void setGrayedElements(List<?> e)
		{
			grayedElements = e;
		}

		@Override
        protected Control createDialogArea(Composite parent) {
			// The viewer exists only after the superclass builds the dialog area, so graying and
			// the extra buttons must come after this call.
			Control da = super.createDialogArea(parent);
			if (sorter != null)
			{
				getViewer().setSorter(new ViewerSorter());
			}
			greySelections();
			addButtonsTwo(parent);
			return da;
		}

		protected void greySelections()
		{
			// Graying is applied only when a non-empty list was given to setGrayedElements before
			// the dialog area was created.
			if (grayedElements != null && !grayedElements.isEmpty())
			{
				CheckboxTableViewer v =getViewer();
				v.setGrayedElements(grayedElements.toArray());
			}
		}

		private void addButtonsTwo(Composite parent) {


			Composite buttonComposite = new Composite(parent, SWT.NULL);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginWidth = 20;
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
			buttonComposite.setLayout(layout);
			GridData data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
			buttonComposite.setLayoutData(data);




			addGroup = new Button(buttonComposite, SWT.CHECK);
			addGroup.setText("Create a debug group for selected cores");
			addGroup.setSelection(false);
			syncGroup = new Button(buttonComposite, SWT.CHECK);
			syncGroup.setText("Make the group synchronous");
			syncGroup.setSelection(false);
			// It starts disabled to match the unchecked first box, and the listener below keeps it
			// enabled only while that box is checked.
			syncGroup.setEnabled(false);

			addGroup.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean selected = addGroup.getSelection();
					syncGroup.setEnabled(selected);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					boolean selected = addGroup.getSelection();
					syncGroup.setEnabled(selected);
				}

			});

		}


		@Override
        protected void okPressed()
		{
			// Walks the table rows in display order and collects the data of checked rows, so the
			// result is empty when nothing is checked.
			CheckboxTableViewer lv = this.getViewer();
			TableItem [] children = lv.getTable().getItems();
			ArrayList<Object> v = new ArrayList<Object>(children.length);
			for (int i = 0 ; i < children.length; i++)
			{
				TableItem item = children[i];
				if (item.getChecked())
				{
					v.add(item.getData());
				}
			}

			// The group choices go to static setters, not into the result array, so callers of
			// handleStatus see only the chosen CPUs.
			CCSLaunchConfigWorkingCopy.setCreateLoadGroup(addGroup.getSelection());
			CCSLaunchConfigWorkingCopy.setLoadGroupSync(syncGroup.getSelection());

			setResult(v);
			setReturnCode(OK);
			close();
		}

		/**
		 * Does nothing before the dialog is created or after its control is disposed.
		 */
		public void changeInput(Object input) {
			if (this.getViewer() == null || this.getViewer().getControl().isDisposed())
				return;
			this.getViewer().setInput(input);
		}


	}
}
