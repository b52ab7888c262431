/*
 * Builds a filter row above a sash that holds the contribution tree and the page area, and sends
 * every change of what is shown through showPage. Typing in the field or calling setFilter ends in
 * applyFilter, which selects a node, and the tree's selection listener passes that node to
 * showPage. fFilter holds the current filter text, and both the viewer filter and applyFilter read
 * it, so they agree on what matches. fShown holds the one live page handler, which showPage
 * disposes before building the next and dispose releases when the view closes.
 */
package com.ti.ccstudio.multi.purpose.view.ui.internal;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.ccstudio.multi.purpose.view.model.ContributorDetails;
import com.ti.ccstudio.multi.purpose.view.model.MPViewTreeNode;
import com.ti.ccstudio.multi.purpose.view.model.TargetSpecificContentProvider;
import com.ti.debug.engine.IDspTask;

import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * The Control Panel: on the left the contributions that apply to the selected target (a tree of
 * MPViewTreeNodes from TargetSpecificContentProvider), on the right the page of the selected
 * one, which its class handler (IMultiPurposeView) fills. The filter field keeps the
 * contributions whose name contains its text.
 */
public class TargetSpecificView extends ViewPart
{
  public static final String VIEW_ID = "com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView"; //$NON-NLS-1$

  private Composite fTop;
  private Text fFilterText;
  private TreeViewer fViewer;
  private Composite fPage;
  private TargetSpecificContentProvider fContentProvider;
  private IMultiPurposeView fShown;
  /**
   * Empty means no filtering; matching ignores case, so "gel" matches "GEL Files".
   */
  private String fFilter = ""; //$NON-NLS-1$

