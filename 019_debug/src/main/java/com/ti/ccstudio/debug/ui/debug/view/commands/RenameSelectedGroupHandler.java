/*
 * Renames a single selected group that was not created automatically. It collects the display
 * names of every container in the group's application, then prompts with a dialog whose validator
 * rejects blank, unchanged or duplicate names. It stores the trimmed name and, while the session
 * still exists, re-sorts the containers and dispatches ContainerContentChangedEvent. isEnabled
 * applies the same selection and automatic-creation checks as execute, through
 * getSingleSelectedContainer.
 */
package com.ti.ccstudio.debug.ui.debug.view.commands;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.events.ContainerContentChangedEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;

/**
 * This class handles renaming of a group.
 *
 */
public class RenameSelectedGroupHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		/* Get the selected group */
		final ContainerXDMContext container = getSingleSelectedContainer();

		if (container == null) {
			return null;
		}

		// Don't allow renaming for groups created automatically
		if (container.isAutomaticallyCreated()) {
			return null;
		}

		final String oldName = container.getDisplayName();

		// Get all group names to check for duplicates
		ApplicationDMContext app =
				(ApplicationDMContext) DMContexts.getAncestorOfType(container, ApplicationDMContext.class);

		// These names are collected before the dialog opens and include this group's own name.
		ContainerXDMContext[] allContainers = app.getContainers();
		final ArrayList<String> allNames = new ArrayList<String>();

		for (ContainerXDMContext current : allContainers) {
			allNames.add(current.getDisplayName());
		}

		// Get input from user
		InputDialog dialog = new InputDialog(CCSDebugUIPlugin.getActiveWorkbenchShell(), "Rename Group", "New name:", //$NON-NLS-1$ //$NON-NLS-2$
				oldName, new IInputValidator() {

					@Override
					public String isValid(String newText) {

						// A non-null empty string marks the input invalid without a message, which
						// disables OK; for example "   " is rejected.
						if (newText.trim().length() == 0) {
							return ""; //$NON-NLS-1$
						}

						// The unchanged name is rejected silently here; otherwise it would reach
						// the duplicate loop, since allNames holds it, and show an error.
						if (newText.trim().equals(oldName)) {
							return ""; //$NON-NLS-1$
						}

						for (String cur : allNames) {
							// The match is on trimmed text and is case-sensitive, so "Core "
							// clashes with an existing "Core" but "core" does not.
							if (newText.trim().equals(cur)) {
								return "Group with name \"" + newText + "\" already exists."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						}

						return null;
					}
				});

		// open() returns 0 only for OK; on cancel the group keeps its old name.
		if (dialog.open() != 0) {
			return null;
		}

		// Trimming here stores the same text the validator checked.
		String newName = dialog.getValue().trim();

		// Set the container name and resort the group containers
		container.setDisplayName(newName);

		final String sessionId = container.getSessionId();

		DsfSession session = DsfSession.getSession(sessionId);

		// If the session is gone, the name still changes but there is no re-sort and no event.
		if (session != null) {
			ApplicationDMContext applicationDMContext = container.getContainerDMContext().getApplicationDMContext();

			// Sorting before the dispatch lets listeners see the new order.
			applicationDMContext.sortContainers();

			// Notify listeners that the containers have changed
			session.dispatchEvent(new ContainerContentChangedEvent(applicationDMContext), null);
		}

		return null;
	}

	@Override
	public boolean isEnabled() {

		ContainerXDMContext container = getSingleSelectedContainer();

		if (container == null) {
			return false;
		}

		return !container.isAutomaticallyCreated();
	}

	private ContainerXDMContext getSingleSelectedContainer() {
		IAdaptable[] debugContexts = DebugUIUtils.getDebugContexts();

		// A selection of more or fewer than one element, or one that is not a group, yields null
		// and disables the command.
		if (debugContexts.length == 1 && debugContexts[0] instanceof IDMVMContext) {
			IDMContext dmContext = ((IDMVMContext) debugContexts[0]).getDMContext();

			if (dmContext instanceof ContainerXDMContext) {
				return (ContainerXDMContext) dmContext;
			}
		}

		return null;
	}

}
