package com.ti.ccstudio.leru.model;

import java.util.Comparator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/** FindDialogExtension
 *
 *  FindDialogExtension is a bridge between a View extension
 *  and the FindDialog.
 *
 *  So, do we want the back side of this to be InternalFilteredItemsSelectionDialog,
 *  or do we want this to put it directly back into the ViewModel?
 */
public abstract class FindDialogExtension
{
    protected Control createContentArea(Composite parent,
            int which)
    {
        return null;
    }
    protected void fillViewMenu(IMenuManager menuManager)
    {
    }
    protected void storeDialog(IDialogSettings settings)
    {
    }
    protected void restoreDialog(IDialogSettings settings)
    {
    }
    protected boolean supportSelectionHistory()
    {
        return true;
    }
    protected abstract Object restoreItemFromMemento(IMemento element);
    protected abstract void storeItemToMemento(Object item, IMemento element);
    protected ISelectionStatusValidator getSelectionValidator()
    {
        return null;
    }
    protected Comparator<FindDialogElement> getItemsComparator()
    {
        return null;
    }

    /** fillContent is called to collect the items matching
     *  the filter pattern.
     *  @param filterPattern a filtering pattern string
     */
    protected void fillContent(
            final IFill fill, String filterPattern)
    {
    }
    protected ImageDescriptor getContainerImageDescriptor(FindDialogElement element)
    {
        return null;
    }
    protected String getHelpId()
    {
        return null;
    }

    /**
     * The callback a search uses to report its results and check for cancellation.
     */
    public interface IFill
    {
        void acceptMatch(FindDialogElement matchItem);
        void progressWorked(int i);
        boolean isProgressCanceled();
        void requestRefresh();
        void setLazyProvider(FilteredItemsSelectionDialog.ILazyProvider p);
    }
}
