package com.ti.ccstudio.ui.dialogs;

import java.util.Comparator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public abstract class FindDialogExtension
{

	/**
	 * Passed to fillContent; acceptMatch ignores elements once progress is cancelled.
	 */
	public interface IFill {
		public void acceptMatch(FindDialogElement match);

		public void progressWorked(int work);

		public boolean isProgressCanceled( );

		/**
		 * Schedules a refresh for the current search, or starts a new search if the dialog's
		 * filter has changed since.
		 */
		public void requestRefresh( );

	}

	protected Control createContentArea(Composite parent) {
		return null;
	}

	protected void fillViewMenu(IMenuManager menuManager) {
	}

	/* persisting dialog settings */
	protected void storeDialog(IDialogSettings settings) {
	}

	protected void restoreDialog(IDialogSettings settings) {
	}

	/* persisting selection history */
	protected boolean supportSelectionHistory( ) {
		// Returning false means no selection history is kept, so the memento methods are then
		// never used.
		return true;
	}

	/**
	 * Returns the restored item from memento or <code>null</code> if item can't be restored.
	 * 
	 * @param element selection element to be restored
	 * @return element selection history element
	 */
	protected abstract Object restoreItemFromMemento(IMemento element);

	/**
	 * Stores item into memento.
	 * 
	 * @param item selection element to be stored
	 * @param element memento to store element in
	 */
	protected abstract void storeItemToMemento(Object item, IMemento element);

	/*
	 * other extensions which can replace existing functionality 
	 */
	protected ISelectionStatusValidator getSelectionValidator( ) {
		// When not null, it is called with a one-element array for each item the dialog validates.
		return null;
	}

	/**
	 * Optional element comparator.
	 * 
	 * @return the comparator, or <code>null</code> for the default one
	 */
	protected Comparator<FindDialogElement> getItemsComparator( ) {
		// Used only once, in the dialog constructor.
		return null;
	}

	/**
	 * Optional creation/filling of search objects, used when no elements were set.
	 * 
	 * @param requestor to be used to add the found elements
	 */
	protected void fillContent(IFill requestor) {
	}

	protected ImageDescriptor getContainerImageDescriptor(FindDialogElement element) {
		return null;
	}

	/**
	 * When not null, this help id is attached to the dialog shell.
	 */
	protected String getHelpId( ) {
		return null;
	}

}