  @Override
  public void createPartControl(Composite parent)
  {
    fTop = new Composite(parent, SWT.NONE);
    fTop.setLayout(new GridLayout(2, false));

    Label filterLabel = new Label(fTop, SWT.NONE);
    filterLabel.setText(TargetSpecificViewMessages.ControlPanel_FilterText_Label);
    fFilterText = new Text(fTop, SWT.BORDER | SWT.SEARCH);
    fFilterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Every edit goes through applyFilter, including one made by setFilter, so the field and
    // fFilter hold the same text.
    fFilterText.addModifyListener(e -> applyFilter(fFilterText.getText()));

    SashForm sash = new SashForm(fTop, SWT.HORIZONTAL);
    GridData sashData = new GridData(GridData.FILL_BOTH);
    sashData.horizontalSpan = 2;
    sash.setLayoutData(sashData);

    fViewer = new TreeViewer(sash, SWT.SINGLE | SWT.BORDER);
    fContentProvider = new TargetSpecificContentProvider();
    fViewer.setContentProvider(fContentProvider);
    fViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element)
      {
        return element instanceof MPViewTreeNode ? ((MPViewTreeNode) element).getLabel() : super.getText(element);
      }
    });
    fViewer.addFilter(new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element)
      {
        // Elements that are not MPViewTreeNodes are never hidden.
        return fFilter.length() == 0 || !(element instanceof MPViewTreeNode)
            || ((MPViewTreeNode) element).getLabel().toLowerCase().contains(fFilter.toLowerCase());
      }
    });
    fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event)
      {
        Object node = ((IStructuredSelection) event.getSelection()).getFirstElement();
        // An empty selection gives a null node, which clears the page area.
        showPage(node instanceof MPViewTreeNode ? (MPViewTreeNode) node : null);
      }
    });
    fViewer.setInput(TargetSpecificContentProvider.ROOT_NODE);

    fPage = new Composite(sash, SWT.NONE);
    fPage.setLayout(new FillLayout());
    // The tree takes a quarter of the width and the page three quarters.
    sash.setWeights(new int[] { 1, 3 });
  }

  /**
   * Keeps the contributions whose name contains the text and shows the first of them.
   */
  public void setFilter(String filter)
  {
    // Setting the field's text lets its modify listener apply the filter; before the part is
    // created, or once the field is disposed, the filter is applied directly, and with no viewer
    // yet that only stores it in fFilter.
    if (fFilterText != null && !fFilterText.isDisposed())
      fFilterText.setText(filter == null ? "" : filter); //$NON-NLS-1$
    else
      applyFilter(filter);
  }

  private void applyFilter(String filter)
  {
    fFilter = filter == null ? "" : filter; //$NON-NLS-1$
    if (fViewer == null || fViewer.getControl().isDisposed())
      return;
    // Refreshing first makes the viewer filter use the new fFilter, before a node is chosen below.
    fViewer.refresh();
    Object[] shown = fContentProvider.getChildren(TargetSpecificContentProvider.ROOT_NODE);
    for (Object node : shown)
    {
      // Repeats the viewer filter's test on the provider's children and selects the first match
      // with reveal, which fires the selection listener that shows its page: with filter "c6" and
      // children Generic Page and C6000 Page, C6000 Page is selected.
      if (fFilter.length() == 0 || ((MPViewTreeNode) node).getLabel().toLowerCase().contains(fFilter.toLowerCase()))
      {
        fViewer.setSelection(new StructuredSelection(node), true);
        return;
      }
    }
    // When no child matches, the page area is cleared and shows at most the target-selection
    // warning.
    showPage(null);
  }

  /**
   * Reads the contributions for the selected target again.
   */
  public void reinitializeContentProvider()
  {
    if (fViewer == null || fViewer.getControl().isDisposed())
      return;
    // The provider reads the contributions again before the refresh redraws the tree; the
    // selection left after the refresh decides the page, and an empty one clears it.
    fContentProvider.initializeContent();
    fViewer.refresh();
    Object selected = ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
    showPage(selected instanceof MPViewTreeNode ? (MPViewTreeNode) selected : null);
  }

  private void showPage(MPViewTreeNode node)
  {
    // The previous handler and every widget in the page area are disposed before anything new is
    // built, so at most one page exists at a time.
    if (fShown != null)
    {
      fShown.dispose();
      fShown = null;
    }
    for (Control c : fPage.getChildren())
      c.dispose();

    ContributorDetails contribution = null;
    if (node != null)
    {
      Map<String, ContributorDetails> items = TargetSpecificPlugin.getContributedItems();
      for (ContributorDetails c : items.values())
      {
        // A contribution is matched to the node by name, and the first one whose name equals the
        // node's label wins.
        if (c.getName().equals(node.getLabel()))
        {
          contribution = c;
          break;
        }
      }
    }
    if (contribution != null && contribution.getViewContribution() != null)
    {
      // Without an active debug thread the handler gets a null task.
      ThreadDMContext thread = DebugUIUtils.getActiveDebugThreadDMContext();
      IDspTask task = thread == null ? null : thread.getTask();
      Composite page = new Composite(fPage, SWT.NONE);
      page.setLayout(new FillLayout());
      fShown = contribution.getViewContribution();
      fShown.populateView(page, task, fViewer);
    }
    else if (contribution != null)
    {
      Label label = new Label(fPage, SWT.WRAP);
      label.setText(contribution.getName());
    }
    else if (TargetSpecificPlugin.getActionEnabler().getCurrentlySelectedTarget() == null)
    {
      // Nothing matched and no target is selected; with a target selected the area stays empty.
      Label label = new Label(fPage, SWT.WRAP);
      label.setText(TargetSpecificViewMessages.ControlPanel_TargetSelectionWarning);
    }
    // Lays out the new children at every depth so that the page built above gets its size.
    fPage.layout(true, true);
  }

  public TreeViewer getViewer()
  {
    return fViewer;
  }

  public Composite getControl()
  {
    return fTop;
  }

  @Override
  public void setFocus()
  {
    if (fViewer != null)
      fViewer.getControl().setFocus();
  }

  @Override
  public void dispose()
  {
    if (fShown != null)
      fShown.dispose();
    fShown = null;
    super.dispose();
  }
}
