/*
 * Wraps a data view whose pane is a TablePane so scripts can reach its table or tree control and
 * export its buffer to CSV. Each constructor casts the pane to TablePane and wraps whichever SWT
 * widget the pane's control is, a Table or a Tree, so at most one of the two fields is set.
 * getControl uses that field to choose which wrapper to build. exportAll runs the static
 * exportData through ShellUtils and turns any message string it returns into a ScriptingException.
 */
package com.ti.dvt.scripting.views;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.util.CSVUtil;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.TablePane;

import java.io.IOException;

import org.eclipse.ui.IViewPart;

public class TableView extends DVTView
{
  /**
   * Set once in each constructor from the pane view's pane; construction throws ClassCastException
   * if that pane is not a TablePane.
   */
  final TablePane tablePane;
  private Table table = null;
  private Tree tree = null;

  public TableView(IViewPart viewPart, String id)
  {
    super(viewPart, id);
    tablePane = (TablePane) this.getPaneView().getPane();
    Object control = tablePane.getControl(); 
    // Only a Table or Tree control gets a wrapper; any other control leaves both fields null, and
    // getControl then returns null.
    if (control instanceof org.eclipse.swt.widgets.Table)
    {
      table = new Table(tablePane.getTableViewer().getTable(), this);
    }
    else if (control instanceof org.eclipse.swt.widgets.Tree)
    {
      tree = new Tree(tablePane.getTreeViewer().getTree(), this);
    }
  }
  
  public TableView(IViewPart viewPart, String id, String secondaryID, IWorkbenchWindow workbenchWindow)
  {
    super(viewPart, id, secondaryID, workbenchWindow);
    tablePane = (TablePane) this.getPaneView().getPane();
    Object control = tablePane.getControl(); 
    if (control instanceof org.eclipse.swt.widgets.Table)
    {
      table = new Table(tablePane.getTableViewer().getTable(), this);
    }
    else if (control instanceof org.eclipse.swt.widgets.Tree)
    {
      tree = new Tree(tablePane.getTreeViewer().getTree(), this);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ti.dvt.scripting.views.DVTView#getControl()
   */
  @Override
  public IControl getControl() throws ScriptingException
  {
    // Each call builds a new wrapper: a table yields a DVTTable, which adds a selection count and
    // a row-count wait to Table.
    if (table != null)
    {
      return new DVTTable(tablePane.getTableViewer().getTable(), this);
    }
    else if (tree != null)
    {
      return new Tree(tablePane.getTreeViewer().getTree(), this);
    }
    
    return null;
  }

  public TablePane getTablePane()
  {
    return this.tablePane;
  }
  
  /**
   * @param fileName -
   * @param fields -
   * @param maxPrecisionFloat -
   * @throws ScriptingException 
   */
  public void exportAll(final String fileName, final String[] fields, final boolean maxPrecisionFloat) throws ScriptingException
  {
    SafeRunnable r = new SafeRunnable()
    {
      @Override
      protected void safeRun() throws Exception
      {
        // The buffer and pane are read inside the runnable, so they reflect the current page when
        // it runs; exportData's return value becomes the runnable's result.
        this.result = TableView.exportData(fileName, fields, maxPrecisionFloat, getViewInputBuffer(),
            getCurrentPane());
      }
    };
    try
    {
      ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
    }
    catch (Throwable e)
    {
      throw new ScriptingException(9000, e);
    }

    // A non-null result is exportData's error text, such as the null-format message, and is
    // reported as a ScriptingException with code 9000.
    if (r.result != null){
      try
      {
        UIScripting.throwException(r.result.toString());
      }
      catch (Throwable e)
      {
        throw new ScriptingException(9000, e);
      }
    }
    
  }
  
  /**
   * Exports all buffer data to a CSV file with the specified options.
   * @param maxPrecisionFloat -
   * @param pane -
   * @param fullPath
   *          - file to which export the data
   * @param columnNames
   *          - Column names to be included in the exported data.
   * @param buffer the data to be exported
   * @return null if successful or error msg if failed.
   */
  public static String exportData(String fullPath, String[] columnNames, boolean maxPrecisionFloat,
      IBuffer buffer, IPane pane)
  {
    IChannelDescriptor cd = buffer.getFormat();
    if (cd == null)
    {
      return "Buffer format is null! View is not connected to a buffer.";
    }

    try
    {
      // An IOException here is logged and returned as text; on success the method returns null.
      CSVUtil.writeCsv(null, fullPath, columnNames, null, maxPrecisionFloat , null, 0,
          -1, buffer);
    }
    catch (IOException e)
    {
      Logger.error("Export was not successful. IOException during export.", e);
      return "Export was not successful. IOException during export: " + e.getMessage();
    }

    return null;
  }
}
