package com.ti.ccstudio.multi.purpose.view.ui.internal;

import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * The Control Panel's "GEL Files" page: the GEL files loaded on the CPU of the debug session, and
 * a button that loads the GEL file the user picks on that CPU through the debug server.
 */
public class GelFilesView implements IMultiPurposeView
{
  private IDspTask fTask;
  private List fFiles;

  public void populateView(final Composite parent, IDspTask iDspTask, TreeViewer viewer)
  {
    fTask = iDspTask;
    Composite top = new Composite(parent, SWT.NONE);
    top.setLayout(new GridLayout(1, false));
    // Without a CPU the warning is shown, but the list and the button are still created, the
    // button disabled.
    if (fTask == null)
    {
      new Label(top, SWT.WRAP).setText(TargetSpecificViewMessages.ControlPanel_TargetSelectionWarning);
    }
    fFiles = new List(top, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    fFiles.setLayoutData(new GridData(GridData.FILL_BOTH));
    Button load = new Button(top, SWT.PUSH);
    load.setText(TargetSpecificViewMessages.GelFilesView_Load);
    load.setEnabled(fTask != null);
    load.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
        dialog.setFilterExtensions(new String[] { "*.gel", "*" }); //$NON-NLS-1$ //$NON-NLS-2$
        String file = dialog.open();
        // open returns null when the dialog is cancelled.
        if (file != null)
          load(file);
      }
    });
    refresh();
  }

  /**
   * Loads the GEL file on the page's CPU; the list shows it once the debug server has loaded it.
   */
  public void load(String file)
  {
    // The task is captured so the callback can tell whether the page still shows the same CPU.
    // fTask must not be null here.
    final IDspTask task = fTask;
    task.getExpressionEvaluator().requestEvaluation("GEL_LoadGel(\"" + file + "\")", //$NON-NLS-1$ //$NON-NLS-2$
        new IObjectEventListener<IExpressionEvaluationData>() {
          public void onEvent(final IExpressionEvaluationData data)
          {
            // An error is reported, but the list is refreshed anyway.
            if (data.getErrorCode() != 0)
              TargetSpecificPlugin.logAndDisplayError(data.getErrorMessage(), null);
            // refresh touches the widget, so it runs on the display thread.
            TargetSpecificPlugin.getStandardDisplay().asyncExec(new Runnable() {
              public void run()
              {
                // This skips the refresh when the page has since been disposed or switched to
                // another CPU.
                if (fTask == task)
                  refresh();
              }
            });
          }
        });
  }

  /** Lists the GEL files loaded on the CPU. */
  private void refresh()
  {
    // The list may already be gone, after dispose or with its parent.
    if (fFiles == null || fFiles.isDisposed())
      return;
    fFiles.setItems(fTask == null ? new String[0] : fTask.getGelFiles());
  }

  public void dispose()
  {
    // Clearing fTask makes pending load callbacks skip their refresh.
    fTask = null;
    fFiles = null;
  }
}
